/*
 * Keeps a stack of store lists in a ViewFlipper, with the newest list last and displayed, under
 * one bar and search box that all the lists share. onCreate builds the first filter from the
 * extras and the saved sort, then pushes it with showList. onFilterSelected pushes another list.
 * onTagSelected, back and onDestroy pop lists through closeList, which disposes of each list's
 * work before it removes the list. The bar's buttons and the search box always act on whichever
 * list is displayed when they are used.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.search.SearchView;

import app.base.shared.core.localstore.ListCallback;
import app.base.shared.core.localstore.ListState;
import app.core.base.common.data.issue.IssueItem;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.shared.common.util.device.DeviceUtils;

/**
 * The store list's own screen (no code of the app opens the store): the issues of the catalog for
 * a filter, under the store's bar with its search box and view menu. Extras, all optional: "mode"
 * (All, Featured, Recently), "type" (Newspaper, Magazine), "category" and "title". A section picked
 * in the filter panel opens its list over this one; back returns.
 */
public class LocalStoreActivity extends AppCompatActivity implements ListCallback {

    /**
     * Holds one LocalStoreDetailedList per open filter; getCurrentList casts the displayed child,
     * so nothing else may be added to it.
     */
    public ViewFlipper viewFlipper;
    /**
     * Shared by every list, and carries the one bar they all use.
     */
    public LocalStoreConfig config;
    public SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new LocalStoreConfig();
        config.toolbar = new LocalStoreToolBar(this, null) {
            @Override
            public void onMoreClick(View view) {
                // Resolved at tap time, so the menu belongs to the list on top then, not the first
                // one.
                getCurrentList().showViewMenu(view);
            }
        };
        config.toolbar.setBackgroundResource(R.color.store_bar);
        searchView = new SearchView(this, null);
        searchView.setHint(getString(R.string.store_search_hint));
        // Returning true marks the query as handled; the listener below clears the search by
        // passing null.
        searchView.setOnQueryTextListener(query -> {
            getCurrentList().setSearchText(query);
            return true;
        });
        searchView.setListener(() -> getCurrentList().setSearchText(null));
        // Inserted at index 1 among the bar's own children.
        config.toolbar.addView(searchView, 1);
        viewFlipper = new ViewFlipper(this);

        // A phone's bar lies over the list, which keeps its first row clear of it; a tablet's
        // stands above.
        ViewGroup root;
        if (DeviceUtils.isTablet()) {
            root = new LinearLayout(this);
            ((LinearLayout) root).setOrientation(LinearLayout.VERTICAL);
            root.addView(config.toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 gives the flipper all the height left below the bar.
            root.addView(viewFlipper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            root = new FrameLayout(this);
            // The flipper is added first so that the bar, added after it, draws over it.
            root.addView(viewFlipper);
            root.addView(config.toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);

        Intent intent = getIntent();
        NewspaperFilter filter = new NewspaperFilter();
        // valueOf throws on any name that is not a constant, so "mode" and "type" must carry exact
        // enum names.
        if (intent.hasExtra("mode")) {
            filter.mode = NewspaperFilter.Mode.valueOf(intent.getStringExtra("mode"));
        }
        if (intent.hasExtra("type")) {
            filter.issueType = IssueItem.Type.valueOf(intent.getStringExtra("type"));
        }
        // Null when the extra is absent.
        filter.category = intent.getStringExtra("category");
        filter.title = intent.hasExtra("title") ? intent.getStringExtra("title") : getString(R.string.store);
        // The sort the user chose last (LocalStoreDetailedList.saveSortType).
        String sort = App.instance.getSettings().preferences.getString("localstore_sort", null);
        if (sort != null) {
            // A stored name that matches no constant throws here as well.
            filter.sortType = NewspaperFilter.SortType.valueOf(sort);
        }
        showList(filter);
    }

    public LocalStoreDetailedList getCurrentList() {
        return (LocalStoreDetailedList) viewFlipper.getCurrentView();
    }

    private void showList(NewspaperFilter filter) {
        // Each list gets its own ListState built from its filter, with this activity as the
        // callback for filter and tag picks.
        LocalStoreDetailedList list = new LocalStoreDetailedList(this, config, new ListState(filter), this, viewFlipper, searchView);
        list.list.setOnRefreshListener(() -> list.setRefreshing(true));
        if (DeviceUtils.isTablet()) {
            // The bar's title follows the filter panel's right edge.
            list.filterPanel.scrollListener = (x, width) -> config.toolbar.setTitleLeftMargin(Math.round(x + width));
        }
        viewFlipper.addView(list);
        // Shows the list just added and puts its title in the shared bar.
        viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
        config.toolbar.setCenterTitle(list.getTitle());
    }

    @Override
    public void onFilterSelected(NewspaperFilter filter) {
        showList(filter);
    }

    @Override
    public void onTagSelected(int position) {
        // position is the index of the list to keep: with four lists and position 1, two are
        // closed, and list 1 is shown.
        while (viewFlipper.getChildCount() > position + 1) {
            closeList();
        }
    }

    @Override
    public void onBackPressed() {
        // With only the first list left, back finishes the screen.
        if (viewFlipper.getChildCount() > 1) {
            closeList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes every list, so none keeps its requests or subscriptions alive past the screen.
        while (viewFlipper.getChildCount() > 0) {
            closeList();
        }
        super.onDestroy();
    }

    private void closeList() {
        // Always takes the top list, so callers must make sure at least one child exists, as each
        // of them does.
        LocalStoreDetailedList list = (LocalStoreDetailedList) viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
        list.disposeRequest();
        list.disposables.dispose();
        list.subscriptions.dispose();
        list.tooltip.hide();
        viewFlipper.removeView(list);
        // Only onDestroy empties the flipper; in that case there is no title to show.
        if (viewFlipper.getChildCount() > 0) {
            viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
            config.toolbar.setCenterTitle(getCurrentList().getTitle());
        }
    }
}
