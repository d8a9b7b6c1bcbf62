package app.core.common.base.library;

import java.util.List;

import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;

/** Hears a page's tiles: taps, and the issues selected in edit mode. */
public interface LibrarySelectionCallback extends LibraryCallback {

    interface SelectionListener {
        /** The issues selected now; null or empty: none. */
        void setItems(List<NewspaperIssue> selected);
    }

    SelectionListener getSelectionListener();

    /** In edit mode a tap selects a tile. */
    boolean isEditMode();

    /** A title's tile was tapped. */
    void onItemClick(MyLibraryGroupItem item);

    /** An issue's tile was tapped. */
    void openIssue(NewspaperIssue issue);
}
