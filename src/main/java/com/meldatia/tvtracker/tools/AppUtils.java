/*
 * Resolves a device identifier and reads the app's version name. Each method catches its own
 * failures and returns a fallback string instead of throwing.
 */
package com.meldatia.tvtracker.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppUtils {
	public static String GetImei(Context mContext){
	    String IMEI;
	    try {
	    	  IMEI = Tools.getIMEI(mContext);
	    	  // 无效IMEI时改用ANDROID_ID
	    	  if("000000000000000".contentEquals(IMEI))
	    	  {
	    		  // The fifteen-zero value is treated as invalid here. If reading ANDROID_ID also
	    		  // fails, that same fifteen-zero string is what callers receive.
	    		  try {
	    				IMEI = Settings.Secure.getString(mContext.getContentResolver(),
	    		        		  Settings.Secure.ANDROID_ID);
	    		  } catch (Exception e1) {
	    			  IMEI = "000000000000000";
	    		  } 
	    	  }
	    	  
		} catch (Exception e) {
			// Reached when Tools.getIMEI throws, or when it returns null, because contentEquals
			// with a null argument throws NullPointerException. The same ANDROID_ID fallback chain
			// follows.
			try {
				IMEI = Settings.Secure.getString(mContext.getContentResolver(),
		        		  Settings.Secure.ANDROID_ID);
		    	  } catch (Exception e1) {
		    		  IMEI = "000000000000000";
		    	  } 
		}

	    return IMEI;
	  }

	/**
	 * The package's versionName, or "" when the package can't be found.
	 */
	public static String getLocalVersionName(Context mContext) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
