package com.evsanor.pressreader.android.accounts.payment;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.accounts.payment.view.BillingInfoView;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.registration.BillingInfoUiData;
import com.evsanor.pressreader.android.registration.Subscription;

import app.shared.core.base.accounts.payment.billing.BillingFormBinder;

/**
 * The billing form's own screen (no code of the app opens the form). Extras: the plan to buy,
 * "selected_subscription" as the plans screen returns it, and the stored billing values,
 * "billing_info". Process asks billing for the plan: a paid plan closes the form with RESULT_OK.
 */
public class BillingInfoActivity extends AppCompatActivity {

    public static final String EXTRA_SUBSCRIPTION = "selected_subscription";
    public static final String EXTRA_BILLING_INFO = "billing_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingInfoView view = new BillingInfoView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
        setTitle(view.getViewTitle());
        Subscription subscription = (Subscription) getIntent().getSerializableExtra(EXTRA_SUBSCRIPTION);
        BillingInfoUiData uiData = (BillingInfoUiData) getIntent().getSerializableExtra(EXTRA_BILLING_INFO);
        view.bind(this, new BillingFormBinder(), uiData, subscription, false, () -> {
            if (App.instance.billing.purchase(subscription)) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, R.string.payment_not_paid, Toast.LENGTH_LONG).show();
            }
        });
    }
}
