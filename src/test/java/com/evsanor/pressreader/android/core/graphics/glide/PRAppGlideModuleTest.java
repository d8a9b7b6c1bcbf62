package com.evsanor.pressreader.android.core.graphics.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import app.client.android.shared.core.graphics.glide.models.image.ImageModel;
import app.client.android.shared.core.graphics.glide.models.thumbnail.ThumbnailModel;
import app.client.android.shared.core.graphics.glide.pages.image.PageImageModel;

@RunWith(RobolectricTestRunner.class)
public class PRAppGlideModuleTest {

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /** Loads a model through Glide as the app does, off the main thread. */
    private static Bitmap load(Object model) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompletableFuture<Bitmap> bitmap = CompletableFuture.supplyAsync(() -> {
            try {
                return Glide.with(context).asBitmap().load(model).submit().get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ContentServerRule.await(bitmap::isDone);
        return bitmap.get();
    }

    @Test
    public void loadersFetchTheAppsImagesFromTheServer() throws Exception {
        Bitmap thumbnail = load(new ThumbnailModel("2002-20231201", 60));
        assertEquals(60, thumbnail.getWidth());
        assertEquals(78, thumbnail.getHeight());
        assertEquals(0xFFEF6C00, thumbnail.getPixel(1, 1));

        // An issue's first page is its cover; the others are pages.
        assertEquals(0xFF1565C0, load(new PageImageModel("1001-20240105", 1, 40)).getPixel(1, 1));
        assertEquals(0xFFECEFF1, load(new PageImageModel("1001-20240105", 2, 40)).getPixel(1, 1));
        assertEquals(120, load(new ImageModel("1003", 0)).getWidth());

        // A page past the end is not there.
        try {
            load(new PageImageModel("1001-20240105", 25, 40));
            fail();
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void loadsOnlyForLiveContexts() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        assertTrue(PRAppGlideModule.isSafeToLoad(context, view));
        assertFalse(PRAppGlideModule.isSafeToLoad(null, view));
        assertFalse(PRAppGlideModule.isSafeToLoad(context, null));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(PRAppGlideModule.isSafeToLoad(activity.get(), view));
        activity.destroy();
        assertFalse(PRAppGlideModule.isSafeToLoad(activity.get(), view));
    }
}
