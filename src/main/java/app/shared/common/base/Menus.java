/*
 * Re-exports one menu resource id from the app's R class.
 */
package app.shared.common.base;

import com.evsanor.pressreader.android.R;

public final class Menus {
    public static final int accounts_pick_photo = R.menu.accounts_pick_photo;
}
