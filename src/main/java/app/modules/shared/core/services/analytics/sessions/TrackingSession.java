/*
 * Adds up the elapsed-realtime time a screen is active across resume and pause pairs, and sends it
 * with the report. close sets closed, so later resumes do nothing. send does not clear the count;
 * only reset does. For example, resuming at 1000 ms and pausing at 4000 ms counts 3000; resuming
 * again at 10000 and sending at 12000 reports 5000.
 */
package app.modules.shared.core.services.analytics.sessions;

import android.os.SystemClock;

import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.modules.shared.core.services.analytics.sessions.reports.ArticleViewReport;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;

/**
 * The time a screen is read: it runs between start (or resume) and pause; send reports the time
 * counted since the last reset, with the report of what was seen.
 */
public class TrackingSession {
    private final ScreenSource source;
    protected final AnalyticsTracker analytics;
    public ArticleViewReport report;
    private long counted;
    private long startedAt;
    private boolean running;
    /**
     * Once set it is never cleared, so a closed session cannot run again.
     */
    private boolean closed;

    public TrackingSession(ScreenSource source, AnalyticsTracker analytics) {
        this.source = source;
        this.analytics = analytics;
    }

    public void start() {
        resume();
    }

    public void resume() {
        if (!running && !closed) {
            running = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (running) {
            counted += SystemClock.elapsedRealtime() - startedAt;
            running = false;
        }
    }

    public void stop() {
        pause();
        send();
    }

    public void close() {
        stop();
        closed = true;
    }

    public void reset() {
        counted = 0;
        // If running, the current run now counts from this moment; if paused, resume overwrites
        // this value before it is used.
        startedAt = SystemClock.elapsedRealtime();
        report = null;
    }

    public void send() {
        // Adds the time of the run still in progress without pausing it, so the session keeps
        // running after the send.
        long time = counted + (running ? SystemClock.elapsedRealtime() - startedAt : 0);
        analytics.trackSession(source, report, time);
    }
}
