/*
 * Draws one library issue as a long-format local-store thumbnail and fills its texts from a
 * LibraryItem. bind keeps the view options and builds a title, a date subtitle, a size footer and
 * list-only texts for bindItem, and onItemBound announces the bound view and item as a BoundEvent
 * on the EventBus. The predicates and draw overrides read the bound group through
 * getMyLibraryGroupItem. Ribbon, footer and preview images are loaded straight from files by
 * drawImageFromPath, which in Newsstand mode places them by the issue's ImagePlacement; the smart
 * icon is never shown.
 */
package com.evsanor.pressreader.android.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evsanor.pressreader.android.localstore.LocalStoreNewspaperViewLong;
import com.evsanor.pressreader.android.thumbnail.NewspaperItemView;

import java.io.File;
import java.text.SimpleDateFormat;

import app.core.base.common.StringRes;
import app.core.base.common.data.layout.ImagePlacement;
import app.core.base.common.data.layout.ImagePlacement.ScaleMode;
import app.core.base.common.data.issue.IssueItem;
import app.core.base.common.data.device.DeviceUtils;
import app.core.base.common.data.items.BoundEvent;
import app.core.base.common.data.items.EventBus;
import app.core.base.common.data.items.ItemModel;
import app.core.base.common.data.items.LibraryItem;
import app.core.base.common.text.format.SizeFormatter;
import app.core.base.common.application.App;
import app.core.base.common.display.ViewMode;
import app.core.base.common.library.BindParams;
import app.core.base.common.library.LibraryGroupItem;
import app.core.base.common.library.MyLibraryGroupHolder;
import app.core.base.common.library.ViewOptions;

