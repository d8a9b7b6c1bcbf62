/*
 * A horizontal row of eleven dots shown through a scroll window seven dots wide, with the dot at
 * index 5 highlighted at start. The constructor inflates the layout, adds the dots, measures one
 * dot to size both the row and the window, and after layout scrolls two dots in. A message to
 * scrollHandler with what 1982 and a Boolean payload moves one dot from one end of the row to the
 * other and animates a one-dot scroll, so the row can appear to move without end. Touch on the
 * window is consumed, so only code scrolls it. Detaching drops pending messages and cancels
 * scrollAnimator.
 */
package com.evsanor.pressreader.android.localstore;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.LayoutResources;

public class LocalStoreFeaturedDots extends RelativeLayout {
	
    public final HorizontalScrollView scrollView;
	public final ViewGroup itemsView;
	public int dotWidth;
	/**
	 * With the window scrolled two dots in and seven dots visible, indices 2 to 8 are on screen,
	 * so index 5 sits in the middle.
	 */
	public int selectedIndex = 5;
	/**
	 * Not assigned in this class; it is only cancelled and cleared on detach.
	 */
	public ObjectAnimator scrollAnimator;
	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs the view,
	 * so messages run on that thread.
	 */
	public final Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1982 && msg.obj instanceof Boolean) {
				boolean back = (Boolean) msg.obj;
				// Move the dot at one end to the other end, then jump back and smooth-scroll one dot forward
				int idx = back ? 0 : itemsView.getChildCount() - 1;
                // Example with back true: child 0 moves to the end, which shifts every other dot
                // one slot left; scrollBy(-dotWidth) takes scrollX from 2w to w so the same dots
                // stay on screen, then smoothScrollBy(+dotWidth) slides the row one dot along.
                ProgressDot dot = (ProgressDot) itemsView.getChildAt(idx);
                // The moved dot is cleared at once, with no fade, before it reappears at the other
                // end.
                dot.setSelectedAnimated(false, false);
				itemsView.removeViewAt(idx);
				if (back) {
					itemsView.addView(dot);
				} else {
					itemsView.addView(dot, 0);
				}
				scrollView.scrollBy((back ? -1 : 1) * dotWidth, 0);
				scrollView.smoothScrollBy((back ? 1 : -1) * dotWidth, 0);
			}
			// Reached for every message, including ones the check above skips.
			super.handleMessage(msg);
		}
	};

	public LocalStoreFeaturedDots(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(LayoutResources.local_store_featured_dots, this);
		scrollView = (HorizontalScrollView) findViewById(IdResources.dotsScroll);
		// Returning true consumes every touch event, so the user cannot drag the window.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		itemsView = (ViewGroup) findViewById(IdResources.dotsItemsView);
		// Eleven dots give seven visible plus two spare on each side, and the rotation draws its
		// dots from those spares.
		for (int i = 0; i < 11; i++) {
			ProgressDot pd = new ProgressDot(getContext(), null);
			itemsView.addView(pd);
		}
		ProgressDot pd = (ProgressDot) itemsView.getChildAt(selectedIndex);
		pd.setSelectedAnimated(true, true);
		View dot = itemsView.getChildAt(0);
		// Measured before layout to get the dot's natural width; every dot is assumed to share it.
		dot.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		dotWidth = dot.getMeasuredWidth();
		// Example: a 20px dot gives a 220px row and a 140px window; this changes the inflated
		// layout params in place.
		itemsView.getLayoutParams().width = 11 * dotWidth;
		scrollView.getLayoutParams().width = dotWidth * 7;
		
		// Posted so the scroll runs once the window has been laid out and the row is wide enough
		// to scroll.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(2 * dotWidth, 0);
			}
		});
	}
	
    @Override
    public void onDetachedFromWindow() {
        // Pending rotations are removed so the handler does not reorder the dots after the view
        // has left the window.
        scrollHandler.removeMessages(1982);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = null;
        super.onDetachedFromWindow();
    }
	
    /**
     * Stacks a selected view and an unselected view and crossfades their alpha to show the state;
     * as an inner class, each instance holds its LocalStoreFeaturedDots.
     */
    public class ProgressDot extends RelativeLayout {
        /**
         * Slot 0 animates selectedView and slot 1 animates unselectedView.
         */
        public final ViewPropertyAnimator[] alphaAnimators = new ViewPropertyAnimator[2];
        public View selectedView;
        public View unselectedView;
    	public boolean selected;
    	public ProgressDot(Context context, AttributeSet attrs) {
    		super(context, attrs);
            LayoutInflater.from(context).inflate(LayoutResources.progress_dot, this);
            selectedView = findViewById(IdResources.dotSelected);
            unselectedView = findViewById(IdResources.dotUnSelected);
            // Each dot starts unselected with the selected layer transparent, which matches
            // selected being false.
            selectedView.setAlpha(0);
    	}
    	
        public void setSelectedAnimated(boolean selected, boolean animated) {
            // Calls that do not change the state do nothing, so a repeated call does not restart a
            // fade.
            if (this.selected != selected) {
                this.selected = selected;
                // Running fades are cancelled first so an older fade cannot pull the alpha back
                // toward its own target.
                for (int i = 0; i < alphaAnimators.length; i++) {
                    if (alphaAnimators[i] != null) {
                        alphaAnimators[i].cancel();
                    }
                }

                if (animated) {
                    alphaAnimators[0] = selectedView.animate().alpha(this.selected ? 1 : 0);
                    alphaAnimators[1] = unselectedView.animate().alpha(this.selected ? 0 : 1);
                } else {
                    selectedView.setAlpha(this.selected ? 1 : 0);
                    unselectedView.setAlpha(this.selected ? 0 : 1);
                }
            }
        }
	}

}
