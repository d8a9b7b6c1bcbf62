package app.core.shared.common.util.device;

import android.app.Activity;
import android.content.res.Resources;

public final class DeviceUtils {

    /** Pixels per dp of the screen. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Lays out the activity's window again, after its content changed size. */
    public static void updateLayout(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
