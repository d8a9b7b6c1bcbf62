/*
 * Builds the paints, pixel sizes and drawables that issue thumbnails draw with. The constructor
 * loads a group of static drawables only on its first run and reuses them in every later instance.
 * The text paints, fill paints and sizes are made fresh for each instance from the context's
 * display density and font scale. Two helpers fix a drawable's bounds to its natural size and
 * build anti-aliased fill and text paints.
 */
package app.reader.client.base.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.evsanor.pressreader.android.R;

import java.util.HashMap;
import java.util.Map;

import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;

/**
 * The paints, sizes and drawables that issue tiles draw with.
 */
public class ThumbnailStyles {

    /**
     * These are static and shared by every instance. The constructor fills all of them on its
     * first run, using that run's Context, and skips them afterwards because issueShadowDrawable
     * is then non-null, so that one field stands for the whole set.
     */
    public static Drawable issueShadowDrawable;
    public static Drawable carouselShadowDrawable;
    public static Drawable shadow2Drawable;
    public static Drawable placeholderDrawable;
    public static Drawable statusIconDrawable;
    public static Drawable ribbonNewDrawable;
    public static Drawable ribbonFreeDrawable;
    public static Drawable listRibbonNewDrawable;
    public static Drawable listRibbonFreeDrawable;
    public static Drawable newsstandRightBorder;
    public static Drawable newsstandBottomShadow;
    public static Drawable newsstandSeparatorShadow;
    public static Drawable smartOverlayDrawable;
    public static Drawable smartEnabledDrawable;
    public static Drawable smartDisabledDrawable;

    /** Stands for "no library item": a tile without one draws with this, known by identity. */
    public final MyLibraryGroupItem emptyGroupItem = new MyLibraryGroupItem(new NewspaperIssue());
    public final Map<String, TextPaint> ribbonPaintCache = new HashMap<>();
    /**
     * Loaded again by each constructor call, unlike the static drawables, so each instance owns
     * its own object and bounds.
     */
    public final Drawable availableIconDrawable;

    public final TextPaint titlePaint;
    public final TextPaint titlePaintOne;
    public final TextPaint titlePaintTwo;
    public final TextPaint titlePaintMore;
    public final TextPaint listTitlePaint;
    public final TextPaint listTwoLineTitlePaint;
    public final TextPaint listThreeLineTitlePaint;
    public final TextPaint infoPaint;
    public final TextPaint listPrimaryInfoPaint;
    public final TextPaint listSecondaryInfoPaint;
    public final TextPaint ribbonTextPaint;
    public final TextPaint ribbonBoundsPaint;
    public final Paint titleBackgroundPaint = fill(Color.WHITE);
    public final Paint titleSeparatorPaint = fill(0xFFE0E0E0);
    public final Paint newsstandSeparatorPaint = fill(0xFF9E9E9E);
    /**
     * Its alpha of 0xCC over white lets whatever is drawn beneath show through the fill.
     */
    public final Paint fillPaint = fill(0xCCFFFFFF);
    /** Rows of page-edge cells, darker towards the back. */
    public final Paint[][] pageEdgePaints = {
            {fill(0xFFFAFAFA), fill(0xFFE0E0E0)},
            {fill(0xFFF5F5F5), fill(0xFFD6D6D6)},
            {fill(0xFFEEEEEE), fill(0xFFCCCCCC)}};

    /**
     * The int sizes are rounded to whole pixels, while the float sizes below keep fractions; for
     * example, 6 dp at density 1.5 gives 9 px here.
     */
    public final int pageEdgesWidth;
    public final int rightMargin;
    public final int backgroundHorizontalInset;
    public final int backgroundVerticalInset;
    public final float separatorHeight;
    public final float separatorShadowHeight;
    public final float statusIconOffset;
    public final float newsstandBottomShadowHeight;
    public final float newsstandTitleHeight;
    /**
     * Ascent is negative, so descent minus ascent is the full height of one title line without
     * leading.
     */
    public final float singleLineTitleHeight;
    public final float subtitleSpacing;
    public final float titleLeftPadding;
    /** The height of the text band that the overlay icon keeps clear of. */
    public final float padding;
    /** The overlay's side inset, in dp. */
    public final float paddingScale = 10;

