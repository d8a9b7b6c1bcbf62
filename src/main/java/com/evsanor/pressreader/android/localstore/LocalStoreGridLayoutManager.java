package com.evsanor.pressreader.android.localstore;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** Lays a store list's tiles out in lines: columns when it scrolls down, rows when sideways. */
public class LocalStoreGridLayoutManager extends GridLayoutManager {

    public LocalStoreGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
