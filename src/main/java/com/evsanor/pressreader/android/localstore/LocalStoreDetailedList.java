/*
 * Shows the local store's detailed issue list, with a filter panel beside or above it, and keeps
 * both in step with search text, sort order and issue updates arriving on the app event bus.
 * Issues are fetched through loadFiltered, which clones the filter, sets paging options and maps
 * the store's issues into IssueEntry items via toLoadResult; the results then become an
 * IssueListAdapter or replace its items. The shared ListState is mutated in place: its filter
 * carries search text and sort type, and firstVisiblePosition carries the scroll position to
 * restore. Only one list load is held in disposable at a time, and each new load calls
 * disposeRequest before replacing it.
 */
package com.evsanor.pressreader.android.localstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evsanor.pressreader.android.util.EventBus;
import app.base.shared.core.res.DimenResources;
import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.res.LayoutResources;
import app.core.shared.common.res.StringResources;
import app.core.base.common.data.issue.IssueItem;
import app.base.shared.core.data.issues.sorting.IssuesSortOrder;
import app.core.shared.common.util.device.DeviceUtils;
import app.base.shared.core.data.events.IssuesLoadedEvent;
import app.base.shared.core.data.events.ReloadEvent;
import com.evsanor.pressreader.android.core.Clock;
import app.core.common.base.tooltip.Tooltip;
import com.evsanor.pressreader.android.app.App;
import app.core.shared.common.widget.menu.MenuItem2;
import app.core.shared.common.widget.MenuBuilder;
import com.evsanor.pressreader.android.ContextUtils;
import app.base.shared.core.localstore.AlphabetSortListener;
import app.base.shared.core.localstore.PopularSortListener;
import app.base.shared.core.localstore.RecentSortListener;
import app.base.shared.core.localstore.IssueEntry;
import app.base.shared.core.localstore.IssueListAdapter;
import app.base.shared.core.localstore.ListCallback;
import app.base.shared.core.localstore.ListState;
import app.core.shared.common.store.LocalStoreAdapter;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.shared.common.store.LocalStoreView;
import app.base.shared.core.localstore.RefreshTask;
import app.base.shared.core.localstore.TooltipPopup;
import app.core.shared.common.store.ViewMode;
import app.base.shared.core.localstore.FilterListAdapter;
import app.base.shared.core.rx.handlers.ErrorHandlers;

import io.reactivex.Single;

/**
 * Implements LocalStoreView, so the host drives it through setRefreshing, refreshFilters,
 * populateViewMenu and the view-mode methods, while the event bus drives re-sorting and issue
 * updates.
 */
public class LocalStoreDetailedList extends LocalStoreDetailedListBase implements LocalStoreView {
    public ViewFlipper viewFlipper;
    public SearchView searchView;

    /**
     * Popup hint created in the constructor and scheduled to show after a delay.
     */
    public Tooltip tooltip;

    /**
     * Shared with the caller and mutated in place by search, sort and scroll changes; getState
     * returns a clone instead.
     */
    public final ListState state;
    /**
     * May be null; every use is guarded by a null check.
     */
    public final ListCallback callback;

    /**
     * Passed to each FilterListAdapter this view creates; kept apart from the disposables that
     * hold the event bus subscriptions.
     */
    public io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();

    /**
     * The context is cast to ListCallback, so a context that does not implement it throws
     * ClassCastException here; no view flipper or search view is set.
     */
    public LocalStoreDetailedList(Context context, LocalStoreConfig toolbarHolder, ListState state) {
        this(context, toolbarHolder, state, (ListCallback) context, null, null);
    }

