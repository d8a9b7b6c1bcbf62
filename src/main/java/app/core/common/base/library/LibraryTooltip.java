package app.core.common.base.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;

import app.core.common.base.tooltip.Tooltip;

/**
 * My Library's hint, shown over the page's middle the first time the page is seen with issues;
 * a tap hides it.
 */
public class LibraryTooltip extends Tooltip {
    private static final String KEY = "mylibrary";
    private final MyLibraryLayout layout;
    private final Activity activity;

    public LibraryTooltip(MyLibraryLayout layout, Activity activity, View content) {
        super(layout, content);
        this.layout = layout;
        this.activity = activity;
        content.setOnClickListener(v -> hide());
    }

    @Override
    protected void showNow() {
        if (activity == null || activity.isFinishing() || !layout.isAttachedToWindow() || !layout.isShown() || window.isShowing()
                || !layout.hasItems() || !App.instance.getTooltipManager().shouldShow(KEY)) {
            return;
        }
        window.showAtLocation(layout, Gravity.CENTER, 0, 0);
        App.instance.getTooltipManager().setShown(KEY);
    }
}
