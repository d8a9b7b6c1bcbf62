package com.evsanor.pressreader.android.autodelivery;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The sync's settings: whether the library syncs (auto-delivery) in the background, and the issues
 * it has delivered, so that an issue the user deleted does not come back.
 */
public class SyncSettings {
    private final SharedPreferences preferences;

    public SyncSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isEnabled() {
        return preferences.getBoolean("sync_enabled", true);
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean("sync_enabled", enabled).apply();
    }

    public Set<String> getDelivered() {
        return new HashSet<>(preferences.getStringSet("sync_delivered", new HashSet<>()));
    }

    public void addDelivered(String issueId) {
        Set<String> delivered = getDelivered();
        delivered.add(issueId);
        preferences.edit().putStringSet("sync_delivered", delivered).apply();
    }
}
