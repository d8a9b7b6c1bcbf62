/*
 * Builds a featured store page of up to four horizontal issue lists: a paged top carousel with
 * page dots, a bottom list of all titles and, on tablets only, a row of store sections with a list
 * of the picked section's issues. Lists are filled when the view attaches to a window, each from
 * LocalStoreDetailedList.loadFiltered and observed on the main thread. Every subscription goes
 * into one CompositeDisposable that is cleared on detach. On phones the section row and its list
 * are hidden and never loaded.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import app.base.shared.core.localstore.FilterListAdapter;
import app.base.shared.core.localstore.IssueListAdapter;
import app.base.shared.core.rx.handlers.ErrorHandlers;
import app.client.mobile.common.widgets.recycler.SnapPageChangeListener;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.LayoutResources;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.ViewMode;
import app.core.shared.common.util.device.DeviceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class LocalStoreFeatured extends LinearLayout {
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Wall-clock milliseconds of the latest touch to reach the top list.
     */
    public long lastTouchTime;

    public ListLayoutRecyclerView topView;
    public ListLayoutRecyclerView filterView;
    public ListLayoutRecyclerView gridView;
    public ListLayoutRecyclerView gridBottomView;

    public LocalStoreFeatured(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutResources.local_store_featured, this);

        this.topView = findViewById(IdResources.top);
        this.filterView = findViewById(IdResources.filter);
        this.gridView = findViewById(IdResources.grid);
        this.gridBottomView = findViewById(IdResources.gridBottom);

        filterView.getCurrentList().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        if (!DeviceUtils.isTablet()) {
            filterView.setVisibility(GONE);
            gridView.setVisibility(GONE);
        }

        topView.getCurrentList().addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only records the time; returning false leaves the touch to the list.
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });

        // The top list moves a page at a time, and the dots follow each page change.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(topView.getCurrentList());
        LocalStoreFeaturedDots dots = findViewById(IdResources.dots);
        // On each page change, a message is sent to the dots' handler carrying whether the
        // carousel moved backward (the new position is below the old one).
        topView.getCurrentList().addOnScrollListener(new SnapPageChangeListener(helper, 0, null,
                (fromPosition, toPosition) -> dots.scrollHandler.obtainMessage(1982, toPosition < fromPosition).sendToTarget()));
    }

    /**
     * Loads the lists: the featured titles' latest issues on top, all titles' at the bottom and, on
     * tablets, the sections of the store and the issues of the one picked (all before a pick).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NewspaperFilter featured = new NewspaperFilter();
        featured.mode = NewspaperFilter.Mode.Featured;
        showIssues(topView, featured);
        showIssues(gridBottomView, new NewspaperFilter());
        if (DeviceUtils.isTablet()) {
            showIssues(gridView, new NewspaperFilter());
            // Built on an unfiltered NewspaperFilter, sharing this view's disposables.
            FilterListAdapter sections = new FilterListAdapter(getContext(), new NewspaperFilter(), new LayoutCalculator(getContext(), false), null, disposables);
            // One row: each section as wide as its text, as on a phone's store list.
            sections.itemWidth = 0;
            // Picking a section reloads the tablet list with that section's filter and replaces
            // its adapter.
            sections.listener = section -> showIssues(gridView, section.filter);
            filterView.setAdapter(sections);
        }
    }

    /** Shows the filter's issues in the list, in as many rows as its height holds. */
    private void showIssues(ListLayoutRecyclerView view, NewspaperFilter filter) {
        LayoutCalculator calculator = new LayoutCalculator(getContext(), false);
        // Only the height matters here: the grid is horizontal, so the column count becomes the
        // number of rows. The view therefore needs a fixed height in its layout params.
        calculator.measure(0, view.getLayoutParams().height, 0);
        view.getCurrentList().setLayoutManager(new GridLayoutManager(getContext(), calculator.getColumnCount(ViewMode.Grid), GridLayoutManager.HORIZONTAL, false));
        // Each call adds a subscription, and the adapter is set only when the result arrives.
        disposables.add(LocalStoreDetailedList.loadFiltered(filter).observeOn(AndroidSchedulers.mainThread()).subscribe(result ->
                view.setAdapter(new IssueListAdapter(getContext(), view.getCurrentList(), calculator, result.filter, result.items, result.options, ViewMode.Grid, null) {
                    @NonNull
                    @Override
                    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        TileHolder holder = super.onCreateViewHolder(parent, viewType);
                        // A page of the top list is as wide as the list, its tile (with what lies over it) in the middle.
                        if (view == topView) {
                            // Each carousel page fills the list's width, so the snap helper moves
                            // exactly one tile per page.
                            holder.itemView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                            ((RelativeLayout) holder.itemView).setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        return holder;
                    }
                }), ErrorHandlers.DEFAULT));
    }

    public ListLayoutRecyclerView getTopView() {
        return topView;
    }

    public ListLayoutRecyclerView getFilterView() {
        return filterView;
    }

    public ListLayoutRecyclerView getGridView() {
        return gridView;
    }

    public ListLayoutRecyclerView getGridBottomView() {
        return gridBottomView;
    }

    @Override
    public void onDetachedFromWindow() {
        // Clear rather than dispose, so a later re-attach can add new subscriptions to the same
        // container.
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
