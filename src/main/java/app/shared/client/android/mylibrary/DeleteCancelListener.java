package app.shared.client.android.mylibrary;

import android.content.DialogInterface;

import app.core.common.base.library.LibraryAdapter;

/** The delete confirmation's no: nothing is deleted, and the adapter's selection stays. */
public class DeleteCancelListener implements DialogInterface.OnClickListener {

    public DeleteCancelListener(LibraryAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
