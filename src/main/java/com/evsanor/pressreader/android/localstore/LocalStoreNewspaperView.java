/*
 * A newspaper cell for the local store that extends NewspaperItemView. It drops the footer, widens
 * the data rect by a right margin outside list mode, shows the free icon only when an extra flag
 * is also set, and loads its thumbnail through Glide or, when the item gives no Glide request,
 * through the ThumbnailLoader queue. When Glide returns a bitmap for an issue whose stored width
 * or height is zero, the bitmap's size is written onto the issue and saved on the io scheduler.
 */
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

import com.evsanor.pressreader.android.app.App;
import app.core.base.common.data.issue.IssueItem;
import common.app.core.base.data.catalog.storage.ThumbnailStore;
import common.app.core.base.data.thumbnails.IssueBinding;
import app.reader.client.base.data.thumbnail.ThumbnailItem;
import common.app.core.base.data.thumbnails.ThumbnailLoader;
import common.app.core.base.data.thumbnails.ThumbnailTask;
import app.reader.client.base.library.MyLibraryGroupItem;
import app.core.shared.common.store.ViewMode;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class LocalStoreNewspaperView extends NewspaperItemView {
	
	/**
	 * Defaults to false, so the free icon stays hidden until a caller sets it, whatever
	 * showFreeIcon says.
	 */
	public boolean freeEnabled;

	public LocalStoreNewspaperView(Context context, AttributeSet attr){
		super(context, attr);
	}

	@Override
	public boolean isShowFreeIcon() {
		return showFreeIcon && freeEnabled;
	}

	@Override
	public void setMylibraryGroup(MyLibraryGroupItem group) {
		// The group goes only to the download progress view; the superclass method is not called.
		getDownloadProgress().setMylibraryGroup(group);
	}

    @Override
    public void drawFooter(Canvas canvas, Rect rect) {
        // do nothing. LocalStore classes have no footer
    }
	
    @Override
    public Rect getDataRect() {
    	Rect rect = super.getDataRect();
    	// The right margin is added so drawing can reach into it; the long subclass subtracts it
    	// again for the thumbnail itself.
    	if (withRightMargin && !viewMode.equals(ViewMode.List)) {
    		rect.right += styles.rightMargin;
    	}
    	return rect;
    }

	@Override
	public void onItemBound(final ThumbnailItem item) {
		// Cancelling the earlier request keeps a bitmap for a previously bound item from landing
		// in this view.
		if (imageTarget != null) {
			imageTarget.cancel(true);
		}
		
		RequestBuilder<Bitmap> thumbnailRequest = item.createThumbnailRequest(this);
		if (thumbnailRequest != null) {
			imageTarget = thumbnailRequest
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							if (item instanceof IssueBinding) {
								IssueBinding binding = (IssueBinding) item;
								// The size is filled in only when a dimension is missing; for
								// example width 0 and height 800 are both replaced with the
								// bitmap's size, such as 600 by 900.
								if (binding.issue.height == 0 || binding.issue.width == 0) {
									binding.issue.width = resource.getWidth();
									binding.issue.height = resource.getHeight();
									final ThumbnailStore store = App.instance.getThumbnailStore();
									final IssueItem issue = binding.issue;
									Completable.fromAction(() -> store.update(issue)).subscribeOn(Schedulers.io()).subscribe();
								}
							}
							// The bitmap is applied with caching off and invalidation on.
							deliverBitmap(LocalStoreNewspaperView.this, resource, false, true, item);
							// Returning true tells Glide the result has been handled here.
							return true;
						}
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							// Returning false leaves the failure to Glide's default handling, and
							// this view gets no bitmap.
							return false;
						}
		            })
		            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
		} else {
			// Precondition: on this path item must be an IssueBinding, or the cast throws
			// ClassCastException.
			ThumbnailTask newTask = new ThumbnailTask(LocalStoreNewspaperView.this, (IssueBinding) item);
			ThumbnailLoader.getInstance().enqueue(newTask);
		}
	}

	public static void deliverBitmap(
			LocalStoreNewspaperView newspaperView, Bitmap bitmap, boolean cache, boolean invalidate, Object tag) {
		newspaperView.applyBitmap(bitmap, cache, invalidate, tag);
	}
}