    public ThumbnailStyles(Context context) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // Only the first instance enters this block; if issueShadowDrawable were null again, the
        // next construction would reload all fifteen drawables.
        if (issueShadowDrawable == null) {
            issueShadowDrawable = drawable(context, R.drawable.issue_shadow);
            carouselShadowDrawable = drawable(context, R.drawable.carousel_shadow);
            shadow2Drawable = drawable(context, R.drawable.shadow2);
            placeholderDrawable = drawable(context, R.drawable.thumbnail_placeholder);
            statusIconDrawable = drawable(context, R.drawable.status_icon);
            ribbonNewDrawable = drawable(context, R.drawable.ribbon_new);
            ribbonFreeDrawable = drawable(context, R.drawable.ribbon_free);
            // These use the same resources as the ribbons above but come from separate calls, so
            // list ribbons can take their own bounds without moving the grid ones; the three
            // newsstand drawables below share one resource in the same way.
            listRibbonNewDrawable = drawable(context, R.drawable.ribbon_new);
            listRibbonFreeDrawable = drawable(context, R.drawable.ribbon_free);
            newsstandRightBorder = drawable(context, R.drawable.newsstand_shadow);
            newsstandBottomShadow = drawable(context, R.drawable.newsstand_shadow);
            newsstandSeparatorShadow = drawable(context, R.drawable.newsstand_shadow);
            smartOverlayDrawable = drawable(context, R.drawable.smart_overlay);
            smartEnabledDrawable = drawable(context, R.drawable.smart_on);
            smartDisabledDrawable = drawable(context, R.drawable.smart_off);
        }
        availableIconDrawable = drawable(context, R.drawable.available_icon);

        // Sizes are in sp, so they follow the user's font scale: 13 sp at density 2 and font scale
        // 1.0 gives 26 px, and at font scale 1.3 about 33.8 px.
        titlePaint = text(res, 13, 0xFF212121, true);
        titlePaintOne = text(res, 14, 0xFF212121, true);
        titlePaintTwo = text(res, 12, 0xFF212121, true);
        titlePaintMore = text(res, 11, 0xFF212121, true);
        listTitlePaint = text(res, 16, 0xFF212121, true);
        listTwoLineTitlePaint = text(res, 14, 0xFF212121, true);
        listThreeLineTitlePaint = text(res, 12, 0xFF212121, true);
        infoPaint = text(res, 11, 0xFF757575, false);
        listPrimaryInfoPaint = text(res, 13, 0xFF424242, false);
        listSecondaryInfoPaint = text(res, 13, 0xFF9E9E9E, false);
        ribbonTextPaint = text(res, 11, Color.WHITE, true);
        // With centre alignment, the x passed to drawText is the middle of the ribbon label.
        ribbonTextPaint.setTextAlign(Paint.Align.CENTER);
        // The copy is taken after the alignment is set, so it measures with the same size,
        // typeface and alignment while staying a separate object.
        ribbonBoundsPaint = new TextPaint(ribbonTextPaint);

        pageEdgesWidth = Math.round(6 * density);
        // Uses the same pixel count as the page edges.
        rightMargin = pageEdgesWidth;
        backgroundHorizontalInset = Math.round(4 * density);
        backgroundVerticalInset = Math.round(4 * density);
        // One dp, expressed in pixels.
        separatorHeight = density;
        separatorShadowHeight = 3 * density;
        statusIconOffset = 6 * density;
        newsstandBottomShadowHeight = 8 * density;
        newsstandTitleHeight = 44 * density;
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        singleLineTitleHeight = metrics.descent - metrics.ascent;
        subtitleSpacing = 2 * density;
        titleLeftPadding = 8 * density;
        // Given in pixels, unlike paddingScale, which stays a raw dp number.
        padding = 24 * density;
    }

    private static Drawable drawable(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // Bounds start at the origin with the intrinsic size, so a drawable draws at its natural
        // size unless a caller moves it; getIntrinsicWidth returns -1 for a drawable with no
        // natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private static Paint fill(int color) {
        // An anti-aliased solid fill whose color is an ARGB int.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static TextPaint text(Resources res, float sp, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics()));
        paint.setColor(color);
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return paint;
    }
}
