package app.reader.android.core.locator;

import java.util.function.Supplier;

import app.modules.shared.core.reading.flow.views.FlowHost;

/** Makes the parts each screen gets its own of. */
public class AppComponent {
    public final Supplier<FlowHost> flowHostProvider = FlowHost::new;
}
