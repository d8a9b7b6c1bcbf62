package app.core.common.base.library;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;

import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.ViewMode;

/**
 * The tiles of a page of My Library. Each load also gives the page's filters the library's titles,
 * tells the page's list that the data came, and tells the callback when the page turned empty or
 * no longer is.
 */
public class LibraryListAdapter extends LibraryAdapter {
    private final MyLibraryLayout layout;
    private boolean loaded;

    public LibraryListAdapter(MyLibraryLayout layout, Context context, RecyclerView recyclerView, LayoutCalculator layoutCalculator,
                              LibraryFilter filter, LibrarySelectionCallback selectionCallback, ViewMode viewMode) {
        super(context, recyclerView, layoutCalculator, filter, selectionCallback, viewMode);
        this.layout = layout;
        state.refreshView = layout.list.getRefreshLayout();
        reload();
    }

    @Override
    public void reload() {
        boolean wasEmpty = groups.isEmpty();
        super.reload();
        FilterAdapter filters = (FilterAdapter) layout.filterPanel.getListLayout().getAdapter();
        if (filters != null) {
            filters.setItems(catalog().getTitles());
        }
        layout.list.onDataLoaded();
        if (loaded && wasEmpty != groups.isEmpty()) {
            selectionCallback.onEmptyStateChanged(groups.isEmpty());
        }
        loaded = true;
    }
}
