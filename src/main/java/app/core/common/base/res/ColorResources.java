/*
 * Gives R.color.grey_dark under a name in this package.
 */
package app.core.common.base.res;

import com.evsanor.pressreader.android.R;

public final class ColorResources {
    public static final int grey_dark = R.color.grey_dark;
}
