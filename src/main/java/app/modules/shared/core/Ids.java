package app.modules.shared.core;

import com.evsanor.pressreader.android.R;

public final class Ids {
    public static final int payment_credit_card_holder = R.id.payment_credit_card_holder;
    public static final int payment_credit_card_number = R.id.payment_credit_card_number;
    public static final int payment_credit_cvv = R.id.payment_credit_cvv;
    public static final int payment_credit_card_street = R.id.payment_credit_card_street;
    public static final int payment_credit_card_city = R.id.payment_credit_card_city;
    public static final int payment_credit_card_state = R.id.payment_credit_card_state;
    public static final int payment_credit_card_zip = R.id.payment_credit_card_zip;
    public static final int payment_credit_card_expire_year = R.id.payment_credit_card_expire_year;
    public static final int payment_credit_card_expire_month = R.id.payment_credit_card_expire_month;
    public static final int payment_credit_card_expire_date_label = R.id.payment_credit_card_expire_date_label;
    public static final int user_credit_card_country = R.id.user_credit_card_country;
    public static final int user_credit_card_country_label = R.id.user_credit_card_country_label;
    public static final int billing_info_process_button = R.id.billing_info_process_button;
    public static final int billing_data = R.id.billing_data;
    public static final int explanation = R.id.explanation;
    public static final int main_frame = R.id.main_frame;
    public static final int subscriptions_view = R.id.subscriptions_view;
    public static final int subscriptions_loading_view = R.id.subscriptions_loading_view;
    public static final int products_header = R.id.products_header;
    public static final int products_footer = R.id.products_footer;
    public static final int root_view = R.id.root_view;
    public static final int subscription_title = R.id.subscription_title;
    public static final int subscription_back_issues = R.id.subscription_back_issues;
    public static final int subscription_back_issues_label = R.id.subscription_back_issues_label;
    public static final int subscription_auto_downloads = R.id.subscription_auto_downloads;
    public static final int subscription_auto_downloads_label = R.id.subscription_auto_downloads_label;
    public static final int subscription_price = R.id.subscription_price;
    public static final int subscription_popular = R.id.subscription_popular;
}
