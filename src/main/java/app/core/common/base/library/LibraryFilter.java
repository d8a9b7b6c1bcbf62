package app.core.common.base.library;

/** What a page of the library shows: one title's issues (cid), or a tile for each title. */
public class LibraryFilter {

    public enum SortBy {
        /** Newest issue first. */
        OrderDate
    }

    public final SortBy sortBy;
    /** The title whose issues the page shows; null: all titles, one tile each. */
    public String cid;

    public LibraryFilter(SortBy sortBy) {
        this.sortBy = sortBy;
    }
}
