/*
 * Re-exports the app theme's style resource id of the R class.
 */
package app.core.common.base;

import com.evsanor.pressreader.android.R;

public final class AppStyleResources {
    public static final int Theme_Pressreader = R.style.Theme_Pressreader;
}
