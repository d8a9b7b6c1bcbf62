package com.evsanor.pressreader.android;

import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.app.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;

/**
 * Starts the content server stand-in on a free loopback port and points the app's server setting
 * at it for the length of a test.
 */
public class ContentServerRule extends ExternalResource {

    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start();
        App.instance.getSettings().preferences.edit().putString(Settings.SERVER_URL, server.url()).commit();
    }

    @Override
    protected void after() {
        server.close();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The views of the type under view, view itself first, in drawing order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
