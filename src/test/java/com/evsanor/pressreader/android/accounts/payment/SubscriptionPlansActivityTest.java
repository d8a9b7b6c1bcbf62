/*
 * Robolectric tests of SubscriptionPlansActivity against the content server that ContentServerRule
 * starts for each test. The first test reaches the activity through ContextUtils.openSubscriptions
 * and checks that the loading view gives way to plan rows with prices, a trial promo and an
 * underline-free footer link. The second test starts it as if for a result and checks that a
 * plan's subscribe button finishes the activity with that plan in the result.
 */
package com.evsanor.pressreader.android.accounts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.ContextUtils;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.registration.Subscription;
import com.evsanor.pressreader.android.view.URLSpanNoUnderline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.DateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansActivityTest {

    /**
     * The rule points the app's server setting at a fresh server before each test and closes the
     * server afterwards.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void openSubscriptionsShowsTheServersPlans() throws Exception {
        // A bare Activity acts as the caller. The intent it was asked to start is then used to
        // build the plans activity.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        new ContextUtils().openSubscriptions(reader);
        Intent started = Shadows.shadowOf(reader).getNextStartedActivity();
        ActivityController<SubscriptionPlansActivity> controller =
                Robolectric.buildActivity(SubscriptionPlansActivity.class, started).create();
        SubscriptionPlansActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscriptions_loading_view).getVisibility());

        controller.start().resume().visible();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.subscriptions_view);
        // await keeps idling the main looper until the rows appear, failing after ten seconds.
        ContentServerRule.await(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.subscriptions_loading_view).getVisibility());
        // Header, the three plans of stubs/data/plans.tsv, footer.
        assertEquals(5, rows.getChildCount());
        // Child 0 is the header, so the plans sit at children 1 to 3 in the server's order.
        View single = rows.getChildAt(1);
        View monthly = rows.getChildAt(2);
        assertEquals("One title", text(single, R.id.subscription_title));
        assertEquals("$9.99 a month", text(single, R.id.subscription_price));
        assertEquals(View.GONE, single.findViewById(R.id.promo_subscribe).getVisibility());

        // The trial offer shows its promo texts and subscribe button instead of the price.
        Calendar end = Calendar.getInstance();
        // The trial ends seven days from today, the length the monthly plan's offer carries. The
        // date is formatted in the default locale's long form.
        end.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals("7 days free", text(monthly, R.id.promo_description));
        assertEquals("then $29.99 a month from " + DateFormat.getDateInstance(DateFormat.LONG).format(end.getTime()),
                text(monthly, R.id.promo_description_date_price));
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.promo_subscribe).getVisibility());
        assertEquals(View.GONE, monthly.findViewById(R.id.subscription_price).getVisibility());
        // The trial plan also carries the popular badge.
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.subscription_popular).getVisibility());

        TextView footer = (TextView) activity.findViewById(R.id.products_footer);
        assertTrue(footer.getText().toString().contains("Terms of use"));
        // The footer has exactly one link, and it is a URLSpanNoUnderline, so its underline was
        // stripped.
        assertEquals(1, ((android.text.Spanned) footer.getText()).getSpans(0, footer.length(), URLSpanNoUnderline.class).length);
    }

    @Test
    public void startedForAResultItHandsTheChosenPlanBack() throws Exception {
        ActivityController<SubscriptionPlansActivity> controller = Robolectric.buildActivity(SubscriptionPlansActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(controller.get());
        // Any calling component makes the activity see itself as started for a result. That is
        // what lets a tap hand a plan back.
        shadow.setCallingActivity(new ComponentName("com.evsanor.pressreader.android", "Reader"));
        SubscriptionPlansActivity activity = controller.setup().get();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.subscriptions_view);
        ContentServerRule.await(() -> rows.getVisibility() == View.VISIBLE);

        // Row 2 is the monthly plan with the seven-day trial; its subscribe button is the one
        // visible.
        rows.getChildAt(2).findViewById(R.id.promo_subscribe).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen plan comes back whole as a serializable extra, trial offer included.
        Subscription chosen = (Subscription) shadow.getResultIntent().getSerializableExtra("selected_subscription");
        assertEquals("monthly", chosen.id);
        assertEquals(7, chosen.trialOffer.days);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
