package app.core.common.base.library;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.mylibrary.MyLibraryLayout;

/** The cleanup dialog's cancel: the setting stays as it was. */
public class CleanupCancelClickListener implements DialogInterface.OnClickListener {

    public CleanupCancelClickListener(MyLibraryLayout layout) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
