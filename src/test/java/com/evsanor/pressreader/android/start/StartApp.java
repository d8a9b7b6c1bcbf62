/*
 * Sets user u1 on the current service and runs the auto-delivery sync service. It then opens
 * MainActivity, waiting first until both library items are download-ready and then until every
 * visible tile has its cover. Next it walks the shown view tree, printing the action bar title,
 * each tile's paper name, date and cover size, and any non-empty text. Finally it draws the decor
 * view into a bitmap.
 */
package com.evsanor.pressreader.android.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.MainActivity;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.autodelivery.DQSyncIntentService;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.MyLibraryView;
import com.evsanor.pressreader.android.view.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Starts the app as a user does, under Robolectric with the content server stand-in, and prints
 * what its screen shows; writes the screen to target/screenshot.png. Not one of the tests (its name
 * does not end in Test): run it with mvn -q -B test -Dtest=StartApp (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void start() throws Exception {
        // The stand-in server's user u1 has two titles on auto-delivery; a push message syncs them in.
        App.instance.getServiceManager().current.setUser(new UserInfo("u1"));
        // create() and startCommand(0, 1) drive the service's lifecycle directly, with start flags
        // 0 and start id 1.
        Robolectric.buildIntentService(DQSyncIntentService.class, new Intent().putExtra("content-available", "1")).create().startCommand(0, 1);
        // Two items for u1, and isDownloadReady on each, so the activity opens only after the sync
        // has finished.
        ContentServerRule.await(() -> ServiceLocator.getInstance().myLibraryCatalog.getItems().size() == 2
                && ServiceLocator.getInstance().myLibraryCatalog.getItems().stream().allMatch(i -> i.isDownloadReady()));

        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentServerRule.await(() -> tilesLoaded(activity.getWindow().getDecorView()));

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Setup has laid the decor view out, so its size gives the bitmap's size; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so quality 100 has no effect. The path is relative to the working
            // directory, and its target folder must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /** Whether every tile shown has its cover. */
    private static boolean tilesLoaded(View view) {
        // A hidden tile counts as loaded because it does not draw; a shown one needs its
        // thumbnail.
        if (view instanceof MyLibraryView) {
            return !view.isShown() || ((MyLibraryView) view).thumbnail != null;
        }
        // Walks depth first and stops at the first shown tile without a cover; other leaf views
        // count as loaded.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!tilesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void print(View view) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof MyLibraryView) {
            MyLibraryView tile = (MyLibraryView) view;
            // Prints the name, the date as year-month-day, and, once loaded, the cover size, for
            // example cover 40x60.
            System.out.println("[tile] " + tile.getMyLibraryGroupItem().newspaper.name + ", "
                    + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tile.getMyLibraryGroupItem().newspaper.date)
                    + (tile.thumbnail != null ? ", cover " + tile.thumbnail.getWidth() + "x" + tile.thumbnail.getHeight() : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty text views and other leaf views print nothing. Tiles are matched first, so
            // nothing inside a tile is walked.
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
