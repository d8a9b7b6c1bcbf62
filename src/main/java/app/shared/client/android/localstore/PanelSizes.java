package app.shared.client.android.localstore;

import android.content.Context;

import app.core.shared.common.store.LayoutCalculator;

/** The sizes of a tablet's side panel: as wide as the filter panel of a list of the screen's width. */
public final class PanelSizes {

    public static int getPanelWidth(Context context) {
        return LayoutCalculator.panelWidth(context.getResources().getDisplayMetrics().widthPixels);
    }
}
