/*
 * Static helpers for the TV app: date formatting, JSON-to-object parsing through one lazily
 * created Gson, random alphanumeric codes, the JSON text for a QR code, and a display label for
 * the current user. The last two read device and account state from the application singleton.
 */
package com.meldatia.ireward.tv.tools;

import android.content.Context;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldatia.tvtracker.tools.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Commontools {
    public static Gson gson;

    public static String formatDate(long date){
        // Returns null rather than throwing if formatting fails; output follows the pattern
        // yyyy-MM-dd HH:mm:ss in the device's default time zone.
        String dateFormat = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat = sdf.format(new Date(date));
        } catch (Exception e) {
        }
        return dateFormat;
    }

    public static <T> T getObjectFromJson(String jsonData, TypeToken<T> token) {
        // One Gson is built on first use and then reused; the TypeToken carries a full generic
        // type, such as a List of HotGoodsItem, that a plain Class object cannot.
        if (gson == null)
            gson = new Gson();
        T obj = gson.fromJson(jsonData, token.getType());
        return obj;
    }
    // 生成随机字符或数字
    public static String getStringRandom(int length) {
        String val = "";
        Random random = new Random();
        // 参数length，表示生成几位随机数
        for (int i = 0; i < length; i++) {
            // Each character is a letter or a digit with equal odds; a length of 0 or less gives
            // an empty string.
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 生成随机大小写字母
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                int result = choice + random.nextInt(26);
                val += (char) result;
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    public static String generateQRCode(Context context) {
        /**
         * 二维码内容：tv的swid、tv的系统版本号、tv的imei、6位随机码、二维码标识（固定为 tv）
         */
        String tvswid = MyApplication.getInstance().getSoftwareId();
        String tvversion = AppUtils.getLocalVersionName(context);
        String tvimei = AppUtils.GetImei(context);
        // The six-character random part makes the payload differ on every call, even on the same
        // device.
        String barcode = getStringRandom(6);
        String flag = "tv";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tvswid", tvswid);
            jsonObject.put("tvversion", tvversion);
            jsonObject.put("tvimei", tvimei);
            jsonObject.put("barcode", barcode);
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取用户类型
     * @param context
     * @return
     */
    public static String getUserType(Context context){
        int type = MyApplication.getInstance().getUserType();
        int vip = MyApplication.getInstance().getUserVip();
        StringBuffer sb = new StringBuffer("");
        // A logged-out user gets an empty string; otherwise type 36 takes precedence over the vip
        // value, which picks one of three labels.
        if(MyApplication.getInstance().isLogin()) {
            if(type==36){
                sb.append(context.getResources().getString(R.string.usertype_e));
            }else {
                if (vip == 40) {
                    sb.append(context.getResources().getString(R.string.uservip_g));
                } else if (vip == 39) {
                    sb.append(context.getResources().getString(R.string.uservip_y));
                } else {
                    sb.append(context.getResources().getString(R.string.uservip_n));
                }
            }
        }
        return sb.toString();
    }
}
