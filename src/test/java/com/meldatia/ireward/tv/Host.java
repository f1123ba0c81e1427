package com.meldatia.ireward.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pointsserver.PointsServer;

/**
 * The host's part, which Android itself does on a device, for the tests and the start: the points
 * server stand-in on the server_url port, the device's ANDROID_ID, the picture hosts routed to the
 * stand-in, waiting for answers, launching the activities the app starts, and a drawing surface.
 */
public class Host {
    public static PointsServer server;

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test server listens on server_url's own port, so the app reaches it unchanged.
        int port = Uri.parse(app.getString(R.string.server_url)).getPort();
        server = new PointsServer(port);
        // Plain-HTTP requests to any host go through this port as a proxy, which routes the
        // picture hosts to the same server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // LoginTest expects this exact value as the QR code's tvimei.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A TV is driven by its remote: focus moves as on a device, not as on a touch screen.
        new Instrumentation().setInTouchMode(false);
    }

    public static void stop() {
        server.stop();
    }

    /** Does the host's part before each test of a class and stops the stand-in after it. */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /** Stores the stand-in's user as MainActivity does after a QR login. */
    public static void logIn(String userId, String score) {
        // The name is the same whatever the id.
        MyApplication.getInstance().setUserId(userId);
        MyApplication.getInstance().setUserName("张小明");
        MyApplication.getInstance().setScore(score);
        MyApplication.getInstance().setLogin(true);
    }

    /** Idles the main looper, moving its clock on too, until the condition holds or 20 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline: each round moves the looper 50 ms and sleeps 50 ms so the HTTP
        // client's threads can answer.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Idles the main looper for the given time, letting answers come in. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs whatever came due during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Launches the activity that the app started last, or returns null when it started none. */
    public static Activity launchStarted() throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the queue, so each start is launched at most
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent must name its component, and that class must be an Activity, or this throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Robolectric's SurfaceView holder has no canvas; this one draws into a bitmap and tells its
     * callbacks that the surface exists once the view is attached.
     */
    @Implements(SurfaceView.class)
    public static class DrawingSurfaceView extends ShadowSurfaceView {
        private final BitmapHolder holder = new BitmapHolder();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        @Implementation
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                // Only surfaceCreated is sent; no surfaceChanged or surfaceDestroyed follows.
                callback.surfaceCreated(holder);
            }
        }
    }

    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Bitmap bitmap;

        @Override
        public synchronized Canvas lockCanvas() {
            if (bitmap == null) {
                // Made once: 400 × 400 × 4 bytes = 640,000 bytes, and every frame draws into it.
                bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }
    }
}
