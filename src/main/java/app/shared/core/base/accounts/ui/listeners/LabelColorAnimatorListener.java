/*
 * Sets a label's text colour on every frame of a value animator whose animated values are colours.
 */
package app.shared.core.base.accounts.ui.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.evsanor.pressreader.android.accounts.payment.view.BillingInfoView;

/** Gives a form label each colour of a running colour animation. */
public class LabelColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final TextView label;

    public LabelColorAnimatorListener(BillingInfoView view, TextView label) {
        this.label = label;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be an Integer colour; any other type makes this cast throw
        // ClassCastException.
        label.setTextColor((Integer) animation.getAnimatedValue());
    }
}
