package app.client.android.shared.core.logging;

import android.util.Log;

public final class Logger {

    public static final Logger instance = new Logger();

    public void debug(String tag, String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }

    public void error(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
