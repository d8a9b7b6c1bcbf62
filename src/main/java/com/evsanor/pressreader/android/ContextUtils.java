package com.evsanor.pressreader.android;

import android.content.Context;
import android.content.Intent;

import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;

/** Finds the app's parts from a context and opens its screens. */
public class ContextUtils {

    /** Shows the subscription plans. */
    public void openSubscriptions(Context context) {
        context.startActivity(new Intent(context, SubscriptionPlansActivity.class));
    }
}
