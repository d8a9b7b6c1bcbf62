package com.evsanor.pressreader.android.app;

import android.content.SharedPreferences;

/** Whether articles may be read aloud (text to speech); on unless the user turned it off. */
public class SpeechSettings {
    public static final String ENABLED = "speech_enabled";

    private final SharedPreferences preferences;

    public SpeechSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(ENABLED, true);
    }
}
