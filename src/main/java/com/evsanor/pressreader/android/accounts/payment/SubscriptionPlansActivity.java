package com.evsanor.pressreader.android.accounts.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.accounts.payment.view.SubscriptionPlansView;
import com.evsanor.pressreader.android.registration.Subscription;

import app.shared.core.base.accounts.ui.controllers.PlansSelectionHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The subscription plans screen that openSubscriptions opens: it loads the plans from the content
 * server. Started for a result, it hands the chosen plan back ("selected_subscription"); else a
 * tap only highlights the plan.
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
        view.disposables.add(Subscription.loadPlans()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(plans -> SubscriptionPlansView.onPlansLoaded(view, plans),
                        e -> Toast.makeText(this, R.string.payment_plans_not_loaded, Toast.LENGTH_LONG).show()));
    }

    public void deliverResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
