/*
 * Re-exports one menu resource id of the app's R class.
 */
package app.shared.client.android.resources;

import com.evsanor.pressreader.android.R;

public final class MenuResources {
    public static final int my_library_edit_mode = R.menu.my_library_edit_mode;
}
