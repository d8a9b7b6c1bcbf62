package com.evsanor.pressreader.android.localstore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The featured page as its activity shows it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreFeaturedActivityTest {

    @Test
    public void phoneHidesTheFilterAndGridLists() {
        LocalStoreFeatured page = open();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), visibilities(page));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void tabletShowsAllFourListsWithTheFiltersInOneRow() {
        LocalStoreFeatured page = open();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), visibilities(page));
        RecyclerView filters = page.getFilterView().getCurrentList();
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) filters.getLayoutManager()).getOrientation());
    }

    private static LocalStoreFeatured open() {
        LocalStoreFeaturedActivity activity = Robolectric.buildActivity(LocalStoreFeaturedActivity.class).setup().get();
        return (LocalStoreFeatured) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<Integer> visibilities(LocalStoreFeatured page) {
        return Arrays.asList(page.getTopView().getVisibility(), page.getFilterView().getVisibility(),
                page.getGridView().getVisibility(), page.getGridBottomView().getVisibility());
    }
}
