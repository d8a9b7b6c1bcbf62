/*
 * Checks the featured-dots strip: when built it holds eleven dots with the one at index 5
 * selected. Messages with what 1982 sent to its scroll handler rotate the dots by one place, and
 * the Boolean payload picks the direction.
 */
package com.evsanor.pressreader.android.localstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreFeaturedDotsTest {

    @Test
    public void rotatesOnMessage1982KeepingTheSelectedIndex() {
        // No attribute set is passed, so the dots and sizes come from the view's own defaults.
        LocalStoreFeaturedDots dots = new LocalStoreFeaturedDots(RuntimeEnvironment.getApplication(), null);
        assertEquals(11, dots.itemsView.getChildCount());
        assertTrue(dots.dotWidth > 0);
        // The scroll view is sized to exactly seven dot widths, fewer than the eleven dots it
        // holds.
        assertEquals(7 * dots.dotWidth, dots.scrollView.getLayoutParams().width);
        LocalStoreFeaturedDots.ProgressDot selected = (LocalStoreFeaturedDots.ProgressDot) dots.itemsView.getChildAt(5);
        assertTrue(selected.selected);

        LocalStoreFeaturedDots.ProgressDot last = (LocalStoreFeaturedDots.ProgressDot) dots.itemsView.getChildAt(10);
        // FALSE moves the last dot to the front. The next message carries a String, and the
        // asserts below expect it to move nothing, so only one rotation happens.
        dots.scrollHandler.sendMessage(Message.obtain(dots.scrollHandler, 1982, Boolean.FALSE));
        dots.scrollHandler.sendMessage(Message.obtain(dots.scrollHandler, 1982, "ignored"));
        // Neither message is handled until the main looper is idled here.
        ShadowLooper.idleMainLooper();

        // The last dot moved to the front; the dot at index 5 is a different, unselected one.
        assertSame(last, dots.itemsView.getChildAt(0));
        assertEquals(11, dots.itemsView.getChildCount());
        assertSame(selected, dots.itemsView.getChildAt(6));
        assertTrue(!((LocalStoreFeaturedDots.ProgressDot) dots.itemsView.getChildAt(5)).selected);

        LocalStoreFeaturedDots.ProgressDot first = (LocalStoreFeaturedDots.ProgressDot) dots.itemsView.getChildAt(0);
        // TRUE rotates the other way: the front dot goes to the end, which brings the selected dot
        // back to index 5.
        dots.scrollHandler.sendMessage(Message.obtain(dots.scrollHandler, 1982, Boolean.TRUE));
        ShadowLooper.idleMainLooper();
        assertSame(first, dots.itemsView.getChildAt(10));
        assertSame(selected, dots.itemsView.getChildAt(5));
    }
}
