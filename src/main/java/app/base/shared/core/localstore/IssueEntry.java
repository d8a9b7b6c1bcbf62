package app.base.shared.core.localstore;

import app.core.base.common.data.issue.IssueItem;

/** An issue in a store list, with the time (Clock.now) the list got it. */
public class IssueEntry {
    public final IssueItem item;
    public final long time;

    public IssueEntry(IssueItem item, long time) {
        this.item = item;
        this.time = time;
    }
}
