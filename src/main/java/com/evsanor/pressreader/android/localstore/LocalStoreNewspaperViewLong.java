/*
 * A local-store issue cell that paints its thumbnail, background, shadow, stacked page edges,
 * placeholder, title and badges itself. drawGridItem is the main path: it fits the thumbnail rect
 * to the bitmap's shape, may crop the source rows by scale mode, and draws the layers from back to
 * front before calling the title, status, footer, ribbon and extra hooks. layoutTitle must run
 * before drawing, because drawTitleArea uses the titleText and titleLayout it builds. Each draw
 * also checks that the item's required files exist and, when any is missing, asks FileWatcher to
 * redraw the cell once they change.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import common.app.core.base.data.files.FileRequirements;
import common.app.core.base.data.files.FileWatcher;
import common.app.core.base.data.library.LibraryItem;
import common.app.core.base.data.log.Logs;
import common.app.core.base.data.thumbnails.ThumbnailLoader;
import common.app.core.base.data.util.DeviceUtils;
import common.app.core.base.res.StringResources;
import common.app.core.base.styles.ViewStyles;
import common.app.core.base.view.ViewMode;

public class LocalStoreNewspaperViewLong extends LocalStoreNewspaperView {
	
	public LocalStoreNewspaperViewLong(Context context, AttributeSet attr){
		super(context, attr);
	}

	@Override
	public void bindViews(View fullView) {
		super.bindViews(fullView);
		// Once bound, the download progress is visible at half opacity; drawTitleArea later
		// toggles its visibility.
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.setAlpha(0.5f);
		}
	}

	@Override
	public int addPadding(int dimension) {
		// The extra 60dp in grid modes is the title area that drawGridItem places below the
		// thumbnail.
		int extraDimension = viewMode.equals(ViewMode.List) ? 0 : DeviceUtils.dp(60);
		return dimension + padding.top + padding.bottom + extraDimension;
	}

	@Override
	public void drawTitleArea(Canvas canvas, Rect localItemRect, Rect titleRect) {
		// The canvas is restored to this count at the end, so the translation to the title rect
		// does not leak into later drawing.
		final int saveCount = canvas.save();
		canvas.translate(titleRect.left, titleRect.top);
		
        int coverWidth = (viewMode.equals(ViewMode.GridSmall)) ?
            (int) (20.0f * DeviceUtils.density) :
            styles.coverDrawable.getIntrinsicWidth();

        int coverHeight;
		if (showsAvailableIcon()) {
            // The cover is scaled to keep its shape, using integer division: an intrinsic 30 by 40
            // drawable at coverWidth 20 gives 800 / 30 = 26.
            coverHeight = (int) (styles.coverDrawable.getIntrinsicHeight() * coverWidth * 1.0f) / styles.coverDrawable.getIntrinsicWidth();
            int coverTop = (int) (2.0f * styles.paddingTop);
            styles.coverDrawable.setBounds(0, coverTop, coverWidth, coverTop + coverHeight);
			styles.coverDrawable.draw(canvas);
		}

		StaticLayout subTitleLayout = null;
		if (!subtitleLayouts.isEmpty()) {
			subTitleLayout = subtitleLayouts.get(0);
		}

		float currentPos = styles.paddingTop;
		if (!TextUtils.isEmpty(titleText)) {
			final int position = canvas.save();
			// The title is shifted right by coverWidth even when no cover is drawn, so text lines
			// up across cells.
			canvas.translate(coverWidth + styles.offset, currentPos);
			titleLayout.draw(canvas);
			canvas.restoreToCount(position);
			currentPos += getTitleTextHeight();
		}

		if (subTitleLayout != null) {
			final int position = canvas.save();
			// Only the first subtitle layout is drawn, one extra paddingTop below the title.
			canvas.translate(coverWidth + styles.offset, currentPos + styles.paddingTop);
			subTitleLayout.draw(canvas);
			canvas.restoreToCount(position);
		}
		
		canvas.restoreToCount(saveCount);
		if (downloadProgress != null) {
			// The download progress is hidden while the available icon shows and made visible
			// otherwise, so its state follows each draw.
			downloadProgress.setVisibility(showsAvailableIcon() ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public void drawThumbnail(Canvas canvas, Rect thumbnailPathRect, Rect targetRect) {
		// The shader maps the source rect onto the target, keeping its aspect ratio and aligning
		// top-left (START); CLAMP repeats the edge pixels in any uncovered part, and the round
		// rect gives 2dp corners.
		BitmapShader shader = new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		shader.getLocalMatrix(matrix);
		RectF srcRect = new RectF(thumbnailPathRect);
		RectF dstRectF = new RectF(targetRect);
		matrix.setRectToRect(srcRect, dstRectF, Matrix.ScaleToFit.START);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		RectF plotRect = new RectF(targetRect);
		float roundRadius = DeviceUtils.dp(2);
		canvas.drawRoundRect(plotRect, roundRadius, roundRadius, paint);
	}

	@Override
	public void layoutDownloadProgress() {
		if (downloadProgress != null) {
			Rect itemDataRect = getDataRect();
			int height = downloadProgress.getLayoutParams().height;
			if (viewMode.equals(ViewMode.List)) {
				// In list mode it sits at the right, 8dp inside the right padding, and is centered
				// vertically: a height of 100, padding 20 and progress height 40 give (100 - 20 -
				// 40) / 2 = 20.
				downloadProgress.setTranslationX(getLayoutParams().width - downloadProgress.getLayoutParams().width - padding.right - DeviceUtils.dp(8));
				downloadProgress.setTranslationY(((getLayoutParams().height - padding.height() - height) / 2));
			} else {
				// In grid modes it sits 10dp below the data rect, at the left padding.
				int topY = itemDataRect.bottom + DeviceUtils.dp(10);
				downloadProgress.setTranslationX(padding.left);
				downloadProgress.setTranslationY(topY);
			 }
		}
	}

	@Override
	public void layoutTitle(int tileWidth, String title, float maxWidth, float iconWidth) {
		this.titleText = title != null ? title : "";
		// The icon width is subtracted only outside list mode.
		if (!ViewMode.List.equals(viewMode)) {
			maxWidth -= iconWidth;
		}
		// A width of zero or less is logged, the title is cleared and the width is set to 0 so
		// StaticLayout can still be built.
		if (maxWidth <= 0) {
			Logs.logger.d("NewspaperItemView", "Wrong title max width:" + maxWidth + " title " +titleText +" Image Width: " + imageWidth + " Height: " + imageHeight);
			this.titleText = "";
			maxWidth = 0;
		}
		int titleWidth = (int) maxWidth;
		// List mode builds the layout with getTitlePaint(1), rebuilds it with getTitlePaint(2)
		// when it wraps, and with getTitlePaint(3) when it still exceeds two lines.
		if (ViewMode.List.equals(viewMode)) {
			this.titleLayout = new StaticLayout(titleText, getTitlePaint(1), titleWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			if (this.titleLayout.getLineCount() > 1) {
				this.titleLayout = new StaticLayout(titleText, getTitlePaint(2), titleWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			}
			if (this.titleLayout.getLineCount() > 2) {
				this.titleLayout = new StaticLayout(titleText, getTitlePaint(3), titleWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
			}
		} else {
			TextPaint titlePaint = styles.titlePaint;
			this.titleLayout = new StaticLayout(titleText, titlePaint,
					titleWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

			float stepUp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getContext().getResources().getDisplayMetrics());
			float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getContext().getResources().getDisplayMetrics());

			// Shrinks 1sp at a time until the title fits in two lines or the size reaches 8sp; for
			// example 14sp text on three lines is tried at 13sp, then 12sp, and so on.
			while (titleLayout.getLineCount() > 2 & titlePaint.getTextSize() > minSize) {
				
				// The paint is copied so the shared styles.titlePaint keeps its size for other
				// cells.
				titlePaint = new TextPaint(titlePaint); 
				titlePaint.setTextSize(titlePaint.getTextSize() - stepUp);
				this.titleLayout = new StaticLayout(titleText, titlePaint,
						titleWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

			}
		}
		// titleBounds gets the bounds of the title's last line.
		titleLayout.getLineBounds(titleLayout.getLineCount() - 1, titleBounds);
	}

	@Override
	public void drawGridItem(Canvas canvas) {
		Rect rect = getDataRect();
		Rect thumbnailRect = new Rect(rect);
		if  (withRightMargin) {
			thumbnailRect.right -= styles.rightMargin;
		}
		if (thumbnail != null) {
			// The bitmap is treated as 1px smaller on each side, which matches the 1px inset of
			// the source rect used for drawing below.
			float thumbW = thumbnail.getWidth() - 2;
			float thumbH = thumbnail.getHeight() - 2;
			
			float scale = thumbnailRect.width() * 1.0f / thumbW;
			// When the scaled bitmap is shorter than the rect, the rect's top moves down so the
			// image sits at the bottom: rect 100 by 200 and bitmap 52 by 82 give scale 2, height
			// 160 and top + 40.
			if ( (int)(thumbH * scale) < thumbnailRect.height()) {
				thumbnailRect.top += (int) (thumbnailRect.height() - thumbH * scale);
			}
		}
		Rect shadowRect = new Rect(
				thumbnailRect.left - shadowPadding.left, thumbnailRect.top - shadowPadding.top,
				thumbnailRect.right + shadowPadding.right, thumbnailRect.bottom + shadowPadding.bottom);
		// The shadow is pulled in from the right margin only when a bitmap is present.
		if (withRightMargin && thumbnail != null) {
			shadowRect.right -= styles.rightMargin;
		}
		Rect thumbnailPathRect = null;
		if (thumbnail != null) {
			thumbnailPathRect = new Rect();
			thumbnailPathRect.right = thumbnail.getWidth();
			thumbnailPathRect.bottom = thumbnail.getHeight();

			float thumbRatio = thumbnailPathRect.width() * 1f / thumbnailPathRect.height();
			// difference is the rect height minus the height the whole bitmap would take at the
			// rect's width.
			float thumbRatioInRect = thumbnailRect.width() / thumbRatio;

			float difference = thumbnailRect.height() - thumbRatioInRect;
			
			if (!ThumbnailLoader.ScaleMode.None.equals(itemData.scaleMode)) {
				// When a scale mode is set, only the source rows that fit the rect at its width
				// are sampled: a 100 by 300 bitmap in a 100 by 200 rect gives min(300, 200 / 1) =
				// 200 rows.
				float newHeight = Math.min(thumbnailPathRect.height(), thumbnailRect.height() * 1f / (thumbnailRect.width() * 1f / thumbnailPathRect.width()));
				thumbnailPathRect.bottom = (int) newHeight;
				// Height mode trims the rects by difference only when the rect has spare height;
				// in the example above difference is -100, so nothing changes.
				if (ThumbnailLoader.ScaleMode.Height.equals(itemData.scaleMode) && difference >= 0) {
					thumbnailRect.bottom -= difference;
					shadowRect.bottom -= difference;
					rect.bottom -= difference;
				}
			}
		}

		Rect backRect = new Rect(thumbnailRect);
		if (backgroundDrawable != null) {
			// The background grows by the shadow offsets, with left and top clamped at 0, and its
			// bottom follows rect.bottom, which Height mode may have raised.
			backRect.left = Math.max(0, backRect.left - styles.shadowX);
			backRect.bottom = rect.bottom + styles.shadowY;
			backRect.top = Math.max(0, backRect.top - styles.shadowY);
			backRect.right += styles.shadowX;
			if (withRightMargin) {
				backRect.right += styles.rightMargin;
				// The right edge ends at twice the margin past the thumbnail: with shadowX 6 and
				// margin 4 it goes +6, +4, then -2, so +8 in all.
				if (styles.shadowX > styles.rightMargin) {
					backRect.right -= styles.shadowX - styles.rightMargin;
				}
			}
			backgroundDrawable.setBounds(backRect);
			backgroundDrawable.draw(canvas);
		}
		
		if (thumbnail != null && shadowDrawable != null) {
			shadowDrawable.setBounds(shadowRect);
			shadowDrawable.draw(canvas);
		}
		// Page edges are painted after the shadow and before the bitmap, so the bitmap covers the
		// part of them that overlaps it.
		drawPageEdges(canvas, thumbnailRect, shadowRect);

		if (thumbnailPathRect != null) {
			Rect srcPathRect = new Rect();
			// The 1px inset drops the bitmap's outer row and column of pixels.
			srcPathRect.left = thumbnailPathRect.left + 1;
			srcPathRect.top = thumbnailPathRect.top + 1;
			srcPathRect.right = thumbnailPathRect.right - 1;
			srcPathRect.bottom = thumbnailPathRect.bottom - 1;
			
			BitmapShader shader = new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			shader.getLocalMatrix(matrix);
			RectF srcRect = new RectF(srcPathRect);
			RectF dstRectF = new RectF(thumbnailRect);
			matrix.setRectToRect(srcRect, dstRectF, Matrix.ScaleToFit.START);
			shader.setLocalMatrix(matrix);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
			RectF plotRect = new RectF(thumbnailRect);
			float roundRadius = DeviceUtils.dp(2);
			canvas.drawRoundRect(plotRect, roundRadius, roundRadius, paint);
		}
		else {
			// With no title drawn and a titleNoImageView present, the placeholder is made smaller
			// and raised by 20dp.
			boolean noImage = !drawTitle && titleNoImageView != null;
			if (showPlaceholder) {
				// For a 198px wide rect the placeholder is 198 / 2.2 = 90px wide, or 44px in the
				// no-image case.
				float scaleFactor = noImage ? 4.5f : 2.2f;
				int newWidth = (int) (thumbnailRect.width() / scaleFactor);
				int newHeight = (int) (1.0f * newWidth * (ViewStyles.placeholderIcon.getIntrinsicHeight()) / ViewStyles.placeholderIcon.getIntrinsicWidth());
				Rect target = new Rect(thumbnailRect);
				target.left = (int) (target.left + (float) (thumbnailRect.width() - newWidth) / 2);
				target.right = (int) (target.right - (float) (thumbnailRect.width() - newWidth) / 2);
				target.bottom = (int) (target.bottom - ((float) (thumbnailRect.height() - newHeight) / 2 + (noImage ? DeviceUtils.dp(20) : 0)));
				
				float titleTextHeight = getTitleHeight();
				
				// Keeps the placeholder at least 5dp above the title area and at least 5dp below
				// the rect top, keeping its height.
				if (target.bottom + 5 * DeviceUtils.density > thumbnailRect.bottom - titleTextHeight) {
					target.bottom = (int) (thumbnailRect.bottom - titleTextHeight - 5 * DeviceUtils.density);
				}
				
				// The top is set from the bottom to keep the placeholder's height; if that rises
				// above 5dp below the rect top, the placeholder is pushed down with its height
				// kept, even if it then reaches into the title area.
				target.top = target.bottom - newHeight;
				if (target.top < thumbnailRect.top + DeviceUtils.dp(5)) {
					int height = target.height();
					target.top = thumbnailRect.top + DeviceUtils.dp(5);
					target.bottom = target.top + height;
				}
				ViewStyles.placeholderIcon.setBounds(target);
				ViewStyles.placeholderIcon.draw(canvas);
			}
		}
		
		// Precondition: the library group and its item must be set before drawing, since both are
		// dereferenced here.
		LibraryItem libraryItem = getMyLibraryGroupItem().item;
		FileRequirements requirements = libraryItem.requirements;
		// Files are missing when any required file is absent; watch them and redraw once they arrive
		boolean isFileCorrupted = requirements != null
				&& !((!requirements.requiresContent() || libraryItem.getContentFile().exists())
						&& (!requirements.requiresContent() || libraryItem.getContentIndexFile().exists())
						&& (!requirements.requiresPages() || libraryItem.getPagesFile().exists())
						&& (!requirements.requiresArticles() || libraryItem.getArticlesFile().exists())
						&& (!requirements.requiresImages() || libraryItem.getImagesFile().exists())
						&& (!requirements.requiresFonts() || libraryItem.getFontsFile().exists()));
		if (isFileCorrupted) {
			// Registered on every draw while files are missing; postInvalidate can be called from
			// a thread other than the UI thread.
			FileWatcher.instance.watch(libraryItem, new FileWatcher.Listener() {
				@Override
				public void onChanged() {
					LocalStoreNewspaperViewLong.this.postInvalidate();
				}
			});
		}
		
		//draw new and smart
		if (showsNewRibbon() && showsSmartIcon() && thumbnail != null) {
			// The smart icon uses the background rect inset by 3dp on the left, top and right,
			// with the bottom unchanged.
			Rect smartRect = new Rect(backRect);
			int offset = DeviceUtils.dp(3);
			smartRect.left += offset;
			smartRect.top += offset;
			smartRect.right -= offset;
			ViewStyles.smartIcon.setBounds(smartRect);
			ViewStyles.smartIcon.draw(canvas);
		}

		Rect targetRect = new Rect(rect);
		// The title area starts an offset below the thumbnail and is 60dp tall, matching the
		// padding added in addPadding.
		targetRect.top = thumbnailRect.bottom + styles.offset;
		targetRect.bottom = targetRect.top + DeviceUtils.dp(60);
		if  (withRightMargin) {
			targetRect.right -= styles.rightMargin;
		}

		if (drawTitle) {
			// The shadow rect is passed as the item rect.
			drawTitleArea(canvas, shadowRect, targetRect);
		}
		drawStatusIcon(canvas, thumbnailRect);
		// In LocalStoreNewspaperView, drawFooter does nothing.
		drawFooter(canvas, thumbnailRect);
		if (isShowFreeIcon()) {
			// The ribbon text is upper-cased with the default locale.
			drawRibbon(canvas, thumbnailRect, ViewStyles.freeRibbon, getContext().getString(StringResources.ribbon_free).toUpperCase());
		}
		if (showsNewRibbon()) {
			drawNewRibbon(canvas, thumbnailRect);
		}
		showsBadge();
		drawExtra(canvas, thumbnailRect);
	}
	
	@Override
	public void drawPageEdges(Canvas canvas, Rect thumbnailRect, Rect shadowRect) {
		// Paints stacked sheet edges in the right margin, from the back sheet to the front.
		// Example: margin 12 and three paint rows give offset 4 and a vOffset of 3dp; the first
		// edge starts 9dp down and reaches 12px past the thumbnail, then 6dp and 8px, then 3dp and
		// 4px. Each later edge is taller, narrower and drawn on top, and each left side stays 4dp
		// inside the thumbnail.
		if (withRightMargin) {
			if (thumbnail != null && shadowDrawable != null) {
				int margin = styles.rightMargin;
				int count = styles.pageEdgePaints.length;
				// Integer division, so any remainder of the margin is left unused.
				int offset = margin / count;
				int vOffset =  (int)(3 * DeviceUtils.density);
				RectF edgeRect = new RectF(thumbnailRect);
				int radius = DeviceUtils.dp(2);
				edgeRect.left = edgeRect.right - radius * 2;
				edgeRect.right = edgeRect.right + styles.rightMargin;
				edgeRect.top += count * vOffset;
				
				for (int i = count -1; i >= 0; i--) {
					Paint[] fillPaints = styles.pageEdgePaints[i];
					
				    shadowDrawable.setBounds((int)edgeRect.left, (int)edgeRect.top, (int)edgeRect.right + shadowPadding.right, (int)edgeRect.bottom + shadowPadding.bottom);
				    shadowDrawable.draw(canvas);
					canvas.drawRoundRect(edgeRect, radius, radius, fillPaints[0]);
					edgeRect.top -= vOffset;
					edgeRect.right -= offset;
				}
			}
		}
	}
}
