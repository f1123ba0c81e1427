/*
 * Robolectric tests of the points shop: the category tab's hot-goods tiles, the goods dialog they
 * open, and the baby shop's grid. Every exchange goes through exchangeFromDialog, after which a
 * test checks either the toast of a refused exchange, for no login, too few points or no stock, or
 * the intent that starts ExchangeActivity with the goods. One test stops the server to get a tile
 * with no goods; another closes the shop before a detail arrives.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.fragment.childActivity.BabyActivity;
import com.meldatia.ireward.tv.fragment.childActivity.CardShopActivity;
import com.meldatia.ireward.tv.fragment.childActivity.ExchangeActivity;
import com.meldatia.ireward.tv.fragment.childActivity.LifeShopActivity;
import com.meldatia.ireward.tv.fragment.childActivity.MakeUpShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    @Rule
    public final TestRule host = Host.rule();

    private static Intent nextStarted() {
        // Each call takes the next intent from Robolectric's queue of started activities, so calls
        // must follow launch order; with none queued it returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the goods dialog from the clicked tile or cell and presses its exchange button. */
    private static void exchangeFromDialog(String goodsName) throws InterruptedException {
        // The dialog is polled for rather than checked once, since the click need not show it at
        // once.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(goodsName, ((TextView) dialog.findViewById(R.id.score_dialog_goodsinfo_name_tv)).getText().toString());
        dialog.findViewById(R.id.score_dialog_goodsinfo_ecchange_but).performClick();
    }

    @Test
    public void aHotTileWithoutItsGoodsDoesNothing() throws Exception {
        // With the server stopped no hot goods ever load, so the tile has nothing behind it.
        Host.server.stop();
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.bt_category).requestFocus();
        Host.idle(200);
        activity.findViewById(R.id.rl_good_one).performClick();
        Host.idle(200);
        // Null means no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoryShowsHotGoodsAndChecksLoginThenPoints() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.bt_category).requestFocus();
        Host.idle(200);
        TextView name = (TextView) activity.findViewById(R.id.tv_name_one);
        // Waits for the hot-goods answer before reading the tile texts.
        assertTrue(Host.waitFor(() -> name.getText().length() > 0));
        assertEquals("婴儿纸尿裤", name.getText().toString());
        assertEquals("300积分", ((TextView) activity.findViewById(R.id.tv_score_one)).getText().toString());
        assertEquals("10元话费", ((TextView) activity.findViewById(R.id.tv_name_four)).getText().toString());

        activity.findViewById(R.id.rl_good_one).performClick();
        exchangeFromDialog("婴儿纸尿裤");
        // Before any login the exchange is refused with a login toast.
        assertEquals("请登陆!", ShadowToast.getTextOfLatestToast());

        // Logging in with 120 and then 300 points brackets the 300-point price: 120 falls short,
        // and 300, exactly the price, is enough.
        Host.logIn("10001", "120");
        activity.findViewById(R.id.rl_good_one).performClick();
        exchangeFromDialog("婴儿纸尿裤");
        assertEquals("您的积分不够！", ShadowToast.getTextOfLatestToast());

        Host.logIn("10001", "300");
        activity.findViewById(R.id.rl_good_one).performClick();
        exchangeFromDialog("婴儿纸尿裤");
        Intent intent = nextStarted();
        assertEquals(ExchangeActivity.class.getName(), intent.getComponent().getClassName());
        // The goods travel as a Serializable GoodsInfo under key info, inside a Bundle extra named
        // bundle.
        GoodsInfo info = (GoodsInfo) intent.getBundleExtra("bundle").getSerializable("info");
        assertEquals(1, info.getId());
        assertEquals(75, info.getType());

        // Tiles and shop classes pair by index; each click must start the matching shop, and
        // nextStarted takes the intents in that order.
        int[] tiles = {R.id.score_baby_civ, R.id.score_makeup_civ, R.id.score_life_civ, R.id.score_card_civ};
        Class<?>[] shops = {BabyActivity.class, MakeUpShopActivity.class, LifeShopActivity.class, CardShopActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            assertEquals(shops[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void shopGridOpensDetailsChecksStockAndExchanges() throws Exception {
        Host.logIn("10001", "820");
        BabyActivity shop = Host.launch(BabyActivity.class);
        GridView grid = (GridView) shop.findViewById(R.id.babyshop_pgv);
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 2));
        assertEquals("200", ((TextView) grid.getChildAt(1).findViewById(R.id.score_pgv_item_score_info_tv)).getText().toString());

        // 820 points cover the 200-point price, so the refusal here is for stock.
        grid.getChildAt(1).performClick();
        exchangeFromDialog("宝宝奶瓶");
        assertEquals("已无剩余商品！", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(0).performClick();
        exchangeFromDialog("婴儿纸尿裤");
        Intent intent = nextStarted();
        assertEquals(ExchangeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(75, ((GoodsInfo) intent.getBundleExtra("bundle").getSerializable("info")).getType());

        // A detail that comes after the shop has closed opens no dialog.
        grid.getChildAt(0).performClick();
        shop.findViewById(R.id.bt_back).performClick();
        assertTrue(shop.isFinishing());
        Host.idle(500);
        // Earlier exchanges ensure a latest dialog exists, so the check is that it is not showing
        // rather than that it is null.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
