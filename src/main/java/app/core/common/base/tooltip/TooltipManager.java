package app.core.common.base.tooltip;

import android.content.SharedPreferences;

/** Which hints are still to be shown: each is shown until the user has seen it once. */
public class TooltipManager {
    private final SharedPreferences preferences;

    public TooltipManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean shouldShow(String key) {
        return !preferences.getBoolean("tooltip_" + key, false);
    }

    public void setShown(String key) {
        preferences.edit().putBoolean("tooltip_" + key, true).apply();
    }
}
