/*
 * Re-exports, from the app's R class, a styleable attribute array and one attribute's index in it.
 */
package app.shared.core.base.accounts;

import com.evsanor.pressreader.android.R;

public final class Styleables {
    public static final int[] BillingInfoView = R.styleable.BillingInfoView;
    public static final int BillingInfoView_billing_update_mode = R.styleable.BillingInfoView_billing_update_mode;
}
