/*
 * Thin wrappers over android.util.Log at info and error levels, using the fixed TVtracker tag
 * unless the caller passes its own.
 */
package com.meldatia.tvtracker.tools;

import android.util.Log;

public class LogUtils {

	/**
	 * 默认Log标签
	 */
	private static String TAG = "TVtracker";

	/**
	 * i 信息值
	 */
	public static void log_i(String imsg) {
		Log.i(TAG, imsg);
	}

	public static void log_i(String tag, String imsg) {
		Log.i(tag, imsg);
	}

	/**
	 * e错误值
	 */
	public static void log_e(String emsg) {
		Log.e(TAG, emsg);
	}

	public static void log_e(String tag, String emsg) {
		Log.e(tag, emsg);
	}

}
