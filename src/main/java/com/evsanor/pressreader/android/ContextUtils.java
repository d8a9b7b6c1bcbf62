package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;

public final class ContextUtils {

    /** The activity a context is or wraps, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Shows the subscription plans. */
    public void openSubscriptions(Context context) {
        context.startActivity(new Intent(context, SubscriptionPlansActivity.class));
    }
}
