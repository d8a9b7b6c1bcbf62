package app.core.common.base.prefs;

import com.evsanor.pressreader.android.app.App;

import app.core.shared.common.res.StringResources;

/** The choices of the app's preference dialogs. */
public final class PreferenceDialogs {

    /** How many issues of each title a cleanup keeps; -1: it keeps them all (never cleans up). */
    public static class CleanupChoices {
        public final int[] values = {-1, 1, 3, 5, 10};
        public final CharSequence[] labels = new CharSequence[values.length];

        public CleanupChoices() {
            for (int i = 0; i < values.length; i++) {
                labels[i] = values[i] < 0 ? App.instance.context.getString(StringResources.cleanup_never)
                        : App.instance.context.getString(StringResources.keep_back_issues, values[i]);
            }
        }

        /** The row of a value, -1 for a value that is not among the choices. */
        public int indexOf(int value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    return i;
                }
            }
            return -1;
        }
    }
}
