package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.LayoutResources;
import app.core.shared.common.util.device.DeviceUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Featured page with four stacked lists. On phones the filter and grid lists are GONE and take no
 * space.
 */
public class LocalStoreFeatured extends LinearLayout {
    public final CompositeDisposable disposables = new CompositeDisposable();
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

        // Filters scroll horizontally in one row.
        filterView.getCurrentList().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        if (!DeviceUtils.isTablet()) {
            filterView.setVisibility(GONE);
            gridView.setVisibility(GONE);
        }

        topView.getCurrentList().addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Wall-clock time of the last touch on the top list. Returning false lets the list
                // still scroll and its items still get clicks.
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });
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
        // clear disposes current subscriptions but keeps the container usable if the view is
        // attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
