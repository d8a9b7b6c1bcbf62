/*
 * Handles incoming push-style intents by checking their extras for a sync flag and, when it is
 * set, asking the app's sync manager to run a sync. The flag is read from the top-level extras or
 * from a nested "aps" bundle. Any failure during the check or the sync call is logged rather than
 * thrown.
 */
package com.evsanor.pressreader.android.autodelivery;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.evsanor.pressreader.android.app.App;

import app.client.android.shared.core.logging.Logger;

public class DQSyncIntentService extends IntentService {

    public DQSyncIntentService() {
        super("DQSyncIntentService");
        Logger.instance.debug("DQSyncIntentService", "created", new Object[0]);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.instance.debug("DQSyncIntentService", "onHandleIntent bundle: " + intent, new Object[0]);

        // A null intent, or one without extras, leaves bundle null, so the whole check below is
        // skipped.
        Bundle bundle = (intent != null) ? intent.getExtras() : null;
        // the values may be nested in an "aps" bundle
        if (bundle != null && bundle.containsKey("aps"))
            bundle = bundle.getBundle("aps");


        try {
            if (bundle != null && !bundle.isEmpty()) {
                Object value = null;
                if (bundle.containsKey("content-available"))
                    value = bundle.get("content-available");
                else if (bundle.containsKey("do-get-messages-only"))
                    value = bundle.get("do-get-messages-only");
                // The value is compared by its string form, so both the Integer 1 and the String
                // "1" start a sync; "content-available" wins when both keys exist.
                if (value != null && "1".equals(value.toString()))
                    App.instance.getSyncManager().sync(true);
            }
        }
        catch (Exception e) {
            Logger.instance.error("DQSyncIntentService", e);
        }
    }
}
