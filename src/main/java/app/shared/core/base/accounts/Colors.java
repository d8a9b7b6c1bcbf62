/*
 * Re-exports two color resource ids from the app's R class here.
 */
package app.shared.core.base.accounts;

import com.evsanor.pressreader.android.R;

public final class Colors {
    public static final int white = R.color.white;
    public static final int pressreader_main_green = R.color.pressreader_main_green;
}
