package app.reader.android.core.data;

import app.core.base.common.data.issue.IssueItem;

/** What the catalog says of an issue the reader has open. */
public class IssueDetails {
    public final IssueItem data;

    public IssueDetails(IssueItem data) {
        this.data = data;
    }
}
