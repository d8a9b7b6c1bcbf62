package com.evsanor.pressreader.android.core.graphics.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Registry;

import java.io.InputStream;

import app.client.android.shared.ContextUtils;
import app.client.android.shared.core.graphics.glide.models.image.ImageModel;
import app.client.android.shared.core.graphics.glide.models.image.ImageModelLoaderFactory;
import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;
import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModelLoaderFactory;
import app.client.android.shared.core.graphics.glide.pages.image.PageImageModel;
import app.client.android.shared.core.graphics.glide.pages.image.PageImageModelLoaderFactory;
import k.d.a.c;
import k.d.a.d;
import k.d.a.e;
import k.d.a.q.a;
import k.d.a.s.g;
import k.d.a.s.k.k_2;

import w0.y.z;

/**
 * Registers the loaders that let the app's own image model types be fetched as InputStreams.
 */
public final class PRAppGlideModule extends a {
    @Override
    public void a(Context context, c glide, Registry registry) {
        ImageModelLoaderFactory imageFactory = new ImageModelLoaderFactory();
        registry.a_5.a(ImageModel.class, InputStream.class, imageFactory);
        ThumbnailModelLoaderFactory thumbnailFactory = new ThumbnailModelLoaderFactory();
        registry.a_5.a(ThumbnailModel.class, InputStream.class, thumbnailFactory);
        PageImageModelLoaderFactory pageImageFactory = new PageImageModelLoaderFactory();
        registry.a_5.a(PageImageModel.class, InputStream.class, pageImageFactory);
    }

    @Override
    public void a(Context context, d builder) {
        // These options are applied to every request the builder creates.
        g options = new g().a(k.d.a.o.n.y.a.b_4, Integer.valueOf(30000));
        e optionsFactory = new e(builder, options);
        z.a(optionsFactory, "Argument must not be null");
        builder.l = optionsFactory;
    }

    /**
     * False for a null context or object, or when the context resolves to a destroyed activity.
     * Contexts with no activity count as loadable.
     */
    public static boolean isSafeToLoad(Context context, Object obj) {
        if (context == null || obj == null)
            return false;

        Activity activity = ContextUtils.getActivity(context);
        if (activity != null) {
            // isDestroyed needs API 17. On older devices this check is skipped and loading is
            // allowed.
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed())
                    return false;
            }
        }

        return true;
    }

    @Deprecated
    public static void clearTarget(Context context, k_2<?> target) {
        if (isSafeToLoad(context, target)) {
            try {
                // Clearing is best-effort: every Throwable is swallowed so teardown never fails
                // here.
                c.c(context).a(target);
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
                c.c(context).a(view);
            }
            catch (Throwable e) {
                // ignored
            }
        }
    }

}
