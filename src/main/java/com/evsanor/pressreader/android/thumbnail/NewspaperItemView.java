/*
 * Draws one newspaper-issue tile (cover, shadow, page edges, ribbons, title strip, status and
 * availability icons) straight onto the canvas in List, Grid, GridSmall or Newsstand mode. The
 * caller sets the view mode and library item and links sibling views with bindViews, then calls
 * bindItem. bindItem sizes the view, builds the title and subtitle StaticLayouts, and takes the
 * cover from the LRU cache or asks the subclass for it through onItemBound. A loaded bitmap comes
 * back through applyBitmap, which stores it and invalidates. onDraw sends List mode to
 * drawListItem and every other mode to drawGridItem, then sets the download progress state.
 * Subclasses choose extras by overriding the shows* flags and the draw* hooks.
 */
package com.evsanor.pressreader.android.thumbnail;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;

import com.bumptech.glide.request.FutureTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.core.shared.common.res.DrawableResources;
import app.core.shared.common.res.IdResources;
import app.core.shared.common.res.StringResources;
import app.reader.client.base.res.StyleableResources;
import app.reader.client.base.theme.Refreshable;
import app.reader.client.base.theme.ThumbnailStyles;
import app.core.shared.common.util.device.DeviceUtils;
import app.reader.client.base.data.thumbnail.ThumbnailBinding;
import app.reader.client.base.data.thumbnail.ThumbnailItem;
import app.client.android.shared.core.logging.Logger;
import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.data.features.FeatureDownloader;
import app.reader.client.base.data.features.ParsedIssueFeatures;
import app.reader.client.base.imaging.ImageBitmapTarget;
import app.core.shared.common.store.ViewMode;
import app.reader.client.base.library.MyLibraryGroupItem;

/**
 * Implements the image-target callback through setImageBitmap. Refreshable's refresh only triggers
 * a redraw, because all drawing state already sits in the fields below.
 */
public abstract class NewspaperItemView extends AppCompatImageView implements ImageBitmapTarget, Refreshable {

    /**
     * Built per view from the context. Holds the paints, dimensions and ribbon paint cache read
     * during layout and drawing. The drawables read through ThumbnailStyles' static members are
     * shared objects whose bounds are reset before each draw.
     */
    public final ThumbnailStyles styles;
    /**
     * Assigned by the setBackgroundDrawable override. drawGridItem draws it again with its own
     * bounds, grown by the style insets around the cover.
     */
    public Drawable backgroundDrawable;
    /**
     * Read from the NewspaperItemView styleable attribute. onDraw's finally block draws it last,
     * over the data rectangle, even when nothing else was drawn.
     */
    public Drawable foregroundDrawable;
    /**
     * Copied from isLastItemInRow in bindItem. When true, a strip pageEdgesWidth wide is kept at
     * the right of the cover for the stacked page edges, and the view is made that much wider
     * outside List mode.
     */
    public boolean withRightMargin;
    /**
     * Rebuilt by layoutTitle and set to null at the start of bindItem. getTitleHeight,
     * getTitleTextHeight and the draw paths dereference it, so they must not run before bindItem
     * completes.
     */
    public StaticLayout titleLayout;

    /**
     * Single-line layouts that are placed side by side in List mode. Grid-style modes draw only
     * the first entry, as the line under the title.
     */
    public LayoutList subtitleLayouts;
    public String label;
    public ViewMode viewMode;
    /**
     * Kept apart from withRightMargin. Newsstand mode reads only this flag, to skip the vertical
     * right border on the last cover of a row.
     */
    public boolean isLastInRow;
    public ThumbnailItem itemData;
    /**
     * Content size of the cover area without shadow padding. bindItem adds the padding to get the
     * view's layout size.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * Used only when the library item is the empty sentinel, to pick Cloud rather than Stopped for
     * the progress view.
     */
    public boolean inCloud;
    public boolean smartVisible;
    public boolean smartEnabled;
    /**
     * How far the shadow reaches past the data rectangle on each side. setShadow fills it, and
     * drawListItem overwrites it with the padding of the shadow2 drawable.
     */
    public final Rect shadowPadding = new Rect();
    /**
     * Layout padding taken from the shadow drawable. It is added around imageWidth and imageHeight
     * in bindItem and used as the offset of the data rectangle in grid modes.
     */
    public Rect padding;
    public Drawable shadowDrawable;
    public final SimpleDateFormat dateFormatLong;
    public final SimpleDateFormat shortDateFormat;
    public final SimpleDateFormat monthYearFormat;
    /**
     * Current cover bitmap, or null when nothing is loaded. onDraw drops it if it was recycled, so
     * drawing falls back to the placeholder.
     */
    public Bitmap thumbnail;
    public NewspaperDownloadProgress downloadProgress;
    public View itemInfoView;
    public TextView titleNoImageView;
    public String titleText;
    /**
     * Filled at the end of layoutTitle with the bounds of the title's last line.
     */
    public final Rect titleBounds = new Rect();
    /**
     * Measured in bindItem from the upper-case ribbon texts with ribbonBoundsPaint.
     */
    public final Rect ribbonNewBounds = new Rect();
    public final Rect ribbonFreeBounds = new Rect();
    public boolean showFreeIcon = true;
    /**
     * Filled with the theme's window background colour. In Newsstand mode it paints under the
     * separator so the separator covers whatever was drawn there before.
     */
    public final Paint backgroundPaint;

    public MyLibraryGroupItem libraryItem;
    public boolean drawTitle = true;
    public boolean showPlaceholder = true;

    public FutureTarget<Bitmap> imageTarget;

    /**
     * Keyed by the item's getKey() value. It is read in bindItem and written in applyBitmap; it
     * stays null until setImageCache is called, and then no caching happens.
     */
    public LruCache<String, Bitmap> imageCache;

    public NewspaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        styles = new ThumbnailStyles(context);
        // Three date formats built once per view with the default locale. Only the long pattern
        // comes from a string resource.
        dateFormatLong = new SimpleDateFormat(getContext().getString(StringResources.date_format_1), Locale.getDefault());
        shortDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        // Runs before anything else so that padding and shadowPadding exist before the first
        // bindItem or draw. The issue shadow is the default.
        setShadow(DrawableResources.issue_shadow);

