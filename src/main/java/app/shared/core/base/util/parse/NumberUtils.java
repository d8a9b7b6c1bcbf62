package app.shared.core.base.util.parse;

public final class NumberUtils {

    /** The number a text holds, or the fallback when it is missing or no number. */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
