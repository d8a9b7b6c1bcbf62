package app.modules.shared.core.reading.flow.callbacks;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import app.core.shared.common.widget.menu.MenuItem2;
import app.modules.shared.core.reading.flow.dialogs.FontSizeDialog;

/** The flow menu's text size item: closes the menu and opens the text size dialog. */
public class FontSizeClickListener implements MenuItem2.ClickListener {
    private final FlowBlockListView view;

    public FontSizeClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View itemView, MenuItem2 item, int position) {
        if (view.popupMenu != null) {
            view.popupMenu.dismiss();
        }
        new FontSizeDialog(view.getContext()).show();
    }
}
