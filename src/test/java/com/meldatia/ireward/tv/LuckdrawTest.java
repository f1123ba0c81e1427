/*
 * Robolectric tests of the lucky-draw tab. Each test logs a user in through Host, opens the draw
 * board, then drives the spin button, the cost confirm, the prize popup, the record dialog or the
 * delivery form, and checks texts and toasts. Earlier draws are set up with saveDraw so the board
 * reflects them when it loads. Server answers arrive through callbacks, so checks poll with
 * Host.waitFor and assert its result, which turns a timeout into a test failure.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.activity.ReWardLogisticsInfoActivity;
import com.meldatia.ireward.tv.fragment.LuckdrawFragment;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.tools.DESUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Host's DrawingSurfaceView shadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.DrawingSurfaceView.class)
public class LuckdrawTest {

    @Rule
    public final TestRule host = Host.rule();

    private static String text(Activity activity, int id) {
        // The view is cast to TextView, so ids given here must name text views; an id absent from
        // the layout ends in a NullPointerException on getText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the draw tab and waits for the board (the draw button back in container) and rules. */
    private static MainActivity openBoard() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        // The tab is chosen by focus, not by a click; the idle lets the switch happen before the
        // wait starts.
        activity.findViewById(R.id.bt_luckdraw).requestFocus();
        Host.idle(200);
        assertTrue(Host.waitFor(() -> ((RelativeLayout) activity.findViewById(R.id.container)).getChildCount() == 2
                && text(activity, R.id.rule).length() > 0));
        return activity;
    }

    private static PopupWindow popup() {
        // The latest popup may be null before any is shown, or may already be dismissed, so
        // callers check both null and isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Saves a draw the way LuckdrawFragment does, DES-encoded, and returns the status. */
    private static String saveDraw(String actionType, String drawType, String luckyId, String prize) throws Exception {
        RequestParams params = new RequestParams();
        params.put("userName", DESUtil.encode("张小明"));
        params.put("drawDesc", DESUtil.encode(prize));
        params.put("drawType", DESUtil.encode(drawType));
        params.put("luckyType", DESUtil.encode("117"));
        params.put("actionType", DESUtil.encode(actionType));
        params.put("userId", DESUtil.encode("10001"));
        params.put("luckyId", DESUtil.encode(luckyId));
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback receives the raw response, and the AtomicReference carries it to the
        // polling condition; null means no answer yet.
        HttpManager.PostDatas("saveLuckydrawRecords", params, answer::set);
        assertTrue(Host.waitFor(() -> answer.get() != null));
        // Only status is returned, e.g. OK for a stored draw or NO_CHANCE when none is left.
        return new JSONObject(answer.get()).getString("status");
    }

    @Test
    public void drawWithAFreeChanceSpinsEndsInAPopupAndIsRecorded() throws Exception {
        Host.logIn("10001", "820");
        MainActivity activity = openBoard();
        assertTrue(Host.waitFor(() -> "我的积分：820".equals(text(activity, R.id.tv_score))));
        assertTrue(Host.waitFor(() -> "剩余免费抽奖次数：2".equals(text(activity, R.id.tv_free_times))));
        assertTrue(text(activity, R.id.auto_scrollview_textview).startsWith("恭喜孙**抽中了雨伞"));
        assertTrue(text(activity, R.id.rule).startsWith("每天有一次免费抽奖机会"));

        // With a free chance left, a click spins at once with no confirm; the count dropping from
        // 2 to 1 shows the draw was charged to a free chance.
        activity.findViewById(R.id.ib_bt).performClick();
        assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
        assertTrue(Host.waitFor(() -> "剩余免费抽奖次数：1".equals(text(activity, R.id.tv_free_times))));

        activity.findViewById(R.id.ib_reward_record).performClick();
        // The record list lives in the alert dialog the record button opens, so it is read from
        // the latest one; its single row is the draw just made.
        ListView records = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_record);
        assertTrue(Host.waitFor(() -> records.getAdapter().getCount() == 1));
    }

    @Test
    public void theBoardComesUpWhenThePrizePicturesFail() throws Exception {
        // The picture hosts are routed to a closed port, so every prize picture fails.
        System.setProperty("http.proxyPort", "1");
        // Both image caches are emptied so pictures kept from earlier tests cannot stand in for
        // the failing downloads.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        Host.logIn("10001", "820");
        openBoard();
    }

    @Test
    public void withoutFreeChancesADrawCosts30PointsAfterAConfirm() throws Exception {
        Host.logIn("10001", "820");
        // Two saves succeed and a third is refused with NO_CHANCE, so the user enters the board
        // with no chance left, shown as 0 free draws plus the out-of-chances toast.
        assertEquals("OK", saveDraw("74", "0", "201", "谢谢参与"));
        assertEquals("OK", saveDraw("71", "0", "201", "谢谢参与"));
        assertEquals("NO_CHANCE", saveDraw("71", "0", "201", "谢谢参与"));
        MainActivity activity = openBoard();
        assertTrue(Host.waitFor(() -> "剩余免费抽奖次数：0".equals(text(activity, R.id.tv_free_times))));
        assertEquals("机会已经用完啦，您可以分享一次获取抽奖机会", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ib_bt).performClick();
        // Without a free chance the click opens a confirm dialog instead of spinning; only its
        // positive button starts the paid draw.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
        // 30 points are taken; a points prize adds 10, 50 or 100, so the score always moves.
        assertTrue(Host.waitFor(() -> !"我的积分：820".equals(text(activity, R.id.tv_score))));
    }

    @Test
    public void withNeitherChancesNorPointsTheDrawIsRefused() throws Exception {
        // User 10002 has 0 points, so a 30-point draw is impossible as well, and the click gives
        // only the refusal toast.
        Host.logIn("10002", "0");
        MainActivity activity = openBoard();
        activity.findViewById(R.id.ib_bt).performClick();
        assertEquals("您没有任何机会了,等待次日谢谢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWonThingsDeliveryFormChecksEachFieldThenSends() throws Exception {
        Host.logIn("10001", "820");
        MainActivity activity = openBoard();
        // A won-goods draw (drawType 1, luckyId 202) is saved first, so the delivery sent at the
        // end refers to a stored draw.
        assertEquals("OK", saveDraw("74", "1", "202", "蓝牙音箱"));
        LuckdrawFragment fragment = (LuckdrawFragment) activity.getFragmentManager().findFragmentByTag("luckdrawFragment");
        // The fragment's show is called directly with the prize, type 117 and id 202, so the popup
        // appears without a random spin.
        fragment.show("蓝牙音箱", 117, 202);
        Host.idle(100);
        popup().getContentView().findViewById(R.id.bt_share).performClick();
        ReWardLogisticsInfoActivity form = (ReWardLogisticsInfoActivity) Host.launchStarted();
        assertEquals("蓝牙音箱", text(form, R.id.reward_name));

        // Each row gives real name, phone, address and email, then the toast expected; every row
        // has exactly one bad value, e.g. a 10-digit phone against the valid 11 digits.
        String[][] steps = {
                {"", "13800138000", "北京市朝阳区", "a@b.cn", "真实姓名不能为空"},
                {"张小明", "1380013800", "北京市朝阳区", "a@b.cn", "手机号码格式不正确"},
                {"张小明", "13800138000", "", "a@b.cn", "收货地址不能为空"},
                {"张小明", "13800138000", "北京市朝阳区", "a@b", "邮箱格式不正确"}};
        int[] fields = {R.id.userrealname, R.id.userphone, R.id.address, R.id.email};
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) form.findViewById(fields[i])).setText(step[i]);
            }
            form.findViewById(R.id.submit).performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) form.findViewById(R.id.email)).setText("xiaoming@example.com");
        form.findViewById(R.id.submit).performClick();
        assertTrue(Host.waitFor(form::isFinishing));
        JSONObject delivery = Host.server.deliveries.get(0);
        assertEquals("张小明", delivery.getString("realName"));
        assertEquals("北京市朝阳区", delivery.getString("address"));
        assertEquals("202", delivery.getString("luckyId"));
    }

    @Test
    public void backOnTheDeliveryFormAsksBeforeLeaving() throws Exception {
        Host.logIn("10001", "820");
        ReWardLogisticsInfoActivity form = Host.launch(ReWardLogisticsInfoActivity.class);
        // Only ACTION_DOWN is sent; the form must ask first and stay open until the positive
        // button is pressed.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(form.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertTrue(form.isFinishing());
    }
}
