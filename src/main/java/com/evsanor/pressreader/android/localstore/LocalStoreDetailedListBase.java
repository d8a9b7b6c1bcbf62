/*
 * Shows store issues in a RecyclerView grid that scrolls sideways beside a filter panel on tablets
 * and downward on phones; subclasses supply the layout, view mode, title, search view, filters and
 * menu. The constructor calls initLayout before looking up the list and panel, so that method must
 * inflate them. Each real size change re-measures the LayoutCalculator, resets the span count and
 * panel width, and after a short delay returns to the start and reattaches the ScrollListener. The
 * ScrollListener slides the panel on tablets or hands scroll deltas to the toolbar's handler on
 * phones. View modes travel over the shared EventBus: postViewMode publishes one, and every list
 * of the same ViewType applies it.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;
import com.evsanor.pressreader.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.List;

import app.core.shared.common.CommonIds;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.util.EventBus;
import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.StringResources;
import app.core.shared.common.store.FilterAdapter;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.LocalStoreAdapter;
import app.core.shared.common.store.LocalStoreConfig;
import app.core.shared.common.store.LocalStoreView;
import app.core.shared.common.store.ViewMode;
import app.core.shared.common.util.device.DeviceUtils;
import app.core.shared.common.widget.MenuBuilder;
import app.core.shared.common.widget.menu.MenuItem2;
import app.core.shared.common.widget.menu.MenuItemAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class LocalStoreDetailedListBase extends LinearLayout {
    /**
     * Runs first in the constructor, before any field here is assigned and before any subclass
     * field initialiser, so it must inflate a layout with the ls and filterPanel ids and must not
     * rely on subclass fields.
     */
    public abstract void initLayout();
    /**
     * Re-measured on each size change; supplies the column count per view mode, the panel width
     * and the phone grid padding.
     */
    public final LayoutCalculator layoutCalculator;
    public final ListLayoutRecyclerView list;
    /**
     * Padding of the carousel shadow drawable: its right side is handed to gallery mode, and in
     * Newsstand mode on tablets its sides narrow the gap between tiles.
     */
    public final Rect shadowRect;
    public final FilterPanelController filterPanel;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A single instance, removed before any add so that it is attached to the list at most once.
     */
    public final ScrollListener scrollListener = new ScrollListener();
    public MenuBuilder viewMenu;
    /**
     * The pending request that disposeRequest cancels and clears.
     */
    public Disposable disposable;
    /**
     * Starts at the subclass default; this class changes it only when a ViewModeChange for this
     * list's ViewType arrives.
     */
    public ViewMode viewMode;
    public boolean loaded;
    public boolean scrollLocked;
    /** Set when the list's screen is gone; the list is not shown again. */
    public boolean isDestroyed;
    /**
     * Must be set before getLocalStoreToolbar or phone scroll forwarding runs, because both
     * dereference it directly.
     */
    public LocalStoreConfig toolbarHolder;
    /**
     * Tags each ViewModeChange, so a mode picked in one kind of list reaches only lists of the
     * same kind.
     */
    public enum ViewType {
        LocalStore,
        MyLibrary
    }

    public static class ViewModeChange {
        public final ViewMode viewMode;
        public final ViewType viewType;

        public ViewModeChange(ViewMode viewMode, ViewType viewType) {
            this.viewMode = viewMode;
            this.viewType = viewType;
        }
    }

    public LocalStoreDetailedListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come first, because the findViewById calls below need the inflated views.
        initLayout();

        viewMode = getDefaultViewMode();
        shadowRect = DeviceUtils.getDrawablePadding(getResources().getDrawable(DrawableResources.carousel_shadow));

        this.list = findViewById(IdResources.ls);
        // Starts with one span; the real count is set after the first measure in the layout
        // listener.
        this.list.getCurrentList().setLayoutManager(new ColumnLayoutManager(getContext(), 1));
        ((GridLayoutManager)this.list.getCurrentList().getLayoutManager()).setOrientation(DeviceUtils.isTablet()?GridLayoutManager.HORIZONTAL:GridLayoutManager.VERTICAL);
        // Offsets are computed per item from the view mode and device type; see SpacingDecoration.
        this.list.getCurrentList().addItemDecoration(new SpacingDecoration());

        this.layoutCalculator = new LayoutCalculator(getContext(), false);

        FilterPanelView panelView = findViewById(IdResources.filterPanel);
        this.filterPanel = new FilterPanelController(panelView, layoutCalculator, this.list);
        // The title above the second filter list is shown only while that adapter holds items, and
        // it starts hidden below.
        filterPanel.panelView.getListLayout2().setAdapter(new FilterAdapter(getContext()) {
            @Override
            public void onItemsChanged() {
                LocalStoreDetailedListBase.this.filterPanel.panelView.getList2Title()
                        .setVisibility(getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        filterPanel.panelView.getList2Title().setVisibility(View.INVISIBLE);
        filterPanel.panelView.getList2Title().setText(StringResources.sorry_no_more_filters);

        // Needs viewMode and shadowRect, so it must stay after both are assigned.
        updateGalleryMode();

        if(DeviceUtils.isTablet()) {
            // Leaves 44dp under the tablet list; the layout listener subtracts this strip from the
            // usable height.
            this.list.setPadding(this.list.getPaddingLeft(), this.list.getPaddingTop(), this.list.getPaddingRight(), DeviceUtils.dpToPx(44));
        }

        if(DeviceUtils.isTablet()) {

            ((MarginLayoutParams)this.list.getLayoutParams()).topMargin = DeviceUtils.dpToPx(8);

            // Any change in the tablet filter list redraws the panel.
            filterPanel.getListLayout().setListener(() -> filterPanel.refresh());

            // An empty view 44dp high is placed in the list header, giving the second 44dp strip
            // that is subtracted from the height.
            View arrowSpace = new View(getContext(), null);
            ((ViewGroup) this.list.findViewById(CommonIds.headerParent)).addView(arrowSpace);
            arrowSpace.getLayoutParams().height = DeviceUtils.dpToPx(44);
        } else {
            // On phones the filters form a single horizontal row.
            filterPanel.getListLayout().getCurrentList().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        // Recalculate the columns and the filter panel width whenever the view size changes
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Skips changes that keep the same size, such as a move: top 0→10 with bottom 500→510
            // keeps a height of 500, so nothing is re-measured.
            if (top - bottom == oldTop - oldBottom && left - right == oldLeft - oldRight) {
                return;
            }

            // On tablets, two 44dp strips are removed from the height; at density 2, a view 1000px
            // tall leaves h = 1000 − 176 = 824.
            int bottomOffset = DeviceUtils.isTablet()?DeviceUtils.dpToPx(44)*2:0;

            final int w = right - left;
            final int h = bottom - top - bottomOffset;
            if(w <= 0 || h <= 0) {
                return;
            }

            // Detached so that scrolling caused by the relayout does not move the panel; the
            // delayed step below reattaches it.
            this.list.getCurrentList().removeOnScrollListener(scrollListener);

            // Posted so that layout params change after the current layout pass rather than during
            // it.
            LocalStoreDetailedListBase.this.post(() -> {
                if(LocalStoreDetailedListBase.this.filterPanel != null) {
                    LocalStoreDetailedListBase.this.filterPanel.cancelAnimation();
                }

                layoutCalculator.measure(w, h, DeviceUtils.isTablet() ? GridLayoutManager.HORIZONTAL : GridLayoutManager.VERTICAL);

                if (DeviceUtils.isTablet()) {
                    ((MarginLayoutParams) this.list.getStateParent().getLayoutParams()).leftMargin = layoutCalculator.panelWidth;
                }
                ((ColumnLayoutManager) this.list.getCurrentList().getLayoutManager()).setSpanCount(layoutCalculator.getColumnCount(viewMode));

                FilterPanelController panel = filterPanel;

                panel.cancelAnimation();
                if (panel != null) {
                    if(DeviceUtils.isTablet()) {

                        int panelWidth = panel.config.panelWidth;

                        // The width is written only when it differs, which avoids an extra layout
                        // request.
                        if (panelWidth != panel.panelView.getLayoutParams().width) {
                            panel.panelView.getLayoutParams().width = panelWidth;
                            panel.panelView.getListLayout().getCurrentList().getLayoutParams().width = panelWidth;
                        }
                    }
                }

                // Reloads without forcing a network update.
                setRefreshing(false);

                if (this.filterPanel != null && this.filterPanel.getListLayout().getAdapter() != null) {
                    this.filterPanel.getListLayout().getAdapter().notifyDataSetChanged();
                }

                // The 200ms delay lets the new spans lay out before the list returns to the start;
                // the panel is then reset to offset 0 without animation.
                LocalStoreDetailedListBase.this.postDelayed(() -> {
                    scrollToStart();

                    list.getCurrentList().removeOnScrollListener(scrollListener);
                    // Remove then add keeps exactly one attachment, even if an earlier delayed run
                    // already re-added the listener.
                    list.getCurrentList().addOnScrollListener(scrollListener);
                    filterPanel.animateScroll(0, false, false);
                }, 200);
            });
        });

        // Every touch marks a user scroll until up or cancel, when the panel is eased back on
        // tablets. Returning false lets the RecyclerView still handle the touch.
        this.list.getCurrentList().setOnTouchListener((v, e) -> {
            userScrolling = true;

            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                userScrolling = false;

                scrollListener.scrollFilterPanel(100, false, true);
            }

            return false;
        });

        disposables.add(EventBus.instance.observe(ViewModeChange.class).observeOn(AndroidSchedulers.mainThread()).subscribe(change -> {
            // Acts only on events for this ViewType whose mode differs, so a repeated mode does
            // not trigger a reload.
            if (getViewType().equals(change.viewType) && !viewMode.equals(change.viewMode)) {
                viewMode = change.viewMode;
                setViewMode(viewMode);

                ((ColumnLayoutManager) this.list.getCurrentList().getLayoutManager()).setSpanCount(layoutCalculator.getColumnCount(viewMode));

                updateGalleryMode();
                setRefreshing(false);
                scrollToStart();

                scrollListener.scrollFilterPanel(0, true, false);
            }
        }));
    }

    /**
     * Only publishes: this list changes mode through its own subscription, just like its peers,
     * rather than directly.
     */
    public final void postViewMode(ViewMode mode) {
        EventBus.instance.subject.onNext(new ViewModeChange(mode, getViewType()));
    }

    public abstract void setViewMode(ViewMode mode);
    public abstract ViewMode getDefaultViewMode();

    public abstract ViewType getViewType();

    /**
     * Works on tablets with a non-empty list only, and scrolls back only when the first visible
     * position is 0 or 1. A list already near the start snaps to it; one at position 5 stays where
     * it is.
     */
    public void scrollToStart() {
        if (!DeviceUtils.isTablet()) {
            return;
        }

        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }

        ColumnLayoutManager columnLayoutManager = (ColumnLayoutManager) list.getCurrentList().getLayoutManager();
        if (columnLayoutManager.findFirstVisibleItemPosition() <= 1) {
            getFilterPanelController().animateScroll(0, true, false);
            list.getCurrentList().scrollToPosition(0);

            if(DeviceUtils.isTablet()) {
                getLocalStoreToolbar().setTitleLeftMargin(layoutCalculator.panelWidth);
            }
        }
    }

    /**
     * On tablets, the toolbar title is kept aligned past the panel after the filters refresh.
     */
    public void resetFilters() {
        refreshFilters();

        if(DeviceUtils.isTablet()) {
            getLocalStoreToolbar().setTitleLeftMargin(layoutCalculator.panelWidth);
        }
    }

    public abstract void setRefreshing(boolean forceUpdateFromNetwork);

    @Nullable
    public abstract SearchView getSearchView();

    /**
     * A down or up event while this view lacks focus and search is in use only collapses the
     * search and takes focus. The event is consumed, so the list below never sees that tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (!hasFocus()) {
                SearchView searchView = getSearchView();
                if(searchView != null && searchView.isInUse()) {
                    searchView.collapse();
                    requestFocus();
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public abstract void refreshFilters();

    public abstract ViewFlipper getActivityViewFlipper();

    public FilterPanelController getFilterPanelController() {
        return filterPanel;
    }

    public LocalStoreToolBar getLocalStoreToolbar() {
        return toolbarHolder.toolbar;
    }

    /**
     * Extra space above the phone grid's first row; it is zero here, and subclasses can override
     * it.
     */
    public int getPhoneTopMargin() {
        return 0;
    }

    /**
     * True from any touch on the list until up or cancel; onScrolled reads it to tell drags apart
     * from flings or programmatic scrolls.
     */
    public boolean userScrolling = false;

    /**
     * Gallery mode is on only in Newsstand and receives the width of the shadow's right side.
     */
    public void updateGalleryMode() {
        ((RecyclerViewEx) list.getCurrentList()).setGalleryMode(viewMode.equals(ViewMode.Newsstand) ,shadowRect.right);
    }

    public class ColumnLayoutManager extends LocalStoreGridLayoutManager {

        public ColumnLayoutManager(Context context, int defaultColumns) {
            super(context, defaultColumns);
        }

    }

    public abstract String getTitle();

    /**
     * Tablets offer four modes and phones offer List and Grid. Each item is checked when it
     * matches viewMode, and picking one dismisses the popup and then posts the mode, so every list
     * of this type switches.
     */
    public void addViewMenuItems(List<MenuItem2> items, MenuBuilder popup) {
        items.add(new MenuItem2(1, 0, getContext().getString(StringResources.view), null, null));
        if (DeviceUtils.isTablet()) {
            items.add(new MenuItem2(0, DrawableResources.am_view_list, getContext().getString(StringResources.list), null, ViewMode.List.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.List);
            }));
            items.add(new MenuItem2(0, DrawableResources.am_view_smallgrid, getContext().getString(StringResources.small_grid), null, ViewMode.GridSmall.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.GridSmall);
            }));
            items.add(new MenuItem2(0, DrawableResources.am_view_grid, getContext().getString(StringResources.grid), null, ViewMode.Grid.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.Grid);
            }));
            items.add(new MenuItem2(0, DrawableResources.am_view_newsstand, getContext().getString(StringResources.newsstand), null, ViewMode.Newsstand.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.Newsstand);
            }));
        } else {
            items.add(new MenuItem2(0, DrawableResources.am_view_list, getContext().getString(StringResources.list), null, ViewMode.List.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.List);
            }));
            items.add(new MenuItem2(0, DrawableResources.am_view_grid, getContext().getString(StringResources.grid), null, ViewMode.Grid.equals(viewMode), (v, item, itemIndex) -> {
                popup.dismiss();
                postViewMode(ViewMode.Grid);
            }));
        }
    }

    public abstract void populateViewMenu(List<MenuItem2> items, MenuBuilder popup);

    public void showViewMenu(View anchor) {

        // Dismisses any open menu first, so at most one view menu is showing.
        if(viewMenu != null) {
            viewMenu.dismiss();
            viewMenu = null;
        }
        viewMenu = MenuBuilder.create(getContext());

        ArrayList<MenuItem2> items = new ArrayList<>();

        // The subclass fills the items before the adapter is built from them.
        populateViewMenu(items, viewMenu);

        viewMenu.setAdapter(new MenuItemAdapter(getContext(), items));

        viewMenu.anchor = anchor;

        viewMenu.show();
    }

    public void onViewTagClicked(View v) {
        // The view's tag must be an Integer; a null tag fails on unboxing, and any other type
        // fails the cast.
        onViewTagSelected(((Integer)v.getTag()));
    }

    public abstract void onViewTagSelected(int position);

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * Lets go of the list's work once its screen is gone: its request, the filter panel's
     * animation and its view menu.
     */
    public void release() {
        disposeRequest();
        filterPanel.cancelAnimation();
        if (viewMenu != null) {
            viewMenu.dismiss();
            viewMenu = null;
        }
    }

    /**
     * Throws for any view that is neither kind of store list.
     */
    public String titleOf(View selectedView) {
        if (selectedView instanceof LocalStoreDetailedListBase) {
            return ((LocalStoreDetailedListBase) selectedView).getTitle();

        } else if (selectedView instanceof LocalStoreView) {
            return ((LocalStoreView) selectedView).getTitle();
        } else {
            throw new RuntimeException("Not implemented");
        }
    }

    /**
     * Tracks the latest scroll deltas and decides whether the panel or toolbar should follow them.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The last deltas from onScrolled; updateScrollOffset consumes them and sets them back to
         * zero.
         */
        public int scrollDx;
        public int scrollDy;

        /** Forgets the last scroll, for a list shown again. */
        public void reset() {
            scrollDx = 0;
            scrollDy = 0;
        }

        // Moves the filter panel along with the list on tablets, forwards the scroll to the toolbar on phones
        public void updateScrollOffset() {
            if (DeviceUtils.isTablet()) {
                RecyclerView.Adapter adapter = LocalStoreDetailedListBase.this.list.getAdapter();

                // With fewer than 100 items, the width of the first laid-out child is taken as the
                // column width.
                if(adapter != null && adapter.getItemCount() < 100) {

                    int visibleColumnWidth = 0;
                    for(int i = 0; i < list.getCurrentList().getChildCount(); i++) {
                        View child = list.getCurrentList().getChildAt(i);
                        if(child != null && child.getWidth() > 0) {
                            visibleColumnWidth = child.getWidth();
                            break;
                        }
                    }

                    if (adapter.getItemCount() > 2 && visibleColumnWidth > 0) {
                        // If the content is at most one column wider than the list, the scroll is
                        // ignored and the panel stays. With 13 items and 3 spans, 13/3 = 4
                        // columns; at 200px that is 800, which is ≤ 700 + 200, so dx is dropped.
                        if (adapter.getItemCount() / ((ColumnLayoutManager) LocalStoreDetailedListBase.this.list.getCurrentList().getLayoutManager()).getSpanCount() * visibleColumnWidth <= LocalStoreDetailedListBase.this.list.getWidth() + visibleColumnWidth) {
                            scrollDx = 0;
                        }
                    } else {
                        // Two or fewer items, or no measured child, also leave the panel in place.
                        scrollDx = 0;
                    }
                }

                FilterPanelController panel = LocalStoreDetailedListBase.this.filterPanel;
                if (panel != null) {
                    // The panel moves at 80% of the scroll in the opposite direction, clamped to
                    // [−panelWidth, 0]. From −100 with dx 50 it goes to −140; with dx −200 it
                    // would reach 60, which is clamped to 0.
                    float newShiftX = -(scrollDx * 0.8f);

                    newShiftX = Math.max(Math.min(0, panel.panelView.getTranslationX() + newShiftX), -panel.config.panelWidth);

                    panel.scrollAnimation.setScrollX(newShiftX);
                }
                scrollDx = 0;
            } else {
                if (LocalStoreDetailedListBase.this.toolbarHolder.scrollHandler != null) {
                    // On phones, the vertical delta is forwarded to the toolbar's scroll handler,
                    // if one is set.
                    LocalStoreDetailedListBase.this.toolbarHolder.scrollHandler.onScrolled(LocalStoreDetailedListBase.this, 0, scrollDy);
                }
                scrollDy = 0;
            }
        }

        /**
         * Does nothing on phones.
         */
        public void scrollFilterPanel(int dy, boolean needAnimation, boolean animateTop) {
            if (DeviceUtils.isTablet()) {
                filterPanel.animateScroll(dy, needAnimation, animateTop);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            scrollDx = dx;
            scrollDy = dy;
            boolean forceUpdateOffset = false;

            int scrollOffset;
            if (DeviceUtils.isTablet()) {
                scrollOffset = list.getCurrentList().computeHorizontalScrollOffset();
            } else {
                scrollOffset = list.getCurrentList().computeVerticalScrollOffset();
            }

            if (DeviceUtils.isTablet()) {
                // Within panelWidth + 100dp of the start, every scroll moves the panel.
                if (scrollOffset <= layoutCalculator.panelWidth + DeviceUtils.dpToPx(100)) {
                    forceUpdateOffset = true;
                } else {
                    // Further along, the panel follows only while a scroll is in progress.
                    forceUpdateOffset = rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;

                    boolean cancelFilterPanelScreen = App.instance.getSettings().autoHideFilters && !userScrolling;

                    // Scrolling back toward the start keeps the panel following until it is fully
                    // hidden, unless auto-hide is on and the scroll does not come from the user.
                    if (dx < 0 && !cancelFilterPanelScreen) {
                        FilterPanelController panel = LocalStoreDetailedListBase.this.filterPanel;
                        forceUpdateOffset = panel != null && panel.panelView.getTranslationX() > -panel.config.panelWidth;
                    }
                }
            } else {
                // On phones, the toolbar follows unless the user drags back up more than 200dp
                // from the top.
                forceUpdateOffset = scrollOffset <= DeviceUtils.dpToPx(200) || !LocalStoreDetailedListBase.this.userScrolling || dy >= 0;
            }

            if (forceUpdateOffset) {
                if (DeviceUtils.isTablet()) {
                    scrollFilterPanel(300, false, true);
                }
                updateScrollOffset();
            }
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public final Rect shadowPadding = DeviceUtils.getDrawablePadding(App.instance.context.getResources().getDrawable(DrawableResources.issue_shadow));

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The layout position is used because offsets are computed during layout.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

            int itemCount = LocalStoreDetailedListBase.this.list.getAdapter().getItemCount();
            GridLayoutManager llm = ((GridLayoutManager)LocalStoreDetailedListBase.this.list.getCurrentList().getLayoutManager());
            LocalStoreAdapter adapter = (LocalStoreAdapter) LocalStoreDetailedListBase.this.list.getAdapter();
            GridLayoutManager layoutManager = (GridLayoutManager) adapter.recyclerView.getLayoutManager();

            boolean isVertical = layoutManager.getOrientation() == GridLayoutManager.VERTICAL;
            boolean firstInRow = false;
            if(isVertical) {
                // A vertical grid starts a row at multiples of the span count; with 3 spans that
                // is positions 0, 3 and 6.
                if(position % layoutManager.getSpanCount() == 0) {
                    firstInRow = true;
                }
            } else {
                // A horizontal grid's first column holds positions below the span count, so with 3
                // spans it is 0, 1 and 2.
                if(position / layoutManager.getSpanCount() == 0) {
                    firstInRow = true;
                }
            }
            boolean sectionBorder = adapter.isSectionBorder(position);

            boolean topRow = position < llm.getSpanCount();
            boolean bottomRow = position + llm.getSpanCount() >= itemCount;

            // Cleared first, because RecyclerView reuses the same Rect for each item.
            outRect.set(0, 0, 0, 0);

            if(DeviceUtils.isTablet()) {
                if(sectionBorder) {
                    // Adds a 20dp gap after the last item of a section.
                    outRect.right = DeviceUtils.dpToPx(20);
                }

                int leftSpacing;

                if(firstInRow) {
                    // The leading column clears the adapter's header and then sits 36dp further
                    // along, less the shadow padding, so the tile's visible edge lands 36dp past
                    // the header.
                    leftSpacing = ((LocalStoreAdapter) LocalStoreDetailedListBase.this.list.getAdapter()).headerWidth;

                    if(DeviceUtils.isTablet()) {
                        if(ViewMode.Newsstand.equals(viewMode)) {
                            leftSpacing += DeviceUtils.dpToPx(36) - shadowRect.left;
                        } else {
                            leftSpacing += DeviceUtils.dpToPx(36) - shadowPadding.left;
                        }
                    }
                } else {
                    leftSpacing = 0;
                }
                outRect.left = leftSpacing;

                if(!viewMode.equals(ViewMode.List)) {
                    if (viewMode.equals(ViewMode.Newsstand)) {
                        if (!firstInRow) {
                            // In Newsstand mode, later columns get a negative offset of the
                            // newsstand offset plus both shadow sides, so tiles overlap.
                            outRect.left = -(Math.abs(LocalStoreAdapter.newsstandOffset) + shadowRect.left + shadowRect.right);
                        }
                    }
                }
            } else {
                if(viewMode.equals(ViewMode.Grid)) {
                    if (firstInRow) {
                        // In a phone grid, only the first column is inset by the calculator's
                        // padding, less the shadow.
                        outRect.left = layoutCalculator.horizontalPadding - shadowPadding.left;
                    }
                } else if(viewMode.equals(ViewMode.List)) {
                    // Phone list rows are separated by 1dp.
                    outRect.top = DeviceUtils.dpToPx(1);
                }

                if(topRow) {
                    // Added on top of any list gap, so the first row also clears
                    // getPhoneTopMargin.
                    outRect.top += getPhoneTopMargin();
                }
            }
        }
    }
}
