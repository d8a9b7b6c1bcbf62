package com.evsanor.pressreader.android.core.analytics.timing;

import com.evsanor.pressreader.android.core.analytics.timing.events.ListeningEvent;

import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.modules.shared.core.services.analytics.sessions.TrackingSession;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;

/**
 * The time spent listening: a tracking session that also keeps the current listening event,
 * reported when the next one replaces it or the session stops.
 */
public class TimeTracker extends TrackingSession {
    /** The event the time now counts for, or null. */
    public ListeningEvent event;

    public TimeTracker(ScreenSource source, AnalyticsTracker analytics) {
        super(source, analytics);
    }

    /** The current event begins: its time counts from now. */
    public void startEvent() {
        resume();
    }

    /** Reports the current event, if any, and ends it. */
    public void finishEvent() {
        if (event != null) {
            analytics.trackListening(event);
        }
        event = null;
    }

    @Override
    public void stop() {
        finishEvent();
        super.stop();
    }
}
