/*
 * A click on the settings icon of one's own profile opens a dialog with a single sign-out item.
 * Choosing it sets the current service's user to null, and as with any AlertDialog list item, the
 * tap also dismisses the dialog.
 */
package app.reader.android.core.smartflow.nativeflow.callbacks;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.reading.nativeflow.flows.ProfileView;

/** The settings icon of one's own profile: offers to sign out. */
public class ProfileSettingsClickListener implements View.OnClickListener {
    private final ProfileView profileView;

    public ProfileSettingsClickListener(ProfileView profileView) {
        this.profileView = profileView;
    }

    @Override
    public void onClick(View v) {
        Context context = profileView.getContext();
        // The dialog takes its context from the profile view, so it is built on that view's
        // context.
        new AlertDialog.Builder(context)
                .setTitle(R.string.profile)
                .setItems(new CharSequence[]{context.getString(R.string.sign_out)},
                        (dialog, which) -> Clock.getCurrentService().setUser(null))
                .show();
    }
}
