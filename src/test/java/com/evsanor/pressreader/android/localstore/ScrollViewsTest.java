/*
 * Checks that the vertical and horizontal scroll views call their listener only when the scroll
 * position really changed, comparing each new position with the one before it.
 */
package com.evsanor.pressreader.android.localstore;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewsTest {

    @Test
    public void listenersHearOnlyRealPositionChanges() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        LocalStoreScrollView vertical = new LocalStoreScrollView(context);
        LocalStoreHorizontalScrollView horizontal = new LocalStoreHorizontalScrollView(context, null);

        // Without a listener the position is still stored.
        vertical.onScrollChanged(0, 30, 0, 0);
        vertical.setScrollListener((View v, int x, int y) -> heard.add("v" + x + "," + y));
        // The arguments are new x, new y, old x, old y. y is 30 on both sides here, so the
        // listener hears nothing.
        vertical.onScrollChanged(0, 30, 0, 30);
        // y moves from 30 to 50, which gives the single vertical entry "v0,50".
        vertical.onScrollChanged(0, 50, 0, 30);

        horizontal.setScrollListener((View v, int x, int y) -> heard.add("h" + x + "," + y));
        horizontal.onScrollChanged(40, 0, 0, 0);
        // x is 40 both before and after, so only the earlier move from 0 to 40 is reported.
        horizontal.onScrollChanged(40, 0, 40, 0);

        assertEquals(List.of("v0,50", "h40,0"), heard);
    }
}
