/*
 * Checks two screens that need no backend data. The disclaimer ignores back and finishes only when
 * one of its two buttons is clicked. The subscription popup opens without finishing itself.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StandaloneScreensTest extends BackendTest {

    @Test
    public void disclaimerClosesOnlyThroughItsButtons() {
        // A fresh activity is built for each button, because the first click finishes the
        // instance.
        for (int button : new int[]{R.id.disclaimer_btn_Close, R.id.disclaimer_btn_ok}) {
            DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
            disclaimer.onBackPressed();
            assertFalse(disclaimer.isFinishing());
            disclaimer.findViewById(button).performClick();
            assertTrue(disclaimer.isFinishing());
        }
    }

    @Test
    public void subscriptionPopupOpens() {
        SubscriptionPopupActivity popup = Robolectric.buildActivity(SubscriptionPopupActivity.class).setup().get();
        assertFalse(popup.isFinishing());
    }
}
