package com.meldatia.ireward.tv.tools;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ToActivityUtil {
    /**
     * Starts the activity with each map entry as an extra; the value keeps its own type, so an
     * Integer is read back with getIntExtra and a Long with getLongExtra.
     */
    public static void ToActivityWithData(Activity activity, Class<?> cls, HashMap<String, Object> data) {
        Intent intent = new Intent(activity, cls);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each value must be Serializable, or this cast throws ClassCastException.
            intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
        }
        activity.startActivity(intent);
    }
}