public class MyLibraryViewLong extends LocalStoreNewspaperViewLong
    implements
        MyLibraryGroupHolder {

    /**
     * Assigned in bind; showsStatusIcon and the size check in bind dereference it, so they depend
     * on a bind having run.
     */
    public ViewOptions viewOptions;

    public MyLibraryViewLong(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowFreeIcon(false);
    }

    @Override
    public void onItemBound(ItemModel itemData) {
        // The cast assumes a LibraryItem is bound; listeners get this view along with the item.
        EventBus.getInstance().post(new BoundEvent(MyLibraryViewLong.this, (LibraryItem) itemData));
    }

    @Override
    public boolean showsBadge() {
        LibraryGroupItem item = getMyLibraryGroupItem();
        // Only non-local issues that are available or purchased show a badge.
        return !item.newspaper.isLocal() && (item.newspaper.isAvailable || item.newspaper.isPurchased());
    }

    @Override
    public boolean showsAvailableIcon() {
        return getMyLibraryGroupItem().newspaper.isOffline;
    }

    @Override
    public boolean showsNewRibbon() {
        return getMyLibraryGroupItem().newspaper.isNew();
    }

    @Override
    public LibraryGroupItem getMyLibraryGroupItem() {
        // Null when nothing is bound; the callers in this class dereference it directly, so they
        // need a bound item.
        return itemData == null ? null : ((LibraryItem)itemData).group;
    }

    @Override
    public boolean showsStatusIcon() {
        return viewOptions.showExtras && getMyLibraryGroupItem().isHighlighted;
    }

    public boolean hasDownloadedContent() {
        // A non-null placement marks the content as downloaded and is what drawImageFromPath needs
        // in Newsstand mode.
        return getMyLibraryGroupItem().newspaper.placement != null;
    }

    @Override
    public void setMylibraryGroup(LibraryGroupItem group) {
        getDownloadProgress().setMylibraryGroup(group);
    }

    @Override
    public void drawNewRibbon(Canvas canvas, Rect ribbonRect) {
        // The local file's image replaces the ribbon only when a thumbnail exists, a placement is
        // set and the local file is on disk; any other case falls through to the inherited ribbon.
        if (thumbnail != null) {
            File file = getMyLibraryGroupItem().newspaper.getLocalFile();
            final boolean hasLocal = hasDownloadedContent() && file.exists();
            if (hasLocal) {
                drawImageFromPath(canvas, ribbonRect, getMyLibraryGroupItem().newspaper.getLocalFile().getAbsolutePath());
                return;
            }
        }
        super.drawNewRibbon(canvas, ribbonRect);
    }

    @Override
    public void drawFooter(Canvas canvas, Rect rect) {
        LibraryGroupItem item = getMyLibraryGroupItem();
        // Requires a hidden status icon, a restricted item and, in Newsstand mode, a thumbnail;
        // then only the download file's image is drawn, and nothing at all when that file is
        // missing.
        if (!showsStatusIcon()) {
            if (isRestricted(item)) {
                if (thumbnail != null || !viewMode.equals(ViewMode.Newsstand)) {
                    if (hasDownloadedContent()) {
                        File file = getMyLibraryGroupItem().newspaper.getDownloadFile();
                        if (file.exists()) {
                            drawImageFromPath(canvas, rect, file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bind(int itemPosition, int itemsCount, LibraryItem data, ViewOptions options, BindParams bindParams) {
        // Smart is enabled only if flagged, capable and active, yet visible whenever flagged, so a
        // flagged but inactive issue shows a disabled control.
        setSmartEnabled(data.group.newspaper.smartEnabled && (data.group.newspaper.isSmartCapable() && data.group.newspaper.isSmartActive()));
        setSmartVisible(data.group.newspaper.smartEnabled);
        this.viewOptions = options;

        data.date = data.group.newspaper.getDate();
        boolean isCustomTextShown = !TextUtils.isEmpty(bindParams.customText);

        String title = data.group.newspaper.name;
        // Daily issues use the short format in GridSmall and the long one otherwise; non-daily
        // issues show month and year.
        SimpleDateFormat dateFormat = IssueItem.isDaily(data.group.newspaper.issueType) ?
                viewMode.equals(ViewMode.GridSmall)? shortDateFormat: dateFormatLong:
                monthYearFormat;
        setDateFormatCurrent(dateFormat);

        // A missing date leaves a single-space subtitle.
        String subtitle = data.date == null ? " " : dateFormat.format(data.date);

        this.label = data.group.newspaper.getLabel();

        String size = "";
        long sizeLong;

        // getFileSize is only called once extras are on and the mode is not GridSmall; a zero size
        // leaves the footer empty.
        if (viewOptions.showExtras
                && viewMode != ViewMode.GridSmall
                && (sizeLong = data.group.newspaper.getFileSize()) != 0L) {
            size = SizeFormatter.format(sizeLong);
        }

        // With custom text the date takes the title's place
        if (isCustomTextShown) {
            title = subtitle;
            subtitle = null;
        }

        NewspaperItemView.ItemTexts itemTexts = new NewspaperItemView.ItemTexts();
        // List mode alone adds the subtitle, date text and page count, skipping empty values.
        if (viewMode.equals(ViewMode.List)) {
            if (!TextUtils.isEmpty(data.group.newspaper.subtitle)) {
                itemTexts.subtitle = data.group.newspaper.subtitle;
            }

            if (!TextUtils.isEmpty(data.group.newspaper.dateText)) {
                itemTexts.date = data.group.newspaper.dateText;
            }

            if (data.group.newspaper.pageCount > 0) {
                // Only a positive page count produces the author text.
                itemTexts.author = App.current.context.getString(StringRes.count_pages, data.group.newspaper.pageCount);
            }
        }
        itemTexts.footer = size;

        bindItem(itemPosition, itemsCount, data, false, title, subtitle, itemTexts);
    }


    @Override
    public TextPaint getTitlePaint(int lines) {
        // With a badge the paint follows the line count, one or fewer, exactly two, or more;
        // without one the inherited paint is used.
        if (showsBadge()) {
            if (lines <= 1) {
                return styles.titlePaintOne;
            } else if (lines == 2) {
                return styles.titlePaintTwo;
            } else {
                return styles.titlePaintMore;
            }
        } else {
            return super.getTitlePaint(lines);
        }
    }

    @Override
    public void drawExtra(Canvas canvas, Rect extraRect) {
        if (!isRestricted(getMyLibraryGroupItem()) && !showsNewRibbon()) {
            // Only unrestricted items without a new ribbon reach this point; Newsstand mode asks
            // getFile for its own file variant.
            File filePreview = getMyLibraryGroupItem().newspaper.getFile(viewMode == ViewMode.Newsstand);

            // Draw the content preview
            final boolean hasPreview = hasDownloadedContent() && filePreview != null && filePreview.exists();
            if (hasPreview) {
                drawImageFromPath(canvas, extraRect, filePreview.getAbsolutePath());
            }
        }
    }

    public final boolean isRestricted(LibraryGroupItem item) {
        // True if the issue is not smart capable or is available, previewable or purchased.
        return !item.newspaper.isSmartCapable() || item.newspaper.isAvailable || item.newspaper.hasPreview || item.newspaper.isPurchased();
    }

    /**
     * Interaction with images handled directly, without placing result in cache.
     */
    public void drawImageFromPath(Canvas canvas, Rect rect, String path) {
        Drawable drawable = null;
        Rect dest;
        try {
            // Decoded fresh on each call; Newsstand mode casts to BitmapDrawable and reads
            // placement, which every caller here has checked is non-null.
            drawable = Drawable.createFromPath(path);
            final int padding = DeviceUtils.dp(1);

            if (viewMode == ViewMode.Newsstand) {
                ImagePlacement placement = getMyLibraryGroupItem().newspaper.placement;
                ScaleMode scaleMode = placement.scaleMode;
                int gravity = placement.gravity;
                // FULL_SIZE fills both axes, WIDTH and HEIGHT one each; an unfilled axis keeps the
                // bitmap's pixel size from the rect's top-left.
                boolean fillWidth = scaleMode == ScaleMode.WIDTH || scaleMode == ScaleMode.FULL_SIZE;
                boolean fillHeight = scaleMode == ScaleMode.HEIGHT || scaleMode == ScaleMode.FULL_SIZE;

                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;

                int left = rect.left;
                int top = rect.top;
                int right = fillWidth
                        ? rect.right
                        : left + bmpDrawable.getBitmap().getWidth();
                int bottom = fillHeight
                        ? rect.bottom
                        : top + bmpDrawable.getBitmap().getHeight();

                // Gravity is an index into a 3x3 grid: column = gravity % 3, row = gravity / 3
                if (!fillWidth) {
                    // Example: rect 0..200 and a bitmap 80 wide give right 80; gravity 2 shifts it
                    // to 120..200 and gravity 1 to 60..140, while other values keep it at the
                    // left.
                    int dx = 0;
                    switch (gravity) {
                        case 2:
                        case 5:
                        case 8:
                            // right column
                            left = rect.right - (right - rect.left);
                            dx = left - rect.left;
                            right += dx;
                            break;
                        case 1:
                        case 4:
                        case 7:
                            // middle column
                            dx = (rect.right - right) / 2;
                            left += dx;
                            right += dx;
                            break;
                        default:
                            // Do nothing
                    }
                }
                if (!fillHeight) {
                    // The vertical pass mirrors this: bottom row 6 to 8, middle row 3 to 5,
                    // anything else stays at the top.
                    int dy = 0;
                    switch (gravity) {
                        case 6:
                        case 7:
                        case 8:
                            // bottom row
                            top = rect.bottom - (bottom - rect.top);
                            dy = top - rect.top;
                            bottom += dy;
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // middle row
                            dy = (rect.bottom - bottom) / 2;
                            top += dy;
                            bottom += dy;
                    }
                }

                dest = new Rect(left,
                                top,
                                right,
                                bottom);
            } else {
                // Other modes stretch the image over the rect expanded by 1 dp on each side.
                dest = new Rect(rect.left - padding,
                                rect.top - padding,
                                rect.right + padding,
                                rect.bottom + padding);
            }
            drawable.setBounds(dest);
            drawable.draw(canvas);
        } catch (Exception e) {
            // Decode, cast or draw failures are printed and swallowed, leaving the area blank
            // without breaking the draw.
            e.printStackTrace();
        }
    }

    @Override
    public boolean showsSmartIcon() {
        // Always false, so this tile never shows the smart icon.
        return false;
    }

}
