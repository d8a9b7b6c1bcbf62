/*
 * Robolectric tests that inflate newspaper tile layouts, bind an issue to each tile and check what
 * the tile's onDraw puts on a canvas that records its drawing. They also check the thumbnail size
 * kept in ThumbnailStore and the download progress state. Each test follows the same order:
 * inflate with inflateTile, bind, let the thumbnail arrive, then draw. The thumbnail arrives
 * either by polling with ContentServerRule.await or from an image cache seeded before binding.
 * Tests share no state apart from the JUnit rule.
 */
package com.evsanor.pressreader.android.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.localstore.LocalStoreNewspaperView;
import com.evsanor.pressreader.android.mylibrary.MyLibraryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import app.core.base.common.data.issue.IssueItem;
import app.core.base.common.data.items.LibraryItem;
import app.core.base.common.library.BindParams;
import app.core.base.common.library.ViewOptions;
import app.core.shared.common.store.ViewMode;
import app.reader.client.base.data.features.ParsedIssueFeatures;
import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;
import common.app.core.base.data.catalog.storage.ThumbnailStore;
import common.app.core.base.data.thumbnails.IssueBinding;

@RunWith(RobolectricTestRunner.class)
public class NewspaperTilesTest {

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /** Keeps the bitmaps drawn and where they went; drawables leave their names in the shadow's description. */
    static class RecordingCanvas extends Canvas {
        /**
         * The three lists run in parallel: index i of each belongs to the i-th recorded drawBitmap
         * call. So bitmaps.indexOf(b) also finds b's destination in places and its source in
         * sources.
         */
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Rect> places = new ArrayList<>();
        final List<Rect> sources = new ArrayList<>();

        RecordingCanvas() {
            // The canvas draws onto its own 400x400 bitmap, so no view or window is needed to call
            // onDraw directly.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this overload is recorded, and super is not called. Bitmaps drawn through it
         * therefore never reach the backing bitmap or the shadow's description, which drew()
         * reads.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmaps.add(bitmap);
            // The rects are copied so that a caller reusing the same Rect object for later draws
            // cannot change what was recorded.
            places.add(new Rect(dst));
            // In the Canvas API a null src means the whole bitmap, so null is kept as null rather
            // than copied.
            sources.add(src == null ? null : new Rect(src));
        }

        boolean drew(String drawable) {
            // The trailing space makes the match end at the name: drew("ribbon_new") does not
            // match a drawable whose name only starts with ribbon_new.
            return Shadows.shadowOf(this).getDescription().contains("drawable/" + drawable + " ");
        }
    }

    /**
     * T is inferred from the caller's variable. If the layout's R.id.thumbnail view is not of that
     * type, the assignment fails with a ClassCastException. Grid is set here as the starting mode;
     * list tests switch mode and bind again.
     */
    private static <T extends NewspaperItemView> T inflateTile(int layout) {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        T tile = root.findViewById(R.id.thumbnail);
        // bindViews gets the inflated root, so the tile is wired to its layout before any bind
        // call.
        tile.bindViews(root);
        tile.setViewMode(ViewMode.Grid);
        return tile;
    }

    /**
     * Only issueId is set; every other IssueItem field keeps its default value.
     */
    private static IssueItem issue(String id) {
        IssueItem issue = new IssueItem();
        issue.issueId = id;
        return issue;
    }

    @Test
    public void storeTileLoadsItsThumbnailStoresItsSizeAndDrawsIt() throws Exception {
        LocalStoreNewspaperView tile = inflateTile(R.layout.local_store_newspaper_item);
        IssueItem issue = issue("1003-20240106");
        IssueBinding item = new IssueBinding(issue);
        // Asks for a 60px-wide thumbnail. A 120x160 cover scaled to width 60 gives height 160 * 60
        // / 120 = 80, which the asserts below expect.
        item.thumbnailWidth = 60;

        tile.bindItem(120, 180, item, false, "Valley Times", "Jan 6 2024", null);
        // The thumbnail loads asynchronously, so the test polls until the tile's thumbnail field
        // is set before reading it.
        ContentServerRule.await(() -> tile.thumbnail != null);

        // The stand-in scales the title's 120x160 cover to the asked width.
        assertEquals(60, tile.thumbnail.getWidth());
        // Compares one pixel of the loaded bitmap against a fixed colour to show which image was
        // loaded.
        assertEquals(0xFF2E7D32, tile.thumbnail.getPixel(5, 5));
        // Binding also wrote the scaled size back onto the bound IssueItem: 60 wide, 80 high.
        assertEquals(60, issue.width);
        assertEquals(80, issue.height);
        // A fresh IssueItem with the same id starts with no size, so any size it ends up with must
        // come from the store.
        IssueItem again = issue("1003-20240106");
        ThumbnailStore store = new ThumbnailStore(RuntimeEnvironment.getApplication());
        // fill is retried inside await until the height reads 80, because the store may be written
        // after the bitmap has already appeared.
        ContentServerRule.await(() -> {
            store.fill(again);
            return again.height == 80;
        });
        assertEquals(60, again.width);

        RecordingCanvas canvas = new RecordingCanvas();
        tile.onDraw(canvas);
        // indexOf returns -1 when the thumbnail was never drawn through the recorded overload; the
        // next assert rules that out.
        int drawn = canvas.bitmaps.indexOf(tile.thumbnail);
        assertTrue(drawn >= 0);
        // The thumbnail's destination rect must lie within the tile's data rect.
        assertTrue(tile.getDataRect().contains(canvas.places.get(drawn)));
        // No library item: the progress shows the issue is not on the device.
        assertEquals(NewspaperDownloadProgress.State.Stopped, tile.getDownloadProgress().state);
    }

