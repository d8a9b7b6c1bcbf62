/*
 * Gives one R.attr id under a name in this package.
 */
package app.core.common.base.res;

import com.evsanor.pressreader.android.R;

public final class AttrResources {
    public static final int selectableItemBackgroundBorderless = R.attr.selectableItemBackgroundBorderless;
}
