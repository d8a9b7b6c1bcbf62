/*
 * Bookmark list for one folder of a user's archive. `showCollection` builds a new adapter over
 * that folder's feed and sets the title. When folders are given, the title opens a picker, and the
 * chosen folder goes back through `callback.onOpenBookmarks`.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.reading.PdfDocumentController;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;

import java.util.List;

import app.modules.shared.core.reading.flow.views.FlowHost;
import app.modules.shared.core.reading.flow.views.adapters.FlowBlockAdapter;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.android.core.smartflow.nativeflow.callbacks.FlowViewCallback;
import app.reader.android.core.smartflow.nativeflow.sources.CollectionFeedSource;

/** The user's bookmarks, one folder at a time; with folders to choose from, the title picks one. */
public class BookmarksView extends FlowBlockListView {

    /**
     * The list is fixed to Bookmarks mode; the adapter only exists after `showCollection`.
     */
    public BookmarksView(NativeSmartFlow smartFlow, FlowViewCallback callback, PdfDocumentController flowSource, FlowHost host) {
        super(smartFlow, Flow.Mode.Bookmarks, callback, flowSource, host);
    }

    /** Shows the folder of the bookmarks of the archive (the user's id). */
    public void showCollection(Service service, String archiveId, List<Collection> folders, Collection selectedFolder) {
        // Each call replaces the adapter, so switching folders reloads the list from the new
        // source.
        adapter = new FlowBlockAdapter(new CollectionFeedSource(service, archiveId, selectedFolder), callback, flowSource, flowHost, flowMode);
        recyclerView.setAdapter(adapter);
        // With null or no folders the title gets a null click action and is not a picker.
        setTitleText(selectedFolder.name, folders == null || folders.isEmpty() ? null : v -> {
            // Names keep the list's order, so the dialog's `which` index picks the same folder
            // from `folders`.
            CharSequence[] names = new CharSequence[folders.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = folders.get(i).name;
            }
            // The chosen folder is passed with the same archive id and folder list, not shown here
            // directly.
            new AlertDialog.Builder(getContext()).setTitle(R.string.bookmarks)
                    .setItems(names, (dialog, which) -> callback.onOpenBookmarks(archiveId, folders, folders.get(which)))
                    .show();
        });
    }
}
