package com.evsanor.pressreader.android.accounts.payment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evsanor.pressreader.android.accounts.payment.view.SubscriptionPlansView;

import app.shared.core.base.accounts.ui.controllers.PlansSelectionHandler;

/**
 * The subscription plans screen that openSubscriptions opens. Started for a result, it hands
 * the chosen plan back ("selected_subscription"); else a tap only highlights the plan.
 */
public class SubscriptionPlansActivity extends AppCompatActivity {

    public SubscriptionPlansView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new SubscriptionPlansView(this);
        setContentView(view);
        setTitle(view.getViewTitle());
        if (getCallingActivity() != null) {
            view.setSubscriptionPlansViewListener(new PlansSelectionHandler(this));
        }
    }

    public void deliverResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
