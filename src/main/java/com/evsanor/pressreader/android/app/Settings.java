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
    public final Favourites favourites = new Favourites();

    public Settings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getServerUrl() {
        return preferences.getString(SERVER_URL, "");
    }

    /** The user's favourite titles ("my newspapers"), kept on the server. */
    public static class Favourites {
        public boolean enabled = true;
    }
}
