package com.evsanor.pressreader.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's and the device's settings, kept in the default shared preferences.
 */
public class Settings {

    /** The content server's address, ending in a slash. The app has none built in. */
    public static final String SERVER_URL = "server_url";

    public final SharedPreferences preferences;
    /** Whether the store's filter panel stays hidden when the list scrolls back by itself. */
    public final boolean autoHideFilters;
    public final Favourites favourites = new Favourites();

    public Settings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        autoHideFilters = preferences.getBoolean("auto_hide_filters", false);
    }

    public String getServerUrl() {
        return preferences.getString(SERVER_URL, "");
    }

    /** The user's favourite titles ("my newspapers"), kept on the server. */
    public static class Favourites {
        public boolean enabled = true;
    }
}
