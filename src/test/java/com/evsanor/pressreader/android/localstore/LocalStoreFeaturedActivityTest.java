/*
 * Opens LocalStoreFeaturedActivity under Robolectric, with ContentServerRule applied to each test,
 * and checks the featured page, which is the first child of the activity's content frame. On a
 * phone, the top list shows the two featured issues one page at a time over a row of dots, and the
 * bottom grid holds all five titles while the sections and grid views are gone. On the tablet
 * configuration, the sections list and a grid also show, and picking a section narrows that grid
 * but not the bottom one. The names helper returns an empty list while an adapter is unset, so the
 * tests can poll with ContentServerRule.await from the moment the page opens.
 */
package com.evsanor.pressreader.android.localstore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.ContentServerRule;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.view.ListLayoutRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.shared.core.localstore.IssueListAdapter;

/** The featured page as its activity shows it, over the content server stand-in (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreFeaturedActivityTest {

    /**
     * All five titles in the default order. The bottom grid shows them on phone and tablet,
     * whatever section is picked.
     */
    private static final List<String> ALL = Arrays.asList("Northern Daily", "Harbour Gazette", "City Weekly", "Valley Times", "Garden Monthly");

    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void phoneShowsTheFeaturedIssuesPageByPageOverTheDotsAndAllTitlesBelow() throws Exception {
        LocalStoreFeatured page = open();
        RecyclerView top = page.getTopView().getCurrentList();
        // Waits until both lists have their adapters and full contents: two featured issues and
        // five titles.
        ContentServerRule.await(() -> names(page.getTopView()).size() == 2 && names(page.getGridBottomView()).size() == 5);
        assertEquals(Arrays.asList("Harbour Gazette", "City Weekly"), names(page.getTopView()));
        assertEquals(ALL, names(page.getGridBottomView()));
        // On a phone, the sections list and the upper grid are both GONE.
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(page.getFilterView().getVisibility(), page.getGridView().getVisibility()));
        // A page is as wide as the list, and its tile loads the issue's cover.
        assertEquals(top.getWidth(), top.getChildAt(0).getWidth());
        ContentServerRule.await(() -> tile(top, 0).thumbnail != null);

        LocalStoreFeaturedDots dots = page.findViewById(R.id.dots);
        // The view at child 10 of the dots before scrolling. After moving to page 1 it is found at
        // child 0, and moving back puts the former child 0 at child 10.
        View last = dots.itemsView.getChildAt(10);
        top.smoothScrollToPosition(1);
        ContentServerRule.await(() -> dots.itemsView.getChildAt(0) == last);
        View first = dots.itemsView.getChildAt(0);
        top.smoothScrollToPosition(0);
        ContentServerRule.await(() -> dots.itemsView.getChildAt(10) == first);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void tabletAlsoShowsTheSectionsAndAGridThatAPickNarrows() throws Exception {
        LocalStoreFeatured page = open();
        // The tablet needs both the five-title grid and three section views before reading them.
        ContentServerRule.await(() -> names(page.getGridView()).size() == 5 && page.getFilterView().getCurrentList().getChildCount() == 3);
        assertEquals(Arrays.asList("Harbour Gazette", "City Weekly"), names(page.getTopView()));
        assertEquals(ALL, names(page.getGridBottomView()));
        RecyclerView sections = page.getFilterView().getCurrentList();
        assertEquals("Lifestyle (2)", ((TextView) sections.getChildAt(0)).getText().toString());

        // Lifestyle, the first section, narrows the upper grid to its two titles, while the bottom
        // grid keeps all five.
        sections.getChildAt(0).performClick();
        ContentServerRule.await(() -> names(page.getGridView()).equals(Arrays.asList("City Weekly", "Garden Monthly")));
        assertEquals(ALL, names(page.getGridBottomView()));
    }

    private static LocalStoreFeatured open() {
        LocalStoreFeaturedActivity activity = Robolectric.buildActivity(LocalStoreFeaturedActivity.class).setup().get();
        // android.R.id.content is the frame holding the activity's own layout, whose first child
        // is the featured page.
        return (LocalStoreFeatured) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> names(ListLayoutRecyclerView list) {
        List<String> names = new ArrayList<>();
        IssueListAdapter adapter = (IssueListAdapter) list.getAdapter();
        // Checking adapter for null in the loop condition gives an empty list before an adapter is
        // set.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(adapter.getIssue(i).name);
        }
        return names;
    }

    /**
     * Returns the thumbnail view of a tile that is laid out; findViewHolderForAdapterPosition
     * gives null for one that is not.
     */
    private static LocalStoreNewspaperView tile(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
