package app.base.shared.core.localstore;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.evsanor.pressreader.android.app.App;

import app.core.common.base.tooltip.Tooltip;

/**
 * The store list's hint, shown over the list's middle the first time the list is seen; a tap
 * hides it.
 */
public class TooltipPopup extends Tooltip {
    private final String key;
    private final Activity activity;

    public TooltipPopup(View anchor, Activity activity, View content) {
        this(anchor, activity, content, "localstore_details");
    }

    /** A hint of its own, kept as shown under key. */
    protected TooltipPopup(View anchor, Activity activity, View content, String key) {
        super(anchor, content);
        this.activity = activity;
        this.key = key;
        content.setOnClickListener(v -> hide());
    }

    /** Whether the anchor is ready for the hint, beyond being in its window. */
    protected boolean canShow() {
        return true;
    }

    @Override
    protected void showNow() {
        if (activity == null || activity.isFinishing() || !anchor.isAttachedToWindow() || window.isShowing()
                || !canShow() || !App.instance.getTooltipManager().shouldShow(key)) {
            return;
        }
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        App.instance.getTooltipManager().setShown(key);
    }
}
