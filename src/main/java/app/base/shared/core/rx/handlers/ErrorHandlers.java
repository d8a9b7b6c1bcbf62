package app.base.shared.core.rx.handlers;

import app.client.android.shared.core.logging.Logger;
import io.reactivex.functions.Consumer;

/** Error handlers for subscriptions whose failure leaves the screen as it was. */
public final class ErrorHandlers {

    /** Logs the error. */
    public static final Consumer<Throwable> DEFAULT = e -> Logger.instance.debug("ErrorHandlers", "request failed: %s", e);
}
