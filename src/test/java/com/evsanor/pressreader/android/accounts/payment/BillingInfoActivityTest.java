/*
 * Robolectric test that opens BillingInfoActivity with a stored card and a seven-day trial plan in
 * its intent. It checks that the form shows the card masked, the country by name and the month
 * zero-padded, and that the first edit clears the masked number and CVV. It then checks that the
 * keyboard's Next key moves focus from holder to number to CVV, and that processing shows the
 * not-paid toast while the activity stays open.
 */
package com.evsanor.pressreader.android.accounts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.accounts.payment.view.LabeledEditTextLayout;
import com.evsanor.pressreader.android.registration.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BillingInfoActivityTest {

    @Test
    public void showsTheStoredCardMaskedMovesFocusAndProcesses() {
        // The year is built from the current year, so the card stays unexpired and the expected
        // year text matches whenever the test runs.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);
        BillingInfoUiData data = new BillingInfoUiData();
        // The form's values are keyed by the ids of the views that show them, so each entry lands
        // in the field with that id.
        data.values.put(R.id.payment_credit_card_holder, "Ann Lee");
        data.values.put(R.id.payment_credit_card_number, "4111222233334444");
        data.values.put(R.id.payment_credit_cvv, "123");
        data.values.put(R.id.user_credit_card_country, "CA");
        data.values.put(R.id.payment_credit_card_expire_month, "7");
        data.values.put(R.id.payment_credit_card_expire_year, year);
        Subscription plan = new Subscription();
        plan.title = "All titles";
        plan.price = "$29.99 a month";
        // The trial length and the plan title both reappear in the explanation text asserted
        // below.
        plan.trialOffer = new Subscription.TrialOffer(7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingInfoActivity.class)
                .putExtra(BillingInfoActivity.EXTRA_BILLING_INFO, data)
                .putExtra(BillingInfoActivity.EXTRA_SUBSCRIPTION, plan);
        // setup() drives the activity through create, start and resume until it is visible, so the
        // form is already bound when it is read.
        BillingInfoActivity activity = Robolectric.buildActivity(BillingInfoActivity.class, intent).setup().get();

        TextView holder = field(activity, R.id.payment_credit_card_holder);
        TextView number = field(activity, R.id.payment_credit_card_number);
        TextView cvv = field(activity, R.id.payment_credit_cvv);
        assertEquals("Ann Lee", holder.getText().toString());
        // Sixteen digits keep their first four and last four, with eight stars between:
        // 4111222233334444 becomes 4111********4444.
        assertEquals("4111********4444", number.getText().toString());
        assertEquals("***", cvv.getText().toString());
        // The stored value is the code CA, but the field shows the country's name.
        assertEquals("Canada", text(activity, R.id.user_credit_card_country));
        // Month 7 is shown padded to two digits.
        assertEquals("07", text(activity, R.id.payment_credit_card_expire_month));
        assertEquals(year, text(activity, R.id.payment_credit_card_expire_year));
        assertTrue(text(activity, R.id.explanation).startsWith("Your 7-day free trial of All titles starts today."));

        // The first edit drops the masked values.
        holder.append("e");
        // Idling lets any work the edit posted to the main looper run before the cleared fields
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("", number.getText().toString());
        assertEquals("", cvv.getText().toString());

        // Next goes down the form's chain, past the expiry fields.
        holder.requestFocus();
        // onEditorAction stands for the keyboard's Next key. Focus skips the expiry fields that
        // lie between the number and CVV on the chain.
        holder.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(number.isFocused());
        number.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(cvv.isFocused());

        activity.findViewById(R.id.billing_info_process_button).performClick();
        // With this data the process button shows the not-paid message and does not finish the
        // activity.
        assertEquals(activity.getString(R.string.payment_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * The card fields are LabeledEditTextLayout wrappers, and their text lives in the inner
     * TextView.
     */
    private static TextView field(BillingInfoActivity activity, int id) {
        return ((LabeledEditTextLayout) activity.findViewById(id)).getTextView();
    }

    /**
     * The country, expiry and explanation ids are plain TextViews, read directly.
     */
    private static String text(BillingInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
