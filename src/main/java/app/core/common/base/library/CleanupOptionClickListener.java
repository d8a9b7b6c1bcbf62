/*
 * Maps the tapped row index to a keep-back count from choices.values, saves it in the settings,
 * cleans the library catalog down to that count, then closes the dialog and refreshes the library
 * layout.
 */
package app.core.common.base.library;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;

import app.core.common.base.prefs.PreferenceDialogs;

/** A row of the cleanup dialog: keeps that many issues of each title from now on, and cleans up. */
public class CleanupOptionClickListener implements DialogInterface.OnClickListener {
    private final MyLibraryLayout layout;
    private final PreferenceDialogs.CleanupChoices choices;

    public CleanupOptionClickListener(MyLibraryLayout layout, PreferenceDialogs.CleanupChoices choices) {
        this.layout = layout;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into values, so the dialog's rows and the values array must
        // be in the same order.
        int keepBack = choices.values[which];
        App.instance.getSettings().setKeepBackIssues(keepBack);
        ServiceLocator.getInstance().myLibraryCatalog.cleanup(keepBack);
        dialog.dismiss();
        layout.refreshAdapter();
    }
}
