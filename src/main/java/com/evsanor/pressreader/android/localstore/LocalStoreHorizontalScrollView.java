/*
 * A horizontal scroll view that never intercepts multi-touch events, never passes focus to its
 * children, and reports scroll changes to an optional listener only when the position differs from
 * the last one recorded.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import common.app.core.base.ui.ScrollListener;

public class LocalStoreHorizontalScrollView extends HorizontalScrollView {
	
	public int lastScrollX;
	public int lastScrollY;
	public ScrollListener scrollListener;

	public LocalStoreHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSmoothScrollingEnabled(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures with more than one pointer are left to the children.
        if (ev.getPointerCount() > 1) {
            return false;
        }

		// Any exception from the base interception is printed and treated as not intercepting.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		// Returning false keeps focus off the children, so a child taking focus cannot scroll the
		// view.
		return false;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			// The last position is recorded even when no listener is set.
			if (lastScrollX != l || lastScrollY != t) {
				scrollListener.onScrollChanged(this, l, t);
			}
		}
		lastScrollX = l;
		lastScrollY = t;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
