package app.shared.client.android.viewcontroller;

import android.view.View;

/**
 * On a phone, slides the bars that lie over a list out of sight as the list scrolls down and back
 * as it scrolls up: the top bars (bar, search box, filter strip) up, a bottom bar down.
 */
public class ToolbarCoordinator {
    /** How far the bars are out of sight, from 0 (all shown) to the bar's height. */
    private float shift;

    /**
     * A scroll of dy: the bars move by it, within their heights. Animated moves ease into place.
     */
    public void scroll(boolean animated, float dy, int topHeight, int bottomHeight, View bottomBar, View toolbar, View searchView, View filterPanel) {
        shift = Math.max(0, Math.min(topHeight, shift + dy));
        move(animated, -shift, toolbar, searchView, filterPanel);
        if (bottomBar != null) {
            move(animated, shift * bottomHeight / topHeight, bottomBar);
        }
    }

    /** Brings the bars back to the offset (0: fully shown). */
    public void reset(boolean animated, float offset, int topHeight, int bottomHeight, View toolbar, View searchView) {
        shift = Math.max(0, Math.min(topHeight, offset));
        move(animated, -shift, toolbar, searchView);
    }

    private static void move(boolean animated, float y, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (animated) {
                view.animate().translationY(y).setDuration(200).start();
            } else {
                view.setTranslationY(y);
            }
        }
    }
}
