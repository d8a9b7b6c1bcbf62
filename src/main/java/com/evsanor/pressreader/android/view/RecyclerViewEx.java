package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The app's list view. */
public class RecyclerViewEx extends RecyclerView {

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gallery mode is for overlapping covers: the children are drawn from the last to the first, so
     * each cover and its shadow lie over the next one, and the list keeps room at its end for the
     * last cover's shadow.
     */
    public void setGalleryMode(boolean galleryMode, int shadowWidth) {
        setChildrenDrawingOrderEnabled(galleryMode);
        setClipToPadding(!galleryMode);
        setPaddingRelative(getPaddingStart(), getPaddingTop(), galleryMode ? shadowWidth : 0, getPaddingBottom());
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    /** Hears a view's layout only when its bounds changed. */
    public abstract static class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        }

        public abstract void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);
    }
}
