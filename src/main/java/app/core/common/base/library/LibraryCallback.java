package app.core.common.base.library;

import app.reader.client.base.data.model.NewspaperIssue;

/** Hears a page of the library. */
public interface LibraryCallback {
    /** A title was picked from the filters, by its newest issue. */
    void onIssueSelected(NewspaperIssue issue);

    /** The page's list was made, empty or not. */
    void onEmptyStateChanged(boolean empty);
}
