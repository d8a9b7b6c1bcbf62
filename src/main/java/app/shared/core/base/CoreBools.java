/*
 * Re-exports one boolean resource id of the app's R class.
 */
package app.shared.core.base;

import com.evsanor.pressreader.android.R;

public final class CoreBools {
    public static final int huawei = R.bool.huawei;
}
