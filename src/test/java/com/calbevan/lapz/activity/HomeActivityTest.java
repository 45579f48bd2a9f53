/*
 * Drives the signed-in home screen in one long scenario. A tab layout with four titled tabs sits
 * over a view pager. The selected tab's title is teal and the rest black, and tapping a tab
 * selects its page. Swipes on the pager do not change pages. Back steps one page left until the
 * first page, where a double press within a window exits. The helpers read a tab's custom title
 * view and synthesize a horizontal swipe.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends BackendTest {

    @Test
    public void tabsSelectPagesBackWalksLeftAndDoublePressExits() throws Exception {
        signIn(unique("home"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_layout_pager);
        TabLayout tabs = home.findViewById(R.id.home_layout_tab);
        int teal = home.getResources().getColor(R.color.teal);
        int black = home.getResources().getColor(R.color.black);

        String[] titles = {"explore", "search", "bookmarks", "profile"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], title(tabs, i).getText().toString());
            assertEquals(i == 0 ? teal : black, title(tabs, i).getCurrentTextColor());
        }
        assertEquals(0, pager.getCurrentItem());

        // tapping a tab shows its page and moves the teal title
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(teal, title(tabs, 2).getCurrentTextColor());
        assertEquals(black, title(tabs, 0).getCurrentTextColor());

        // a swipe on the pager changes nothing
        swipe(pager, 300, 20);
        assertEquals(2, pager.getCurrentItem());
        swipe(pager, 20, 300);
        assertEquals(2, pager.getCurrentItem());

        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        idle(500);
        assertEquals(3, pager.getCurrentItem());
        // Starting on page 3, each back press must move one page left, checked for 2, 1 and 0,
        // with the tab selection following the pager.
        for (int expected = 2; expected >= 0; expected--) {
            home.onBackPressed();
            idle(500);
            assertEquals(expected, pager.getCurrentItem());
            assertEquals(expected, tabs.getSelectedTabPosition());
        }

        // on explore: the first back warns, a second after 3 s warns again, one within 3 s exits
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 3100 ms passes the 3 s window, so the next press counts as a first press again. The
        // toast log is reset so the assertion sees this press's toast, not the earlier one.
        idle(3100);
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2000 ms is inside the window opened by the last hint, so this press finishes the
        // activity.
        idle(2000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * The TextView with id tab_id inside the tab's custom view; it needs every tab to have a
     * custom view.
     */
    private static TextView title(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_id);
    }

    /**
     * Sends a down, then five moves 10 ms apart covering equal fifths of the distance at y 100,
     * then an up 60 ms after the down. For example, 300 to 20 passes x 244, 188, 132, 76 and 20.
     * The trailing idle lets any resulting scroll settle before the caller checks the page.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
        idle(500);
    }
}
