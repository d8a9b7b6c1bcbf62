package app.core.shared.common.store;

import android.content.Context;
import android.graphics.Rect;

import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.util.device.DeviceUtils;

/**
 * Works out a store list's lines of tiles and the tiles' sizes from the list's size. A list that
 * scrolls down (orientation 1, phones) fills its width with columns; one that scrolls sideways
 * (orientation 0, tablets) fills its height with rows, beside a filter panel of panelWidth.
 */
public class LayoutCalculator {

    public final Context context;
    /** Compact tiles are a quarter smaller. */
    public final boolean compact;
    public int width;
    public int height;
    public int orientation = 1;
    public int panelWidth;
    /** The space before the first column (and after the last) of a list that scrolls down. */
    public int horizontalPadding;
    /** The issue shadow around each tile's image. */
    public final Rect shadow;

    public LayoutCalculator(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
        this.panelWidth = DeviceUtils.dpToPx(240);
        this.horizontalPadding = DeviceUtils.dpToPx(8);
        this.shadow = DeviceUtils.getDrawablePadding(context.getResources().getDrawable(DrawableResources.issue_shadow));
    }

    public void measure(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        // The panel takes at most a third of the list.
        this.panelWidth = panelWidth(width);
    }

    /** The filter panel beside a list of that width: at most a third of it. */
    public static int panelWidth(int width) {
        return Math.min(DeviceUtils.dpToPx(240), width / 3);
    }

    /** Columns of a list that scrolls down, rows of one that scrolls sideways. */
    public int getColumnCount(ViewMode mode) {
        if (orientation == 1) {
            if (ViewMode.List.equals(mode)) {
                return 1;
            }
            return Math.max(1, (width - 2 * horizontalPadding) / (tileWidth(mode) + shadow.left + shadow.right));
        }
        return Math.max(1, height / (getImageHeight(mode) + shadow.top + shadow.bottom + DeviceUtils.dpToPx(ViewMode.List.equals(mode) ? 8 : 48)));
    }

    /** The width of a tile's image; in list mode, the width of a row. */
    public int getImageWidth(ViewMode mode) {
        if (ViewMode.List.equals(mode)) {
            return orientation == 1 ? Math.max(1, width) : DeviceUtils.dpToPx(320);
        }
        if (orientation == 1) {
            // The columns share the width between the paddings.
            return Math.max(1, (width - 2 * horizontalPadding) / getColumnCount(mode) - shadow.left - shadow.right);
        }
        return tileWidth(mode);
    }

    /** The height of a tile's image (covers are 3:4); in list mode, the height of a row. */
    public int getImageHeight(ViewMode mode) {
        return ViewMode.List.equals(mode) ? DeviceUtils.dpToPx(80) : getImageWidth(mode) * 4 / 3;
    }

    /** The width of the cover in a row of a list. */
    public int getListThumbnailWidth() {
        return DeviceUtils.dpToPx(60);
    }

    private int tileWidth(ViewMode mode) {
        int dp;
        switch (mode) {
            case GridSmall:
                dp = 90;
                break;
            case Newsstand:
                dp = 160;
                break;
            default:
                dp = 120;
        }
        return DeviceUtils.dpToPx(compact ? dp * 3 / 4 : dp);
    }
}
