package app.shared.client.android.mylibrary;

import android.content.DialogInterface;

import app.core.common.base.library.LibraryAdapter;

/** The delete confirmation's yes: the issues selected leave the library, then the callback runs. */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final LibraryAdapter adapter;
    private final Runnable onDeleted;

    public DeleteConfirmListener(LibraryAdapter adapter, Runnable onDeleted) {
        this.adapter = adapter;
        this.onDeleted = onDeleted;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.deleteSelected();
        onDeleted.run();
    }
}
