package com.evsanor.pressreader.android.registration;

import java.io.Serializable;
import java.util.HashMap;

/** The billing form's stored values, each under the id of the field that shows it. */
public class BillingInfoUiData implements Serializable {
    public final HashMap<Integer, String> values = new HashMap<>();
}
