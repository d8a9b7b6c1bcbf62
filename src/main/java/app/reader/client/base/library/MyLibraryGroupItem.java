package app.reader.client.base.library;

import app.reader.client.base.data.model.NewspaperIssue;

/**
 * A tile of the library: the issue it shows (for a group of issues, the one on top) and whether
 * it is highlighted.
 */
public class MyLibraryGroupItem {

    public NewspaperIssue newspaper;
    public boolean isHighlighted;

    public MyLibraryGroupItem(NewspaperIssue newspaper) {
        this.newspaper = newspaper;
    }
}
