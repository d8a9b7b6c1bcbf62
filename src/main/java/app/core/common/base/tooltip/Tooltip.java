/*
 * Shows the content view in a wrap-content popup dropped below the anchor, after a delay posted on
 * the anchor; hide cancels a pending show and dismisses the window.
 */
package app.core.common.base.tooltip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A hint shown in a popup at a view, after a delay; hidden by hide. */
public class Tooltip {
    protected final View anchor;
    protected final PopupWindow window;
    /**
     * Kept as one instance so that removeCallbacks finds and cancels exactly the runnable that was
     * posted.
     */
    private final Runnable showRunnable = this::showNow;

    public Tooltip(View anchor, View content) {
        this.anchor = anchor;
        this.window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showDelayed(long delayMillis) {
        // Dropping the earlier request first means two quick calls still give a single show, at
        // the later delay.
        anchor.removeCallbacks(showRunnable);
        anchor.postDelayed(showRunnable, delayMillis);
    }

    public void show(long delayMillis) {
        showDelayed(delayMillis);
    }

    protected void showNow() {
        // A detached anchor or an already open window skips the show.
        if (anchor.isAttachedToWindow() && !window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    public void hide() {
        anchor.removeCallbacks(showRunnable);
        window.dismiss();
    }
}
