package app.shared.client.android.localstore;

import android.content.Context;

import app.core.shared.common.util.device.DeviceUtils;

/** The sizes of a tablet's side panel: as wide as the filter panel of a list of the screen's width. */
public final class PanelSizes {

    public static int getPanelWidth(Context context) {
        return Math.min(DeviceUtils.dpToPx(240), context.getResources().getDisplayMetrics().widthPixels / 3);
    }
}
