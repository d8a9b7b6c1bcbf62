package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evsanor.pressreader.android.thumbnail.NewspaperItemView;

import common.app.core.base.application.App;
import common.app.core.base.data.catalog.IssueItem;
import common.app.core.base.data.catalog.storage.ThumbnailStore;
import common.app.core.base.data.thumbnails.IssueBinding;
import common.app.core.base.data.thumbnails.ItemBinding;
import common.app.core.base.data.thumbnails.ThumbnailLoader;
import common.app.core.base.data.thumbnails.ThumbnailTask;
import common.app.core.base.mylibrary.MyLibraryGroup;
import common.app.core.base.view.ViewMode;

public class LocalStoreNewspaperView extends NewspaperItemView {
	
	public boolean freeEnabled;

	public LocalStoreNewspaperView(Context context, AttributeSet attr){
		super(context, attr);
	}

	@Override
	public boolean isShowFreeIcon() {
		// The free icon needs both the inherited flag and freeEnabled, which is false until set.
		return showFreeIcon && freeEnabled;
	}

	@Override
	public void setMylibraryGroup(MyLibraryGroup mg) {
		// Only forwards the group to the download progress view; the base behaviour is not called.
		getDownloadProgress().setMylibraryGroup(mg);
	}

    @Override
    public void drawFooter(Canvas canvas, Rect rect) {
        // do nothing. LocalStore classes have no footer
    }
	
    @Override
    public Rect getDataRect() {
    	Rect rect = super.getDataRect();
    	// Outside list mode the data rect is widened by rightMargin. drawGridItem takes that
    	// margin back off the thumbnail to leave room for the page edges.
    	if (withRightMargin && !viewMode.equals(ViewMode.List)) {
    		rect.right += styles.rightMargin;
    	}
    	return rect;
    }

	@Override
	public void onItemBound(final ItemBinding item) {
		// Cancels the previous request so a late result for an earlier item cannot land on this
		// view.
		if (imageTarget != null) {
			imageTarget.cancel(true);
		}
		
		RequestBuilder<Bitmap> thumbnailRequest = item.createThumbnailRequest(this);
		if (thumbnailRequest != null) {
			imageTarget = thumbnailRequest
					.a(new RequestListener<Bitmap>() {
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							if (item instanceof IssueBinding) {
								IssueBinding binding = (IssueBinding) item;
								// Fills the issue's size from the loaded bitmap and saves it to
								// the thumbnail store, only while width or height is still 0.
								if (binding.issue.height == 0 || binding.issue.width == 0) {
									binding.issue.width = resource.getWidth();
									binding.issue.height = resource.getHeight();
									final ThumbnailStore store = App.instance.getThumbnailStore();
									final IssueItem is = binding.issue;
									z0.b.b.c(() -> store.update(is)).b(z0.b.i0.a.b_4).d();
								}
							}
							deliverBitmap(LocalStoreNewspaperView.this, resource, false, true, item);
							// Returning true tells Glide the resource was handled, so the bitmap
							// reaches the view only through deliverBitmap.
							return true;
						}
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							// Returning false leaves failure handling to Glide.
							return false;
						}
		            })
		            .c(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
		} else {
			// This path needs an IssueBinding; any other item type throws ClassCastException here.
			ThumbnailTask newTask = new ThumbnailTask(LocalStoreNewspaperView.this, (IssueBinding) item);
			ThumbnailLoader.getInstance().enqueue(newTask);
		}
	}

	public static void deliverBitmap(
			LocalStoreNewspaperView newspaperView, Bitmap bitmap, boolean rotate, boolean showAnim, Object tag) {
		newspaperView.applyBitmap(bitmap, rotate, showAnim, tag);
	}
}
