package app.reader.android.core.data.utils;

import android.content.SharedPreferences;

/** The reading settings the user picks. */
public class UserSettings {
    public final SharedPreferences preferences;

    public UserSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The text size step of the native flow, from -3 to 3; 0 is the normal size. */
    public int getTextViewScale() {
        return preferences.getInt("text_view_scale_native", 0);
    }
}
