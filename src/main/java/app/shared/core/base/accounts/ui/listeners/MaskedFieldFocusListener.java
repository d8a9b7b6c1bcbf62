package app.shared.core.base.accounts.ui.listeners;

import android.view.View;

import com.evsanor.pressreader.android.accounts.payment.view.BillingInfoView;

/** A masked card field that gains focus is about to be edited: the masked values go. */
public class MaskedFieldFocusListener implements View.OnFocusChangeListener {

    private final BillingInfoView view;

    public MaskedFieldFocusListener(BillingInfoView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            BillingInfoView.clearMaskedValues(view);
        }
    }
}
