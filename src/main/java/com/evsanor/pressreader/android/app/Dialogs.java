/*
 * Builds plain alert dialogs that have a title, a message and one OK button.
 */
package com.evsanor.pressreader.android.app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Builds the app's plain message dialogs. */
public class Dialogs {

    /**
     * Returns the dialog unshown; the OK button has no listener, so a tap only closes it.
     */
    public AlertDialog createMessage(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
