package app.reader.android.core.smartflow.nativeflow.layout;

import app.modules.shared.core.reading.flow.views.AdapterEvents;

/** Events of the flow's layout. */
public final class FlowLayoutEvents {

    /** The text size step changed: rows and articles show their text again. */
    public static class TextScaleChanged extends AdapterEvents.DataChanged {
    }
}
