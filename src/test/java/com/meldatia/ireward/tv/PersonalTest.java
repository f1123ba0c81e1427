/*
 * Robolectric test of the personal centre in MainActivity, walked through in one test. It checks
 * the logged-in user's name, level and score, spends points through HttpManager outside the UI,
 * and expects the reopened panel to show the server's score. It then checks the exchange records,
 * the about-us panel, and that exit finishes the activity and logs the user out.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.http.HttpManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest {

    @Rule
    public final TestRule host = Host.rule();

    private static String text(MainActivity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreShowsScoreRecordsAboutAndExitLogsOut() throws Exception {
        Host.logIn("10001", "820");
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.ll_personal).performClick();
        Host.idle(200);
        assertEquals("张小明", text(activity, R.id.leftmenu_user_name_tv));
        assertEquals("普通会员", text(activity, R.id.leftmenu_userlevel_tv));
        assertEquals("820", text(activity, R.id.leftmenu_userscore_tv));

        RequestParams params = new RequestParams();
        params.put("userId", "10001");
        params.put("goodsId", "5");
        AtomicReference<String> answer = new AtomicReference<>();
        // Goods 5 is exchanged for user 10001 directly; the reply is only awaited, never read.
        HttpManager.postExchangeObject(params, answer::set);
        assertTrue(Host.waitFor(() -> answer.get() != null));
        // Shown again after the exchange, the panel shows the server's lower score.
        activity.findViewById(R.id.bt_category).requestFocus();
        Host.idle(200);
        activity.findViewById(R.id.ll_personal).performClick();
        assertTrue(Host.waitFor(() -> "670".equals(text(activity, R.id.leftmenu_userscore_tv))));

        activity.findViewById(R.id.bt_exchange).requestFocus();
        Host.idle(200);
        ListView records = (ListView) activity.findViewById(R.id.lv_exchange_record);
        assertTrue(Host.waitFor(() -> records.getAdapter().getCount() == 1));
        // The record text is the goods name, four spaces, then its points.
        assertTrue(records.getAdapter().getItem(0).toString().startsWith("不锈钢保温杯    150积分"));

        activity.findViewById(R.id.bt_about_us).requestFocus();
        Host.idle(200);
        assertFalse(records.isShown());
        ViewGroup panels = (ViewGroup) activity.findViewById(R.id.fl_persional);
        // The about panel is found by content: any shown TextView child of fl_persional whose text
        // equals the about_us string.
        boolean aboutShown = false;
        for (int i = 0; i < panels.getChildCount(); i++) {
            View panel = panels.getChildAt(i);
            aboutShown |= panel.isShown() && panel instanceof TextView
                    && activity.getString(R.string.about_us).equals(((TextView) panel).getText().toString());
        }
        assertTrue(aboutShown);

        activity.findViewById(R.id.bt_exit).performClick();
        assertTrue(activity.isFinishing());
        // A fresh launch shows the login button, so exit also cleared the stored login.
        assertEquals(View.VISIBLE, Host.launch(MainActivity.class).findViewById(R.id.bt_login).getVisibility());
    }
}
