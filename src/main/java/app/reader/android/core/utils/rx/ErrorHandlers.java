package app.reader.android.core.utils.rx;

import app.client.android.shared.core.logging.Logger;
import io.reactivex.functions.Consumer;

/** Error handlers for streams whose failures are only logged. */
public final class ErrorHandlers {
    public static final Consumer<Throwable> DEFAULT = error -> Logger.instance.error("Rx", error);
}
