package app.client.mobile.common.core.analytics;

import android.util.Log;

/** Analytics stand-in: the analytics service cannot be had here, so what it is told is logged. */
public class AnalyticsTracker {

    public void trackScreen(String screen) {
        Log.d("Analytics", "screen " + screen);
    }
}
