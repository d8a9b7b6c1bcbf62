package app.base.shared.core.data.events;

import java.util.List;

import app.core.base.common.data.issue.IssueItem;

/** Posted when issues of the catalog were updated: the lists take their newer dates. */
public class ReloadEvent {
    public final List<IssueItem> issues;

    public ReloadEvent(List<IssueItem> issues) {
        this.issues = issues;
    }
}
