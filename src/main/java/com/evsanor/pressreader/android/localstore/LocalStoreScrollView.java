/*
 * A vertical scroll view that never intercepts multi-touch events, treats errors in the base
 * interception as not intercepting, and tells an optional listener about scroll changes only when
 * the position differs from the last one recorded.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import common.app.core.base.ui.ScrollListener;

public class LocalStoreScrollView extends ScrollView {
	
	public int lastScrollX;
	public int lastScrollY;
	public ScrollListener scrollListener;

	public LocalStoreScrollView(Context context) {
		super(context);
	}
	
	public LocalStoreScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalStoreScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Events with two or more pointers are left to the children.
		if (ev.getPointerCount() > 1){
            return false;
        }

		// Any Throwable from the base class is printed and the event is not intercepted.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			// The last position is updated even when no listener is set.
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
