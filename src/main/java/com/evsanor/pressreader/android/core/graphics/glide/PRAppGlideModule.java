/*
 * Configures the app's Glide setup and offers guards for loads and clears. registerComponents
 * teaches Glide to turn the app's image, thumbnail and page-image model objects into InputStreams
 * through their factories. applyOptions sets a default HTTP timeout on every request. isSafeToLoad
 * rejects null arguments and destroyed activities; clearTarget and clearView run a Glide clear
 * only when it passes and swallow any error.
 */
package com.evsanor.pressreader.android.core.graphics.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;

import com.evsanor.pressreader.android.ContextUtils;
import app.client.android.shared.core.graphics.glide.models.image.ImageModel;
import app.client.android.shared.core.graphics.glide.models.image.ImageModelLoaderFactory;
import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;
import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModelLoaderFactory;
import app.client.android.shared.core.graphics.glide.pages.image.PageImageModel;
import app.client.android.shared.core.graphics.glide.pages.image.PageImageModelLoaderFactory;

@GlideModule
public final class PRAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        ImageModelLoaderFactory imageFactory = new ImageModelLoaderFactory();
        // append adds each loader after any already registered for the same model and data class,
        // so a request for an ImageModel is fetched by this factory's loader.
        registry.append(ImageModel.class, InputStream.class, imageFactory);
        ThumbnailModelLoaderFactory thumbnailFactory = new ThumbnailModelLoaderFactory();
        registry.append(ThumbnailModel.class, InputStream.class, thumbnailFactory);
        PageImageModelLoaderFactory pageImageFactory = new PageImageModelLoaderFactory();
        registry.append(PageImageModel.class, InputStream.class, pageImageFactory);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The timeout is in milliseconds, so 30000 gives 30 seconds for URL loads made through
        // HttpGlideUrlLoader.
        RequestOptions options = new RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, Integer.valueOf(30000));
        builder.setDefaultRequestOptions(options);
    }

    public static boolean isSafeToLoad(Context context, Object target) {
        if (context == null || target == null)
            return false;

        Activity activity = ContextUtils.getActivity(context);
        if (activity != null) {
            // Activity.isDestroyed exists only from API 17, so on older devices a destroyed
            // activity is not detected and the method still returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed())
                    return false;
            }
        }

        return true;
    }

    @Deprecated
    public static void clearTarget(Context context, Target<?> target) {
        if (isSafeToLoad(context, target)) {
            try {
                // Glide.with throws for a destroyed activity, which is why the guard runs first;
                // anything thrown anyway is dropped.
                Glide.with(context).clear(target);
            }
            catch (Throwable e) {
                // ignored
            }
        }
    }

    @Deprecated
    public static void clearView(Context context, View view) {
        if (isSafeToLoad(context, view)) {
            try {
                Glide.with(context).clear(view);
            }
            catch (Throwable e) {
                // ignored
            }
        }
    }

}
