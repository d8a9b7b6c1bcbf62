package app.core.base.common.text.format;

import android.text.format.Formatter;

import com.evsanor.pressreader.android.app.App;

public final class SizeFormatter {

    /** A file size as the user reads it, such as "1.5 MB". */
    public static String format(long bytes) {
        return Formatter.formatShortFileSize(App.instance.context, bytes);
    }
}
