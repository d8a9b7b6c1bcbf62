package app.reader.client.core.articles.html;

import android.app.Activity;
import android.view.View;

import app.core.common.base.tooltip.Tooltip;

/** The HTML view's hints, shown over the view. */
public class TooltipHelper extends Tooltip {
    public final Activity activity;

    public TooltipHelper(View view, Activity activity, View content) {
        super(view, content);
        this.activity = activity;
    }
}
