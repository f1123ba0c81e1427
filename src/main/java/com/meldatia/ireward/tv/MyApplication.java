/*
 * Holds app-wide state: the Application instance and its context in static fields set in onCreate,
 * a global Universal Image Loader setup, and the user profile and login flag in the MLifeInfo
 * shared preferences. Other classes reach it through getInstance, which returns null until
 * onCreate has run. Each setter commits synchronously, so a later getter sees the value, and each
 * getter supplies its own default when the key is absent.
 */
package com.meldatia.ireward.tv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {

	private static Context mContext;
	private static MyApplication myApplication;
	private SharedPreferences preferences;
	private static String SDK_ID = "";

	/**
	 * The static fields are set before the preferences are opened, and setSoftwareId needs both
	 * mContext and preferences, so it runs last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this.getApplicationContext();
		myApplication = this;
		initImageLoader(getApplicationContext());
		preferences = this.getApplicationContext().getSharedPreferences(
				"MLifeInfo", Context.MODE_PRIVATE);
		setSoftwareId();

	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Lowers loader thread priority to NORM_PRIORITY - 2, keeps one cached size per image in
	 * memory, names disk cache files by MD5, serves the newest requests first and writes debug
	 * logs.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static MyApplication getInstance() {
		return myApplication;

	}

	/**
	 * Stored apart from userId; MainActivity rewrites this flag from the stored id when it starts.
	 */
	public void setLogin(boolean isLogin) {
		preferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	public boolean isLogin() {
		return preferences.getBoolean("isLogin", false);
	}

	/**
	 * Runs on each launch and stores the id, so getSoftwareId's empty default is seen only before
	 * this first runs.
	 */
	public void setSoftwareId() {
		try {
			mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			SDK_ID = "100000";
		} catch (PackageManager.NameNotFoundException e) {
			SDK_ID = "100000";
		}
		preferences.edit().putString("softwareId", SDK_ID).commit();
	}

	public String getSoftwareId() {
		return preferences.getString("softwareId", "");
	}

	public void setUserId(String userid) {
		preferences.edit().putString("userId", userid).commit();
	}

	/**
	 * MainActivity treats the default "0" as no logged-in user.
	 */
	public String getLoginUserId() {
		return preferences.getString("userId", "0");
	}

	public void setScore(String score) {
		preferences.edit().putString("score", score).commit();
	}

	public String getScore() {
		return preferences.getString("score", "0");

	}

	public void setAllScore(String allscore) {
		preferences.edit().putString("allscore", allscore).commit();
	}

	public String getAllScore() {
		return preferences.getString("allscore", "0");
	}

	public void setUserType(int type) {
		preferences.edit().putInt("type", type).commit();
	}

	public int getUserType() {
		return preferences.getInt("type", 0);

	}

	public void setUserName(String username) {
		preferences.edit().putString("username", username).commit();
	}

	/**
	 * Falls back to a fixed placeholder text when no name has been saved.
	 */
	public String getUserName() {
		return preferences.getString("username", "未登录");

	}

	public void setEmail(String email) {
		preferences.edit().putString("email", email).commit();
	}

	public String getEmail() {
		return preferences.getString("email", "");
	}

	public void setGender(int gender) {
		preferences.edit().putInt("gender", gender).commit();
	}

	public int getGender() {
		return preferences.getInt("gender", 0);
	}

	public void setUserVip(int vip) {
		preferences.edit().putInt("vip", vip).commit();
	}

	public int getUserVip() {
		return preferences.getInt("vip", 0);
	}
}
