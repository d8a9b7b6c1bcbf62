/*
 * Gives two R.style ids under names in this package, each equal to the R.style id named alike.
 */
package app.core.common.base.res;

import com.evsanor.pressreader.android.R;

public final class StyleResources {
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = R.style.TextAppearance_AppCompat_Widget_ActionBar_Title;
    public static final int Theme_Pressreader_Info_Dialog_Alert = R.style.Theme_Pressreader_Info_Dialog_Alert;
}
