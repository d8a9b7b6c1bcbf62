package app.shared.core.base.accounts.payment.billing;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import app.shared.core.base.common.geo.Country;

/** Lists the countries of the billing form by name. */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(BillingFormBinder binding, Context context, int resource, List<Country> countries, List<Country> all) {
        super(context, resource, countries);
    }
}
