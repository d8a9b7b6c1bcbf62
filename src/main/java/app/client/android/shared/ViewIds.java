/*
 * Re-exports five view ids of the app's R class under this package as int constants.
 */
package app.client.android.shared;

import com.evsanor.pressreader.android.R;

public final class ViewIds {
    public static final int header = R.id.header;
    public static final int switcher = R.id.switcher;
    public static final int list = R.id.list;
    public static final int list2 = R.id.list2;
    public static final int list2Title = R.id.list2Title;
}
