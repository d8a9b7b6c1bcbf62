package app.modules.shared.core.services.analytics.sessions.reports;

/** The screen a tracking session counts the time of, and its kind (1 list, 2 article). */
public class ScreenSource {
    public final String name;
    public final int type;

    public ScreenSource(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
