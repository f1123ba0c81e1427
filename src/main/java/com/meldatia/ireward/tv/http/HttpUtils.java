package com.meldatia.ireward.tv.http;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;

import java.util.HashSet;
import java.util.Set;

/**
 * One shared client for every call; the paths of HttpUrlFactory are put after the server base,
 * the string resource server_url. Calls are made from the main thread.
 */
public class HttpUtils {
    /**
     * Every request shares this one client and its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * loopj reaches a handler's callbacks through a weak reference, so a handler that nothing else
     * holds could be collected before its answer is handled; each is held here until then.
     */
    private static Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        hold(responseHandler, client.get(getAbsoluteUrl(url), responseHandler));
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        hold(responseHandler, client.post(getAbsoluteUrl(url), params, responseHandler));
    }

    private static void hold(final AsyncHttpResponseHandler responseHandler, final RequestHandle request) {
        // HashSet is unsynchronized: this add and the removal below both stay on the main thread
        // only because callers do.
        pending.add(responseHandler);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (request.isFinished()) {
                    // The request's last message is queued by now, so this runs after it.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            pending.remove(responseHandler);
                        }
                    });
                } else {
                    // Checked again every 100 ms, so a handler stays held for its request's whole
                    // run.
                    main.postDelayed(this, 100);
                }
            }
        });
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: no slash is added, so server_url and the path must meet with
        // exactly one.
        return MyApplication.getContext().getString(R.string.server_url) + relativeUrl;
    }
}
