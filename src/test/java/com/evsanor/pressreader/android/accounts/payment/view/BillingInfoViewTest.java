/*
 * Robolectric tests of BillingInfoView bound through BillingFormBinder. Card numbers of sixteen
 * digits or more are masked with their CVV, while shorter ones and their CVV show as given. Update
 * mode hides the process button, drops the top padding and leaves the CVV blank. The country is
 * matched by code or by name, ignoring case and surrounding spaces, and picking an expiry month
 * clears the masked values.
 */
package com.evsanor.pressreader.android.accounts.payment.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.registration.BillingInfoUiData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.shared.core.base.accounts.payment.billing.BillingFormBinder;

@RunWith(RobolectricTestRunner.class)
public class BillingInfoViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A started activity hosts each view under test as its content, so the view is attached
        // when bound.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void masksOnlyNumbersOfSixteenDigitsOrMore() {
        // Nineteen digits still give sixteen characters: the first four (4111), eight stars, and
        // the last four (4555).
        BillingInfoView view = bind(card("4111222233334444555", "123", null), false);
        assertEquals("4111********4555", field(view, R.id.payment_credit_card_number));
        assertEquals("***", field(view, R.id.payment_credit_cvv));

        // Fifteen digits fall below the mask threshold. Both the number and the four-digit CVV are
        // shown unchanged.
        view = bind(card("378282246310005", "1234", null), false);
        assertEquals("378282246310005", field(view, R.id.payment_credit_card_number));
        assertEquals("1234", field(view, R.id.payment_credit_cvv));
    }

    @Test
    public void updateModeHidesTheProcessButtonAndTheStoredCvv() {
        // An attribute set without billing_update_mode leaves the view in its default mode.
        BillingInfoView plain = new BillingInfoView(activity, Robolectric.buildAttributeSet().build());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.billing_info_process_button).getVisibility());
        BillingInfoView update = new BillingInfoView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.billing_update_mode, "true").build());
        assertEquals(View.GONE, update.findViewById(R.id.billing_info_process_button).getVisibility());
        // Update mode also removes the main frame's top padding.
        assertEquals(0, update.findViewById(R.id.main_frame).getPaddingTop());

        BillingInfoView view = bind(card("4111222233334444", "123", null), true);
        assertEquals("4111********4444", field(view, R.id.payment_credit_card_number));
        // In update mode the stored CVV is not shown even masked, while the number still is.
        assertEquals("", field(view, R.id.payment_credit_cvv));
    }

    @Test
    public void selectsTheCountryByCodeOrNameElseNone() {
        // The lower-case code, and the upper-case name padded with spaces, both select the same
        // country; an unknown name selects none.
        assertEquals("Germany", country(bind(card(null, null, "de"), false)));
        assertEquals("Germany", country(bind(card(null, null, " GERMANY "), false)));
        assertEquals("", country(bind(card(null, null, "Atlantis"), false)));
    }

    @Test
    public void aPickedExpiryMonthDropsTheMaskedValues() {
        BillingInfoView view = bind(card("4111222233334444", "123", null), false);
        EditTextSpinner month = (EditTextSpinner) view.findViewById(R.id.payment_credit_card_expire_month);
        // Clicking opens the month popup. Item 2 is the third month, shown as "03".
        month.performClick();
        month.popup.performItemClick(2);
        ShadowLooper.idleMainLooper();
        assertEquals("03", month.getText().toString());
        assertEquals("", field(view, R.id.payment_credit_card_number));
        assertEquals("", field(view, R.id.payment_credit_cvv));
    }

    private BillingInfoView bind(BillingInfoUiData data, boolean updateMode) {
        BillingInfoView view = new BillingInfoView(activity);
        activity.setContentView(view);
        view.bind(activity, new BillingFormBinder(), data, null, updateMode, null);
        return view;
    }

    /**
     * Only number, CVV and country are set; a null value stands for a field left empty.
     */
    private static BillingInfoUiData card(String number, String cvv, String country) {
        BillingInfoUiData data = new BillingInfoUiData();
        data.values.put(R.id.payment_credit_card_number, number);
        data.values.put(R.id.payment_credit_cvv, cvv);
        data.values.put(R.id.user_credit_card_country, country);
        return data;
    }

    private static String field(BillingInfoView view, int id) {
        return ((LabeledEditTextLayout) view.findViewById(id)).getTextView().getText().toString();
    }

    private static String country(BillingInfoView view) {
        return ((TextView) view.findViewById(R.id.user_credit_card_country)).getText().toString();
    }
}
