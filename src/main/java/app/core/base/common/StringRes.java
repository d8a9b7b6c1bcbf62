/*
 * Re-exports the count_pages string resource id of the app's R class.
 */
package app.core.base.common;

import com.evsanor.pressreader.android.R;

public final class StringRes {
    public static final int count_pages = R.string.count_pages;
}
