/*
 * Drives the library page end to end through MainActivity: each test downloads issues into the
 * library catalog with add and starts the activity with start. It then acts on the page's tiles,
 * bar, menus and dialogs, and checks both what is shown and the catalog's state. Pages stack in
 * the activity's ViewFlipper and page returns the current one, so the helpers always act on the
 * visible page. Every activity started is kept in started and torn down after the test. Most steps
 * idle the main looper so that posted UI work has run before anything is asserted.
 */
package com.evsanor.pressreader.android.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.evsanor.pressreader.android.ContentServerRule.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.MainActivity;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.core.catalog.LibraryCatalog;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.reading.ReaderActivity;
import com.evsanor.pressreader.android.view.FilterPopup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.base.common.data.issue.IssueItem;
import app.core.common.base.library.LibraryAdapter;
import app.core.shared.common.store.ViewMode;
import app.core.shared.common.widget.menu.MenuItem2;
import app.reader.client.base.data.model.NewspaperIssue;
import app.reader.client.base.library.MyLibraryGroupItem;
import app.shared.client.android.mylibrary.MyLibraryController;

/** My Library as the app starts it (MainActivity), over the content server stand-in (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    /**
     * Supplies the content the downloads and catalog loads read, and gives await, which waits
     * until a condition holds.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /**
     * Filled by start, so that each activity a test opens, including those opened only to check
     * saved state, is shut down afterwards.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        // Each controller steps back through pause, stop and destroy, leaving no activity running
        // into the next test.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void libraryShowsATileForEachTitleThatDrillsDownToItsIssuesAndBackReturns() throws Exception {
        // Two issues of cid 1001 and one of 2001, so the root page should show two tiles.
        add("1001", "2024-01-05");
        add("1001", "2024-01-06");
        add("2001", "2024-01-01");
        MainActivity activity = start(new Intent());

        MyLibraryLayout root = page(activity);
        // One tile per title, showing its newest issue, in the order the adapter's groups hold
        // them: here the 2024-01-06 tile comes before the 2024-01-01 one.
        assertEquals(Arrays.asList("Harbour Gazette 2024-01-06", "City Weekly 2024-01-01"), tiles(root));
        // Thumbnails load after the tiles appear, so the test waits for both before reading the
        // bar.
        ContentServerRule.await(() -> tile(root, 0).thumbnail != null && tile(root, 1).thumbnail != null);
        assertEquals("Downloaded", root.getLocalStoreToolbar().title.getText().toString());
        assertEquals(View.VISIBLE, root.getLocalStoreToolbar().titleArrow.getVisibility());

        // Tapping a title's tile pushes a second page for that title onto the flipper.
        click(root, 0);
        MyLibraryLayout titlePage = page(activity);
        assertEquals(2, flipper(activity).getChildCount());
        // The title page lists every issue of the title, newest first.
        assertEquals(Arrays.asList("Harbour Gazette 2024-01-06", "Harbour Gazette 2024-01-05"), tiles(titlePage));
        assertEquals("Harbour Gazette", titlePage.getLocalStoreToolbar().title.getText().toString());
        // The title arrow shows only on the root page, where the bar title opens the filters.
        assertEquals(View.GONE, titlePage.getLocalStoreToolbar().titleArrow.getVisibility());

        // An issue's tile opens it in the reader; it is no longer new.
        click(titlePage, 1);
        // Robolectric records started intents rather than launching them, so the reader is checked
        // through the intent it was sent.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("issue_cid"));
        // The date goes to the reader as yyyyMMdd, unlike the yyyy-MM-dd the test uses in add.
        assertEquals("20240105", reader.getStringExtra("issue_date"));
        // Catalog ids join cid and date, as in "1001-20240105".
        assertTrue(catalog().find("1001-20240105").read);

        // The page open is kept when the activity is made again (a rotation, say).
        MainActivity again = started.get(0).recreate().get();
        // The stacked page is restored after creation, so the test waits for it.
        ContentServerRule.await(() -> flipper(again).getChildCount() == 2);
        assertEquals(Arrays.asList("Harbour Gazette 2024-01-06", "Harbour Gazette 2024-01-05"), tiles(page(again)));

        // The first back press pops the title page and leaves the activity running.
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, flipper(again).getChildCount());
        assertEquals(flipper(again).getChildAt(0), page(again));
        assertFalse(again.isFinishing());
        // With only the root page left, back finishes the activity.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void editModeSelectsAllOrNoneLocksUnlocksAndDeletesAfterConfirmation() throws Exception {
        add("1001", "2024-01-05");
        add("1001", "2024-01-06");
        add("2001", "2024-01-01");
        MainActivity activity = start(new Intent());
        MyLibraryLayout root = page(activity);
        // The page's selection callback is the controller that owns edit mode and its action mode.
        MyLibraryController controller = (MyLibraryController) root.selectionCallback;

        pick(activity, "Edit");
        assertTrue(controller.isEditMode());
        assertEquals("0 selected", controller.actionMode.getTitle());
        // Delete stays disabled while nothing is selected.
        assertFalse(controller.actionModeMenu.findItem(R.id.my_library_edit_toolbar_delete).isEnabled());
        // With the cid 1001 tile covering two issues and the 2001 tile one, selecting all gives "3
        // selected".
        action(controller, R.id.my_library_edit_toolbar_all);
        // A title's tile stands for all its issues.
        assertEquals("3 selected", controller.actionMode.getTitle());
        // Lock applies to every selected issue, which the check over the whole catalog confirms.
        action(controller, R.id.my_library_edit_toolbar_lock);
        assertTrue(catalog().getItems().stream().allMatch(issue -> issue.locked));
        action(controller, R.id.my_library_edit_toolbar_none);
        assertEquals("0 selected", controller.actionMode.getTitle());

        // In edit mode a tap selects; the actions take the selection.
        click(root, 1);
        // Tile 1 is the 2001 title, which has one issue, so one issue is selected and its group is
        // highlighted.
        assertEquals("1 selected", controller.actionMode.getTitle());
        assertTrue(group(root, 1).isHighlighted);
        action(controller, R.id.my_library_edit_toolbar_unlock);
        // Unlock touches only the selection: the 1001 issues keep the lock set by the earlier
        // select-all.
        assertFalse(catalog().find("2001-20240101").locked);
        assertTrue(catalog().find("1001-20240105").locked);

        // The issue's directory is taken now, so that it can be checked after the catalog no
        // longer has the issue.
        File files = catalog().find("2001-20240101").getDirectory();
        assertTrue(files.exists());
        action(controller, R.id.my_library_edit_toolbar_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so all three issues remain.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, catalog().getItems().size());
        action(controller, R.id.my_library_edit_toolbar_delete);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes both the catalog entry and its files.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(catalog().find("2001-20240101"));
        assertFalse(files.exists());
        // The root page drops the 2001 tile once its only issue is gone.
        assertEquals(Arrays.asList("Harbour Gazette 2024-01-06"), tiles(root));

        // Leaving edit mode clears the selection.
        action(controller, R.id.my_library_edit_toolbar_all);
        // Finishing the action mode leaves edit mode.
        controller.actionMode.finish();
        ShadowLooper.idleMainLooper();
        assertFalse(controller.isEditMode());
        assertFalse(group(root, 0).isHighlighted);
    }

    @Test
    public void filtersViewMenuAndCleanup() throws Exception {
        add("1001", "2024-01-05");
        add("1001", "2024-01-06");
        add("1002", "2024-01-05");
        add("1002", "2024-01-06");
        // One of the cid 1002 issues is locked before start, so the cleanup below has a locked
        // issue it must keep.
        catalog().setLocked(Arrays.asList(catalog().find("1002-20240105")), true);
        MainActivity activity = start(new Intent());
        MyLibraryLayout root = page(activity);

        // The bar's title drops the filters down: the library's titles; a pick opens the title.
        root.getLocalStoreToolbar().title.performClick();
        // On this screen size the bar's title opens a popup holding the filters.
        FilterPopup popup = root.toolbarHolder.filterPopup;
        assertTrue(popup.popupShown);
        RecyclerView filters = popup.getList();
        // The popup's list lays out its rows only after the looper runs.
        ShadowLooper.idleMainLooper();
        // Each filter row shows a title with its number of issues.
        assertEquals(Arrays.asList("Harbour Gazette (2)", "Northern Daily (2)"), texts(filters));
        // Back closes the popup first.
        activity.onBackPressed();
        assertFalse(popup.popupShown);
        root.getLocalStoreToolbar().title.performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 is the second title, which opens that title's page and closes the popup.
        filters.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.popupShown);
        assertEquals(Arrays.asList("Northern Daily 2024-01-06", "Northern Daily 2024-01-05"), tiles(page(activity)));
        // Back returns to the root page before the view menu is tested.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The view menu (also from the menu key) switches the view mode, which is kept.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens the same view menu as the bar's more button.
        assertTrue(root.viewMenu.isShowing());
        // The cleanup entry's subtitle shows the current keep setting, which starts at Never.
        assertEquals(Arrays.asList("Edit", "View", "List", "Grid", "Settings", "Clean up the library\nNever"), titles(menu(root)));
        pick(activity, "List");
        assertEquals(ViewMode.List, root.getAdapter().viewMode);
        // A fresh activity reads the kept mode, so its page comes up in List mode too.
        assertEquals(ViewMode.List, page(start(new Intent())).getAdapter().viewMode);

        // Cleanup keeps the newest issue of each title, and the locked ones.
        pick(activity, "Clean up the library\nNever");
        // Picking cleanup opens a list dialog of keep choices.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 1 sets keep-back to one issue and runs the cleanup.
        shadowOf(choices.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, App.instance.getSettings().getKeepBackIssues());
        // Of the four issues, the older cid 1001 issue goes; the older cid 1002 issue stays
        // because it is locked, which leaves 3.
        assertNull(catalog().find("1001-20240105"));
        assertNotNull(catalog().find("1002-20240105"));
        assertEquals(3, catalog().getItems().size());
        // The menu entry's subtitle now reports the new setting.
        assertEquals("Clean up the library\nKeep 1 issues of each title", titles(menu(root)).get(5));
    }

    @Test
    public void launchExtrasOpenAnIssueDownloadAnOrderAndReloadTheCatalog() throws Exception {
        // add returns the downloaded issue, and its id is what the launch extra names.
        NewspaperIssue issue = add("1002", "2024-01-05");
        // An issue_id extra opens that issue in the reader straight away.
        MainActivity activity = start(new Intent().putExtra("issue_id", issue.id));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("issue_cid"));
        assertEquals("20240105", reader.getStringExtra("issue_date"));
        // An id the library does not have opens nothing.
        assertNull(shadowOf(start(new Intent().putExtra("issue_id", 99L))).getNextStartedActivity());

        // The catalog: loaded once the app asks (reloadCatalog); an order of a title it lacks is dropped.
        start(new Intent().putExtra("new_order_cid", "1003"));
        // Before a reload the title catalog lacks cid 1003, so that order leaves nothing behind.
        assertNull(ServiceLocator.getInstance().newspaperCatalog.findByCid("1003"));
        // reloadCatalog loads the titles, and 1003 appears once the load finishes.
        start(new Intent().putExtra("reloadCatalog", true));
        ContentServerRule.await(() -> ServiceLocator.getInstance().newspaperCatalog.findByCid("1003") != null);

        // An order downloads the title's latest issue, or the one of its date.
        MyLibraryLayout root = page(start(new Intent().putExtra("new_order_cid", "1003")));
        // With no date given, the order downloads the title's latest issue, which for 1003 is
        // 20240106.
        ContentServerRule.await(() -> catalog().find("1003-20240106") != null && catalog().find("1003-20240106").isDownloadReady());
        // With new_order_date, the issue of that day is downloaded instead.
        start(new Intent().putExtra("new_order_cid", "1001").putExtra("new_order_date", "2024-01-05"));
        ContentServerRule.await(() -> catalog().find("1001-20240105") != null);
        // The downloaded issue takes its page count from the content served for it.
        assertEquals(16, catalog().find("1003-20240106").pageCount);
        // The page taken before the orders updates to three tiles: cids 1002, 1003 and 1001.
        ContentServerRule.await(() -> tiles(root).size() == 3);
    }

    @Test
    public void externalStorageCameWhileTheLibraryIsInInternalMemoryAsksToMoveIt() throws Exception {
        NewspaperIssue issue = add("1001", "2024-01-06");
        // The issue's files start out in internal storage.
        File internal = issue.getBaseFile();
        MainActivity activity = start(new Intent());
        // No prompt at start, because no external storage is mounted yet.
        assertNull(ShadowDialog.getLatestDialog());

        // The mount broadcast is what makes the activity ask to move the library.
        mountExternalStorage();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting moves the library and every issue's files.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File external = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // library.json in the external files directory marks the move as done.
        ContentServerRule.await(() -> new File(external, "library.json").exists() && tiles(page(activity)).size() == 1);
        // The internal copy is removed, and the issue now resolves to its external files.
        assertFalse(internal.exists());
        assertTrue(issue.getBaseFile().exists());
        assertTrue(issue.getBaseFile().getPath().startsWith(external.getPath()));
        // A new catalog reads the moved library and finds its one issue.
        assertEquals(1, new LibraryCatalog().getItems().size());

        // Chosen once, the storage is not asked about again.
        ShadowDialog.reset();
        // With the choice recorded, a new start does not prompt again.
        start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void keepingTheLibraryInInternalMemoryIsNotAskedAgain() throws Exception {
        start(new Intent());
        // This test has no issues; the prompt still appears when storage is mounted.
        mountExternalStorage();
        // Heard of again while the prompt is open, the storage is not asked about twice.
        Dialog ask = ShadowDialog.getLatestDialog();
        // A second mount while the prompt is open must not open another dialog.
        mountExternalStorage();
        assertSame(ask, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining is recorded too: after the dialog record is cleared, a new start shows
        // nothing.
        ShadowDialog.reset();
        start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The qualifiers give an 800dp-wide tablet screen, where the page has a filter panel beside
     * the tiles.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void tabletFiltersAndDrillDown() throws Exception {
        add("1001", "2024-01-06");
        add("2001", "2024-01-01");
        MainActivity activity = start(new Intent());
        MyLibraryLayout root = page(activity);

        // The filter panel lists the titles; a pick opens the title, named in the bar.
        assertEquals(Arrays.asList("City Weekly (1)", "Harbour Gazette (1)"), texts(root.filterPanel.getListLayout().getCurrentList()));
        // Tapping the first panel row opens that title's page.
        root.filterPanel.getListLayout().getCurrentList().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("City Weekly 2024-01-01"), tiles(page(activity)));
        // The bar lists labels in the title container; the last one names the open title in
        // capitals.
        ViewGroup labels = root.getLocalStoreToolbar().titleContainer;
        assertEquals("CITY WEEKLY", ((TextView) labels.getChildAt(labels.getChildCount() - 1)).getText().toString());
        // Tapping that label closes the title page, leaving only the root page in the flipper.
        labels.getChildAt(labels.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, flipper(activity).getChildCount());

    }

    // ---- helpers ----

    private static LibraryCatalog catalog() {
        // Tests read the library catalog through the service locator, the same instance the app
        // uses.
        return ServiceLocator.getInstance().myLibraryCatalog;
    }

    /** Downloads the title's issue of the day into the library, as an order does. */
    private static NewspaperIssue add(String cid, String date) throws Exception {
        // An item with only a cid and a type, which is all the download needs here.
        IssueItem item = new IssueItem();
        item.cid = cid;
        // cids starting with "1" download as newspapers and any other cid as magazines.
        item.issueType = cid.startsWith("1") ? IssueItem.Type.Newspaper : IssueItem.Type.Magazine;
        // blockingGet returns the issue as soon as the download call yields it, so readiness is
        // awaited separately.
        NewspaperIssue issue = catalog().download(item, new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date),
                App.instance.getServiceManager().current).blockingGet();
        ContentServerRule.await(issue::isDownloadReady);
        return issue;
    }

    private MainActivity start(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Recorded before the wait, so that the activity is still destroyed if the wait fails.
        started.add(controller);
        // The page and its adapter are built after setup returns, so start waits for both.
        ContentServerRule.await(() -> page(controller.get()) != null && page(controller.get()).getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void mountExternalStorage() {
        // The shadow state must read mounted before the broadcast, or the receiver would not see
        // storage there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
    }

    private static ViewFlipper flipper(MainActivity activity) {
        // Only the first ViewFlipper in the window counts; the page stack lives there.
        return find(activity.getWindow().getDecorView(), ViewFlipper.class).get(0);
    }

    private static MyLibraryLayout page(MainActivity activity) {
        List<ViewFlipper> flippers = find(activity.getWindow().getDecorView(), ViewFlipper.class);
        // Returns null while no flipper exists yet, which lets start's wait poll safely.
        return flippers.isEmpty() ? null : (MyLibraryLayout) flippers.get(0).getCurrentView();
    }

    private static MyLibraryGroupItem group(MyLibraryLayout page, int position) {
        // The groups are read through LibraryAdapter, so the test sees the tiles as the adapter
        // holds them.
        return ((LibraryAdapter) page.getAdapter()).groups.get(position);
    }

    private static MyLibraryView tile(MyLibraryLayout page, int position) {
        // Works only for positions laid out on screen; for an unbound position the view holder is
        // null.
        return page.list.getCurrentList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static void click(MyLibraryLayout page, int position) {
        // Idling lets posted work from the click, such as pushing a page, finish before the caller
        // checks.
        page.list.getCurrentList().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The tiles' titles and dates, in order. */
    private static List<String> tiles(MyLibraryLayout page) {
        // Same pattern as in add, so tiles read like the dates the tests pass in.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> tiles = new ArrayList<>();
        for (MyLibraryGroupItem group : page.getAdapter().groups) {
            // One entry per group, taken from its newest issue's name and date.
            tiles.add(group.newspaper.name + " " + day.format(group.newspaper.date));
        }
        return tiles;
    }

    /** The texts shown in a view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            // Only views on screen count, so hidden labels in the layout do not appear in the
            // list.
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<MenuItem2> menu(MyLibraryLayout page) {
        // Opens the menu with the bar's more button unless it is already showing.
        if (page.viewMenu == null || !page.viewMenu.isShowing()) {
            page.getLocalStoreToolbar().moreButton.performClick();
            ShadowLooper.idleMainLooper();
        }
        ListView list = page.viewMenu.getListView();
        List<MenuItem2> items = new ArrayList<>();
        // Reads the menu's entries from its ListView's adapter, in display order.
        for (int i = 0; i < list.getCount(); i++) {
            items.add((MenuItem2) list.getItemAtPosition(i));
        }
        return items;
    }

    private static List<String> titles(List<MenuItem2> items) {
        List<String> titles = new ArrayList<>();
        for (MenuItem2 item : items) {
            // A subtitle is joined on a newline, giving entries such as "Clean up the
            // library\nNever".
            titles.add(item.subtitle == null ? item.title : item.title + "\n" + item.subtitle);
        }
        return titles;
    }

    /** Opens the view menu from the bar and picks an entry. */
    private static void pick(MainActivity activity, String title) {
        MyLibraryLayout page = page(activity);
        // An entry missing from the menu gives position -1.
        int position = titles(menu(page)).indexOf(title);
        shadowOf(page.viewMenu.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps an action of edit mode's bar. */
    private static void action(MyLibraryController controller, int id) {
        // Runs the action as the menu would on a tap, without needing the bar's views.
        controller.actionModeMenu.performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }
}
