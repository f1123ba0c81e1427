/*
 * Drives ExchangeActivity under Robolectric against the points server that Host starts before each
 * test. Each test logs in a user, opens the activity with one goods entry, presses confirm and
 * reads the dialog that ends the exchange. open and confirm wait through Host.waitFor, because the
 * answers come from real HTTP calls. Within one test the server keeps its state, so a second
 * exchange sees the effect of the first.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.fragment.childActivity.ExchangeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeTest {

    @Rule
    public final TestRule host = Host.rule();

    /** Opens ExchangeActivity as a goods dialog does, with the goods in the "bundle" extra. */
    private static ExchangeActivity open(int id, String name, String score, int type) throws Exception {
        // The goods go into a Bundle under info, and that Bundle into the intent under bundle, the
        // same nesting a goods dialog uses.
        GoodsInfo info = new GoodsInfo();
        info.setId(id);
        info.setGoodsName(name);
        info.setScore(score);
        info.setType(type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("bundle", bundle);
        ExchangeActivity activity = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        // Waits until the description text is no longer empty. The result is not asserted, so a
        // screen that never fills fails on the later asserts instead, after the 20 s wait.
        Host.waitFor(() -> ((TextView) activity.findViewById(R.id.score_exchange_desc_tv)).length() > 0);
        return activity;
    }

    /** Confirms, waits for the result dialog and returns its message. */
    private static String confirm(ExchangeActivity activity) throws Exception {
        // The dialog seen before the click is kept so that an older result dialog cannot match. A
        // ProgressDialog is also an AlertDialog, so it is excluded; only a new dialog of another
        // kind counts as the result.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.score_exchange_confirm_but).performClick();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void exchangesAThingWithTheChosenAddressThenNoneAreLeft() throws Exception {
        // User 10001 starts with 820 points.
        Host.logIn("10001", "820");
        ExchangeActivity activity = open(5, "不锈钢保温杯", "150", 42);
        assertEquals("不锈钢保温杯", ((TextView) activity.findViewById(R.id.score_exchange_name_tv)).getText().toString());
        assertEquals("兑换成功后商品将在7个工作日内寄出，话费将在24小时内到账。",
                ((TextView) activity.findViewById(R.id.score_exchange_desc_tv)).getText().toString());
        TextView customer = (TextView) activity.findViewById(R.id.tv_customer);
        assertEquals("张小明", customer.getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.lv_location_select);
        // Clicks the second row (position 1, id 1); the customer name and phone then follow the
        // chosen row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("李红", customer.getText().toString());
        assertEquals("13912345678", ((TextView) activity.findViewById(R.id.tv_phone_num)).getText().toString());

        assertEquals("兑换成功，已扣除150积分", confirm(activity));
        // The stored score follows the deduction: 820 − 150 = 670.
        assertEquals("670", MyApplication.getInstance().getScore());
        // The result dialog's negative button closes the activity; idle(100) lets the finish run
        // before isFinishing is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertTrue(activity.isFinishing());

        // A fresh activity for the same goods 5: the server now answers the second exchange with
        // the none-left message.
        assertEquals("已无剩余商品！", confirm(open(5, "不锈钢保温杯", "150", 42)));
    }

    @Test
    public void phoneCreditGoesToExchangeCardsAndShortPointsShowTheLinkError() throws Exception {
        Host.logIn("10001", "820");
        // Goods 8, of type 41, costs 500 points, so 820 − 500 leaves 320 on the app side too.
        assertEquals("兑换成功，已扣除500积分", confirm(open(8, "50元话费", "500", 41)));
        assertEquals("320", MyApplication.getInstance().getScore());
        // 320 points are left on the server, too few for this one.
        assertEquals("网络连接失败，请稍后重试", confirm(open(8, "50元话费", "500", 41)));
    }

    @Test
    public void aLostConnectionShowsTheLinkError() throws Exception {
        Host.logIn("10001", "820");
        ExchangeActivity activity = open(5, "不锈钢保温杯", "150", 42);
        // With the server stopped, the confirm request fails and the dialog shows the same link
        // error as in the short-points case.
        Host.server.stop();
        assertEquals("网络连接失败，请稍后重试", confirm(activity));
    }

    @Test
    public void withoutAnAddressConfirmAsksForOne() throws Exception {
        // User 10002 has no address: the address list is hidden, the no-address text shows, and
        // confirm only raises a toast asking for one.
        Host.logIn("10002", "820");
        ExchangeActivity activity = open(5, "不锈钢保温杯", "150", 42);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_location_select).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_location).getVisibility());
        activity.findViewById(R.id.score_exchange_confirm_but).performClick();
        assertEquals("请添加地址！", ShadowToast.getTextOfLatestToast());
    }
}
