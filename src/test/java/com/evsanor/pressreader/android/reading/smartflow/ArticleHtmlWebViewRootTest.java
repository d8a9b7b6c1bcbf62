/*
 * Four tests cover search results and back navigation in a tablet layout, posting an opinion
 * through sign-in, the guards on showing and dismissing during a fade, and the title chosen for
 * each flow mode. The helpers page, script and opened form one loop. page posts a JSON message
 * {name, args} and idles the main looper so the view reacts. script reads the last JavaScript the
 * view evaluated, and opened parses the JSON argument of the last TextViewAPI.open call. The
 * ContentServerRule field answers the view's network requests and provides the await used to wait
 * on conditions.
 */
package com.evsanor.pressreader.android.reading.smartflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evsanor.pressreader.android.ContentServerRule.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.MainActivity;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.accounts.SignInActivity;
import com.evsanor.pressreader.android.app.App;
import com.evsanor.pressreader.android.app.SpeechSettings;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.core.shared.common.widget.menu.MenuItem2;
import app.reader.android.core.opinion.OpinionItem;
import app.reader.android.core.smartflow.model.Flow;
import app.reader.client.core.articles.ArticleSource;
import app.reader.client.core.articles.html.ArticleController;

/**
 * The HTML article view: its WebView runs no scripts here, so the tests read the scripts the view
 * hands its page and answer for the page through the jwindow bridge, as the page does.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleHtmlWebViewRootTest {

    /**
     * Each test gets a fresh rule, so server state does not carry from one test to the next.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void myLibrarysTabletSearchShowsItsResultsInTheView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Under these tablet qualifiers the activity's layout holds an ArticleHtmlWebViewRoot;
        // get(0) takes the first one found under the decor view.
        ArticleHtmlWebViewRoot root = find(activity.getWindow().getDecorView(), ArticleHtmlWebViewRoot.class).get(0);
        assertEquals(View.INVISIBLE, root.getVisibility());

        // Setup loads the local HTML app from storage, where the controller put it.
        File page = new File(App.instance.getFilesDir(), "html/ftvhtmlmain.html");
        // The file may not exist straight after setup, so the test waits for it before checking
        // what the WebView loaded.
        ContentServerRule.await(page::exists);
        assertEquals("file://" + page.getPath() + "?systemName=Android", shadowOf(root.webView).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("TextViewAPI"));
        // Plays the page's ready message before any search is run, as a loaded page would send it.
        page(root, "ready");

        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class).get(0);
        // The SearchView found first in the window is not root.searchView, so this search goes
        // through the host's box and not the view's own.
        assertFalse(root.searchView == search);
        // Passing true submits the query, which must show the view and retitle the action bar at
        // once, before any result arrives.
        search.setQuery("bridge", true);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Search results", activity.getSupportActionBar().getTitle());
        // Results come from the server later, so the test waits until the last script is an open
        // call.
        ContentServerRule.await(() -> script(root).startsWith("TextViewAPI.open("));
        JSONObject results = opened(root);
        assertEquals("Search", results.getString("mode"));
        assertEquals("Search results", results.getString("title"));
        JSONArray articles = results.getJSONArray("articles");
        assertEquals(1, articles.length());
        assertEquals("Harbour bridge reopens after repairs", articles.getJSONObject(0).getString("title"));
        // The page finds the article's picture at the view's own image server.
        byte[] picture = fetch(results.getString("images") + articles.getJSONObject(0).getString("image") + "?width=40");
        assertEquals("PNG", new String(picture, 1, 3, "US-ASCII"));

        // The page reports a history depth of 1 and its current title, so the view knows that back
        // leaves the search.
        page(root, "history", 1);
        page(root, "title", "Search results", false);

        // The options menu: text size, and listen while listening is allowed.
        assertEquals(List.of("Text size", "Listen"), menu(root));
        // The menu is rebuilt on each open, so turning speech off in preferences drops Listen on
        // the next call.
        App.instance.getSettings().preferences.edit().putBoolean(SpeechSettings.ENABLED, false).commit();
        assertEquals(List.of("Text size"), menu(root));
        // Position 0 is Text size; clicking it asks the page for its own font menu instead of
        // showing a native one.
        shadowOf(root.menu.getListView()).performItemClick(0);
        assertEquals("TextViewAPI.ShowFontsMenu()", script(root));

        // The user opens the result in the page, then goes back through the history and out.
        page(root, "history", 2);
        page(root, "title", "Harbour Gazette", true);
        // The article message makes the controller load a1 as its current article, which the next
        // two asserts check.
        page(root, "article", "a1");
        assertEquals("Harbour Gazette", root.titleView.getText().toString());
        assertEquals("a1", root.articleController.currentArticle.getId());
        // At depth 2 the page has an entry to go back to, so back is sent to the page as
        // TextViewAPI.Back() and the view stays open.
        activity.onBackPressed();
        assertEquals("TextViewAPI.Back()", script(root));
        page(root, "history", 1);
        // At depth 1 back closes the view instead; idling a second lets the hide fade finish
        // before visibility and title are checked.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertEquals("My Library", activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        // Only this third press, with the view hidden, reaches the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void anOpinionPostedAnonymouslyWaitsForTheSignInResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ArticleHtmlWebViewRoot root = find(activity.getWindow().getDecorView(), ArticleHtmlWebViewRoot.class).get(0);
        page(root, "ready");
        // Opening an opinion sends the page an open entry titled with the opinion's user name.
        root.showOpinion(new OpinionItem(new JSONObject().put("id", "o1").put("userName", "Ben Writer")));
        ContentServerRule.await(() -> script(root).startsWith("TextViewAPI.open("));
        assertEquals("Ben Writer", opened(root).getString("title"));

        // With no user signed in, createOpinion starts SignInActivity for a result instead of
        // posting.
        page(root, "createOpinion", "a1", "Well done.");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A cancelled sign-in is passed on to the page as authCancelled, and nothing is posted.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("TextViewAPI.authCancelled()", script(root));

        page(root, "createOpinion", "a1", "Well done.");
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        // User u1 is set before RESULT_OK is delivered, so the pending opinion can be posted as
        // that user.
        Clock.getCurrentService().setUser(new UserInfo("u1"));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // Posted, the page's entry is loaded again in its place, with the new opinion.
        ContentServerRule.await(() -> {
            // Each poll idles the main looper for 100 ms, so the work queued by the post and the
            // reload can run before the script is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return script(root).contains("Well done.");
        });
        assertTrue(opened(root).getBoolean("replace"));
    }

    @Test
    public void showAndDismissAreIgnoredWhileAFadeRuns() throws Exception {
        ArticleHtmlWebViewRoot root = root();
        Listener listener = new Listener();
        root.setListener(listener);
        // Starting hidden makes the first showArticleView begin a show fade.
        root.setVisibility(View.INVISIBLE);

        root.showArticleView();
        assertEquals(View.VISIBLE, root.getVisibility());
        // This dismiss comes during the show fade and is ignored. After a second the show has
        // ended and no hide was reported.
        root.dismissArticle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(root.showing);
        assertEquals(0, listener.hidden);

        // The second dismiss arrives while the first hide fade runs, so only one hide is reported.
        root.dismissArticle();
        root.dismissArticle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, listener.hidden);
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertFalse(root.hiding);
        root.showArticleView();
        assertTrue(root.showing);
        // A show during a show fade and a dismiss during that fade are both ignored, so hidden
        // stays 1 and the view stays visible.
        root.showArticleView();
        root.dismissArticle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, listener.hidden);
        assertEquals(View.VISIBLE, root.getVisibility());

        // Released while a dismissal waits, the view ends it quietly; its title then does nothing.
        root.dismissArticle();
        root.release();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The click must not throw after release; the test passes simply by returning.
        root.titleView.performClick();
    }

    @Test
    public void setupTitlesTheViewForItsMode() throws Exception {
        ArticleHtmlWebViewRoot root = root();
        Flow.Mode[] modes = {Flow.Mode.Bookmarks, Flow.Mode.Monitors, Flow.Mode.TopNews, Flow.Mode.Profile, Flow.Mode.Search, Flow.Mode.Opinion};
        List<String> titles = new ArrayList<>();
        // setup is called again on the same view each time. Search follows Profile, so it and
        // Opinion still show Profile.
        for (Flow.Mode mode : modes) {
            root.setup(mode, null, new ArticleSource());
            titles.add(root.titleView.getText().toString());
        }
        // Other modes keep the title there is.
        assertArrayEquals(new String[] {"Bookmarks", "Monitors", "For you", "Profile", "Profile", "Profile"}, titles.toArray());
    }

    // ---- helpers ----

    /** A view set up for search in an activity, hidden as its host keeps it until it shows. */
    private static ArticleHtmlWebViewRoot root() {
        Activity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Inflated with no parent, then attached full size, so the view is laid out with the
        // activity's window.
        ArticleHtmlWebViewRoot root = (ArticleHtmlWebViewRoot) activity.getLayoutInflater().inflate(R.layout.my_library_search_flow, null);
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Search mode, with the empty ArticleSource that setupTitlesTheViewForItsMode also uses.
        root.setup(Flow.Mode.Search, null, new ArticleSource());
        return root;
    }

    /** A message of the page through its bridge. */
    private static void page(ArticleHtmlWebViewRoot root, String name, Object... args) throws Exception {
        // The object the view registered on its WebView under jwindow; the test calls it as the
        // page's script would.
        ArticleController.Bridge jwindow = (ArticleController.Bridge) shadowOf(root.webView).getJavascriptInterface("jwindow");
        // For example, page(root, "history", 2) posts {"name":"history","args":[2]}.
        jwindow.postMessage(new JSONObject().put("name", name).put("args", new JSONArray(args)).toString());
        // Runs the work the message queued on the main looper before the caller checks its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    private static String script(ArticleHtmlWebViewRoot root) {
        // String.valueOf turns a missing last script into the text null, so startsWith and
        // contains checks return false instead of throwing.
        return String.valueOf(shadowOf(root.webView).getLastEvaluatedJavascript());
    }

    /** The entry the page was last asked to open. */
    private static JSONObject opened(ArticleHtmlWebViewRoot root) throws Exception {
        String script = script(root);
        // Strips the TextViewAPI.open( prefix and the final parenthesis, so
        // TextViewAPI.open({...}) leaves {...}; any other last script fails to parse.
        return new JSONObject(script.substring("TextViewAPI.open(".length(), script.length() - 1));
    }

    private static List<String> menu(ArticleHtmlWebViewRoot root) {
        // Clicking more on each call reopens the menu, built for the current settings.
        root.findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = root.menu.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((MenuItem2) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads on a common-pool thread while the test thread waits below. A failure is wrapped in
        // RuntimeException, and get rethrows it inside an ExecutionException.
        CompletableFuture<byte[]> data = CompletableFuture.supplyAsync(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return in.readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ContentServerRule.await(data::isDone);
        return data.get();
    }

    private static class Listener extends ArticleHtmlWebViewRoot.SmartFlowListener {
        /**
         * Counts onArticleHidden calls; the other callbacks do nothing.
         */
        int hidden;

        @Override
        public void onClosed() {
        }

        @Override
        public void onArticleHidden(com.evsanor.pressreader.android.reader.model.article.Article previousArticle, boolean wasAnimatedHiding, boolean forceCacheUpdate) {
            hidden++;
        }

        @Override
        public void onArticleChanged(com.evsanor.pressreader.android.reader.model.article.Article article) {
        }
    }
}
