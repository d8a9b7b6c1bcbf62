/*
 * A single Robolectric test: it builds OrderHotZoneLogo from an empty attribute set, then checks
 * that the sponsor name view is a direct child of the logo and that the label reads "Brought to
 * you by".
 */
package com.evsanor.pressreader.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderHotZoneLogoTest {

    @Test
    public void showsTheSponsorUnderItsLabel() {
        OrderHotZoneLogo logo = new OrderHotZoneLogo(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        logo.getSponsorName().setText("Acme");
        assertSame(logo, logo.getSponsorName().getParent());
        assertEquals("Brought to you by", logo.getBroughtToYouBy().getText().toString());
    }
}
