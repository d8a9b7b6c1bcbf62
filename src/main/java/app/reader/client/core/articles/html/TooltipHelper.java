/*
 * Shows a one-time hint under an element of the HTML article page. showNow reads the tooltip data
 * held by the anchor ArticleHtmlWebViewRoot and checks each key against ArticleController's key
 * list and the app's TooltipManager, then places the popup and records the key.
 */
package app.reader.client.core.articles.html;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;

import org.json.JSONObject;

import java.util.Arrays;

import app.core.common.base.tooltip.Tooltip;
import app.core.common.base.tooltip.TooltipManager;
import app.core.shared.common.util.device.DeviceUtils;

/**
 * The HTML view's hints: below the first element of the view's tooltip data whose hint the user
 * has not seen yet, it shows that hint, once; a tap hides it.
 */
public class TooltipHelper extends Tooltip {
    public final Activity activity;

    public TooltipHelper(View view, Activity activity, View content) {
        super(view, content);
        this.activity = activity;
        content.setOnClickListener(v -> hide());
    }

    @Override
    protected void showNow() {
        // The anchor must be an ArticleHtmlWebViewRoot, or this cast throws.
        ArticleHtmlWebViewRoot root = (ArticleHtmlWebViewRoot) anchor;
        if (activity.isFinishing() || !anchor.isAttachedToWindow() || window.isShowing() || root.tooltipData == null || root.webView == null) {
            return;
        }
        TooltipManager manager = App.instance.getTooltipManager();
        for (JSONObject element : root.tooltipData.elements) {
            // An unknown key gives -1 and is skipped; a known key's index picks its text from
            // TOOLTIP_TEXTS, so the two arrays must stay in the same order.
            int hint = Arrays.asList(ArticleController.TOOLTIP_KEYS).indexOf(element.optString("key"));
            if (hint >= 0 && manager.shouldShow(element.optString("key"))) {
                ((TextView) window.getContentView()).setText(ArticleController.TOOLTIP_TEXTS[hint]);
                int[] page = new int[2];
                root.webView.getLocationInWindow(page);
                // The page's offsets are converted from dp to px and added to the WebView's window
                // position; for example, left 10, top 50 and height 20 at density 2, with the
                // WebView at (0, 100), put the popup at (20, 240), just under the element.
                window.showAtLocation(anchor, Gravity.TOP | Gravity.START, page[0] + DeviceUtils.dpToPx(element.optInt("left")),
                        page[1] + DeviceUtils.dpToPx(element.optInt("top") + element.optInt("height")));
                manager.setShown(element.optString("key"));
                // Returning here shows at most one hint per call.
                return;
            }
        }
    }
}
