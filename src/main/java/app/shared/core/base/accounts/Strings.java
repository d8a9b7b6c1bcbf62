package app.shared.core.base.accounts;

import com.evsanor.pressreader.android.R;

public final class Strings {
    public static final int billing_information = R.string.billing_information;
    public static final int pressreader_7day_trial_2018_ConfirmationBody = R.string.pressreader_7day_trial_2018_ConfirmationBody;
    public static final int subscription_plans = R.string.subscription_plans;
    public static final int subscriptions_footer = R.string.subscriptions_footer;
}