        final TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        // Resolves the theme's selectable-item background to a resource id and sets it as the view
        // background, which gives the touch feedback.
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        setBackgroundResource(typedValue.resourceId);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // Reuses the same TypedValue. The window background attribute must resolve to a colour
        // resource here, because getColor is called with its resourceId.
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        backgroundPaint.setColor(getContext().getResources().getColor(typedValue.resourceId));
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Reads the optional foreground drawable. The TypedArray is recycled in finally, so the
        // lookup failing cannot leak it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.NewspaperItemView, 0, 0);
        try {
            foregroundDrawable = a.getDrawable(StyleableResources.NewspaperItemView_foreground);
        } finally {
            a.recycle();
        }
    }

    /**
     * Looks up sibling views in the given parent. Any of them can be absent, so the code that
     * reads downloadProgress, itemInfoView and titleNoImageView checks for null first.
     */
    public void bindViews(View view) {
        downloadProgress = (NewspaperDownloadProgress) view.findViewById(IdResources.downloadProgress);
        itemInfoView = view.findViewById(IdResources.itemInfo);
        titleNoImageView = (TextView) view.findViewById(IdResources.titleNoImage);
    }

    /**
     * Example: a value of 200 with padding top 6 and bottom 10 returns 216, the view height that
     * bindItem sets.
     */
    public int addPadding(int value) {
        return value + padding.top + padding.bottom;
    }

    /**
     * The extra 1 matches the one-pixel gap that drawTitleArea leaves between the separator and
     * its shadow. layoutDownloadProgress uses this sum to place the progress view just below the
     * separator.
     */
    public float getTotalSeparatorHeight() {
        return styles.separatorHeight + styles.separatorShadowHeight + 1;
    }

    public NewspaperDownloadProgress getDownloadProgress() {
        return downloadProgress;
    }

    public View getItemInfo() {
        return itemInfoView;
    }

    /**
     * The five shows* flags return false here. Subclasses override them to turn on the status
     * icon, availability icon, New ribbon, badge overlay and smart overlay.
     */
    public boolean showsStatusIcon() {
        return false;
    }

    public boolean showsAvailableIcon() {
        return false;
    }

    public boolean showsNewRibbon() {
        return false;
    }

    public boolean showsBadge() {
        return false;
    }

    public boolean showsSmartIcon() {
        return false;
    }

    /**
     * drawExtra, drawFooter and drawOverlay are empty hooks. drawGridItem and drawListItem call
     * them after the cover is drawn, with the rectangle to draw in.
     */
    public void drawExtra(Canvas canvas, Rect topArea) {
    }

    public void drawFooter(Canvas canvas, Rect topArea) {
    }

    public void drawOverlay(Canvas canvas, Rect topArea) {
    }

    /**
     * Moves the origin to the top-right corner of topArea, inset by statusIconOffset on both axes.
     * The icon's bounds run leftward from that origin, so its right edge lines up with the inset
     * point whatever the icon's width.
     */
    public void drawStatusIcon(Canvas canvas, Rect topArea) {
        if (showsStatusIcon()) {
            final int i = canvas.save();
            canvas.translate(topArea.right - styles.statusIconOffset, topArea.top + styles.statusIconOffset);
            Drawable icon = ThumbnailStyles.statusIconDrawable;
            icon.setBounds(-icon.getIntrinsicWidth(), 0, 0, icon.getIntrinsicHeight());
            icon.draw(canvas);
            canvas.restoreToCount(i);
        }
    }

    /**
     * Uses the localized New text in upper case. drawRibbon draws nothing when no thumbnail is
     * loaded.
     */
    public void drawNewRibbon(Canvas canvas, Rect topArea) {
        drawRibbon(canvas, topArea, ThumbnailStyles.ribbonNewDrawable,
                getContext().getString(StringResources.ribbon_new).toUpperCase());
    }

    public boolean isShowFreeIcon() {
        return showFreeIcon;
    }

    /**
     * Scales the source sub-rectangle of the bitmap into imageRect. List mode calls it with an
     * already cropped, square source.
     */
    public void drawThumbnail(Canvas canvas, Rect thumbnailSize, Rect imageRect) {
        canvas.drawBitmap(thumbnail, thumbnailSize, imageRect, null);
    }

    /**
     * List mode starts at the view origin and ends 14dp short of imageWidth, because padding only
     * affects grid layouts. Grid example: padding left 4 and top 2 with a 100x150 image gives
     * (4,2,104,152). A new Rect is returned on each call, so callers can change it.
     */
    public Rect getDataRect() {
        Rect dataArea = new Rect();
        if (viewMode.equals(ViewMode.List)) {
            dataArea.right = imageWidth - DeviceUtils.dpToPx(14);
            dataArea.bottom = imageHeight;
        } else {
            dataArea.left = padding.left;
            dataArea.top = padding.top;
            dataArea.right = dataArea.left + imageWidth;
            dataArea.bottom = dataArea.top + imageHeight;
        }
        return dataArea;
    }

    /**
     * Clears to transparent first. The try/finally makes sure the foreground is still drawn when
     * the method returns early because itemData is null.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        try {
            if (itemData == null) {
                return;
            }
            // A recycled bitmap cannot be drawn. Clearing it here makes both draw paths show the
            // placeholder instead.
            if (thumbnail != null && thumbnail.isRecycled()) {
                thumbnail = null;
            }

            // Saves the canvas state so any transform left behind by the mode-specific drawing is
            // undone before the progress state is set.
            int i = canvas.save();
            if (ViewMode.List.equals(viewMode)) {
                drawListItem(canvas);
            } else {
                drawGridItem(canvas);
            }

            canvas.restoreToCount(i);
            if (downloadProgress != null) {
                MyLibraryGroupItem item = getMyLibraryGroupItem();
                // Compares identity with the sentinel that setMyLibraryGroupItem and
                // getMyLibraryGroupItem put in place of a missing item. An issue without library
                // data shows only Cloud or Stopped.
                if (item == styles.emptyGroupItem) {
                    downloadProgress.setState(inCloud
                            ? NewspaperDownloadProgress.State.Cloud
                            : NewspaperDownloadProgress.State.Stopped, 0);
                } else {
                    // The checks are ordered. A ready download wins over the hidden or disabled
                    // flags, and those win over cloud-only. Only the last case passes a real
                    // percentage.
                    if (item.newspaper.isDownloadReady()) {
                        downloadProgress.setState(NewspaperDownloadProgress.State.Ready, 0);
                    } else if (item.newspaper.progressHidden || item.newspaper.progressDisabled) {
                        downloadProgress.setState(NewspaperDownloadProgress.State.None, 0);
                    } else if (item.newspaper.isCloudOnly()) {
                        downloadProgress.setState(NewspaperDownloadProgress.State.Cloud, 0);
                    } else {
                        downloadProgress.setState(NewspaperDownloadProgress.State.Downloading,
                                item.newspaper.getDownloadPercent());
                    }
                }
            }
        } finally {
            if (foregroundDrawable != null) {
                foregroundDrawable.setBounds(getDataRect());
                foregroundDrawable.draw(canvas);
            }
        }
    }

    /**
     * Same as the two-argument form with no custom padding.
     */
    public void setShadow(int drawable) {
        setShadow(drawable, null);
    }

    /**
     * Maps three known resource ids to the shared static shadow drawables, and any other id clears
     * the shadow.
     */
    public void setShadow(int drawable, Rect customPadding) {
        if (drawable == DrawableResources.issue_shadow) {
            shadowDrawable = ThumbnailStyles.issueShadowDrawable;
        } else if (drawable == DrawableResources.carousel_shadow) {
            shadowDrawable = ThumbnailStyles.carouselShadowDrawable;
        } else if (drawable == DrawableResources.shadow2) {
            shadowDrawable = ThumbnailStyles.shadow2Drawable;
        } else {
            shadowDrawable = null;
        }

        if (shadowDrawable != null) {
            shadowDrawable.getPadding(shadowPadding);
            // A custom padding shrinks how far the shadow reaches out. Example: a drawable padding
            // top of 8 with a custom top of 3 leaves 5. The layout padding below is taken from the
            // drawable without this change.
            if (customPadding != null) {
                shadowPadding.top -= customPadding.top;
                shadowPadding.bottom -= customPadding.bottom;
                shadowPadding.left -= customPadding.left;
                shadowPadding.right -= customPadding.right;
            }

            padding = DeviceUtils.getDrawablePadding(shadowDrawable);
        } else {
            shadowPadding.set(0, 0, 0, 0);
            padding.set(0, 0, 0, 0);
        }
    }

    /**
     * Grid, GridSmall and Newsstand path. It builds image, shadow and background rectangles from
     * the data area, draws background, shadow or border, page edges, then the cover or
     * placeholder, then title, icons, ribbons and the hooks.
     */
    public void drawGridItem(Canvas canvas) {
        Rect dataArea = getDataRect();
        Rect imageRect = new Rect(dataArea);
        // The page-edge strip is taken off the image area so the cover and the edges share the
        // data width.
        if (withRightMargin) {
            imageRect.right -= styles.pageEdgesWidth;
        }
        // The shadow rectangle is the data area grown by shadowPadding on each side.
        Rect shadowRect = new Rect(dataArea.left - shadowPadding.left, dataArea.top
                - shadowPadding.top, dataArea.right + shadowPadding.right, dataArea.bottom
                + shadowPadding.bottom);

        // Newsstand keeps its title strip inside the data area under the cover, so the image and
        // shadow stop getTitleHeight() above the bottom.
        boolean hasBorder = ViewMode.Newsstand.equals(viewMode);
        if (hasBorder) {
            imageRect.bottom -= getTitleHeight();
            shadowRect.bottom -= getTitleHeight();
        }
        if (withRightMargin && thumbnail != null) {
            shadowRect.right -= styles.pageEdgesWidth;
        }

        Rect thumbnailSize = null;
        if (thumbnail != null) {
            thumbnailSize = new Rect();
            thumbnailSize.right = thumbnail.getWidth();
            thumbnailSize.bottom = thumbnail.getHeight();

            // heightProblem is the vertical slack once the cover is scaled to the full image
            // width. Example: a 100x200 image area and a 300x450 bitmap give aspect 0.667, a
            // scaled height of 150 and a slack of 50.
            float thumbAspect = thumbnailSize.width() * 1.0f / thumbnailSize.height();
            float heightProblem = imageRect.height() - imageRect.width() / thumbAspect;
            // Newsstand with slack moves the cover, shadow and data area down so covers sit on a
            // common bottom line. With negative slack the source is cropped instead. Example: a
            // 300x900 bitmap in 100x200 keeps source rows 0 to 600.
            if (hasBorder) {
                if (heightProblem >= 0) {
                    shadowRect.top += heightProblem;
                    imageRect.top += heightProblem;
                    dataArea.top += heightProblem;
                } else {
                    thumbnailSize.bottom =
                            (int) Math.min(thumbnailSize.height(), imageRect.height()
                                    / (imageRect.width() * 1.0f / thumbnailSize.width()));
                }
            } else {
                // ScaleMode.None stretches the whole bitmap into imageRect. Other modes crop the
                // source bottom to fit the rectangle's aspect. Height mode also shrinks the
                // rectangles by the slack, so short covers get a shorter tile.
                if (ThumbnailBinding.ScaleMode.None.equals(itemData.scaleMode)) {
                    // do nothing, show full thumbnail
                } else {
                    thumbnailSize.bottom =
                            (int) Math.min(thumbnailSize.height(), imageRect.height()
                                    / (imageRect.width() * 1.0f / thumbnailSize.width()));

                    if (ThumbnailBinding.ScaleMode.Height.equals(itemData.scaleMode)) {
                        if (heightProblem >= 0) {
                            imageRect.bottom -= heightProblem;
                            shadowRect.bottom -= heightProblem;
                            dataArea.bottom -= heightProblem;
                        }
                    }
                }
            }
        }
        Rect bgRect = new Rect(imageRect);

        if (backgroundDrawable != null) {
            // The background grows by the style insets and is clamped at 0 on the left and top so
            // it stays inside the view. Its bottom follows dataArea, which Height mode may have
            // raised.
            bgRect.left = Math.max(0, bgRect.left - styles.backgroundHorizontalInset);
            bgRect.bottom = dataArea.bottom + styles.backgroundVerticalInset;
            bgRect.top = Math.max(0, bgRect.top - styles.backgroundVerticalInset);
            bgRect.right += styles.backgroundHorizontalInset;
            // With page edges the right side ends at the data right plus the smaller of the
            // horizontal inset and pageEdgesWidth. Example: inset 6 and edges 4 put it 4px past
            // the data right edge.
            if (withRightMargin) {
                bgRect.right += styles.pageEdgesWidth;
                if (styles.backgroundHorizontalInset > styles.pageEdgesWidth) {
                    bgRect.right -= styles.backgroundHorizontalInset - styles.pageEdgesWidth;
                }
            }

            backgroundDrawable.setBounds(bgRect);
            backgroundDrawable.draw(canvas);
        }

        // Newsstand without a cover draws neither border nor shadow. Newsstand with a cover draws
        // a vertical border from the image right to the shadow right for every cover except the
        // last in its row, and other modes draw the drop shadow.
        if (thumbnail != null || !ViewMode.Newsstand.equals(viewMode)) {
            if (ViewMode.Newsstand.equals(viewMode)) {
                if (!isLastInRow) {
                    Rect border = new Rect(imageRect);
                    border.left = border.right;
                    border.right =
                            dataArea.left - imageRect.left + imageRect.right + (shadowRect.right - imageRect.right);
                    ThumbnailStyles.newsstandRightBorder.setBounds(border);
                    ThumbnailStyles.newsstandRightBorder.draw(canvas);
                }
            } else {
                if (shadowDrawable != null) {
                    shadowDrawable.setBounds(shadowRect);
                    shadowDrawable.draw(canvas);
                }
            }
        }

        // Drawn before the cover so the cover paints over the part of the edge shadows under it.
        drawPageEdges(canvas, imageRect, shadowRect);

        if (thumbnailSize != null) {
            // Drops a one-pixel frame from the source bitmap on every side before scaling.
            Rect thumbnailSizeBased = new Rect();
            thumbnailSizeBased.left = thumbnailSize.left + 1;
            thumbnailSizeBased.top = thumbnailSize.top + 1;
            thumbnailSizeBased.right = thumbnailSize.right - 1;
            thumbnailSizeBased.bottom = thumbnailSize.bottom - 1;

            // canvasAspect2 is destination pixels per source pixel across the width, and
            // realHeight is how many source rows fit the image height at that scale.
            float canvasAspect2 = imageRect.width() * 1.0f / thumbnailSizeBased.width();
            int realHeight =
                    (int) Math.min(thumbnailSizeBased.height(), imageRect.height() / canvasAspect2);
            thumbnailSizeBased.bottom = thumbnailSizeBased.top + realHeight;
            // When the scaled source is shorter than the image area, the area is filled white and
            // the bitmap goes into a rectangle cut to its scaled height. Example: a 298x448 source
            // in 100x200 scales to about 150px high, so the rest is white.
            if (thumbnailSizeBased.height() * canvasAspect2 < imageRect.height()) {
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                canvas.drawRect(imageRect.left, imageRect.top + thumbnailSizeBased.bottom * canvasAspect2,
                        imageRect.right, imageRect.bottom, p);
                Rect dr = new Rect(imageRect);
                dr.bottom =
                        imageRect.top
                                + (int) (thumbnailSizeBased.bottom * canvasAspect2);
                canvas.drawBitmap(thumbnail, thumbnailSizeBased, dr, null);
            } else {
                canvas.drawBitmap(thumbnail, thumbnailSizeBased, imageRect, null);
            }

            // Newsstand adds a shadow strip along the bottom of the cover, above the title strip.
            if (hasBorder) {
                Drawable d = ThumbnailStyles.newsstandBottomShadow;
                d.setBounds(imageRect.left, (int)(imageRect.bottom - styles.newsstandBottomShadowHeight), imageRect.right, imageRect.bottom);
                d.draw(canvas);
            }
        } else {
            // No cover. When drawTitle is off and a no-image title view exists, the placeholder is
            // drawn smaller and raised by 20dp to make room for that view.
            boolean drawTitleNoImage = !drawTitle && titleNoImageView != null;

            if (showPlaceholder) {
                // The placeholder is 1/k of the image width, and its height follows the drawable's
                // intrinsic aspect. It is centred horizontally and vertically.
                float k = drawTitleNoImage ? 4.5f : 2.2f;

                int w = (int) (imageRect.width() / k);
                int h =
                        (int) (ThumbnailStyles.placeholderDrawable.getIntrinsicHeight() * w * 1.0f
                                / ThumbnailStyles.placeholderDrawable.getIntrinsicWidth());
                Rect placeholderRect = new Rect(imageRect);
                placeholderRect.left += (imageRect.width() - w) / 2.0f;
                placeholderRect.right -= (imageRect.width() - w) / 2.0f;
                placeholderRect.bottom -=
                        (imageRect.height() - h) / 2.0f + (drawTitleNoImage ? DeviceUtils.dpToPx(20) : 0);

                // Keeps at least 5dp between the placeholder and the title strip, then at least
                // 5dp below the image top. If both rules cannot hold, the top rule wins and the
                // placeholder keeps its height.
                float textH = getTitleHeight();
                if (placeholderRect.bottom + DeviceUtils.density * 5 > imageRect.bottom - textH) {
                    placeholderRect.bottom = (int) (imageRect.bottom - textH - DeviceUtils.density * 5);
                }
                placeholderRect.top = placeholderRect.bottom - h;
                if (placeholderRect.top < imageRect.top + DeviceUtils.dpToPx(5)) {
                    int height = placeholderRect.height();
                    placeholderRect.top = imageRect.top + DeviceUtils.dpToPx(5);
                    placeholderRect.bottom = placeholderRect.top + height;
                }

                ThumbnailStyles.placeholderDrawable.setBounds(placeholderRect);
                ThumbnailStyles.placeholderDrawable.draw(canvas);
            }
        }

        // If the issue's feature flags require base, index, layout, text, image or media files
        // that are not on disk, a feature download is started and the view redraws once it
        // completes. This check runs on each grid draw, so download is called again on each draw
        // while a required file is missing.
        MyLibraryGroupItem lgi = getMyLibraryGroupItem();
        NewspaperIssue ni = lgi.newspaper;
        ParsedIssueFeatures pif = ni.features;
        if (pif == null || ((!pif.requiresBaseFiles() || ni.getBaseFile().exists()) && (!pif.requiresBaseFiles()
                || ni.getBaseIndexFile().exists()) && (!pif.requiresLayoutFile() || ni.getLayoutFile().exists())
                && (!pif.requiresTextFile() || ni.getTextFile().exists())
                && (!pif.requiresImageFile() || ni.getImageFile().exists())
                && (!pif.requiresMediaFile() || ni.getMediaFile().exists()))) {
            // all is ok
        } else {
            FeatureDownloader.instance.download(ni, new FeatureDownloader.Listener() {
                @Override
                public void onComplete() {
                    postInvalidate();
                }
            });
        }

        // The smart overlay covers the background rectangle inset by 3dp on the left, top and
        // right. In Newsstand mode its bottom stops at the cover, not at the title strip.
        if (showsNewRibbon() && showsSmartIcon()
                && (thumbnail != null || !viewMode.equals(ViewMode.Newsstand))) {
            Rect smartIconRect = new Rect(bgRect);
            int outset = DeviceUtils.dpToPx(3);
            smartIconRect.left += outset;
            smartIconRect.top += outset;
            smartIconRect.right -= outset;

            if (ViewMode.Newsstand.equals(viewMode)) {
                smartIconRect.bottom = imageRect.bottom;
            }
            ThumbnailStyles.smartOverlayDrawable.setBounds(smartIconRect);
            ThumbnailStyles.smartOverlayDrawable.draw(canvas);
        }

        // The text area follows dataArea after any vertical moves above, minus the page-edge
        // strip.
        Rect textRect = new Rect(dataArea);

        if (withRightMargin) {
            textRect.right -= styles.pageEdgesWidth;
        }

        if (drawTitle) {
            drawTitleArea(canvas, shadowRect, textRect);
        }

        drawStatusIcon(canvas, imageRect);

        // Outside Newsstand the footer area ends above the title strip. Its bottom is raised by
        // the title height less one density unit: with a title of 64px and density 2, that is
        // 62px.
        Rect footerRect = new Rect(imageRect);
        if (!ViewMode.Newsstand.equals(viewMode)) {
            footerRect.bottom -= getTitleHeight() - DeviceUtils.density;
        }
        drawFooter(canvas, footerRect);

        // The Free ribbon is drawn before the New ribbon, so New lies on top where they overlap.
        if (isShowFreeIcon()) {
            drawRibbon(canvas, imageRect, ThumbnailStyles.ribbonFreeDrawable,
                    getContext().getString(StringResources.ribbon_free).toUpperCase());
        }

        if (showsNewRibbon()) {
            drawNewRibbon(canvas, imageRect);
        }

        if (showsBadge()) {
            drawOverlay(canvas, imageRect);
        }

        drawExtra(canvas, footerRect);
    }

    /**
     * Keeps a reference so drawGridItem can draw the drawable again with its own bounds. It is
     * still passed to the superclass as the normal view background.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
        super.setBackgroundDrawable(drawable);
    }

    /**
     * Draws stacked page edges in the strip right of the cover. Nothing is drawn unless the item
     * has the right margin, a cover and a shadow. Each strip is pageEdgesWidth divided by the
     * number of paint cells; 12px with a 2x3 paint grid gives strips 2px wide.
     */
    public void drawPageEdges(Canvas canvas, Rect imageRect, Rect totalRect) {
        if (!withRightMargin || thumbnail == null || shadowDrawable == null) {
            return;
        }
        int itemWidth = styles.pageEdgesWidth / (styles.pageEdgePaints.length * styles.pageEdgePaints[0].length);
        int topOffset = (int) (DeviceUtils.density * 3);

        Rect topBar = new Rect(imageRect);
        topBar.left = imageRect.right - totalRect.left;
        // First pass draws the shadow drawable once per paint row. Each pass adds one row's width
        // to the right and moves the top down by 3 density units, giving a stepped outline. The
        // last row extends to the full shadow height, and Newsstand holds the left and bottom to
        // the cover.
        for (int i = 0; i < styles.pageEdgePaints.length; i++) {
            topBar.right += itemWidth * styles.pageEdgePaints[0].length;
            topBar.top += topOffset;

            if (i == styles.pageEdgePaints.length - 1) {
                topBar.bottom = totalRect.bottom;
                topBar.left = totalRect.left;
            }

            if (ViewMode.Newsstand.equals(viewMode)) {
                topBar.left = imageRect.left + shadowPadding.left;
                topBar.bottom = imageRect.bottom;
            }
            shadowDrawable.setBounds(new Rect(topBar.left, topBar.top - shadowPadding.top, topBar.right
                    + shadowPadding.right, topBar.bottom));
            shadowDrawable.draw(canvas);
        }

        Rect currentRect = new Rect(imageRect);

        // currentRect.right is not reset between rows, so the cells run left to right across the
        // whole strip. Each row starts one step lower, which gives the staircase of page edges.
        for (Paint[] row : styles.pageEdgePaints) {
            currentRect.top += topOffset;

            for (Paint cell : row) {
                currentRect.left = currentRect.right;
                currentRect.right = currentRect.left + itemWidth;

                canvas.drawRect(currentRect, cell);
            }
        }
    }

    /**
     * The base title height is 32dp, or the newsstand height in Newsstand mode. Grid, and
     * GridSmall with a wrapped title, add the height below the first title line (capped at 32dp)
     * and the first subtitle height. Example at density 2: base 64, a 120px three-line title with
     * a 40px first line adds 64, and a 30px subtitle makes 158.
     */
    public float getTitleHeight() {
        int def = (int) (32 * DeviceUtils.density);
        float result;

        if (ViewMode.Newsstand.equals(viewMode)) {
            result = styles.newsstandTitleHeight;
        } else {
            result = def;
        }

        if (viewMode.equals(ViewMode.Grid)
                || (viewMode.equals(ViewMode.GridSmall) && titleLayout.getLineCount() > 1)) {
            result += Math.min(def, titleLayout.getHeight() - titleLayout.getLineBottom(0));

            if (!subtitleLayouts.isEmpty()) {
                result += subtitleLayouts.get(0).getHeight();
            }
        }
        return result;
    }

    /**
     * A multi-line title uses its real height. A single line uses the fixed style height, so
     * one-line titles line up whatever the font metrics are.
     */
    public float getTitleTextHeight() {
        float result;

        if (titleLayout.getLineCount() > 1) {
            result = titleLayout.getHeight();
        } else {
            result = styles.singleLineTitleHeight;
        }

        return result;
    }

    /**
     * Places the progress view and the info view with translations inside the parent, using the
     * layout params set in bindItem. That is why bindItem calls this after sizing.
     */
    public void layoutDownloadProgress() {
        if (downloadProgress == null) {
            return;
        }
        Rect imageRect = getDataRect();

        // Aligns the progress view to the right edge of the view, inside the right padding and
        // left of the page-edge strip.
        downloadProgress.setTranslationX(getLayoutParams().width
                - downloadProgress.getLayoutParams().width - padding.right
                - (withRightMargin ? styles.pageEdgesWidth : 0));

        int h = downloadProgress.getLayoutParams().height;
        int y;
        // List mode centres it vertically. Newsstand puts it just under the title separator. Other
        // modes centre it in the title strip: with bottom 300, title 64 and height 40, y is 248.
        if (viewMode.equals(ViewMode.List)) {
            y = (getLayoutParams().height - h) / 2;
        } else {
            y = imageRect.bottom - h;
            if (viewMode.equals(ViewMode.Newsstand)) {
                y = (int) (imageRect.bottom - getTitleHeight() + getTotalSeparatorHeight());
            } else {
                y = (int) (y - (getTitleHeight() - h) / 2f);
            }
        }
        downloadProgress.setTranslationY(y);

        // The info view matches the progress height and spans from the left padding to the
        // progress view's right edge. In List mode it starts after the thumbnail column and is
        // narrowed by the same width.
        if (itemInfoView != null) {
            RelativeLayout.LayoutParams itemInfoLayoutParams =
                    (RelativeLayout.LayoutParams) itemInfoView.getLayoutParams();
            itemInfoLayoutParams.height = downloadProgress.getLayoutParams().height;
            itemInfoLayoutParams.width =
                    (int) (downloadProgress.getTranslationX()
                            + downloadProgress.getLayoutParams().width - padding.left);

            int x = padding.left;
            if (viewMode.equals(ViewMode.List)) {
                x += itemData.thumbnailWidth;
                itemInfoLayoutParams.width -= itemData.thumbnailWidth;
            }

            itemInfoView.setTranslationX(x);
            itemInfoView.setTranslationY(downloadProgress.getTranslationY());
        }
    }

    /**
     * Draws a square cover at the left, with the title and one row of subtitles to its right, then
     * ribbons, the availability icon and the status icon. The canvas is saved because the text is
     * drawn on a translated canvas.
     */
    public void drawListItem(Canvas canvas) {
        Rect dataArea = getDataRect();
        int i = canvas.save();
        Rect thumbnailSize = null;
        Rect canvasSize = new Rect(dataArea);

        // List mode always uses the shadow2 drawable and writes its padding into the shadowPadding
        // field, so later reads of that field see this padding until setShadow runs again.
        Drawable pageIssueDrawable = getResources().getDrawable(DrawableResources.shadow2);
        pageIssueDrawable.getPadding(shadowPadding);

        // The thumbnail column starts at the larger of the background inset and the shadow's left
        // padding, so the shadow is not clipped at the view edge.
        canvasSize.left = Math.max(styles.backgroundHorizontalInset, shadowPadding.left);
        canvasSize.right = canvasSize.left + itemData.thumbnailWidth;

        if (thumbnail != null) {
            thumbnailSize = new Rect();
            thumbnailSize.right = thumbnail.getWidth();

            // Cuts the source to the rows that fit the column's aspect, then to at most the
            // bitmap's width, so a tall cover shows only its top square. Example: a 300x450 cover
            // in an 80px column keeps the top 300x300.
            thumbnailSize.bottom =
                    (int) Math.min(thumbnail.getHeight(), canvasSize.height()
                            / (canvasSize.width() * 1.0f / thumbnailSize.width()));
            thumbnailSize.bottom = Math.min(thumbnailSize.bottom, thumbnail.getWidth());

            // The destination is a square as wide as the column, centred vertically. With a data
            // height of 120 and width 80 it runs from 20 to 100.
            canvasSize.top = (int) ((dataArea.height() - canvasSize.width()) / 2.0f);
            canvasSize.bottom = canvasSize.top + canvasSize.width();

            Rect shadowRect =
                    new Rect(canvasSize.left - shadowPadding.left, canvasSize.top - shadowPadding.top,
                            canvasSize.right + shadowPadding.right, canvasSize.bottom
                            + shadowPadding.bottom);
            pageIssueDrawable.setBounds(shadowRect);
            pageIssueDrawable.draw(canvas);

            drawPageEdges(canvas, canvasSize, shadowRect);

            drawThumbnail(canvas, thumbnailSize, canvasSize);

            drawFooter(canvas, canvasSize);
        } else if (showPlaceholder) {
            Rect placeholderRect = new Rect(canvasSize);
            int w = placeholderRect.width();
            int h = 0;
            // Starts at the full column width and shrinks by two density units until the scaled
            // placeholder is at least 30 density units shorter than the column. The h == 0 test
            // forces at least one pass.
            while (h == 0 || h > canvasSize.height() - 30 * DeviceUtils.density) {
                w -= 2 * DeviceUtils.density;

                h = (int) (ThumbnailStyles.placeholderDrawable.getIntrinsicHeight() * w * 1.0f
                        / ThumbnailStyles.placeholderDrawable.getIntrinsicWidth());
            }
            placeholderRect.left += (canvasSize.width() - w) / 2.0f;
            placeholderRect.right -= (canvasSize.width() - w) / 2.0f;
            placeholderRect.bottom -= (canvasSize.height() - h) / 2.0f;
            placeholderRect.top = placeholderRect.bottom - h;

            ThumbnailStyles.placeholderDrawable.setBounds(placeholderRect);
            ThumbnailStyles.placeholderDrawable.draw(canvas);
        }

        // The title and the first subtitle row are centred as one block. The text starts 14dp
        // right of the thumbnail column.
        float heightWithSubtitles = titleLayout.getHeight();

        if (!subtitleLayouts.isEmpty()) {
            heightWithSubtitles += styles.subtitleSpacing + subtitleLayouts.get(0).getHeight();
        }

        float titleY = (dataArea.height() - heightWithSubtitles) / 2.0f;

        canvas.translate(canvasSize.right + DeviceUtils.dpToPx(14), titleY);
        titleLayout.draw(canvas);

        // Subtitles sit on one row. Each is translated by the total width of those before it,
        // which works because addLine made each layout exactly as wide as its text.
        if (!subtitleLayouts.isEmpty()) {
            float workarroundMagicSpace = 0;
            float subTextY = titleLayout.getHeight() + styles.subtitleSpacing;

            for (StaticLayout layout : subtitleLayouts) {
                int layoutSave = canvas.save();
                canvas.translate(workarroundMagicSpace, subTextY);
                layout.draw(canvas);

                canvas.restoreToCount(layoutSave);
                workarroundMagicSpace += layout.getWidth();
            }

            // lengthToLineStart is the height above the baseline of the last subtitle, and the
            // icon top reduces to one density unit below the subtitle row. The smart icon is
            // scaled to that height with its own aspect and placed 10 density units after the last
            // subtitle.
            if (!subtitleLayouts.isEmpty()) {
                StaticLayout prevLayout =
                        subtitleLayouts.get(subtitleLayouts.size() - 1);
                int lengthToLineStart =
                        prevLayout.getHeight() - prevLayout.getLineDescent(0);
                int mouseIconTop =
                        (int) (subTextY + prevLayout.getHeight()
                                - prevLayout.getLineDescent(0) + DeviceUtils.density - lengthToLineStart);

                if (smartVisible) {
                    Drawable smartIcon =
                            smartEnabled ? ThumbnailStyles.smartEnabledDrawable : ThumbnailStyles.smartDisabledDrawable;
                    int smartIconRight =
                            (int) (smartIcon.getIntrinsicWidth() * lengthToLineStart * 1.0f)
                                    / smartIcon.getIntrinsicHeight();
                    int smartIconLeft =
                            (int) (workarroundMagicSpace + DeviceUtils.density * 10.0f);
                    smartIcon.setBounds(smartIconLeft, mouseIconTop, smartIconLeft
                            + smartIconRight, mouseIconTop + lengthToLineStart);

                    smartIcon.draw(canvas);
                }
            }
        }

        // Restores to untranslated coordinates before the ribbons, which use canvasSize in view
        // coordinates.
        canvas.restoreToCount(i);
        if (isShowFreeIcon()) {
            drawRibbon(canvas, canvasSize, ThumbnailStyles.listRibbonFreeDrawable, getContext()
                    .getString(StringResources.ribbon_free).toUpperCase());
        }

        if (showsNewRibbon()) {
            drawRibbon(canvas, canvasSize, ThumbnailStyles.listRibbonNewDrawable, getContext()
                    .getString(StringResources.ribbon_new).toUpperCase());
        }

        // The availability icon is centred vertically at the right of the data rectangle, pushed
        // out by 12dp on tablets or by the right padding otherwise. It hides the progress view
        // while shown.
        if (showsAvailableIcon()) {
            Rect dataRect = getDataRect();
            dataRect.right += DeviceUtils.isTablet() ? DeviceUtils.dpToPx(12) : padding.right;
            int right = dataRect.right;
            int left = right - styles.availableIconDrawable.getIntrinsicWidth();
            int top = (dataRect.height() - styles.availableIconDrawable.getIntrinsicHeight()) / 2;
            int bottom = (dataRect.height() + styles.availableIconDrawable.getIntrinsicHeight()) / 2;
            styles.availableIconDrawable.setBounds(left, top, right, bottom);
            styles.availableIconDrawable.draw(canvas);
            if (downloadProgress != null) {
                downloadProgress.setVisibility(View.INVISIBLE);
            }
        } else if (downloadProgress != null) {
            downloadProgress.setVisibility(View.VISIBLE);
        }

        // The status icon gets the data area moved right by 1 density unit on the left and 13dp on
        // the right, so it sits further out than the text.
        dataArea.left += 1.0f * DeviceUtils.density;
        dataArea.right += DeviceUtils.dpToPx(13);
        drawStatusIcon(canvas, dataArea);
    }

    /**
     * Draws a corner ribbon with centred text, turned 45 degrees across the top-right corner of
     * area. Nothing is drawn without a cover. The text paint is cached per view mode and text, so
     * the fitting loop runs only on the first call for each pair.
     */
    public void drawRibbon(Canvas canvas, Rect area, Drawable icon, String text) {
        if (thumbnail == null) {
            return;
        }
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        int i = canvas.save();
        Rect padding = new Rect();
        icon.getPadding(padding);
        // The text must fit inside the drawable's padding. Its height also needs 7 density units
        // to spare, and the size drops by one pixel until both rules hold.
        float boundedWidth = width - padding.left - padding.right;
        float boundedHeight = height - padding.top - padding.bottom;

        final String cacheId = viewMode + "_" + text;
        Rect dimension = new Rect();
        TextPaint cachedPaint = styles.ribbonPaintCache.get(cacheId);
        if (cachedPaint == null) {
            cachedPaint = new TextPaint(styles.ribbonTextPaint);
            cachedPaint.getTextBounds(text, 0, text.length(), dimension);

            // Shrink the text until it fits inside the ribbon's padded area
            while (dimension.width() > boundedWidth
                    || (int) (dimension.height() + 7 * DeviceUtils.density) > boundedHeight) {
                cachedPaint.setTextSize(cachedPaint.getTextSize() - 1);
                cachedPaint.getTextBounds(text, 0, text.length(), dimension);
            }
            styles.ribbonPaintCache.put(cacheId, cachedPaint);
        } else {
            cachedPaint.getTextBounds(text, 0, text.length(), dimension);
        }

        float x = padding.left + boundedWidth / 2f;
        // The baseline is placed so the text bounds are centred vertically in the padded area.
        float y = padding.top + (boundedHeight + dimension.height()) / 2f;

        if (viewMode.equals(ViewMode.List)) {
            x += 3 * DeviceUtils.density;
        }

        float v = 1;
        // On phones in Grid mode the ribbon is drawn at 75% size.
        if (!DeviceUtils.isTablet() && viewMode.equals(ViewMode.Grid)) {
            v = 0.75f;
        }

        // Moves the origin left of area.right and above area.top by the ribbon size times cos 45
        // (about 0.707), then rotates 45 degrees so the ribbon crosses the corner. Example: a
        // 100px-wide ribbon at full scale starts about 70.7px left of the right edge.
        canvas.translate(
                (float) ((double) area.right - Math.cos(Math.toRadians(45)) * width * v),
                (float) ((double) Math.max(0, area.top) - Math.cos(Math.toRadians(45)) * height
                        * v - styles.backgroundVerticalInset + (double) DeviceUtils.dpToPx(1)));
        canvas.rotate(45);
        canvas.scale(v, v);

        icon.draw(canvas);
        canvas.drawText(text, x, y, cachedPaint);

        canvas.restoreToCount(i);
    }

    /**
     * Counts of 1 or less give the normal list title paint, 2 gives the two-line paint, and any
     * larger count gives the three-line paint.
     */
    public TextPaint getTitlePaint(int line) {
        if (line > 1) {
            if (line == 2) {
                return styles.listTwoLineTitlePaint;
            }
            return styles.listThreeLineTitlePaint;
        }
        return styles.listTitlePaint;
    }

    /**
     * Builds titleLayout and titleBounds. Non-list modes take the fourth argument off the width;
     * bindItem passes the progress view width there. A width of zero or less is logged, and the
     * title is blanked and laid out at width 0.
     */
    public void layoutTitle(int newImageHeight, String newTitleText, float textWidth,
                            float rightPanelWidth) {
        titleText = newTitleText != null ? newTitleText : "";

        if (textWidth <= 0) {
            String description =
                    "Wrong title max width:" + textWidth + " title " + titleText + " Image Width: "
                            + imageWidth + " Height: " + imageHeight;
            Logger.instance.debug("NewspaperItemView", description);
            textWidth = 0;
            titleText = "";
        }

        TextPaint paint;

        // Newsstand cuts the title to one ellipsized line at the full width, before the width is
        // reduced below.
        if (ViewMode.Newsstand.equals(viewMode)) {
            titleText =
                    TextUtils.ellipsize(titleText, styles.titlePaint, textWidth, TextUtils.TruncateAt.END)
                            .toString();
        }

        if (!ViewMode.List.equals(viewMode)) {
            textWidth = Math.max(0, textWidth - rightPanelWidth);
            paint = styles.titlePaint;
            titleLayout = new StaticLayout(titleText, paint, (int) textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            // Shrinks the text by 1sp per step until the title is shorter than a third of the
            // image height and, on phones, no more than four lines. Example: a 300px image limits
            // the title to under 100px.
            while (titleLayout.getHeight() >= newImageHeight / 3f
                    || (titleLayout.getLineCount() > 4 && !DeviceUtils.isTablet())) {
                paint = new TextPaint(paint);
                paint.setTextSize(paint.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                        getContext().getResources().getDisplayMetrics()));
                titleLayout = new StaticLayout(titleText, paint, (int) textWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            }
        } else {
            paint = getTitlePaint(1);
            titleLayout = new StaticLayout(titleText, paint, (int) textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

            if (titleLayout.getLineCount() > 1) {
                titleLayout = new StaticLayout(titleText, getTitlePaint(2), (int) textWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            }

            if (titleLayout.getLineCount() > 2) {
                titleLayout = new StaticLayout(titleText, getTitlePaint(3), (int) textWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            }
        }
        titleLayout.getLineBounds(titleLayout.getLineCount() - 1, titleBounds);
    }

    /**
     * List mode uses the primary paint for the first subtitle and the secondary paint for the
     * rest. GridSmall and every other mode use infoPaint.
     */
    public TextPaint getInfoPaint(int index) {
        if (ViewMode.GridSmall.equals(viewMode)) {
            return styles.infoPaint;
        } else if (ViewMode.List.equals(viewMode)) {
            return index <= 0 ? styles.listPrimaryInfoPaint : styles.listSecondaryInfoPaint;
        } else {
            return styles.infoPaint;
        }
    }

    /**
     * Prepares the view for an item. It needs viewMode and padding set and layout params present,
     * and it resets subtitles and title, sizes the view, builds the texts, loads or requests the
     * cover, places the progress view and invalidates.
     */
    public void bindItem(int imageWidth, 
                         int imageHeight, 
                         ThumbnailItem itemData,
                         boolean isLastItemInRow, 
                         String touchTag, 
                         String date, 
                         ItemTexts itemTexts) {
        this.subtitleLayouts = new LayoutList();

        String ribbonText = getContext().getString(StringResources.ribbon_new).toUpperCase();
        styles.ribbonBoundsPaint.getTextBounds(ribbonText, 0, ribbonText.length(), ribbonNewBounds);

        ribbonText = getContext().getString(StringResources.ribbon_free).toUpperCase();
        styles.ribbonBoundsPaint.getTextBounds(ribbonText, 0, ribbonText.length(), ribbonFreeBounds);

        titleLayout = null;

        this.withRightMargin = isLastItemInRow;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        // The layout size is the image size plus the shadow padding. Outside List mode the last
        // item in a row is also made wider by the page-edge strip.
        getLayoutParams().width = this.imageWidth + padding.left + padding.right;
        getLayoutParams().height = addPadding(this.imageHeight);

        if (isLastItemInRow && !viewMode.equals(ViewMode.List)) {
            getLayoutParams().width += styles.pageEdgesWidth;
        }

        int progressWidth =
                downloadProgress != null ? downloadProgress.getLayoutParams().width : 0;

        this.itemData = itemData;

        float rightPanelWidth = 0;
        // A non-empty date always becomes the first subtitle, with no separator before it.
        if (!TextUtils.isEmpty(date)) {
            subtitleLayouts.addLine(date, getInfoPaint(subtitleLayouts.size()));
        }

        float rightPanelDictatedWidth;
        // In List mode the text width is the row width minus the thumbnail, 10 density units and
        // the progress view, and minus 44 more for the last item in a row or a visible smart icon.
        // Example at density 2: 1000-160-20-80 gives 740, and 652 for the last item.
        if (viewMode.equals(ViewMode.List)) {
            rightPanelDictatedWidth = itemData.rowWidth - itemData.thumbnailWidth - DeviceUtils.density * 10 - progressWidth;
            if (isLastItemInRow || smartVisible) {
                rightPanelDictatedWidth -= DeviceUtils.density * 44;
            }
        } else {
            rightPanelDictatedWidth = this.imageWidth - styles.titleLeftPadding;
        }
        // A negative width falls back to the image width.
        if (rightPanelDictatedWidth < 0) {
            rightPanelDictatedWidth = this.imageWidth;
        }
        
        rightPanelWidth = rightPanelDictatedWidth;

        if (itemTexts != null) {
            // On phones the author, date and subtitle fields of the passed ItemTexts are cleared.
            // The caller's object is changed.
            if (!DeviceUtils.isTablet()) {
                itemTexts.author = "";
                itemTexts.date = "";
                itemTexts.subtitle = "";
            }

            String[] texts =
                    new String[] { itemTexts.title, itemTexts.subtitle, itemTexts.date, itemTexts.author,
                            itemTexts.footer };

            // Texts are tried in the order title, subtitle, date, author, footer. Every one after
            // the first subtitle gets a " / " prefix. Only List mode adds them, and the first one
            // that makes the row too wide is removed and stops the loop.
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    if (!subtitleLayouts.isEmpty()) {
                        text = " / " + text;
                    }

                    if (viewMode.equals(ViewMode.List)) {
                        subtitleLayouts.addLine(text, getInfoPaint(subtitleLayouts.size()));
                        float lineWidth = 0;
                        for (StaticLayout layout : subtitleLayouts) {
                            lineWidth += layout.getWidth();
                        }
                        if (lineWidth > rightPanelDictatedWidth) {
                            subtitleLayouts.remove(subtitleLayouts.size() - 1);
                            break;
                        }
                    }
                }
            }
        }

        // The title shown is touchTag, laid out at the computed width, with the progress width
        // taken off outside List mode.
        layoutTitle(imageHeight, touchTag, rightPanelWidth, progressWidth);

        String imageUrl = itemData.getKey();

        // The image is looked up again only when this view is bound to a different key or has no
        // cover. A cache hit is used at once without invalidating; a miss clears the cover and
        // asks the subclass to load it.
        if (!imageUrl.equals(ThumbnailBinding.getBoundKey(this)) || thumbnail == null) {
            ThumbnailBinding.setBoundKey(this, imageUrl);
            Bitmap bitmap = null;
            if (imageCache != null) {
                bitmap = imageCache.get(imageUrl);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                applyBitmap(bitmap, false, false, itemData);
            } else {
                applyBitmap(null, false, false, itemData);
                onItemBound(itemData);
            }
        }

        layoutDownloadProgress();

        invalidate();
    }

    /**
     * Called on a cache miss after the view was bound to the item's key. The subclass is expected
     * to deliver the bitmap through setImageBitmap or applyBitmap.
     */
    public abstract void onItemBound(ThumbnailItem itemData);

    /**
     * Draws the title strip at the bottom of textRect. The canvas is translated to textRect's
     * origin for the separator and text, then restored before the availability icon, which uses
     * view coordinates.
     */
    public void drawTitleArea(Canvas canvas, Rect imageRect, Rect textRect) {
        final int i = canvas.save();
        canvas.translate(textRect.left, textRect.top);

        // Newsstand paints a window-coloured band, then the separator line, then its shadow
        // starting 1px lower. All three start 15 density units left of the text area, covering the
        // gap between covers.
        if (ViewMode.Newsstand.equals(viewMode)) {
            final float h = textRect.height() - getTitleHeight();
            float r = -15f * DeviceUtils.density;
            canvas.drawRect(r, h, textRect.width(), h + styles.separatorHeight + styles.separatorShadowHeight,
                    backgroundPaint);
            canvas.drawRect(r, h, textRect.width(), h + styles.separatorHeight, styles.newsstandSeparatorPaint);

            ThumbnailStyles.newsstandSeparatorShadow.setBounds((int) r, (int) (h + styles.separatorHeight + 1),
                    textRect.width(), (int) (h + getTotalSeparatorHeight()));
            ThumbnailStyles.newsstandSeparatorShadow.draw(canvas);
        } else {
            // Other modes fill the strip with the title background, extended 1dp right and down,
            // and draw a top line as thick as one page-edge strip.
            final int extra = DeviceUtils.dpToPx(1);
            canvas.drawRect(0, textRect.height() - getTitleHeight(), textRect.width() + extra,
                    textRect.height() + extra, styles.titleBackgroundPaint);
            int height = styles.pageEdgesWidth / (styles.pageEdgePaints.length * styles.pageEdgePaints[0].length);
            canvas.drawRect(0, textRect.height() - getTitleHeight(), textRect.width(),
                    textRect.height() - getTitleHeight() + height, styles.titleSeparatorPaint);
        }

        // The title text and the first subtitle are centred together inside the strip. Newsstand
        // centres each line across the width, and other modes indent by titleLeftPadding.
        float infoHeight = getTitleTextHeight() + styles.subtitleSpacing;
        StaticLayout secondLine = null;

        if (!subtitleLayouts.isEmpty()) {
            secondLine = subtitleLayouts.get(0);
            infoHeight += secondLine.getHeight();
        }

        float textY =
                textRect.height() - getTitleHeight() + (getTitleHeight() - infoHeight) / 2.0f;

        if (!TextUtils.isEmpty(titleText)) {
            float titleX =
                    ViewMode.Newsstand.equals(viewMode) ? (textRect.width() - titleLayout
                            .getLineWidth(0)) / 2.0f : styles.titleLeftPadding;
            int saveCount = canvas.save();
            canvas.translate(titleX, textY);

            titleLayout.draw(canvas);
            canvas.restoreToCount(saveCount);

            textY += getTitleTextHeight();
        }

        if (secondLine != null) {
            float secondLineX =
                    ViewMode.Newsstand.equals(viewMode) ? (textRect.width() - secondLine.getWidth())
                            / 2.0f : styles.titleLeftPadding;
            int saveCount = canvas.save();
            canvas.translate(secondLineX, textY + styles.subtitleSpacing);

            secondLine.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        canvas.restoreToCount(i);

        if (downloadProgress != null) {
            downloadProgress.setVisibility(showsAvailableIcon() ? View.INVISIBLE : View.VISIBLE);
        }
        // The icon sits centred in a 44dp slot at the right of the text area and centred in the
        // title strip. GridSmall fixes its width at 20 density units and keeps its aspect.
        // Example: right 200, slot 88 and icon 40 give left 136.
        if (showsAvailableIcon()) {
            int dw =  viewMode.equals(ViewMode.GridSmall) ?
                    (int) (20 * DeviceUtils.density) :
                    styles.availableIconDrawable.getIntrinsicWidth();
            int dh = (int) (styles.availableIconDrawable.getIntrinsicHeight() * dw * 1.0f)
                    / styles.availableIconDrawable.getIntrinsicWidth();
            int btnWidth = DeviceUtils.dpToPx(44);
            int left = (int) ((btnWidth - dw) / 2.0f + (textRect.right - btnWidth));
            int top =
                    (int) (textRect.bottom - (getTitleHeight() / 2.0f) - dh / 2f);

            styles.availableIconDrawable.setBounds(left, top, left + dw, top + dh);
            styles.availableIconDrawable.draw(canvas);
        }
    }

    /**
     * Accepts a format but stores nothing. Subclasses can override it.
     */
    public void setDateFormatCurrent(SimpleDateFormat dateLabelFormat) {
    }

    public void setViewMode(ViewMode newViewMode) {
        viewMode = newViewMode;
    }

    /**
     * A null item, or one without a newspaper, becomes the shared empty sentinel. onDraw then
     * shows Cloud or Stopped based on inCloud.
     */
    public void setMyLibraryGroupItem(MyLibraryGroupItem item) {
        this.libraryItem = item;

        if (libraryItem == null || libraryItem.newspaper == null) {
            libraryItem = styles.emptyGroupItem;
        }
    }

    public void setMylibraryGroup(MyLibraryGroupItem libraryItem) {
        setMyLibraryGroupItem(libraryItem);
    }

    public void setImageCache(LruCache<String, Bitmap> cache) {
        imageCache = cache;
    }

    /**
     * changed compares references, so passing the same bitmap again does not redraw. Caching needs
     * the cache flag, a non-null bitmap, a cache and a non-empty key. The key is the current
     * item's key, not the tag argument.
     */
    public void applyBitmap(Bitmap bitmap, final boolean cache, boolean invalidate, Object tag) {
        boolean changed = this.thumbnail != bitmap;

        this.thumbnail = bitmap;

        if (this.thumbnail != null && imageCache != null && cache && !TextUtils.isEmpty(getItemTag())) {
            imageCache.put(getItemTag(), this.thumbnail);
        }

        if (changed && invalidate) {
            // invalidate may only be called on the main thread, so loads that finish on other
            // threads use postInvalidate.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean invalidate, Object tag) {
        // Always asks for a redraw when the bitmap changed. The bitmap is put in the cache only
        // when the caller passes false for invalidate.
        applyBitmap(bitmap, !invalidate, true, tag);
    }

    /**
     * Reads itemData, so it needs bindItem to have run first.
     */
    public String getItemTag() {
        return itemData.getKey();
    }

    public void setDrawTitle(boolean show) {
        drawTitle = show;
    }

    @Override
    public MyLibraryGroupItem getMyLibraryGroupItem() {
        // Never returns null. Before any item is set the empty sentinel is returned.
        return libraryItem != null ? libraryItem : styles.emptyGroupItem;
    }

    public void setIsLastItemInRow(boolean isLastItemInRow) {
        this.isLastInRow = isLastItemInRow;
    }

    public void setInCloud(boolean inCloud) {
        this.inCloud = inCloud;
    }

    public void setSmartEnabled(boolean smartEnabled) {
        this.smartEnabled = smartEnabled;
    }

    public void setSmartVisible(boolean smartVisible) {
        this.smartVisible = smartVisible;
    }

    /**
     * Falls back to the view width while no cover is loaded.
     */
    public int getThumbnailWidth() {
        return thumbnail == null ? getWidth() : thumbnail.getWidth();
    }

    public void setShowFreeIcon(boolean showFreeIcon) {
        this.showFreeIcon = showFreeIcon;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /**
     * A list of single-line layouts, each sized to fit its text. bounds is a scratch rectangle
     * reused by each addLine call.
     */
    public static class LayoutList extends ArrayList<StaticLayout> {
        public Rect bounds = new Rect();

        public void addLine(String line, TextPaint paint) {
            // Measures the text first and starts one pixel wider than its bounds. The layout is
            // then widened one pixel at a time, and the one that fits goes at the end of the list.
            int index = this.size();
            paint.getTextBounds(line, 0, line.length(), bounds);

            // Widen the layout until the text fits on a single line
            int textWidth = bounds.width() + 1;
            StaticLayout s;
            while ((s =
                    new StaticLayout(line, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1,
                            false)).getLineCount() > 1) {
                textWidth++;
            }

            add(index, s);
        }
    }

    /**
     * Texts passed to bindItem. On phones bindItem clears author, date and subtitle, so only title
     * and footer can reach the List subtitle row.
     */
    public static class ItemTexts {
        public String title;
        public String subtitle;
        public String date;
        public String author;
        public String footer;
    }
}
