/*
 * Runs the reading screens through ReaderActivity against the content server that the rule
 * provides. Each test builds a reader with read and waits for the flow's top list to load. It then
 * clicks, scrolls or calls flow methods and checks which screen is on top or what the server now
 * reports. The flow stacks its screens as children and shows the last one, so top, shown and click
 * all work on the last child. The built readers are kept so the @After step can pause them. A
 * second group of tests checks the rules these jobs rest on by calling the flow and its callbacks
 * directly.
 */
package com.evsanor.pressreader.android.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.accounts.payment.SubscriptionPlansActivity;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.DataProviderView;
import com.evsanor.pressreader.android.reading.nativeflow.model.Collection;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.view.model.UserInfo;
import com.evsanor.pressreader.android.reading.nativeflow.ArticlesView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.IssueTextView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.ProfileView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.OpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.BookmarksView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.CategoryView;
import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.accounts.SignInActivity;
import com.evsanor.pressreader.android.reading.nativeflow.flows.SearchResultsView;

import app.client.mobile.common.core.analytics.AnalyticsTracker;
import app.modules.shared.core.services.analytics.sessions.reports.ArticleViewReport;
import app.modules.shared.core.services.analytics.sessions.reports.ScreenSource;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.search.SearchQuery;
import app.reader.android.core.smartflow.model.Flow;
import app.shared.common.base.reading.flow.blocks.OpinionBlock;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reading jobs, run as a user runs them: through the reader and the flow it shows. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * The reader and flow of the latest read call; the helpers below work on them.
     */
    private ReaderActivity activity;
    private NativeSmartFlow flow;
    private final List<ActivityController<ReaderActivity>> readers = new ArrayList<>();

    /** A reader left resumed would go on taking the app's radio requests in the tests after this one. */
    @After
    public void pauseReaders() {
        readers.forEach(ActivityController::pause);
    }

    /** Starts the reader with the extras and waits until the flow's top list has loaded. */
    private NativeSmartFlow read(String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        // Extras come as name, value pairs: read("issue_cid", "1001") puts one extra, so the count
        // must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        readers.add(Robolectric.buildActivity(ReaderActivity.class, intent).setup());
        activity = readers.get(readers.size() - 1).get();
        flow = activity.smartFlow;
        awaitTopList();
        return flow;
    }

    private <T extends View> T top() {
        // Unchecked cast to whatever type the caller assigns; a mismatch fails with
        // ClassCastException at the call site.
        return (T) flow.getChildAt(flow.getChildCount() - 1);
    }

    /** Waits until the top child is a list that has loaded its items. */
    private FlowBlockListView awaitTopList() throws InterruptedException {
        // Items loaded means the adapter exists and reports at least one item.
        ContentServerRule.await(() -> flow.getChildCount() > 0 && top() instanceof FlowBlockListView
                && ((FlowBlockListView) top()).adapter != null && ((FlowBlockListView) top()).adapter.getItemCount() > 0);
        // Idling lets the list lay out its rows, so that find can see them.
        ShadowLooper.idleMainLooper();
        return top();
    }

    /** The first view under root that shows the text. */
    static View find(View root, String text) {
        // contentEquals compares against the TextView's CharSequence, so styled text matches as
        // well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth first, children in index order, so the first match in that order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the top screen that shows the text, scrolling the top list to it first if it is one. */
    private View shown(String text) {
        View view = find(top(), text);
        // RecyclerView only builds rows near its scroll position, so the list is scrolled one
        // position at a time until a row shows the text; the result is null if none does or if the
        // top screen is not a list.
        for (int i = 0; view == null && top() instanceof FlowBlockListView && i < ((FlowBlockListView) top()).adapter.getItemCount(); i++) {
            ((FlowBlockListView) top()).recyclerView.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            view = find(top(), text);
        }
        return view;
    }

    /** Clicks the text as a finger would: the nearest view under it that takes clicks. */
    private void click(String text) {
        View view = shown(text);
        assertTrue("no view shows " + text, view != null);
        // Walks up to the first ancestor that has a click listener; one such ancestor is required.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the text in the list row that shows the article's title. */
    private void click(String title, String text) {
        View row = shown(title);
        // The row is the RecyclerView child that holds the title, so the text is looked up only
        // inside that article's row, e.g. its own Similar or Read button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        find(row, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void search(FlowBlockListView list, String text) {
        list.searchView.getTextView().setText(text);
        // Sends the search action as the keyboard would, after the query text has been set.
        list.searchView.getTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void homeFeedListsArticlesPullToRefreshReloadsItAndAPublicationOpens() throws Exception {
        // With no extras the reader opens on the home feed, the flow's first child.
        HomeFeedView home = (HomeFeedView) read().getChildAt(0);
        assertTrue(shown("Harbour bridge reopens after repairs") != null);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_container);
        // The refresh listener is private, so it is read by reflection and called as a pull would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Object before = home.adapter;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(refresh.isRefreshing());
        ContentServerRule.await(() -> !refresh.isRefreshing());
        // A reload installs a new adapter: not the one from before the refresh, but the one
        // home.adapter now holds.
        assertNotSame(before, home.recyclerView.getAdapter());
        assertSame(home.adapter, home.recyclerView.getAdapter());
        assertTrue(home.recyclerView.getAdapter().getItemCount() > 0);
        click("Northern Daily");
        // getNextStartedActivity takes the intent off the queue, which peek would not do.
        Intent publication = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), publication.getComponent().getClassName());
        assertEquals("1002", publication.getStringExtra("issue_cid"));

        // Leaving the reader releases the feed, which then hears the bus no more.
        readers.remove(readers.size() - 1).pause().stop().destroy();
        // No subscriptions left shows that the feed stopped listening to the bus when the reader
        // was destroyed.
        assertEquals(0, home.subscriptions.size());
    }

    @Test
    public void aSearchOpensResultsAndASecondSearchReusesThatScreen() throws Exception {
        read();
        search(top(), "ferry");
        // The results are pushed as a new screen on top of the feed.
        SearchResultsView results = (SearchResultsView) awaitTopList();
        assertTrue(shown("Ferry timetable changes for spring") != null);
        search(results, "snow");
        ContentServerRule.await(() -> find(results, "Ski season starts early") != null);
        assertSame(results, top());
        // Just the feed and one results screen: the second query reused it.
        assertEquals(2, flow.getChildCount());
        assertEquals("snow", results.searchView.getTextView().getText().toString());
    }

    @Test
    public void anArticleOpensInThePagerAndNextAndPreviousPageThroughTheFeed() throws Exception {
        read();
        // The first Read button found depth first belongs to the feed's first article.
        click("Read");
        ArticlesView pager = top();
        ContentServerRule.await(() -> pager.currentView != null);
        assertEquals("Harbour bridge reopens after repairs", pager.currentView.article.title);
        // On a phone the tools block is at the bottom, below the pages.
        assertEquals(pager.articleToolsBlock.getHeight(), ((ViewGroup.MarginLayoutParams) pager.recyclerView.getLayoutParams()).bottomMargin);
        assertTrue(pager.nextMenuItem.getActionView().isEnabled());
        // On the first article there is no previous page.
        assertTrue(!pager.prevMenuItem.getActionView().isEnabled());
        pager.nextMenuItem.getActionView().performClick();
        ContentServerRule.await(() -> "Fish market sees record week".equals(pager.currentView.article.title));
        assertTrue(pager.prevMenuItem.getActionView().isEnabled());
        pager.prevMenuItem.getActionView().performClick();
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(pager.currentView.article.title));

        // Without a subscription reading is locked: the page preview offers the plans, not the issue.
        pager.pagePreview.performClick();
        assertEquals(SubscriptionPlansActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTextSizeStepsUpAndDownWithinMinusThreeToThree() throws Exception {
        read();
        FlowBlockListView list = top();
        list.menuButton.performClick();
        // Laid out anew while it is open, the menu shows again at its button.
        list.layout(0, 0, list.getWidth() - 1, list.getHeight());
        ShadowLooper.idleMainLooper();
        assertTrue(list.popupMenu.isShowing());
        // Opening the menu shows no dialog on its own.
        assertEquals(null, ShadowDialog.getLatestDialog());
        ListPopupWindow menu = list.popupMenu;
        // The last menu item opens the text size dialog.
        menu.performItemClick(menu.getListView().getCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View larger = dialog.findViewById(R.id.font_size_larger);
        // Five steps up are more than enough to reach the top, and the scale stops at 3.
        for (int i = 0; i < 5; i++) {
            larger.performClick();
        }
        assertEquals(3, ServiceLocator.instance.userSettings.getTextViewScale());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.font_size_value)).getText().toString());
        // From 3, six steps reach -3; the other two show that -3 is the floor.
        for (int i = 0; i < 8; i++) {
            dialog.findViewById(R.id.font_size_smaller).performClick();
        }
        assertEquals(-3, ServiceLocator.instance.userSettings.getTextViewScale());
    }

    @Test
    public void anIssueOpensWithItsTitleAndPageAndItsFavouriteToggleAddsAndRemovesTheTitle() throws Exception {
        // Signs in the user whose favourites the server is asked about below.
        Clock.getCurrentService().setUser(new UserInfo("u2"));
        read("issue_cid", "1001", "issue_date", "20240106");
        IssueTextView issue = top();
        assertEquals(View.VISIBLE, issue.favouriteButton.getVisibility());
        assertEquals("Harbour Gazette", issue.titleView.getText().toString());
        assertEquals("Sat, Jan 6 2024 · Page 1 of 20", issue.positionView.getText().toString());
        // The toggle can only be clicked once its listener has been set, which happens after the
        // reader opens.
        ContentServerRule.await(() -> issue.favouriteButton.hasOnClickListeners());
        issue.favouriteButton.performClick();
        // The filled icon shows the title was added; the server is then asked directly.
        ContentServerRule.await(() -> icon(issue.favouriteButton) == R.drawable.ic_favorite_white);
        assertTrue(isFavourite("1001-20240106"));
        issue.favouriteButton.performClick();
        ContentServerRule.await(() -> icon(issue.favouriteButton) == R.drawable.ic_favorite_empty_white);
        assertTrue(!isFavourite("1001-20240106"));
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, as recorded by Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** What the server says: is the issue's title among the signed-in user's favourites. */
    private static boolean isFavourite(String issueId) throws Exception {
        // Calls the issue details endpoint through the current service and reads issue.favourite
        // from the JSON answer, blocking until it arrives.
        return new JsonRequestHelper(Clock.getCurrentService(), "issue/Details").param("issue", issueId)
                .execute().blockingGet().getJSONObject("issue").getBoolean("favourite");
    }

    @Test
    public void ownProfileOpensEditableAndAPickedCoverUploads() throws Exception {
        Clock.getCurrentService().setUser(new UserInfo("u1"));
        read();
        // Clicking the signed-in user's own display name opens that user's profile, which can be
        // edited.
        click("Ann Reader");
        ProfileView profile = (ProfileView) awaitTopList();
        assertTrue(shown("Ann Reader") != null);
        assertEquals(View.VISIBLE, profile.changeCoverButton.getVisibility());
        profile.changeCoverButton.performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // Choosing position 1 in the cover popup asks for a picture to be picked.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = File.createTempFile("cover", ".jpg");
        // Any bytes will do: the test only checks that a cover id comes back from the server.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The server gives the uploaded cover an id with this prefix once the upload has gone
        // through.
        ContentServerRule.await(() -> cover("u1").startsWith("channel-bg-images-"));
        ContentServerRule.await(() -> profile.changeCoverButton.getVisibility() == View.VISIBLE);
        // With the upload done, the button is back and the spinner is hidden.
        assertEquals(View.GONE, profile.progressBar.getVisibility());
    }

    /** What the server says: the id of the user's cover picture. */
    private static String cover(String user) {
        // Reads profile.cover from the profile endpoint's answer, blocking until it arrives.
        return new JsonRequestHelper(null, "profile/Get").param("id", user).execute().blockingGet().optJSONObject("profile").optString("cover");
    }

    @Test
    public void opinionsShowAndASignedInUserCreatesOne() throws Exception {
        read();
        click("The bridge was worth the wait.");
        OpinionView opinions = (OpinionView) awaitTopList();
        assertTrue(shown("I hope the deck lasts this time.") != null);
        // Adding an opinion with no user signed in first asks the user to sign in.
        opinions.findViewById(R.id.add_opinion_icon).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in request carries back_command 1, which the result has to hand back.
        assertEquals(1, signIn.intent.getIntExtra("back_command", -1));
        Clock.getCurrentService().setUser(new UserInfo("u2"));
        // Returning the request's extras as the result lets the reader continue with the add,
        // which opens the form on top.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtras(signIn.intent));
        CreateOpinionView form = top();
        ((EditText) form.findViewById(R.id.opinion_text)).setText("Ferries at six are too early.");
        form.findViewById(R.id.create_opinion).performClick();
        // After posting, the form is gone and the opinion list, on top again, shows the new text.
        ContentServerRule.await(() -> top() == opinions && find(opinions, "Ferries at six are too early.") != null);
        // Only the feed and the opinions remain, because the form was removed.
        assertEquals(2, flow.getChildCount());
    }

    @Test
    public void bookmarksOpenAsInitSays() throws Exception {
        Clock.getCurrentService().setUser(new UserInfo("u1"));
        // The mode extra opens the bookmarks screen as the flow's first child.
        BookmarksView bookmarks = (BookmarksView) read("mode", "Bookmarks").getChildAt(0);
        assertEquals("All", bookmarks.titleView.getText().toString());
        assertTrue(shown("New bakery opens on Quay Street") != null);
        // An article that is not bookmarked is not shown, even after scrolling through the whole
        // list.
        assertTrue(shown("Fish market sees record week") == null);
    }

    @Test
    public void categoriesCollectionsAndSimilarArticlesOpenFromTheFeed() throws Exception {
        read();
        click("Sport");
        CategoryView sport = (CategoryView) awaitTopList();
        assertEquals("Sport", sport.titleView.getText().toString());
        assertTrue(shown("Harbour run draws a big field") != null);
        assertTrue(shown("Fish market sees record week") == null);
        // Asks for articles similar to that one article, using the button inside its own row.
        click("Ski season starts early", "Similar");
        FlowBlockListView similar = awaitTopList();
        assertEquals(Flow.Mode.Similar, similar.getMode());
        assertTrue(shown("Rowing club wins the winter cup") != null);
        assertTrue(shown("Ski season starts early") == null);
        // Removing both screens brings back the feed, where the collection is clicked.
        flow.removeView(similar);
        flow.removeView(sport);
        click("Weekend reads");
        BookmarksView collection = (BookmarksView) awaitTopList();
        assertEquals("Weekend reads", collection.titleView.getText().toString());
        assertTrue(shown("Northern lights seen over the hills") != null);
    }

    @Test
    public void theArticleMenuTranslatesTheArticleAndShowsTheOriginalAgain() throws Exception {
        read();
        click("Harbour bridge reopens after repairs", "Read");
        ArticlesView pager = top();
        ContentServerRule.await(() -> pager.currentView != null);
        pager.articleToolsBlock.findViewById(R.id.tools_translate).performClick();
        // The translate button opens a dialog that lists the target languages.
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Translate into French", languages.getAdapter().getItem(0).toString());
        languages.performItemClick(null, 0, 0);
        ContentServerRule.await(() -> find(pager.currentView, "Le pont du port rouvre après des travaux") != null);
        pager.articleToolsBlock.findViewById(R.id.tools_translate).performClick();
        languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Once translated, the dialog's first entry offers the original again.
        assertEquals("English (show original)", languages.getAdapter().getItem(0).toString());
        languages.performItemClick(null, 0, 0);
        // Switching back shows the original title without any wait.
        assertTrue(find(pager.currentView, "Harbour bridge reopens after repairs") != null);
    }

    @Test
    public void backLeavesTheTopScreenThenTheFlowAndCloseLeavesIt() throws Exception {
        read();
        search(top(), "ferry");
        awaitTopList();
        activity.onBackPressed();
        // Idles the looper 400 ms ahead, giving the removal of the top screen time to complete
        // before the count is checked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(1, flow.getChildCount());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // With only the feed left, back finishes the reader.
        assertTrue(activity.isFinishing());
        // A fresh reader for the close path.
        read();
        flow.close();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // close hides the flow and finishes the reader.
        assertEquals(View.GONE, flow.getVisibility());
        assertTrue(activity.isFinishing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theModeOrderNamesEachListsScreenAndClearsThePaddingOfProfilesAndOpinions() throws Exception {
        List<String> screens = new ArrayList<>();
        // Replaces the app's tracker so that each tracked screen name is recorded.
        App.instance.analytics = new AnalyticsTracker() {
            @Override
            public void trackSession(ScreenSource source, ArticleViewReport report, long millis) {
                screens.add(source.name);
            }
        };
        read();
        for (Flow.Mode mode : Flow.Mode.values()) {
            // One list per mode, built directly on the flow; its session is sent at once, so each
            // mode adds one screen name.
            FlowBlockListView list = new DataProviderView(flow, mode, null, null, null, true);
            list.trackingSession.send();
            // Only Profile and Opinion lists have zero top padding; the mode's name labels any
            // failure.
            assertEquals(mode.name(), mode == Flow.Mode.Profile || mode == Flow.Mode.Opinion, list.recyclerView.getPaddingTop() == 0);
        }
        // Nine names, one per mode in declaration order; several modes report Articles.
        assertEquals(Arrays.asList("Articles", "Search", "Topnews", "Bookmarks", "Articles", "Articles", "Articles", "Articles", "Articles"), screens);
    }

    @Test
    public void theTopScreenIsReusedForTheSameSearchOpinionBookmarksOrProfileOnly() throws Exception {
        Clock.getCurrentService().setUser(new UserInfo("u1"));
        read();
        // The first opinion block in the feed supplies the opinion to show.
        OpinionItem opinion = ((OpinionBlock) ((FlowBlockListView) top()).adapter.source.items.stream()
                .filter(item -> item instanceof OpinionBlock).findFirst().get()).opinion;
        flow.showOpinion(opinion);
        View opinions = awaitTopList();
        // Showing the same opinion again keeps the same screen on top.
        flow.showOpinion(opinion);
        assertSame(opinions, top());
        flow.search(new SearchQuery("ferry"));
        // A search is a different job, so it pushes a new screen.
        assertNotSame(opinions, top());
        flow.showProfile("u2", null);
        View profile = top();
        flow.showProfile("u2", null);
        assertSame(profile, top());
        flow.callback.onOpenBookmarks("u1", null, folder("travel"));
        View bookmarks = top();
        // Bookmarks of another folder reuse the bookmarks screen, which then loads the new folder.
        flow.callback.onOpenBookmarks("u1", null, folder("local"));
        assertSame(bookmarks, top());
        awaitTopList();
        assertTrue(shown("New bakery opens on Quay Street") != null);
        // Feed, opinions, search, profile and bookmarks make five screens.
        assertEquals(5, flow.getChildCount());
    }

    private static Collection folder(String id) {
        // Only id and name are set, and both take the given id.
        Collection folder = new Collection();
        folder.id = id;
        folder.name = id;
        return folder;
    }

    @Test
    public void activityResultsResumeSignInAndHandOverPhotosAndPictures() throws Exception {
        read();
        Intent signIn = new Intent().putExtra("back_command", 0);
        // A cancelled sign-in starts nothing.
        activity.onActivityResult(20004, Activity.RESULT_CANCELED, signIn);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        activity.onActivityResult(20004, Activity.RESULT_OK, signIn);
        // An OK result starts the request again with its back_command unchanged.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("back_command", -1));

        Clock.getCurrentService().setUser(new UserInfo("u2"));
        flow.showProfile(null, null);
        awaitTopList();
        // Asks for a camera photo; the reader starts the camera with flow.photoUri as the target.
        flow.callback.onTakePhoto();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera writes nothing here, so the test fills the file at photoUri itself before
        // returning OK.
        Files.write(new File(flow.photoUri.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ContentServerRule.await(() -> cover("u2").startsWith("channel-bg-images-"));
        // Without a place for the photo, the camera is not opened.
        File temp = new File(App.instance.getCacheDir(), "temp");
        // Deletes the temp tree with the longest paths first, so each directory is already empty
        // when it is deleted.
        Files.walk(temp.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length()).forEach(File::delete);
        // A plain file now takes the directory's name, so no photo file can be created under it.
        Files.write(temp.toPath(), new byte[0]);
        flow.callback.onTakePhoto();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // Opens comments for the flow's current article or, when none is open, for the first
        // article of the first list.
        flow.openComments(flow.getArticle() != null ? flow.getArticle() : ((FlowBlockListView) flow.getChildAt(0)).adapter.source.articles.get(0));
        AddCommentView form = top().findViewById(R.id.add_comment_view);
        // A picture result hands its uri to the open comment form.
        activity.onActivityResult(30001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/7")));
        assertEquals(Uri.parse("content://pictures/7"), form.image);
    }
}
