/*
 * Tests the QR login of MainActivity against the points server that Host starts. Clicking the
 * personal entry opens the QR dialog, whose polls are first answered with a wait and then with the
 * user; after that, MyApplication holds the login and the screen shows the name. A second test
 * checks that an answer handled after the dialog closed still counts, and a third reads the QR
 * payload.
 */
package com.meldatia.ireward.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meldatia.ireward.tv.tools.Commontools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    @Rule
    public final TestRule host = Host.rule();

    @Test
    public void qrLoginWaitsThenLogsInAndStaysLoggedIn() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        activity.findViewById(R.id.ll_personal).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());

        // The first poll is answered "WAIT": polling goes on with the dialog up.
        Host.idle(1000);
        assertTrue(qr.isShowing());
        assertFalse(MyApplication.getInstance().isLogin());

        // waitFor idles the looper, so the further polls go out and their answers are handled.
        assertTrue(Host.waitFor(() -> MyApplication.getInstance().isLogin()));
        // The extra 200 ms lets the dialog close after the login is stored.
        Host.idle(200);
        assertFalse(qr.isShowing());
        TextView name = (TextView) activity.findViewById(R.id.tv_username);
        assertEquals("张小明", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_login).getVisibility());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10001", MyApplication.getInstance().getLoginUserId());
        assertEquals("820", MyApplication.getInstance().getScore());

        // A new MainActivity reads the login from the same MyApplication instance, so it shows the
        // name without another login.
        MainActivity again = Host.launch(MainActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_username).getVisibility());
    }

    @Test
    public void anOkThatComesAfterTheDialogClosedStillLogsIn() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.ll_personal).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        // The polls of 0 s and 3 s are sent; their answers wait while the dialog closes and the
        // tick of 6 s ends the timer.
        Thread.sleep(start + 3500 - System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        qr.dismiss();
        Thread.sleep(start + 7000 - System.currentTimeMillis());
        // waitFor then handles the held answers; the test passes only if one of them logs the user
        // in with the dialog already gone.
        assertTrue(Host.waitFor(() -> MyApplication.getInstance().isLogin()));
    }

    @Test
    public void qrCodeCarriesTheDeviceAndANewBarcode() throws Exception {
        MainActivity activity = Host.launch(MainActivity.class);
        JSONObject code = new JSONObject(Commontools.generateQRCode(activity));
        // tvimei carries the ANDROID_ID that Host.start stores, not a telephony number.
        assertEquals("100000", code.getString("tvswid"));
        assertEquals("1.0", code.getString("tvversion"));
        assertEquals("9774d56d682e549c", code.getString("tvimei"));
        assertEquals("tv", code.getString("flag"));
        assertEquals(6, code.getString("barcode").length());
        // Two calls give different six-character barcodes.
        assertFalse(code.getString("barcode").equals(new JSONObject(Commontools.generateQRCode(activity)).getString("barcode")));
    }
}
