/*
 * Checks that SubscriptionPlansView keeps exactly one plan row highlighted. A tapped row gets the
 * selected background and a white title, the other row goes back to the plain background and
 * payment text color, and selectedId follows the last tap.
 */
package com.evsanor.pressreader.android.accounts.payment.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.registration.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansViewTest {

    @Test
    public void aTappedPlanIsTheOnlyOneHighlighted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubscriptionPlansView view = new SubscriptionPlansView(activity);
        activity.setContentView(view);
        // Plans load through the static onPlansLoaded. The header takes child 0, so the two plans
        // are children 1 and 2.
        SubscriptionPlansView.onPlansLoaded(view, Arrays.asList(plan("month"), plan("year")));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.subscriptions_view);
        View month = rows.getChildAt(1);
        View year = rows.getChildAt(2);
        int white = activity.getColor(R.color.white);
        int text = activity.getColor(R.color.payment_text);

        year.performClick();
        // The shadow reports which drawable resource the row's background was created from.
        assertEquals(R.drawable.payment_product_selected_bg, background(year));
        assertEquals(white, title(year).getCurrentTextColor());
        assertEquals(R.drawable.payment_product_bg, background(month));
        assertEquals(text, title(month).getCurrentTextColor());

        // A second tap moves the highlight, proving the earlier row is reset and not just left as
        // it was.
        month.performClick();
        assertEquals(R.drawable.payment_product_selected_bg, background(month));
        assertEquals(R.drawable.payment_product_bg, background(year));
        assertEquals(text, title(year).getCurrentTextColor());
        assertEquals("month", view.selectedId);
    }

    /**
     * A minimal plan: the id doubles as its title, and it has no trial offer.
     */
    private static Subscription plan(String id) {
        Subscription plan = new Subscription();
        plan.id = id;
        plan.title = id;
        plan.price = "1.00";
        return plan;
    }

    private static int background(View row) {
        return Shadows.shadowOf(row.getBackground()).getCreatedFromResId();
    }

    private static TextView title(View row) {
        return (TextView) row.findViewById(R.id.subscription_title);
    }
}
