/*
 * Static helpers for writing, reading and deleting text files by path and for picking a cache
 * directory. writeStringToFile and readFile work as a pair. Append mode writes each string
 * followed by a "||" separator, and readFile returns the whole file joined without line breaks and
 * trimmed, so appended records come back as one "||"-delimited string. Failures are logged under
 * the "cys" tag and reported through a false or null result rather than thrown.
 */
package com.meldatia.tvtracker.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *	文件工具类
 */
public class FileUtils {

	public static boolean writeStringToFile(String str,String sDirPath,String FilePath,boolean isAppend){
		boolean bWriteSuccess = false;
		if (TextUtils.isEmpty(str)) {
			return bWriteSuccess;
		}
		
		// sDirPath is created independently of FilePath. The parent of FilePath must already exist
		// or be sDirPath, otherwise createNewFile throws and false is returned.
		if (!TextUtils.isEmpty(sDirPath)) {
			File sDir = new File(sDirPath);
			if (!sDir.exists()) {
				sDir.mkdirs();
			}
		}
		
		File file = new File(FilePath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(file,isAppend);
			try {
			
				// getBytes uses the platform default charset, which is the same charset readFile's
				// InputStreamReader decodes with.
				byte[] b = str.getBytes();// 可选编码形式
				outputStream.write(b);
				// The separator is added only in append mode, so appending "a" then "b" to a new
				// file yields "a||b||". Overwrite mode writes the string alone.
				if (isAppend) {
					byte[] b2 = "||".getBytes();// 可选编码形式
					outputStream.write(b2);
				}
				outputStream.flush();
				// This is set only after both write and flush succeed, so an IOException leaves
				// the result false.
				bWriteSuccess = true;
			
			} catch (IOException e) {
				Log.e("cys", e.getMessage());
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			Log.e("cys", e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e("cys", e.getMessage());
		}
		return bWriteSuccess;
	}
	
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		Log.e("cys", "deleteFile path " +sPath);
		if (TextUtils.isEmpty(sPath)) {
			Log.e("cys", "deleteFile failure");
			return flag;
		}
		File file = new File(sPath);
		// 文件存在则进行删除
		if (file.exists()) {
			Log.e("cys", "deleteFile success");
			// The result is whatever File.delete reports. An empty path or a missing file gives
			// false.
			flag = file.delete();
		} else {
			Log.e("cys", "deleteFile failure");
		}
		return flag;
	}
	
	
	public static String readFile(String FilePath){
		String sResult = null;
		if (TextUtils.isEmpty(FilePath)) {
			return sResult;
		}
	
		StringBuffer buffer = new StringBuffer();
		File file = new File(FilePath);
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				try {
					String data = null;
					// readLine drops line terminators, so lines are concatenated directly. For
					// example, "a\nb \n" becomes "ab" after the trim below.
					while ((data = bufferedReader.readLine()) != null) {
						buffer.append(data);
					}
				} catch (IOException e) {
					Log.e("cys", e.getMessage());
				} finally {
					inputStream.close();
					bufferedReader.close();
				}
			} catch (Exception e) {
				Log.e("cys", e.getMessage());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// This also runs after a caught read error, so partial content can be returned instead
			// of null.
			sResult = buffer.toString().trim();
		}
		return sResult;
	}
	
	public static File getDiskCacheDir(Context context) {
		String cachePath = null;
		 // The external cache is used only when the storage state is MEDIA_MOUNTED, meaning
		 // readable and writable; otherwise the internal cache directory is used.
		 if (checkSDCard()){
			 cachePath = getExternalCacheDir(context);
		 }else{
			 cachePath = getAppCacheDir(context);
		 }
		File cacheFile = new File(cachePath);
		if (!cacheFile.exists()) {
			Log.e("cys", "不存在缓存重新建立");
			cacheFile.mkdirs();
		}
		Log.e("cys", cacheFile.getAbsolutePath());
		return cacheFile;
	}
	
	private static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 有存储的SDCard
			Log.e("cys", Environment.getExternalStorageDirectory().getAbsolutePath());
			return true;
		} else {
			return false;
		}
	}
	
	private static String getExternalCacheDir(Context context) {
		Log.e("cys", context.getExternalCacheDir().getAbsolutePath());
		return context.getExternalCacheDir().getAbsolutePath();
	}
	
	private static String getAppFilesDir(Context context) {
		Log.e("cys", context.getFilesDir().getAbsolutePath());
		return context.getFilesDir().getAbsolutePath();
	}
	
	private static String getAppCacheDir(Context context) {
		Log.e("cys", context.getCacheDir().getAbsolutePath());
		return context.getCacheDir().getAbsolutePath();
	}

}
