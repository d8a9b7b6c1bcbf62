package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.app.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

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
}
