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
    private static final String KEY = "localstore_details";
    private final Activity activity;

    public TooltipPopup(View anchor, Activity activity, View content) {
        super(anchor, content);
        this.activity = activity;
        content.setOnClickListener(v -> hide());
    }

    @Override
    protected void showNow() {
        if (activity == null || activity.isFinishing() || !anchor.isAttachedToWindow() || window.isShowing()
                || !App.instance.getTooltipManager().shouldShow(KEY)) {
            return;
        }
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        App.instance.getTooltipManager().setShown(KEY);
    }
}
