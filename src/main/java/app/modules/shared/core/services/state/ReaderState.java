package app.modules.shared.core.services.state;

import app.reader.android.core.data.model.IssueLayout;

/** Where the reader is in an open issue: its page (from 1), its page count and its layout. */
public class ReaderState {
    public int currentPage = 1;
    public int pageCount;
    /** Null until the issue's layout is known. */
    public IssueLayout layout;
}
