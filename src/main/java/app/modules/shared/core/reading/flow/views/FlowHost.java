package app.modules.shared.core.reading.flow.views;

import android.content.Context;

import app.core.shared.common.util.device.DeviceUtils;

/**
 * The room a flow has on screen, as its view last reported it. A flow at least 600 dp wide lays
 * its articles out in two columns.
 */
public class FlowHost {
    public int width;
    public int height;

    public void onSizeChanged(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isWide() {
        return width >= DeviceUtils.dpToPx(600);
    }
}
