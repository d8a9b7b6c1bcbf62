package app.base.shared.core.data.issues.sorting;

/** The order in which the content server lists issues. */
public enum IssuesSortOrder {
    /** The catalog's own order: the most popular titles first. */
    DEFAULT
}
