package com.meldatia.ireward.tv.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;

/**
 * One shared client for every call; the paths of HttpUrlFactory are put after the server base,
 * the string resource server_url.
 */
public class HttpUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return MyApplication.getContext().getString(R.string.server_url) + relativeUrl;
	}
}
