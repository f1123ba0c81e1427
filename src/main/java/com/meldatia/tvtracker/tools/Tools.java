package com.meldatia.tvtracker.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Tools {
	/**
	 * The telephony device id, or "000000000000000" when the device has none. A missing
	 * READ_PHONE_STATE permission throws a SecurityException to the caller.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm == null ? null : tm.getDeviceId();
		// An empty id gets the same fallback as none.
		if (imei == null || imei.length() == 0) {
			return "000000000000000";
		}
		return imei;
	}
}
