package com.evsanor.pressreader.android.accounts.payment;

import com.evsanor.pressreader.android.registration.Subscription;

/**
 * Billing stand-in: the real payment service cannot be had here, so every purchase answers
 * unpaid.
 */
public class Billing {

    /** Asks to buy the plan; answers whether it was paid. */
    public boolean purchase(Subscription subscription) {
        return false;
    }
}
