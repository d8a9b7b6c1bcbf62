/*
 * Drives LocalStoreActivity under Robolectric, with ContentServerRule applied to each test, and
 * checks the store list it shows. The tests cover loading with thumbnails, the filter panel's
 * sections, the one-time hint, sorting and view mode from the view menu, search with its empty
 * result, pull to refresh (including a failing one), opening a section and going back, and the
 * tablet panel that slides and snaps. Activities are opened only through start(), which records
 * each controller so the @After method can take every one down. Several tests open two or three
 * activities and check that a pick made in one reaches the others and is kept in the app's
 * Settings preferences. loaded() waits for a list's adapters and its filter refresh before any
 * assertion reads them. The last test calls the sort comparators directly, without an activity.
 */
package com.evsanor.pressreader.android.localstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.app.Settings;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.base.shared.core.localstore.FilterListAdapter;
import app.base.shared.core.localstore.IssueEntry;
import app.base.shared.core.localstore.IssueListAdapter;
import app.core.base.common.data.issue.IssueItem;
import app.core.shared.common.store.ViewMode;
import app.core.shared.common.widget.menu.MenuItem2;
import io.reactivex.plugins.RxJavaPlugins;
import stubs.ContentServer;

/** The store list as its activity shows it, over the content server stand-in (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreActivityTest {

    /**
     * The five titles from stubs/data in the order a fresh list shows them, which is also the
     * order after picking Most popular.
     */
    private static final List<String> BY_POPULARITY = Arrays.asList("Northern Daily", "Harbour Gazette", "City Weekly", "Valley Times", "Garden Monthly");
    /**
     * Alphabetical order, as after picking Title.
     */
    private static final List<String> BY_TITLE = Arrays.asList("City Weekly", "Garden Monthly", "Harbour Gazette", "Northern Daily", "Valley Times");
    /**
     * The order after picking Most recent.
     */
    private static final List<String> NEWEST_FIRST = Arrays.asList("Harbour Gazette", "Northern Daily", "Valley Times", "City Weekly", "Garden Monthly");

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Controllers of every activity start() opened in the current test. JUnit makes a new test
     * instance per test method, so this list starts empty each time.
     */
    private final List<ActivityController<LocalStoreActivity>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<LocalStoreActivity> controller : started) {
            // Walks each activity through pause, stop and destroy, in lifecycle order, so none
            // stays alive into the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listLoadsTheIssuesOfItsFilterWithThumbnailsAndShowsItsHintOnce() throws Exception {
        LocalStoreDetailedList list = loaded(start());

        assertEquals(BY_POPULARITY, names(list));
        RecyclerView recycler = list.list.getCurrentList();
        // The default configuration in Grid mode lays the list out in 2 columns.
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The tiles shown load their issues' thumbnails (the stand-in's covers are one colour each).
        ContentServerRule.await(() -> tile(list, 0).thumbnail != null && tile(list, 1).thumbnail != null);
        assertEquals(0xFFC62828, tile(list, 0).thumbnail.getPixel(2, 2));
        assertEquals(ViewMode.Grid, tile(list, 0).viewMode);
        // The phone's filter strip: the categories of the titles.
        assertEquals(Arrays.asList("Lifestyle (2)", "Local (1)", "News (2)"), texts(list.filterPanel.getListLayout()));
        assertEquals(View.VISIBLE, list.filterPanel.panelView.getVisibility());

        // Lets two seconds of main-looper time pass, after which the latest popup the app has
        // shown must be the hint.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PopupWindow hint = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals(list.getContext().getString(R.string.store_tooltip), ((TextView) hint.getContentView()).getText().toString());
        // A click on the hint's own view closes it.
        hint.getContentView().performClick();
        assertFalse(hint.isShowing());
        // A second activity, given the same two seconds, opens no new popup. The latest one is
        // still the dismissed hint, so the hint shows only once.
        loaded(start());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(hint == Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void sortingFromTheViewMenuReordersIsSavedAndReachesTheOtherLists() throws Exception {
        LocalStoreActivity activity = start();
        LocalStoreDetailedList list = loaded(activity);
        LocalStoreDetailedList other = loaded(start());

        List<MenuItem2> menu = openViewMenu(activity);
        assertEquals(Arrays.asList("Sort by", "Title", "Most popular", "Most recent", "View", "List", "Grid"), titles(menu));
        // Index 2 is Most popular, the order a fresh list starts in.
        assertTrue(menu.get(2).checked);
        pick(activity, "Title");
        assertEquals(BY_TITLE, names(list));
        // The other activity's list reorders too, though the pick was made in the first activity's
        // menu.
        assertEquals(BY_TITLE, names(other));
        // The pick is stored under localstore_sort as its menu title.
        assertEquals("Title", App.instance.getSettings().preferences.getString("localstore_sort", null));

        pick(activity, "Most recent");
        assertEquals(NEWEST_FIRST, names(list));
        assertEquals(NEWEST_FIRST, names(other));
        // A list opened later starts in the saved order.
        assertEquals(NEWEST_FIRST, names(loaded(start())));

        // Picking Most popular brings back the starting order.
        pick(activity, "Most popular");
        assertEquals(BY_POPULARITY, names(list));
    }

    @Test
    public void searchTextNarrowsTheListAndAnEmptyResultShowsEmpty() throws Exception {
        LocalStoreActivity activity = start();
        LocalStoreDetailedList list = loaded(activity);

        search(activity, "daily");
        // The narrowed result arrives later, so poll until Northern Daily is the only name.
        ContentServerRule.await(() -> names(list).equals(Arrays.asList("Northern Daily")));
        // The strip recounts for the narrowed list: only News, with one title.
        ContentServerRule.await(() -> texts(list.filterPanel.getListLayout()).equals(Arrays.asList("News (1)")));
        TextView empty = list.findViewById(R.id.emptyHint);
        assertEquals(View.GONE, empty.getVisibility());

        // A term that matches no title empties the list and shows the empty hint reading Nothing
        // found.
        search(activity, "Tribune");
        ContentServerRule.await(() -> names(list).isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing found", empty.getText().toString());

        // Leaving the search box shows the whole list again.
        activity.searchView.findViewById(R.id.search_back).performClick();
        ContentServerRule.await(() -> names(list).equals(BY_POPULARITY));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void viewMenuSwitchesTheTilesOfEveryStoreList() throws Exception {
        LocalStoreActivity activity = start();
        LocalStoreDetailedList list = loaded(activity);
        LocalStoreDetailedList other = loaded(start());

        // Index 6 is Grid, the starting view mode.
        assertTrue(openViewMenu(activity).get(6).checked);
        pick(activity, "List");
        // As in loaded(), 300 ms of looper time lets the lists settle their columns after the
        // switch.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        for (LocalStoreDetailedList l : Arrays.asList(list, other)) {
            assertEquals(ViewMode.List, l.viewMode);
            // In List mode the grid has a single column.
            assertEquals(1, ((GridLayoutManager) l.list.getCurrentList().getLayoutManager()).getSpanCount());
            assertEquals(ViewMode.List, tile(l, 0).viewMode);
            // A row as wide as the list.
            assertEquals(l.list.getCurrentList().getWidth(), tile(l, 0).imageWidth);
        }
        // The mode is stored under local_store_view_mode, so a list opened afterwards starts in
        // List mode.
        assertEquals("List", App.instance.getSettings().preferences.getString("local_store_view_mode", null));
        assertEquals(ViewMode.List, loaded(start()).viewMode);
    }

    @Test
    public void pullToRefreshLoadsTheListAgain() throws Exception {
        // Copies stubs/data into a temporary folder, so the test can edit the files its own server
        // reads and leave the shared copy alone.
        Path data = folder.newFolder("data").toPath();
        // Files.walk yields each directory before its contents, so every directory is created
        // before any file inside it is copied.
        for (Path file : Files.walk(Paths.get("stubs", "data")).toArray(Path[]::new)) {
            // The walk's root relativizes to an empty path and maps to data itself, which
            // createDirectories accepts because it already exists.
            Path copy = data.resolve(Paths.get("stubs", "data").relativize(file).toString());
            if (Files.isDirectory(file)) {
                Files.createDirectories(copy);
            } else {
                Files.copy(file, copy);
            }
        }
        // A separate server over the copied data; try-with-resources closes it when the test ends
        // or fails.
        try (ContentServer server = new ContentServer(0, data)) {
            // Points the app at this server. commit() writes the preference synchronously, so the
            // activity started next already reads the new URL.
            App.instance.getSettings().preferences.edit().putString(Settings.SERVER_URL, server.url()).commit();
            LocalStoreDetailedList list = loaded(start());
            assertEquals(BY_POPULARITY, names(list));

            // Adds a sixth title and an issue of it to the files the server reads. After the
            // refresh it comes first in the default order.
            Files.write(data.resolve("newspapers.tsv"), "3001\tMorning Post\tNewspaper\t1001\tNews\t99\t0\n".getBytes(), StandardOpenOption.APPEND);
            Files.write(data.resolve("issues.tsv"), "3001-20240106\t3001\t2024-01-06\t12\n".getBytes(), StandardOpenOption.APPEND);
            pull(list.list);

            // Polls until the refresh brings in the sixth title; the spinner must be off again
            // afterwards.
            ContentServerRule.await(() -> names(list).size() == 6);
            assertEquals("Morning Post", names(list).get(0));
            assertFalse(list.list.isRefreshing());

            // A refresh whose load fails is handled by the list (RxJava's handler would end the app).
            List<Throwable> unhandled = new ArrayList<>();
            // Collects whatever RxJava would pass to its global error handler, instead of letting
            // that handler act.
            RxJavaPlugins.setErrorHandler(unhandled::add);
            try {
                // With issues.tsv gone, the next load fails.
                Files.delete(data.resolve("issues.tsv"));
                // Counts the ErrorHandlers log lines first, so the wait can tell a new line from
                // earlier ones.
                int logged = ShadowLog.getLogsForTag("ErrorHandlers").size();
                pull(list.list);
                // Stops waiting once the failure either reaches RxJava's handler or adds an
                // ErrorHandlers log line. The next assertion requires that it went to the log.
                ContentServerRule.await(() -> !unhandled.isEmpty() || ShadowLog.getLogsForTag("ErrorHandlers").size() > logged);
                assertEquals(List.of(), unhandled);
                // The failed refresh leaves the six titles already shown.
                assertEquals(6, names(list).size());
            } finally {
                // Restores RxJava's default error handling, so later tests are not affected by
                // this one.
                RxJavaPlugins.setErrorHandler(null);
            }
        }
    }

    @Test
    public void aSectionOfTheFilterPanelOpensItsListAndBackReturns() throws Exception {
        LocalStoreActivity activity = start();
        LocalStoreDetailedList list = loaded(activity);

        RecyclerView strip = list.filterPanel.getListLayout().getCurrentList();
        // Finds the child whose text is News (2); the index from texts() matches the strip's child
        // order.
        strip.getChildAt(texts(list.filterPanel.getListLayout()).indexOf("News (2)")).performClick();
        // The click makes a new list for the section the activity's current list, and loaded()
        // waits for it.
        LocalStoreDetailedList news = loaded(activity);
        assertTrue(news != list);
        assertEquals("News", news.getTitle());
        assertEquals("News", activity.config.toolbar.title.getText().toString());
        // Only the two News titles, in the default order.
        assertEquals(Arrays.asList("Northern Daily", "Harbour Gazette"), names(news));
        // The section has no sections of its own: the phone's strip goes.
        assertEquals(View.GONE, news.filterPanel.panelView.getVisibility());

        // Back closes the section and brings back the same first list object and the Store title,
        // without finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.getCurrentList() == list);
        assertEquals("Store", activity.config.toolbar.title.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void tabletFilterPanelOpensSnapsToItsNearerEndAndReportsItsScroll() throws Exception {
        LocalStoreActivity activity = start();
        LocalStoreDetailedList list = loaded(activity);
        FilterPanelController panel = list.filterPanel;
        int width = panel.config.panelWidth;

        // Tablets: the list scrolls sideways beside a panel listing the sections down its width.
        assertEquals(RecyclerView.HORIZONTAL, ((GridLayoutManager) list.list.getCurrentList().getLayoutManager()).getOrientation());
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) panel.getListLayout().getCurrentList().getLayoutManager()).getOrientation());
        assertEquals(width, panel.panelView.getLayoutParams().width);
        // The list's state parent starts one panel width in from the left.
        assertEquals(width, ((ViewGroup.MarginLayoutParams) list.list.getStateParent().getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, panel.getListLayout().getVisibility());
        assertEquals(Arrays.asList("Lifestyle (2)", "Local (1)", "News (2)"), texts(panel.getListLayout()));
        // The tablet menu offers Small grid and Newsstand besides List and Grid.
        assertEquals(Arrays.asList("Sort by", "Title", "Most popular", "Most recent", "View", "List", "Small grid", "Grid", "Newsstand"),
                titles(openViewMenu(activity)));
        // Closes the menu that was opened only to read its titles.
        activity.getCurrentList().viewMenu.dismiss();

        // Reports: the bar's title follows the panel's right edge.
        panel.scrollAnimation.setScrollX(-width / 4f);
        assertEquals(Math.round(width * 3 / 4f), titleMargin(activity));
        // A quarter hidden is nearer the open end, so this call snaps the panel back to 0 and the
        // title margin to the full width.
        panel.animateScroll(0, false, false);
        assertEquals(0f, panel.panelView.getTranslationX(), 0);
        assertEquals(width, titleMargin(activity));

        // Three quarters hidden is nearer the closed end, so the same call snaps it to -width and
        // the margin to 0.
        panel.scrollAnimation.setScrollX(-width * 3 / 4f);
        panel.animateScroll(0, false, false);
        assertEquals(-width, panel.panelView.getTranslationX(), 0);
        assertEquals(0, titleMargin(activity));
        // Hidden, it stays hidden until it is asked to open.
        panel.animateScroll(0, false, false);
        assertEquals(-width, panel.panelView.getTranslationX(), 0);
        // This call opens the hidden panel. 600 ms of looper time lets its animation run to the
        // end.
        panel.animateScroll(100, true, true);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(0f, panel.panelView.getTranslationX(), 0);
        assertEquals(width, titleMargin(activity));
    }

    @Test
    public void sortsBreakTiesByTitleAndPutUndatedIssuesLast() {
        List<IssueEntry> entries = new ArrayList<>();
        entries.add(entry("b", 5, new Date(2000)));
        entries.add(entry("C", 9, null));
        entries.add(entry("a", 5, new Date(2000)));
        entries.add(entry("d", 1, new Date(3000)));

        // Title order ignores case, so C falls between b and d.
        entries.sort(IssueListAdapter.comparator(NewspaperFilter.SortType.Title));
        assertEquals(Arrays.asList("a", "b", "C", "d"), entryNames(entries));
        // Highest rate first: C (9), then a and b tied at 5 and ordered by title, then d (1).
        entries.sort(IssueListAdapter.comparator(NewspaperFilter.SortType.Rate));
        assertEquals(Arrays.asList("C", "a", "b", "d"), entryNames(entries));
        // Newest first: d (3000), then a and b tied at 2000 and ordered by title. C has no date
        // and goes last.
        entries.sort(IssueListAdapter.comparator(NewspaperFilter.SortType.Date));
        assertEquals(Arrays.asList("d", "a", "b", "C"), entryNames(entries));
    }

    private LocalStoreActivity start() {
        // setup() takes the activity through create, start and resume, and makes it visible. The
        // controller is recorded so destroyActivities takes it down.
        ActivityController<LocalStoreActivity> controller = Robolectric.buildActivity(LocalStoreActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** The activity's current list, once its issues and its filter panel's sections have come. */
    private static LocalStoreDetailedList loaded(LocalStoreActivity activity) throws InterruptedException {
        LocalStoreDetailedList list = activity.getCurrentList();
        // The && order reads refreshTask only once the filter adapter exists; the list is ready
        // when that task has FINISHED.
        ContentServerRule.await(() -> list.getAdapter() != null && list.filterPanel.getListLayout().getAdapter() != null
                && ((FilterListAdapter) list.filterPanel.getListLayout().getAdapter()).refreshTask.getStatus() == AsyncTask.Status.FINISHED);
        // The list settles its columns 200 ms after its size is known.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return list;
    }

    /**
     * Reads names from the adapter rather than from child views, so every issue counts, not only
     * those on screen.
     */
    private static List<String> names(LocalStoreDetailedList list) {
        IssueListAdapter adapter = (IssueListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getIssue(i).name);
        }
        return names;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * works only for tiles on screen.
     */
    private static LocalStoreNewspaperView tile(LocalStoreDetailedList list, int position) {
        return list.list.getCurrentList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /**
     * Reads only the child views now attached, in screen order, so off-screen items are left out.
     */
    private static List<String> texts(ListLayoutRecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView recycler = list.getCurrentList();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<MenuItem2> openViewMenu(LocalStoreActivity activity) {
        // The popup's list exists only after the click has been handled, so the main looper is run
        // first.
        activity.config.toolbar.moreButton.performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = activity.getCurrentList().viewMenu.getListView();
        assertNotNull(menu);
        List<MenuItem2> items = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            items.add((MenuItem2) menu.getItemAtPosition(i));
        }
        return items;
    }

    private static List<String> titles(List<MenuItem2> items) {
        List<String> titles = new ArrayList<>();
        for (MenuItem2 item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    /** Opens the view menu from the bar and picks an entry. */
    private static void pick(LocalStoreActivity activity, String title) {
        // Opens the menu again on every call, because a pick closes it, as the last assertion
        // checks.
        int position = titles(openViewMenu(activity)).indexOf(title);
        LocalStoreDetailedList list = activity.getCurrentList();
        Shadows.shadowOf(list.viewMenu.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
        assertFalse(list.viewMenu.isShowing());
    }

    /** Types the text in the bar's search box and presses the keyboard's search key. */
    private static void search(LocalStoreActivity activity, String text) {
        activity.searchView.getTextView().requestFocus();
        activity.searchView.getTextView().setText(text);
        // The editor action sends the text as the keyboard's search key would.
        activity.searchView.getTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Drags the list down from its top, as a finger does. */
    private static void pull(ListLayoutRecyclerView list) throws Exception {
        SwipeRefreshLayout layout = list.findViewById(R.id.refreshLayout);
        long time = SystemClock.uptimeMillis();
        // Down at y 150, then 15 moves from 170 to 450 in steps of 20, then up at 450: a 300 px
        // drag, after which the layout must be refreshing.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 150, 0));
        for (int y = 170; y <= 450; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(layout.isRefreshing());
        // Robolectric runs the spinner's animation, but draws no frame, so the spinner never hears
        // that it ended (View.onAnimationEnd): tell it, as the frame that ends it does.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // onAnimationEnd is protected on View, so it is reached through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child except the RecyclerView gets the call.
            if (!(layout.getChildAt(i) instanceof RecyclerView)) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    private static int titleMargin(LocalStoreActivity activity) {
        // The toolbar title's left margin, which the tablet panel test compares with the panel's
        // visible width.
        return ((ViewGroup.MarginLayoutParams) activity.config.toolbar.title.getLayoutParams()).leftMargin;
    }

    /**
     * Builds an IssueEntry around an IssueItem that carries only a name, a rate and a date.
     */
    private static IssueEntry entry(String name, int rate, Date date) {
        IssueItem item = new IssueItem();
        item.name = name;
        item.rate = rate;
        item.date = date;
        return new IssueEntry(item, 0);
    }

    private static List<String> entryNames(List<IssueEntry> entries) {
        List<String> names = new ArrayList<>();
        for (IssueEntry e : entries) {
            names.add(e.item.name);
        }
        return names;
    }
}
