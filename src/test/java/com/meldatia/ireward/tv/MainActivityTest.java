/*
 * Robolectric tests of MainActivity's home screen. The first checks the logged-out state: the draw
 * and sign-in tabs refuse with a login toast and add no fragment, category still takes focus, and
 * a back press only warns until a second one finishes the activity. The second checks that the ad
 * carousel gets three pages, one dot per page, and advances on its own.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public final TestRule host = Host.rule();

    @Test
    public void startsLoggedOutAsksToLogInAndLeavesOnTwoBacks() {
        MainActivity activity = Host.launch(MainActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_username).getVisibility());

        // The draw tab is chosen by focus, and the login check happens on that focus with no click
        // needed.
        activity.findViewById(R.id.bt_luckdraw).requestFocus();
        assertEquals("请登陆！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_sign).performClick();
        assertEquals("请登陆！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragmentManager().findFragmentByTag("luckdrawFragment") == null);
        assertTrue(activity.getFragmentManager().findFragmentByTag("sIgnFragment") == null);

        activity.findViewById(R.id.ll_category).performClick();
        assertTrue(activity.findViewById(R.id.bt_category).isFocused());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same event goes straight to onKeyDown twice: the first only shows the warning toast,
        // the second finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeCarouselShowsTheAdsAndMovesOn() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_ad_pager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll_point);
        assertTrue(Host.waitFor(() -> pager.getAdapter() != null));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        // After idling 3.5 seconds exactly one advance is expected, from page 0 to page 1.
        Host.idle(3500);
        assertEquals(1, pager.getCurrentItem());
    }
}
