package app.core.shared.common.util.device;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evsanor.pressreader.android.app.App;

import app.core.shared.common.store.ViewMode;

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

    /** Keeps a list's view mode under the key. */
    public static void saveViewMode(ViewMode mode, String key) {
        App.instance.getSettings().preferences.edit().putString(key, mode.name()).apply();
    }

    /** The view mode kept under the key, or the fallback when none is. */
    public static ViewMode getViewMode(String key, ViewMode fallback) {
        String name = App.instance.getSettings().preferences.getString(key, null);
        return name == null ? fallback : ViewMode.valueOf(name);
    }
}
