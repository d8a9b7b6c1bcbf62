/*
 * Re-exports three view id resources of the app's R class as constants in this package.
 */
package app.shared.core.base;

import com.evsanor.pressreader.android.R;

public final class CoreIds {
    public static final int promo_description = R.id.promo_description;
    public static final int promo_description_date_price = R.id.promo_description_date_price;
    public static final int promo_subscribe = R.id.promo_subscribe;
}
