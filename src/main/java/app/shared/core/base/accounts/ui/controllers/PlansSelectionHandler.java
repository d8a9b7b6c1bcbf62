package app.shared.core.base.accounts.ui.controllers;

import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;
import com.evsanor.pressreader.android.accounts.payment.view.SubscriptionPlansView;

/** Makes the plans view hand the chosen plan to its host as a result instead of highlighting it. */
public class PlansSelectionHandler implements SubscriptionPlansView.SelectionListener {

    public final SubscriptionPlansActivity host;

    public PlansSelectionHandler(SubscriptionPlansActivity host) {
        this.host = host;
    }
}
