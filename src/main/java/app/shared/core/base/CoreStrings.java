/*
 * Re-exports four string resource ids of the app's R class; the values are ids, and the text is
 * looked up from resources.
 */
package app.shared.core.base;

import com.evsanor.pressreader.android.R;

public final class CoreStrings {
    public static final int country = R.string.country;
    public static final int region = R.string.region;
    public static final int pressreader_7day_trial_2018_list_description = R.string.pressreader_7day_trial_2018_list_description;
    public static final int pressreader_7day_trial_2018_list_description_date_price = R.string.pressreader_7day_trial_2018_list_description_date_price;
}
