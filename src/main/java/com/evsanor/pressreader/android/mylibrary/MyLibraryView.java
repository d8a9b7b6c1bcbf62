/*
 * Draws one library issue as a thumbnail tile and fills its texts from a LibraryItem. bind stores
 * the view options and turns the item's newspaper into a title, a date subtitle, a size footer and
 * list-only texts, then hands them to bindItem; onItemBound posts the bound view and item as a
 * BoundEvent on the shared EventBus. The shows* predicates and draw* overrides all read the bound
 * group through getMyLibraryGroupItem. The ribbon, footer and preview paths load images straight
 * from files through drawImageFromPath, which in Newsstand mode positions them by the issue's
 * ImagePlacement.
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

import com.evsanor.pressreader.android.thumbnail.NewspaperItemView;

import java.io.File;
import java.text.SimpleDateFormat;

import app.core.base.common.StringRes;
import app.core.base.common.icons.Icons;
import app.core.base.common.data.layout.ImagePlacement;
import app.core.base.common.data.layout.ImagePlacement.ScaleMode;
import app.core.base.common.data.issue.IssueItem;
import app.core.shared.common.util.device.DeviceUtils;
import app.core.base.common.data.items.BoundEvent;
import com.evsanor.pressreader.android.util.EventBus;
import app.reader.client.base.data.thumbnail.ThumbnailItem;
import app.core.base.common.data.items.LibraryItem;
import app.reader.client.base.data.model.NewspaperIssue;
import app.core.base.common.text.format.SizeFormatter;
import com.evsanor.pressreader.android.app.App;
import app.core.shared.common.store.ViewMode;
import app.core.base.common.library.BindParams;
import app.reader.client.base.library.MyLibraryGroupItem;
import app.core.base.common.library.MyLibraryGroupHolder;
import app.core.base.common.library.ViewOptions;

public class MyLibraryView extends NewspaperItemView
    implements
        MyLibraryGroupHolder {

    /**
     * Assigned in bind and dereferenced by showsStatusIcon and by bind's size check, so status
     * queries need a prior bind.
     */
    public ViewOptions viewOptions;

    public MyLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every library tile hides the free-issue icon from construction on.
        setShowFreeIcon(false);
    }

    @Override
    public void onItemBound(ThumbnailItem itemData) {
        // The cast assumes the bound item is a LibraryItem; subscribers of the EventBus subject
        // receive this view together with that item.
        EventBus.instance.subject.onNext(new BoundEvent(MyLibraryView.this, (LibraryItem) itemData));
    }

    @Override
    public boolean showsBadge() {
        MyLibraryGroupItem item = getMyLibraryGroupItem();
        // A badge needs an issue that is not local and is available or purchased; a local issue
        // never gets one, whatever its purchase state.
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
    public MyLibraryGroupItem getMyLibraryGroupItem() {
        // Returns null when nothing is bound; the predicates and draw methods in this class
        // dereference the result without a check, so they must run only while an item is bound.
        return itemData == null ? null : ((LibraryItem)itemData).group;
    }

    @Override
    public boolean showsSmartIcon() {
        // The smart icon hides as soon as a downloaded local file is present.
        return !hasLocalCopy();
    }

    @Override
    public boolean showsStatusIcon() {
        return viewOptions.showExtras && getMyLibraryGroupItem().isHighlighted;
    }

    public boolean hasDownloadedContent() {
        // A non-null placement is what marks content as downloaded; drawImageFromPath reads this
        // placement in Newsstand mode, so every caller in this class checks it first.
        return getMyLibraryGroupItem().newspaper.placement != null;
    }

    public boolean hasLocalCopy() {
        // Needs both a placement and the file on disk, so a placement whose local file was deleted
        // counts as no local copy.
        File file = getMyLibraryGroupItem().newspaper.getLocalFile();
        return hasDownloadedContent() && file.exists();
    }

    @Override
    public void setMylibraryGroup(MyLibraryGroupItem group) {
        getDownloadProgress().setMylibraryGroup(group);
    }

    @Override
    public void drawNewRibbon(Canvas canvas, Rect ribbonRect) {
        // With a thumbnail and a local copy, the local file's image goes into the ribbon area in
        // place of the standard ribbon.
        if (thumbnail != null && hasLocalCopy()) {
            drawImageFromPath(canvas, ribbonRect, getMyLibraryGroupItem().newspaper.getLocalFile().getAbsolutePath());
        } else {
            super.drawNewRibbon(canvas, ribbonRect);
        }
    }

    @Override
    public void drawFooter(Canvas canvas, Rect rect) {
        MyLibraryGroupItem item = getMyLibraryGroupItem();
        // Footer content appears only when the status icon is hidden and isRestricted holds; in
        // Newsstand mode a thumbnail is also required. The rect is filled first so the downloaded
        // image, when its file exists, sits on the fill; without that file only the fill shows.
        if (!showsStatusIcon()) {
            if (isRestricted(item)) {
                if (thumbnail != null || !viewMode.equals(ViewMode.Newsstand)) {
                    canvas.drawRect(rect, styles.fillPaint);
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
        // Enabled needs the flag plus smart capable and active, but visibility follows the flag
        // alone, so a flagged issue that is not active shows a disabled smart control.
        setSmartEnabled(data.group.newspaper.smartEnabled && (data.group.newspaper.isSmartCapable() && data.group.newspaper.isSmartActive()));
        setSmartVisible(data.group.newspaper.smartEnabled);
        this.viewOptions = options;

        // The item's date is overwritten with the issue date on every bind.
        data.date = data.group.newspaper.getDate();
        boolean isCustomTextShown = !TextUtils.isEmpty(bindParams.customText);

        String title = data.group.newspaper.name;
        // Daily issues get the short format in GridSmall and the long one elsewhere; every other
        // issue type shows month and year.
        SimpleDateFormat dateFormat = IssueItem.isDaily(data.group.newspaper.issueType) ?
                viewMode.equals(ViewMode.GridSmall)? shortDateFormat: dateFormatLong:
                monthYearFormat;
        setDateFormatCurrent(dateFormat);

        // With no date, the subtitle is a single space.
        String subtitle = data.date == null ? " " : dateFormat.format(data.date);

        this.label = data.group.newspaper.getLabel();

        String size = "";
        long sizeLong;

        // Size shows only with extras on, outside GridSmall, and for a nonzero file size;
        // short-circuiting means getFileSize runs only once the first two conditions hold.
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

        ItemTexts itemTexts = new ItemTexts();
        // Only List mode adds the issue subtitle, date text and page count, and empty strings are
        // skipped so those fields stay unset.
        if (viewMode.equals(ViewMode.List)) {
            if (!TextUtils.isEmpty(data.group.newspaper.subtitle)) {
                itemTexts.subtitle = data.group.newspaper.subtitle;
            }

            if (!TextUtils.isEmpty(data.group.newspaper.dateText)) {
                itemTexts.date = data.group.newspaper.dateText;
            }

            if (data.group.newspaper.pageCount > 0) {
                // A page count of zero or less adds no author line.
                itemTexts.author = App.instance.context.getString(StringRes.count_pages, data.group.newspaper.pageCount);
            }
        }
        // Set in every mode, so the footer is an empty string whenever no size qualified.
        itemTexts.footer = size;

        bindItem(itemPosition, itemsCount, data, false, title, subtitle, itemTexts);
    }


    @Override
    public TextPaint getTitlePaint(int lines) {
        // Badged tiles pick their own paint by line count: zero or one line gives titlePaintOne,
        // two gives titlePaintTwo, three or more titlePaintMore; unbadged tiles keep the inherited
        // choice.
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
    public void drawOverlay(Canvas canvas, Rect rect) {
        NewspaperIssue newspaper = getMyLibraryGroupItem().newspaper;
        // Only issues that are available or have a preview get the overlay icon.
        if (!newspaper.isAvailable && !newspaper.hasPreview) {
            return;
        }
        Rect dataRect = getDataRect();
        // In List mode the icon centres horizontally on the passed rect instead of the data rect.
        if (ViewMode.List.equals(viewMode)) {
            dataRect = new Rect(rect);
        }
        int x = (int) (dataRect.left + (dataRect.width() / 2f));
        int iconWidth = Icons.overlayIcon.getIntrinsicWidth();
        int iconHeight = Icons.overlayIcon.getIntrinsicHeight();
        // Scaled to 60% in Grid and 50% in GridSmall and List, intrinsic size otherwise; the
        // compound assignment truncates to int, so a 48 px icon becomes 28 px in Grid (28.8) and
        // 24 px in GridSmall.
        if (ViewMode.Grid.equals(viewMode)) {
            iconWidth *= 0.6f;
            iconHeight *= 0.6f;
        } else if (ViewMode.GridSmall.equals(viewMode) || ViewMode.List.equals(viewMode)) {
            iconWidth *= 0.5f;
            iconHeight *= 0.5f;
        }
        int iconLeft = (int) (x - (iconWidth / 2f));
        // Vertically the icon always centres on the passed rect.
        int iconTop = (int) (rect.centerY() - (iconHeight / 2f));
        Rect iconRect = new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        // Gap kept between icon and text: 20 dp on a tablet in Newsstand mode, 5 dp everywhere
        // else.
        float iconTextSpacing = DeviceUtils.isTablet() && viewMode.equals(ViewMode.Newsstand) ? 20 * DeviceUtils.density : 5 * DeviceUtils.density;

        // Estimates where the title text sits in each mode; this rect only feeds the overlap check
        // below and is never drawn.
        Rect textRect = new Rect(getDataRect());
        if (ViewMode.Grid.equals(viewMode) || ViewMode.GridSmall.equals(viewMode)) {
            // Phone Grid uses a 10 dp band ending 5 dp above the title, while tablet Grid and
            // GridSmall leave a 10 dp gap and use a band styles.padding tall.
            if (!DeviceUtils.isTablet() && ViewMode.Grid.equals(viewMode)) {
                textRect.bottom = (int) (textRect.bottom - getTitleHeight() - 5 * DeviceUtils.density);
                textRect.top = (int) (textRect.bottom - 10 * DeviceUtils.density);
            } else {
                textRect.bottom = (int) (textRect.bottom - getTitleHeight() - 10 * DeviceUtils.density);
                textRect.top = (int) (textRect.bottom - styles.padding);
            }
            textRect.left += styles.paddingScale * DeviceUtils.density;
            textRect.right -= styles.paddingScale * DeviceUtils.density;
        } else if (ViewMode.Newsstand.equals(viewMode)) {
            // Newsstand puts the band 25 dp above the data bottom and insets it 60 dp on each
            // side.
            textRect.bottom -= 25 * DeviceUtils.density;
            textRect.top = (int) (textRect.bottom - styles.padding);

            textRect.left += 60 * DeviceUtils.density;
            textRect.right -= 60 * DeviceUtils.density;
        } else if (ViewMode.List.equals(viewMode)) {
            // List puts the band 14 dp above the data bottom with 3 dp side insets.
            textRect.bottom = getDataRect().bottom - DeviceUtils.dpToPx(14);
            textRect.top = (int) (textRect.bottom - styles.padding);
            textRect.left += DeviceUtils.dpToPx(3);
            textRect.right -= DeviceUtils.dpToPx(3);
        }

        // If the icon bottom plus the gap reaches 2 dp above the text band, the icon moves up by
        // the overlap and keeps its size. Example at density 1: bottom 100, gap 5, band top 100
        // gives a limit of 98 and an offset of 7, so the bottom becomes 93.
        float textTopLimit = textRect.top - 2* DeviceUtils.density;
        if (iconRect.bottom + iconTextSpacing >= textTopLimit) {
            float topOffset = iconRect.bottom + iconTextSpacing - textTopLimit;
            iconRect.bottom -= topOffset;
            iconRect.top -= topOffset;
        }
        // overlayIcon is reached through the Icons class, so its bounds are reset right before
        // each draw.
        Icons.overlayIcon.setBounds(iconRect);
        Icons.overlayIcon.draw(canvas);
    }

    @Override
    public void drawExtra(Canvas canvas, Rect extraRect) {
        // Previews are drawn only for items that are not restricted and carry no new ribbon;
        // getFile receives true in Newsstand mode to pick the file.
        if (!isRestricted(getMyLibraryGroupItem()) && !showsNewRibbon()) {
            File filePreview = getMyLibraryGroupItem().newspaper.getFile(viewMode == ViewMode.Newsstand);

            // Draw the content preview
            if (hasDownloadedContent() && filePreview != null && filePreview.exists()) {
                drawImageFromPath(canvas, extraRect, filePreview.getAbsolutePath());
            }
        }
    }

    public final boolean isRestricted(MyLibraryGroupItem item) {
        // Any one of these makes the item restricted: not smart capable, available, has a preview,
        // or purchased.
        return !item.newspaper.isSmartCapable() || item.newspaper.isAvailable || item.newspaper.hasPreview || item.newspaper.isPurchased();
    }

    /**
     * Interaction with images handled directly, without placing result in cache.
     */
    public void drawImageFromPath(Canvas canvas, Rect rect, String path) {
        Drawable drawable = null;
        Rect dest;
        try {
            // The file is decoded on every call; in Newsstand mode the drawable is cast to
            // BitmapDrawable and placement must be non-null, which the callers ensure through
            // hasDownloadedContent.
            drawable = Drawable.createFromPath(path);
            final int padding = DeviceUtils.dpToPx(1);

            if (viewMode == ViewMode.Newsstand) {
                ImagePlacement placement = getMyLibraryGroupItem().newspaper.placement;
                ScaleMode scaleMode = placement.scaleMode;
                int gravity = placement.gravity;
                // WIDTH stretches to the rect width, HEIGHT to its height, FULL_SIZE to both; an
                // unfilled side uses the bitmap's own pixel size measured from the rect's top-left
                // corner.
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
                    // Example: rect 10..210 and a bitmap 80 wide give right 90; the right column
                    // yields 130..210 and the middle column dx 60, so 70..150. Gravities 0, 3, 6
                    // and any value outside 0..8 keep the left edge.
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
                    int dy = 0;
                    // Rows shift the same way vertically; gravity 0 to 2 and any value outside
                    // 0..8 keep the top edge.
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
                // Outside Newsstand the image is stretched to the rect grown by 1 dp on every
                // side.
                dest = new Rect(rect.left - padding,
                                rect.top - padding,
                                rect.right + padding,
                                rect.bottom + padding);
            }
            drawable.setBounds(dest);
            drawable.draw(canvas);
        } catch (Exception e) {
            // Any exception from decoding, the cast or drawing is printed and swallowed, so a bad
            // file leaves the area undrawn and the rest of the draw pass goes on.
            e.printStackTrace();
        }
    }

}
