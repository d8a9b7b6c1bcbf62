/*
 * Re-exports ten string resource ids of the app's R class as constants in this package. Each value
 * is an int id, not text; the text is found in the app's resources when a caller looks it up by
 * that id.
 */
package app.shared.core.base.accounts;

import com.evsanor.pressreader.android.R;

public final class Strings {
    public static final int billing_information = R.string.billing_information;
    public static final int pressreader_7day_trial_2018_ConfirmationBody = R.string.pressreader_7day_trial_2018_ConfirmationBody;
    public static final int subscription_plans = R.string.subscription_plans;
    public static final int subscriptions_footer = R.string.subscriptions_footer;
    public static final int btn_font_size = R.string.btn_font_size;
    public static final int btn_listen = R.string.btn_listen;
    public static final int search_discover = R.string.search_discover;
    public static final int title_page = R.string.title_page;
    public static final int translated_into = R.string.translated_into;
    public static final int translation_disclaimer = R.string.translation_disclaimer;
}
