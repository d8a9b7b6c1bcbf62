/*
 * Slides a filter panel in and out horizontally on tablets and keeps its lists and a secondary
 * list in step with it. animateScroll decides whether the panel should snap fully open or closed,
 * then either moves it at once or posts a delayed message. The handler runs a 400 ms
 * ObjectAnimator on MyAnimation, which sets the panel's translation and reports it to the scroll
 * listener. translationAnimator and the pending message are shared state, cleared by
 * cancelAnimation before any new move.
 */
package com.evsanor.pressreader.android.localstore;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import app.core.shared.common.util.device.DeviceUtils;
import app.core.shared.common.store.LayoutCalculator;
import app.core.shared.common.store.LocalStoreAdapter;

public class FilterPanelController {

    public interface OnScrollListener {
        void onScrollChanged(float x, int width);
    }

    @Keep
    public class MyAnimation {
        public void setScrollX(float x) {
            panelView.setTranslationX(x);
            OnScrollListener scrollListener = FilterPanelController.this.scrollListener;
            if (scrollListener != null)
                scrollListener.onScrollChanged(x, config.panelWidth);
        }
    }

    public boolean filterActive;

    public FilterPanelView panelView;
    public final LayoutCalculator config;

    public final MyAnimation scrollAnimation = new MyAnimation();
    public ObjectAnimator translationAnimator;

    public ListLayoutRecyclerView secondaryList;
    public OnScrollListener scrollListener;

    /**
     * Only messages with what 10000 carry a move; msg.obj is the boxed target translation set by
     * animateScroll.
     */
    public final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 10000) {
                if (translationAnimator != null) {
                    translationAnimator.cancel();
                    translationAnimator = null;
                }
                float scrollX = panelView.getTranslationX();
                Integer x = (Integer)msg.obj;
                if (secondaryList != null) {
                    RecyclerView.ViewHolder holder = secondaryList.getCurrentList().findViewHolderForLayoutPosition(0);
                    // If the secondary list's first item sits within the panel's width plus 20dp
                    // from the left, the panel is forced fully open instead.
                    if (holder != null && holder.itemView.getLeft() >= 0 && holder.itemView.getLeft() <= config.panelWidth + DeviceUtils.dpToPx(20)) {
                        x = 0;
                    }
                }
                // The Integer is unboxed and compared with the float translation, so no animation
                // starts when the panel is already there.
                if (x != scrollX) {
                    translationAnimator = ObjectAnimator.ofFloat(scrollAnimation, "scrollX", scrollX, x.intValue());
                    translationAnimator.setDuration(400).setInterpolator(new DecelerateInterpolator());
                    translationAnimator.start();
                }
            }
            super.dispatchMessage(msg);
        }
    };

    public FilterPanelController(FilterPanelView panelView, LayoutCalculator config, ListLayoutRecyclerView list) {
        this.panelView = panelView;
        this.config = config;
        this.secondaryList = list;
        if (DeviceUtils.isTablet()) {
            this.panelView.getLayoutParams().width = config.panelWidth;
            this.panelView.setPadding(0, 0, 0, 0);
            this.panelView.getListLayout().getCurrentList().getLayoutParams().width = config.panelWidth;
            this.panelView.getListLayout().setVisibility(View.VISIBLE);
            this.panelView.getListLayout2().setVisibility(View.VISIBLE);
        }
    }

    public void cancelAnimation() {
        handler.removeMessages(10000);
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
    }

    public ListLayoutRecyclerView getListLayout() {
        return panelView.getListLayout();
    }

    public void refresh() {
        RecyclerView.Adapter adapter = panelView.getListLayout().getAdapter();
        if (adapter == null)
            return;
        // The filter list stays visible while a filter is active, even if its adapter is empty.
        panelView.getListLayout().setVisibility(filterActive || adapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);

        if (secondaryList != null) {
            RecyclerView.Adapter secondaryAdapter = secondaryList.getAdapter();
            if (secondaryAdapter != null) {
                // Assumes the secondary adapter is a LocalStoreAdapter. leftOffset is the panel
                // width on tablets and 0 elsewhere, and the list is rebound only when it changes.
                LocalStoreAdapter adp = (LocalStoreAdapter)secondaryAdapter;
                int offset = DeviceUtils.isTablet() ? config.panelWidth : 0;
                if (adp.leftOffset != offset) {
                    adp.leftOffset = offset;
                    adp.notifyDataSetChanged();
                }
            }
        }

        if (!DeviceUtils.isTablet())
            panelView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void animateScroll(int time, boolean fullyOpened, boolean fireEvent) {
        if (!DeviceUtils.isTablet())
            return;
        cancelAnimation();
        float scrollX = panelView.getTranslationX();
        // Acts only when asked to open fully and not yet open, or when the panel is partly open,
        // with translation strictly between -panelWidth and 0.
        if ((fullyOpened && scrollX != 0) || (scrollX < 0 && config.panelWidth + scrollX > 0)) {
            int destX;
            // Example with panelWidth 300: translation -100 gives 200 > 150 and snaps to 0 (open);
            // -200 gives 100 and snaps to -300 (closed).
            if (fullyOpened)
                destX = 0;
            else
                // snap to whichever end is nearer
                destX = (scrollX + config.panelWidth > config.panelWidth / 2.0F) ? 0 : -config.panelWidth;
            // With fireEvent, the move waits time ms and then animates through the handler;
            // without it, the panel jumps straight to destX, still notifying the listener.
            if (fireEvent)
                handler.sendMessageDelayed(Message.obtain(handler, 10000, destX), time);
            else
                scrollAnimation.setScrollX(destX);
        }
    }
}
