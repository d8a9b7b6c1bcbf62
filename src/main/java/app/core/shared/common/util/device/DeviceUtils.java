package app.core.shared.common.util.device;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evsanor.pressreader.android.app.App;

public final class DeviceUtils {

    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(int dp) {
        return Math.round(dp * density);
    }

    /** A tablet has at least 600dp on its shortest side. */
    public static boolean isTablet() {
        return App.instance.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Rect getDrawablePadding(Drawable drawable) {
        Rect padding = new Rect();
        drawable.getPadding(padding);
        return padding;
    }

    /** Lays out the activity's window again, after its content changed size. */
    public static void updateLayout(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