    @Test
    public void freeRibbonShowsOnlyWhenBothFlagsAllowIt() {
        LocalStoreNewspaperView tile = inflateTile(R.layout.local_store_newspaper_item);
        IssueBinding item = new IssueBinding(issue("2001-20240101"));
        // Seeding a four-entry cache under the item's key gives the tile its 120x160 bitmap
        // without a load, so onDraw can run at once.
        tile.setImageCache(new androidx.collection.LruCache<>(4));
        tile.imageCache.put(item.getKey(), Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        tile.bindItem(120, 180, item, false, "City Weekly", null, null);

        // Runs all four combinations of the two flags; the ribbon is expected only when both are
        // true.
        for (boolean showFree : new boolean[] {false, true}) {
            for (boolean freeEnabled : new boolean[] {false, true}) {
                tile.setShowFreeIcon(showFree);
                tile.freeEnabled = freeEnabled;
                // A new canvas for each pass keeps one pass's drawables out of the next pass's
                // description.
                RecordingCanvas canvas = new RecordingCanvas();
                tile.onDraw(canvas);
                assertEquals(showFree && freeEnabled, canvas.drew("ribbon_free"));
            }
        }
    }

    @Test
    public void aCoverWiderThanItsImageIsDrawnWholeAndAListTileDrawsWithoutItsProgress() {
        LocalStoreNewspaperView tile = inflateTile(R.layout.local_store_newspaper_item);
        IssueBinding item = new IssueBinding(issue("2001-20240101"));
        tile.setImageCache(new androidx.collection.LruCache<>(4));
        // The cover is 240x320. Halved to fit the 120px width it becomes 120x160, which is shorter
        // than the 180px tile.
        Bitmap cover = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        tile.imageCache.put(item.getKey(), cover);
        tile.bindItem(120, 180, item, false, "City Weekly", null, null);

        RecordingCanvas canvas = new RecordingCanvas();
        tile.onDraw(canvas);
        // Scaled by a half, the cover is shorter than the image: all of it but its one-pixel ring.
        assertEquals(new Rect(1, 1, 239, 319), canvas.sources.get(canvas.bitmaps.indexOf(cover)));

        // With downloadProgress null and the tile in list mode, the last draw has no assertion.
        // The test passes as long as onDraw does not throw.
        tile.downloadProgress = null;
        tile.setViewMode(ViewMode.List);
        tile.bindItem(120, 180, item, false, "City Weekly", null, null);
        tile.onDraw(new RecordingCanvas());
    }

    @Test
    public void listAndGridDataRectsDiffer() {
        LocalStoreNewspaperView tile = inflateTile(R.layout.local_store_newspaper_item);
        // The issue shadow's padding as a device reads it (Robolectric's legacy graphics read none).
        tile.padding = new Rect(3, 2, 4, 5);
        IssueBinding item = new IssueBinding(issue("1001-20240105"));
        item.rowWidth = 400;
        item.thumbnailWidth = 80;

        tile.bindItem(120, 180, item, true, "Harbour Gazette", null, null);
        // Grid: the image inside the shadow padding, widened by the right margin of a row's last tile.
        int margin = tile.styles.rightMargin;
        // Worked example: left 3, top 2, right 3 + 120 + margin, bottom 2 + 180.
        assertEquals(new Rect(3, 2, 3 + 120 + margin, 2 + 180), tile.getDataRect());

        tile.setViewMode(ViewMode.List);
        tile.bindItem(120, 180, item, true, "Harbour Gazette", null, null);
        // List: from the corner, 14dp short of the image width, with no margin.
        assertEquals(new Rect(0, 0, 120 - 14, 180), tile.getDataRect());
    }

    @Test
    public void libraryTileGetsItsThumbnailThroughTheBusAndFetchesMissingFiles() throws Exception {
        MyLibraryView tile = inflateTile(R.layout.my_library_item);
        NewspaperIssue issue = new NewspaperIssue();
        issue.issueId = "1002-20240106";
        issue.name = "Northern Daily";
        issue.issueType = IssueItem.Type.Newspaper;
        issue.smartCapable = true;
        issue.fileSize = 200;
        issue.downloadedSize = 50;
        // The features name layout and text, but not media; the file asserts at the end depend on
        // this list.
        issue.features = new ParsedIssueFeatures("layout,text");
        LibraryItem item = new LibraryItem(new MyLibraryGroupItem(issue));

        tile.bind(120, 180, item, new ViewOptions(), new BindParams());
        // As with the store tile, the test polls until the thumbnail arrives asynchronously.
        ContentServerRule.await(() -> tile.thumbnail != null);
        assertEquals(0xFFC62828, tile.thumbnail.getPixel(5, 5));

        RecordingCanvas canvas = new RecordingCanvas();
        tile.onDraw(canvas);
        assertTrue(canvas.bitmaps.contains(tile.thumbnail));
        // Never opened: the new ribbon; a quarter downloaded: the progress says so.
        assertTrue(canvas.drew("ribbon_new"));
        assertEquals(NewspaperDownloadProgress.State.Downloading, tile.getDownloadProgress().state);
        // 50 of 200 downloaded: 50 * 100 / 200 = 25 percent.
        assertEquals(25, tile.getDownloadProgress().percent);
        // The features' files the device lacked come from the stand-in.
        ContentServerRule.await(() -> issue.getLayoutFile().exists() && issue.getTextFile().exists());
        assertFalse(issue.getMediaFile().exists());
    }
}
