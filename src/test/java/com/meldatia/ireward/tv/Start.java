/*
 * Runs the app from a script in the steps system property instead of fixed assertions. Each step
 * is verb:argument and is applied to whichever window front picks; settle runs after the launch
 * and after each step. The activities list is the shared state: settle appends activities the app
 * started and removes finished ones, and front falls back to its last entry. Host.start and
 * Host.stop bracket the run in place of a rule.
 */
package com.meldatia.ireward.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: `mvn -q test -Dtest=Start -Dsteps="focus:bt_category;click:rl_good_one"`. Launches
 * MainActivity as Android would, runs the steps on the window in front, then prints the texts on
 * screen and the toasts shown, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp", shadows = Host.DrawingSurfaceView.class)
public class Start {
    /**
     * Oldest first; the last entry is taken as the top activity.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // The class has no rule, so Host is started by hand and stopped in finally, even when a
        // step throws.
        Host.start();
        try {
            activities.add(Host.launch(MainActivity.class));
            settle();
            // An absent property gives no steps; blank entries, e.g. from a trailing semicolon,
            // are skipped.
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("> " + step.trim());
                    step(step.trim());
                    settle();
                }
            }
            report();
        } finally {
            Host.stop();
        }
    }

    private void step(String step) throws Exception {
        // The verb is the text before the first colon and the argument all after it, so an
        // argument such as android:id keeps its colon; a step with no colon throws
        // StringIndexOutOfBoundsException.
        String verb = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        switch (verb) {
            case "focus":
                find(arg).requestFocus();
                break;
            case "click":
                find(arg).performClick();
                break;
            case "item": {
                // item takes list/position, e.g. lv_record/2, where position is an adapter
                // position turned into a child index by subtracting the first visible one, so the
                // row must be on screen.
                AdapterView<?> list = (AdapterView<?>) find(arg.substring(0, arg.indexOf('/')));
                int n = Integer.parseInt(arg.substring(arg.indexOf('/') + 1));
                View row = list.getChildAt(n - list.getFirstVisiblePosition());
                // A row with its own click listener is clicked; otherwise the list's item-click
                // path runs as a selection would.
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));
                }
                break;
            }
            // type takes id=text, where the text is everything after the first equals sign.
            case "type":
                ((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "key": {
                // The argument is a key name without its prefix, e.g. key:BACK becomes
                // KEYCODE_BACK.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                Object front = front();
                // A down and then an up event go to the same front window, chosen once before
                // both.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, code);
                    if (front instanceof Dialog) {
                        ((Dialog) front).dispatchKeyEvent(event);
                    } else if (front instanceof Activity) {
                        ((Activity) front).dispatchKeyEvent(event);
                    } else {
                        ((PopupWindow) front).getContentView().getRootView().dispatchKeyEvent(event);
                    }
                }
                break;
            }
            case "wait":
                // Seconds, fractions allowed: wait:1.5 idles 1500 ms.
                Host.idle((long) (Double.parseDouble(arg) * 1000));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** A showing popup, else a showing dialog, else the top activity still running. */
    private Object front() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        // Fails with IndexOutOfBoundsException when activities is empty; report checks for that
        // first.
        return activities.get(activities.size() - 1);
    }

    private View root() {
        Object front = front();
        if (front instanceof PopupWindow) {
            return ((PopupWindow) front).getContentView().getRootView();
        } else if (front instanceof Dialog) {
            return ((Dialog) front).getWindow().getDecorView();
        }
        return ((Activity) front).getWindow().getDecorView();
    }

    private View find(String name) {
        // Names prefixed android: resolve in the framework package, all others in the app's; the
        // lookup uses only what follows the first colon.
        String pkg = name.startsWith("android:") ? "android" : RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name.substring(name.indexOf(':') + 1), "id", pkg);
        View view = root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " in the window in front");
        }
        return view;
    }

    /** Lets answers come in, launches what the app started and drops what finished. */
    private void settle() throws Exception {
        // Three rounds of 800 ms, plus 800 ms for each activity started in a round, let chained
        // answers and launches land; finished activities are dropped at the end of each round.
        for (int i = 0; i < 3; i++) {
            Host.idle(800);
            Activity started;
            while ((started = Host.launchStarted()) != null) {
                activities.add(started);
                Host.idle(800);
            }
            activities.removeIf(Activity::isFinishing);
        }
    }

    private void report() throws Exception {
        // Empty once every activity has finished, e.g. after exit.
        if (activities.isEmpty()) {
            System.out.println("== The app has closed");
            return;
        }
        System.out.println("== Screen (" + front().getClass().getSimpleName() + ")");
        printTexts(root());
        System.out.println("== Toasts");
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // ShadowToast keeps each toast's text but shows only the latest one's.
            Field text = ShadowToast.class.getDeclaredField("text");
            // The field is private, so access is opened before reading it.
            text.setAccessible(true);
            System.out.println(text.get(shadowOf(toast)));
        }
        View root = root();
        // Each side is at least 1 because createBitmap rejects 0, the size of a root never laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path under the working directory; the target folder must already exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Wrote " + file.getPath());
    }

    private void printTexts(View view) {
        // A hidden view skips its whole subtree, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with NO_ID, which is -1, fail the > 0 check and print with an empty name.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
