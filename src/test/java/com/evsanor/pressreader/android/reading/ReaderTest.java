package com.evsanor.pressreader.android.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.Clock;
import com.evsanor.pressreader.android.core.JsonRequestHelper;
import com.evsanor.pressreader.android.locator.ServiceLocator;
import com.evsanor.pressreader.android.view.model.UserInfo;
import com.evsanor.pressreader.android.reading.nativeflow.ArticlesView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.IssueTextView;
import com.evsanor.pressreader.android.reading.nativeflow.flows.SearchResultsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The reading jobs, run as a user runs them: through the reader and the flow it shows. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private NativeSmartFlow flow;

    /** Starts the reader with the extras and waits until the flow's top list has loaded. */
    private NativeSmartFlow read(String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        flow = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get().smartFlow;
        awaitTopList();
        return flow;
    }

    private <T extends View> T top() {
        return (T) flow.getChildAt(flow.getChildCount() - 1);
    }

    /** Waits until the top child is a list that has loaded its items. */
    private FlowBlockListView awaitTopList() throws InterruptedException {
        ContentServerRule.await(() -> flow.getChildCount() > 0 && top() instanceof FlowBlockListView
                && ((FlowBlockListView) top()).adapter != null && ((FlowBlockListView) top()).adapter.getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        return top();
    }

    /** The first view under root that shows the text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(String text) {
        View view = find(top(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void search(FlowBlockListView list, String text) {
        list.searchView.getTextView().setText(text);
        list.searchView.getTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void homeFeedListsArticlesAndPullToRefreshReloadsIt() throws Exception {
        HomeFeedView home = (HomeFeedView) read().getChildAt(0);
        assertTrue(find(home, "Harbour bridge reopens after repairs") != null);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Object before = home.adapter;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(refresh.isRefreshing());
        ContentServerRule.await(() -> !refresh.isRefreshing());
        assertNotSame(before, home.recyclerView.getAdapter());
        assertSame(home.adapter, home.recyclerView.getAdapter());
        assertTrue(home.recyclerView.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aSearchOpensResultsAndASecondSearchReusesThatScreen() throws Exception {
        read();
        search(top(), "ferry");
        SearchResultsView results = (SearchResultsView) awaitTopList();
        assertTrue(find(results, "Ferry timetable changes for spring") != null);
        search(results, "snow");
        ContentServerRule.await(() -> find(results, "Ski season starts early") != null);
        assertSame(results, top());
        assertEquals(2, flow.getChildCount());
        assertEquals("snow", results.searchView.getTextView().getText().toString());
    }

    @Test
    public void anArticleOpensInThePagerAndNextAndPreviousPageThroughTheFeed() throws Exception {
        read();
        click("Read");
        ArticlesView pager = top();
        ContentServerRule.await(() -> pager.currentView != null);
        assertEquals("Harbour bridge reopens after repairs", pager.currentView.article.title);
        assertTrue(pager.nextMenuItem.getActionView().isEnabled());
        assertTrue(!pager.prevMenuItem.getActionView().isEnabled());
        pager.nextMenuItem.getActionView().performClick();
        ContentServerRule.await(() -> "Fish market sees record week".equals(pager.currentView.article.title));
        assertTrue(pager.prevMenuItem.getActionView().isEnabled());
        pager.prevMenuItem.getActionView().performClick();
        ContentServerRule.await(() -> "Harbour bridge reopens after repairs".equals(pager.currentView.article.title));
    }

    @Test
    public void theTextSizeStepsUpAndDownWithinMinusThreeToThree() throws Exception {
        read();
        ((FlowBlockListView) top()).menuButton.performClick();
        ListPopupWindow menu = ((FlowBlockListView) top()).popupMenu;
        menu.performItemClick(menu.getListView().getCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View larger = dialog.findViewById(R.id.font_size_larger);
        for (int i = 0; i < 5; i++) {
            larger.performClick();
        }
        assertEquals(3, ServiceLocator.instance.userSettings.getTextViewScale());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.font_size_value)).getText().toString());
        for (int i = 0; i < 8; i++) {
            dialog.findViewById(R.id.font_size_smaller).performClick();
        }
        assertEquals(-3, ServiceLocator.instance.userSettings.getTextViewScale());
    }

    @Test
    public void anIssueOpensWithItsTitleAndPageAndItsFavouriteToggleAddsAndRemovesTheTitle() throws Exception {
        Clock.getCurrentService().setUser(new UserInfo("u2"));
        read("issue_cid", "1001", "issue_date", "20240106");
        IssueTextView issue = top();
        assertEquals("Harbour Gazette", issue.titleView.getText().toString());
        assertEquals("Sat, Jan 6 2024 · Page 1 of 20", issue.positionView2.getText().toString());
        ContentServerRule.await(() -> issue.favouriteButton.hasOnClickListeners());
        issue.favouriteButton.performClick();
        ContentServerRule.await(() -> icon(issue.favouriteButton) == R.drawable.ic_favorite_white);
        assertTrue(isFavourite("1001-20240106"));
        issue.favouriteButton.performClick();
        ContentServerRule.await(() -> icon(issue.favouriteButton) == R.drawable.ic_favorite_empty_white);
        assertTrue(!isFavourite("1001-20240106"));
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** What the server says: is the issue's title among the signed-in user's favourites. */
    private static boolean isFavourite(String issueId) throws Exception {
        return new JsonRequestHelper(Clock.getCurrentService(), "issue/Details").param("issue", issueId)
                .execute().blockingGet().getJSONObject("issue").getBoolean("favourite");
    }
}
