package com.evsanor.pressreader.android.core.catalog;

import app.base.shared.core.data.issues.sorting.IssuesSortOrder;
import app.core.base.common.data.issue.IssueItem;

/**
 * Which issues of the catalog a store list shows, and how it sorts them.
 */
public class NewspaperFilter implements Cloneable {

    /** Which titles: all of them, the featured ones, or those that came out most recently. */
    public enum Mode {
        All,
        Featured,
        Recently
    }

    /** How a list sorts its issues: by title, by popularity, or newest first. */
    public enum SortType {
        Title,
        Rate,
        Date
    }

    public Mode mode = Mode.All;
    public SortType sortType = SortType.Rate;
    /** The type of the issues, or null for all types. */
    public IssueItem.Type issueType;
    /** The category of the titles, or null for all. */
    public String category;
    /** The filter panel section the filter was picked from. */
    public String sectionKey;
    /** Text the titles' names must contain, or null. */
    public String searchText;
    public String title;
    public String analyticsPath;
    public boolean fromLocalStore;
    public boolean loadAll;
    public boolean paged;
    public IssuesSortOrder issuesSortOrder = IssuesSortOrder.DEFAULT;

    /** Only a list of the whole catalog is long enough to be shown a page at a time. */
    public boolean isPageable() {
        return mode == Mode.All;
    }

    public void setIssuesSortOrder(IssuesSortOrder issuesSortOrder) {
        this.issuesSortOrder = issuesSortOrder;
    }

    @Override
    public NewspaperFilter clone() {
        try {
            return (NewspaperFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
