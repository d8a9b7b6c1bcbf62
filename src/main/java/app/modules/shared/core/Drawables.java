package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Drawables {
    public static final int payment_product_bg = R.drawable.payment_product_bg;
    public static final int payment_product_selected_bg = R.drawable.payment_product_selected_bg;
}
