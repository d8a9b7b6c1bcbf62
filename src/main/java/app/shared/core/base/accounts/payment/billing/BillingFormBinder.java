package app.shared.core.base.accounts.payment.billing;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evsanor.pressreader.android.accounts.payment.view.EditTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.modules.shared.core.Ids;

/** Fills the billing form's expiry fields. */
public class BillingFormBinder {

    /** How many years, from this one on, a card can expire in. */
    public static final int EXPIRY_YEARS = 20;

    /**
     * Gives the month field 01-12 and the year field this year and the next ones, and selects the
     * stored month and year where they are among them.
     */
    public void bindExpiryDate(Activity activity, View form, int year, int month) {
        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(String.format(Locale.US, "%02d", m));
        }
        int firstYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        for (int y = firstYear; y < firstYear + EXPIRY_YEARS; y++) {
            years.add(String.valueOf(y));
        }
        EditTextSpinner monthView = (EditTextSpinner) form.findViewById(Ids.payment_credit_card_expire_month);
        EditTextSpinner yearView = (EditTextSpinner) form.findViewById(Ids.payment_credit_card_expire_year);
        monthView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, months), months);
        yearView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, years), years);
        if (month >= 1 && month <= 12) {
            monthView.setSelection(month - 1);
        }
        if (year >= firstYear && year < firstYear + EXPIRY_YEARS) {
            yearView.setSelection(year - firstYear);
        }
    }
}
