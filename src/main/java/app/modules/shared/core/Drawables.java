/*
 * Re-exports drawable resource ids from R.drawable under the same names, so code in this package
 * can reach them through one class without importing R.
 */
package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Drawables {
    public static final int payment_product_bg = R.drawable.payment_product_bg;
    public static final int payment_product_selected_bg = R.drawable.payment_product_selected_bg;
    public static final int am_font = R.drawable.am_font;
    public static final int ic_arrow_back_black_24dp = R.drawable.ic_arrow_back_black_24dp;
    public static final int ic_favorite_empty_white = R.drawable.ic_favorite_empty_white;
    public static final int ic_favorite_white = R.drawable.ic_favorite_white;
    public static final int ic_volume_up_black_24dp = R.drawable.ic_volume_up_black_24dp;
}
