/*
 * Robolectric tests of the sign-in calendar tab. Before each test user 10001 logs in with 820
 * points; openSign then launches MainActivity, focuses the sign tab and waits for the description
 * and the calendar adapter. One test checks the current month's grid, the days already marked, a
 * single sign-in worth 10 points and that a new launch still shows it done; the other pages months
 * back over the year boundary and forward again.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.meldatia.ireward.tv.adapter.CalendarAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignTest {
    /**
     * Both fields read the clock when each test instance is built; Calendar months start at 0,
     * hence the + 1, so March is shown as 3.
     */
    private final Calendar today = Calendar.getInstance();
    private final String thisMonth = today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月";

    @Rule
    public final TestRule host = Host.rule();

    @Before
    public void logIn() {
        Host.logIn("10001", "820");
    }

    private static MainActivity openSign() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.bt_sign).requestFocus();
        Host.idle(200);
        assertTrue(Host.waitFor(() -> ((TextView) activity.findViewById(R.id.sign_desc_tv)).length() > 0
                && ((GridView) activity.findViewById(R.id.sign_view)).getAdapter() != null));
        return activity;
    }

    /** The days marked signed on the calendar shown. */
    private static List<Integer> marked(MainActivity activity) {
        GridView calendar = (GridView) activity.findViewById(R.id.sign_view);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            TextView day = (TextView) calendar.getChildAt(i).findViewById(R.id.tv_day);
            // Only cells with a background count as marked, and only their texts are parsed as
            // numbers.
            if (day.getBackground() != null) {
                days.add(Integer.parseInt(day.getText().toString()));
            }
        }
        return days;
    }

    @Test
    public void signsOnceADayForTheStreaksPoints() throws Exception {
        MainActivity activity = openSign();
        assertEquals(thisMonth + "\t", ((TextView) activity.findViewById(R.id.sign_month_title_tv)).getText().toString());
        CalendarAdapter calendar = (CalendarAdapter) ((GridView) activity.findViewById(R.id.sign_view)).getAdapter();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Blanks before day 1 are DAY_OF_WEEK minus SUNDAY, e.g. a month starting on Wednesday
        // gives 4 - 1 = 3, so item 3 is day 1 and a 31-day month has 3 + 31 = 34 cells.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        assertEquals(1, calendar.getItem(blanks));
        assertEquals(blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.getCount());
        // The data file's user signed on the two days before today.
        int day = today.get(Calendar.DAY_OF_MONTH);
        List<Integer> signedBefore = new ArrayList<>();
        // The two days before today, clipped at 1: on the 2nd only day 1 is expected, on the 1st
        // none.
        for (int d = Math.max(1, day - 2); d < day; d++) {
            signedBefore.add(d);
        }
        assertEquals(signedBefore, marked(activity));
        assertEquals("已经连续签到2天", ((TextView) activity.findViewById(R.id.usersign_continue_info)).getText().toString());

        Button sign = (Button) activity.findViewById(R.id.sign_but);
        sign.performClick();
        assertTrue(Host.waitFor(() -> "已签到".equals(sign.getText().toString())));
        Host.idle(300);
        assertFalse(sign.isEnabled());
        // 820 + 10 = 830 after one sign-in.
        assertEquals("830", MyApplication.getInstance().getScore());
        assertEquals("签到成功！已连续签到3天，获得10积分", ShadowToast.getTextOfLatestToast());
        assertTrue(marked(activity).contains(day));

        // A second MainActivity must show the day as already signed too.
        Button again = (Button) openSign().findViewById(R.id.sign_but);
        assertFalse(again.isEnabled());
        assertEquals("已签到", again.getText().toString());
    }

    @Test
    public void pagesBackAcrossTheYearAndForwardToTheCurrentMonthOnly() throws Exception {
        MainActivity activity = openSign();
        Button sign = (Button) activity.findViewById(R.id.sign_but);
        View left = activity.findViewById(R.id.sign_left_img);
        View right = activity.findViewById(R.id.sign_right_img);
        TextView title = (TextView) activity.findViewById(R.id.sign_month_title_tv);
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Back through January to December of the year before.
        for (int i = 0; i <= today.get(Calendar.MONTH); i++) {
            left.performClick();
        }
        // Signing stays disabled on past months such as these.
        assertFalse(sign.isEnabled());
        assertEquals(View.VISIBLE, right.getVisibility());
        String lastDecember = (today.get(Calendar.YEAR) - 1) + "年12月\t";
        assertTrue(Host.waitFor(() -> lastDecember.equals(title.getText().toString())));

        right.performClick();
        assertTrue(Host.waitFor(() -> (today.get(Calendar.YEAR) + "年1月\t").equals(title.getText().toString())));
        assertFalse(sign.isEnabled());
        // MONTH more clicks from January land on the current month, where signing is enabled again
        // and the right arrow hides.
        for (int i = 0; i < today.get(Calendar.MONTH); i++) {
            right.performClick();
        }
        assertTrue(sign.isEnabled());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertTrue(Host.waitFor(() -> (thisMonth + "\t").equals(title.getText().toString())));
    }
}