    public LocalStoreDetailedList(Context context, LocalStoreConfig toolbarHolder, ListState state, ListCallback callback, ViewFlipper viewFlipper, SearchView searchView) {
        super(context, null);

        this.toolbarHolder = toolbarHolder;
        this.state = state;
        // Marks the shared filter itself, not a copy, so the caller's state also sees
        // fromLocalStore as true.
        this.state.filter.fromLocalStore = true;
        this.callback = callback;
        this.viewFlipper = viewFlipper;
        this.searchView = searchView;

        list.setEmptyHint(getContext().getString(StringResources.local_store_nothing_found));
        list.getCurrentList().setHasFixedSize(true);

        // On tablets the filter header is shown only when the config enables it, and the filter
        // list is laid out as a single column.
        if (DeviceUtils.isTablet()) {
            if (toolbarHolder.filterHeaderEnabled) {
                filterPanel.filterActive = true;
                filterPanel.panelView.setHeaderVisibility(View.VISIBLE);
            }

            filterPanel.getListLayout().getCurrentList().setLayoutManager(new ColumnLayoutManager(getContext(), 1) {
            });
        }

        // Runs before the tooltip and the event subscriptions are set up.
        resetFilters();

        tooltip = new TooltipPopup(this,
                ContextUtils.getActivity(getContext()),
                LayoutInflater.from(getContext()).inflate(LayoutResources.tooltip_localstore_details, null));
        tooltip.showDelayed(2000L);

        // All three bus subscriptions are delivered on the main thread, because their handlers
        // touch adapters and views.
        disposables.add(EventBus.instance.observe(SortChangedEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(e -> setSortType(e.sortType)));

        // ReloadEvent is treated as a non-database update, so shown entries only get newer dates
        // merged in; IssuesLoadedEvent below reloads the list from the store.
        disposables.add(EventBus.instance.observe(ReloadEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(e -> onIssuesUpdated(false, e.issues)));

        disposables.add(EventBus.instance.observe(IssuesLoadedEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(e -> onIssuesUpdated(true, e.issues)));
    }

    /**
     * Only persists the mode under the same key getDefaultViewMode reads; it does not redraw the
     * list itself.
     */
    @Override
    public void setViewMode(ViewMode viewMode) {
        DeviceUtils.saveViewMode(viewMode, "local_store_view_mode");
    }

    @Override
    public ViewMode getDefaultViewMode() {
        // Grid is the fallback when no mode has been saved under this key yet.
        return DeviceUtils.getViewMode("local_store_view_mode", ViewMode.Grid);
    }

    @Override
    public void refreshFilters() {
        // A null adapter means the filter list has never been set up, so the provider is installed
        // once; later calls refresh the existing adapter instead.
        FilterListAdapter adapter = (FilterListAdapter) filterPanel.getListLayout().getAdapter();
        if (adapter == null) {
            filterPanel.getListLayout().setAdapterProvider(
                    new ListLayoutRecyclerView.AdapterProvider() {
                        @Override
                        public void onChanged(RecyclerView.Adapter adapter) {
                            // Each time the filter adapter changes, the filter panel is refreshed,
                            // and the issue list header is refreshed too, but only while the list
                            // shows at least one issue.
                            filterPanel.refresh();

                            IssueListAdapter ila = (IssueListAdapter) list.getAdapter();
                            if (ila != null && ila.getItemCount() > 0) {
                                ila.refreshHeader();
                            }
                        }

                        @Override
                        public RecyclerView.Adapter createAdapter() {
                            // The filter adapter shares the live state.filter and the
                            // subscriptions container with this view.
                            FilterListAdapter fla = new FilterListAdapter(getContext(), state.filter, layoutCalculator, toolbarHolder, subscriptions) {
                            };
                            fla.listener = new FilterListAdapter.OnSectionSelectedListener() {
                                public void onSelected(FilterListAdapter.Section section) {
                                    if (callback != null) {
                                        // The section's filter is cloned and tagged with the
                                        // section key before reaching the callback, so neither the
                                        // section nor state.filter is changed by the selection.
                                        NewspaperFilter clone = section.filter.clone();
                                        clone.sectionKey = section.key;
                                        callback.onFilterSelected(clone);
                                    }
                                }
                            };
                            return fla;
                        }
                    });
        } else {
            // Only the search text is copied into the adapter's own filter; its other fields keep
            // their values.
            adapter.filter.searchText = state.filter.searchText;
            // A running refresh is cancelled without interrupting it before a new one starts, so
            // at most one task is recorded per adapter; it runs on the shared thread pool rather
            // than the serial executor.
            if (adapter.refreshTask != null) {
                adapter.refreshTask.cancel(false);
            }
            adapter.notifyDataSetChanged();
            adapter.refreshTask = new RefreshTask(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public ViewFlipper getActivityViewFlipper() {
        return viewFlipper;
    }

    public RecyclerView.Adapter getAdapter() {
        return list.getAdapter();
    }

    /**
     * Falls back to the filter title when analyticsPath is null or empty.
     */
    public String getAnalyticsPath() {
        NewspaperFilter filter = state.filter;
        return !TextUtils.isEmpty(filter.analyticsPath) ? filter.analyticsPath : filter.title;
    }

    @Override
    public int getPhoneTopMargin() {
        // The 44 dp filter strip is only counted when a filter adapter exists and its item count is
        // positive. Otherwise only the action bar height is returned.
        int filterPanelHeight = 0;
        RecyclerView.Adapter adapter = filterPanel.getListLayout().getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            filterPanelHeight = DeviceUtils.dpToPx(44);
        }
        int actionBarHeight = App.instance.context.getResources()
                .getDimensionPixelOffset(DimenResources.abc_action_bar_default_height_material);
        return filterPanelHeight + actionBarHeight;
    }

    public String getSearchText() {
        return state.filter.searchText;
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    public ListState getState() {
        // Returns a clone so the caller can keep it while this view goes on mutating state; the
        // position is 0 unless the list has items and a visible row, e.g. row 7 at the top gives
        // 7.
        final ListState result = (ListState) state.clone();
        result.firstVisiblePosition = 0;
        LocalStoreAdapter lsa = (LocalStoreAdapter) list.getAdapter();
        if (lsa != null && lsa.getItemCount() > 0) {
            int firstposition = ((ColumnLayoutManager) list.getCurrentList().
                    getLayoutManager()).findFirstVisibleItemPosition();
            if (firstposition >= 0) {
                result.firstVisiblePosition = firstposition;
            }
        }
        return result;
    }

    @Override
    public String getTitle() {
        return state.filter.title;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.LocalStore;
    }

    @Override
    public void initLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutResources.local_store_detailed, this);
    }

    @Override
    public void onViewTagSelected(int position) {
        if (callback != null) {
            callback.onTagSelected(position);
        }
    }

    @Override
    public void populateViewMenu(List<MenuItem2> menu, MenuBuilder builder) {
        // Featured filters get no sorting section; other modes get a header item and three sort
        // options, each checked only when it equals the current sortType.
        if (NewspaperFilter.Mode.Featured != state.filter.mode) {
            menu.add(new MenuItem2(1, 0, getContext().getString(StringResources.sorting), null, null));
            menu.add(new MenuItem2(0,
                    DrawableResources.am_sorting_alphabet,
                    App.instance.context.getString(StringResources.sort_alphabet),
                    null,
                    state.filter.sortType.equals(NewspaperFilter.SortType.Title),
                    new AlphabetSortListener(this, builder)));

            menu.add(new MenuItem2(0,
                    DrawableResources.am_sorting_popular,
                    getContext().getString(StringResources.most_popular),
                    null,
                    state.filter.sortType.equals(NewspaperFilter.SortType.Rate),
                    new PopularSortListener(this, builder)));

            menu.add(new MenuItem2(0,
                    DrawableResources.ic_sorting_recent_black_24dp,
                    getContext().getString(StringResources.most_current),
                    null,
                    state.filter.sortType.equals(NewspaperFilter.SortType.Date),
                    new RecentSortListener(this, builder)));
        }

        // The view-mode items are added in every mode, after any sorting items.
        addViewMenuItems(menu, builder);
    }

    public void setFirstVisiblePosition(int position) {
        state.firstVisiblePosition = position;
    }

    @Override
    public void setRefreshing(final boolean forceUpdateFromNetwork) {
        Activity activity = ContextUtils.getActivity(getContext());
        // Does nothing while scrolling is locked, before the list exists, or once the activity is
        // gone or finishing.
        if (scrollLocked || list == null || activity == null || activity.isFinishing()) {
            return;
        }

        updateGalleryMode();

        final int firstVisiblePosition = state.firstVisiblePosition;
        // A reload happens when forced or when there is nothing shown yet; e.g. with false and an
        // adapter holding 12 items, no load runs and only the view mode and scroll position are
        // reapplied.
        boolean refresh = forceUpdateFromNetwork || (list.getAdapter() == null
                || list.getAdapter().getItemCount() == 0);
        // The clone keeps the loadAll flag off the shared state filter.
        final NewspaperFilter actualFilter = state.filter.clone();
        actualFilter.loadAll = true;

        if (refresh) {
            disposeRequest();
            disposable = loadFiltered(actualFilter)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((ListLoadResult<IssueEntry> issueItemListLoadResult) -> {
                        LocalStoreAdapter adapter = createAdapter(issueItemListLoadResult);
                        list.setAdapter(adapter);
                        // Uses the position captured before the load, since state may change while
                        // the request is pending.
                        if (firstVisiblePosition > 0) {
                            list.getCurrentList().scrollToPosition(firstVisiblePosition);
                        }

                        list.onDataLoaded();
                        filterPanel.refresh();
                    }, ErrorHandlers.DEFAULT);
        } else {
            LocalStoreAdapter adapter = (LocalStoreAdapter) list.getAdapter();
            adapter.viewMode = viewMode;
            adapter.notifyDataSetChanged();
            filterPanel.refresh();

            // The saved position is applied once and then reset to 0, so a later refresh does not
            // jump back to it.
            if (state.firstVisiblePosition > 0) {
                int positionToGo = state.firstVisiblePosition;
                state.firstVisiblePosition = 0;
                list.getCurrentList().scrollToPosition(positionToGo);
            }
        }
    }

    /**
     * Builds an IssueListAdapter from a load result, taking the filter, entries and paging options
     * from it and the view mode from this view.
     */
    public final LocalStoreAdapter createAdapter(ListLoadResult<IssueEntry> result) {
        // Book filters have no adapter in this list
        if (result.filter.issueType == IssueItem.Type.Book) {
            throw new NullPointerException();
        }
        LocalStoreAdapter adapter = new IssueListAdapter(getContext(),
                list.getCurrentList(),
                layoutCalculator,
                result.filter,
                result.items,
                result.options,
                viewMode,
                toolbarHolder) {

        };
        adapter.viewMode = viewMode;
        return adapter;
    }

    public void setSearchText(String searchText) {
        state.filter.searchText = searchText;

        // May itself start a load when the list is empty; that request is held in disposable and
        // handed to disposeRequest below before the search load replaces it.
        setRefreshing(false);

        final NewspaperFilter actualFilter = state.filter.clone();
        actualFilter.loadAll = true;

        disposeRequest();
        disposable = loadFiltered(actualFilter)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((ListLoadResult<IssueEntry> result) -> {
                    Activity activity = ContextUtils.getActivity(getContext());
                    // Results arriving after the activity has gone or is finishing are dropped.
                    if (activity == null || activity.isFinishing()) return;
                    if (result == null) return;

                    // An existing adapter gets the new entries sorted by the filter's sort type,
                    // keeping its scroll view; otherwise a fresh adapter is created from the
                    // result.
                    if (list.getAdapter() != null) {
                        List<IssueEntry> entries = result.items;
                        LocalStoreAdapter adapter = (LocalStoreAdapter) list.getAdapter();
                        adapter.viewMode = viewMode;
                        adapter.setItems(entries, actualFilter.sortType);
                        filterPanel.refresh();
                    } else {
                        LocalStoreAdapter adapter = createAdapter(result);
                        list.setAdapter(adapter);
                    }

                    refreshFilters();
                }, ErrorHandlers.DEFAULT);
        // Runs right away so the filter panel picks up the new search text, and runs again once
        // the search result arrives.
        refreshFilters();
    }

    /**
     * Ignored in Featured mode or when the sort type is unchanged, so a repeated SortChangedEvent
     * costs nothing.
     */
    private void setSortType(NewspaperFilter.SortType sortType) {
        if (NewspaperFilter.Mode.Featured != state.filter.mode && !state.filter.sortType.equals(sortType)) {
            state.filter.sortType = sortType;
            IssueListAdapter adapter = (IssueListAdapter) list.getAdapter();
            if (adapter != null) {
                adapter.viewMode = viewMode;
                // Re-sorts the entries already held by the adapter without fetching them again.
                adapter.setItems(adapter.entries, state.filter.sortType);
                filterPanel.refresh();
            } else {
                // With no adapter there is nothing to re-sort, so a forced load runs and the list
                // is scrolled back to the start.
                setRefreshing(true);
                scrollToStart();
            }
        }
    }

    public static Single<ListLoadResult<IssueEntry>> loadFiltered(final NewspaperFilter filter) {
        // Sets loadAll on the caller's filter as well as on the clone below.
        filter.loadAll = true;
        ListLoadResult<IssueEntry> result = new ListLoadResult<>();
        result.filter = filter.clone();
        result.filter.paged = true;
        result.options = new IssueListAdapter.Options();
        // Page size is 20 issues on tablets and 10 on phones; paging itself follows whether the
        // cloned filter is pageable.
        result.options.pageSize = DeviceUtils.isTablet() ? 20 : 10;

        result.filter.loadAll = true;
        result.options.paging = result.filter.isPageable();
        // Search results are loaded without paging
        if (!TextUtils.isEmpty(result.filter.searchText)) {
            result.filter.paged = false;
            result.options.paging = false;
        }

        // The store request always uses the default order; the chosen sortType is applied later,
        // when entries are set on the adapter.
        result.filter.setIssuesSortOrder(IssuesSortOrder.DEFAULT);

        // Book filters cannot be loaded here
        if (filter.issueType == IssueItem.Type.Book) {
            throw new NullPointerException();
        }
        // The Book check above runs before this call, so no store request is issued for a Book
        // filter.
        return App.instance.getIssueStore().loadIssues(result.filter)
                .map(items -> toLoadResult(result, items));
    }

    /**
     * Fills and returns the same result object it is given; each IssueEntry is stamped with its
     * own Clock.now() reading, and an empty items list gives an empty entry list.
     */
    public static ListLoadResult<IssueEntry> toLoadResult(ListLoadResult<IssueEntry> result, List<IssueItem> items) throws Exception {
        List<IssueEntry> entries = new ArrayList<>();
        for (IssueItem i : items) {
            entries.add(new IssueEntry(i, Clock.now()));

        }
        result.items = entries;
        // When searching, the category is cleared on the result's filter so the search is not
        // scoped to a category.
        if (!TextUtils.isEmpty(result.filter.searchText)) {
            result.filter.category = null;
        }
        return result;
    }

    /**
     * Posted by saveSortType; each subscribed list applies it through setSortType on the main
     * thread.
     */
    public static class SortChangedEvent {
        public final NewspaperFilter.SortType sortType;

        public SortChangedEvent(NewspaperFilter.SortType sortType) {
            this.sortType = sortType;
        }
    }

    /**
     * The sort type is stored by its enum name and written with apply, so the preference write is
     * asynchronous while the event is posted right away.
     */
    public static void saveSortType(LocalStoreDetailedList panel, NewspaperFilter.SortType sortType) {
        App.instance.getSettings().preferences.edit()
                .putString("localstore_sort", sortType.name())
                .apply();
        EventBus.instance.subject.onNext(new LocalStoreDetailedList.SortChangedEvent(sortType));
    }

    public final void onIssuesUpdated(boolean fromDB, List<IssueItem> items) {
        // The filter panel is refreshed for every update, whichever branch runs below.
        refreshFilters();

        IssueListAdapter adapter = (IssueListAdapter) list.getAdapter();
        // With no adapter, or no items, the list is rebuilt through a forced refresh instead of
        // being patched in place.
        if (adapter == null || adapter.getItemCount() == 0) {
            setRefreshing(true);
        } else {
            NewspaperFilter filter = state.filter.clone();
            // A database load replaces all items, while the other branch only merges dates into
            // entries already shown.
            if (fromDB) {
                disposeRequest();
                disposable = loadFiltered(filter)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Activity activity = ContextUtils.getActivity(getContext());
                            if (activity == null || activity.isFinishing() || result == null)
                                return;
                            IssueListAdapter adapter1 = (IssueListAdapter) list.getAdapter();
                            if (adapter1 != null) {
                                final int firstPosition = ((ColumnLayoutManager) list
                                        .getCurrentList()
                                        .getLayoutManager()).findFirstVisibleItemPosition();

                                // Holds the issue at the top of the screen before the items are
                                // replaced, so its new position can be looked up afterwards.
                                final IssueItem[] firstIssue = {null};
                                if (firstPosition >= 0) {
                                    firstIssue[0] = adapter1.getIssue(firstPosition);
                                }

                                // Entries are sorted by the current state sort type, not the
                                // default order used for loading.
                                adapter1.setItems(result.items, state.filter.sortType);
                                if (firstIssue[0] != null && adapter1.getItemCount() > 0) {
                                    // Scroll to the top when the first visible issue is gone
                                    int indexToShow = -1;
                                    String firstIssueId = firstIssue[0].issueId;
                                    if (!TextUtils.isEmpty(firstIssueId)) {
                                        int i = 0;
                                        // Linear search by issueId; e.g. if the top issue was at
                                        // index 5 and still exists at index 9, the list is left
                                        // where it is.
                                        for (IssueEntry e : adapter1.entries) {
                                            if (firstIssueId.equals(e.item.issueId)) {
                                                indexToShow = i;
                                                break;
                                            }
                                            i++;
                                        }
                                    }

                                    if (indexToShow < 0) {
                                        list.getCurrentList()
                                                .getLayoutManager().scrollToPosition(0);
                                    }
                                }
                            }
                        }, ErrorHandlers.DEFAULT);
            } else {
                // Copy newer dates from the updated issues onto the shown entries

                if (!NewspaperFilter.Mode.Recently.equals(filter.mode)) {
                    // Keyed by issueId; when the update list holds one id twice, the later item
                    // wins.
                    Map<String, IssueItem> itemMap = new HashMap<>(items.size());
                    for (IssueItem i : items) {
                        itemMap.put(i.issueId, i);
                    }

                    // Recently mode is checked on both the state filter and the adapter's own
                    // filter; either one skips the merge.
                    if (!adapter.filter.mode.equals(NewspaperFilter.Mode.Recently)) {
                        boolean needUpdate = false;
                        for (IssueEntry e : adapter.entries) {
                            IssueItem update = itemMap.get(e.item.issueId);
                            if (update != null) {
                                // A date is copied only when it is newer, e.g. a shown lastUpdated
                                // of 1000 ms takes an update of 2000 ms but keeps itself against
                                // 500 ms; a null shown date always takes a non-null update.
                                if (update.lastUpdated != null) {
                                    if ((e.item.lastUpdated == null)
                                            || (e.item.lastUpdated.getTime()
                                            < update.lastUpdated.getTime())) {
                                        e.item.lastUpdated = update.lastUpdated;
                                        needUpdate = true;
                                    }
                                }

                                if ((update.lastModified != null) && ((e.item.lastModified == null)
                                        || (e.item.lastModified.getTime() < update.lastModified.getTime()))) {
                                    e.item.lastModified = update.lastModified;
                                    needUpdate = true;
                                }
                            }
                        }

                        // The adapter is redrawn once, and only when at least one date changed.
                        if (needUpdate) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries one load: the cloned filter used for the request, the paging options and the
     * resulting entries, all filled in by loadFiltered and toLoadResult.
     */
    public static class ListLoadResult<T> {
        public List<T> items;
        public IssueListAdapter.Options options;
        public NewspaperFilter filter;

        public ListLoadResult() {}
    }
}
