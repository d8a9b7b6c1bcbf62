package app.base.shared.core.data.events;

import java.util.List;

import app.core.base.common.data.issue.IssueItem;

/** Posted when the catalog's issues were loaded anew: the lists showing them load again. */
public class IssuesLoadedEvent {
    public final List<IssueItem> issues;

    public IssuesLoadedEvent(List<IssueItem> issues) {
        this.issues = issues;
    }
}
