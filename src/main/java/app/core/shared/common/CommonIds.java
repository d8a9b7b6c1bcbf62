/*
 * Gives R.id.headerParent under a name in this package.
 */
package app.core.shared.common;

import com.evsanor.pressreader.android.R;

public final class CommonIds {
    public static final int headerParent = R.id.headerParent;
}
