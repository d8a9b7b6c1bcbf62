package app.modules.shared.core.reading.flow.views;

/** Events that make the flows' lists bind their rows again. */
public final class AdapterEvents {

    /** What the rows show has changed. */
    public static class DataChanged {
    }
}
