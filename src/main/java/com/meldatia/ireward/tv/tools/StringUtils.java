/*
 * Text helpers: a null-or-empty check and a builder that colours one range of a string.
 */
package com.meldatia.ireward.tv.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.contentEquals("");
    }
    //设置文字颜色
    public static SpannableString changeTextColor(Context contex, String text, int ColorId, int from, int to) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(contex.getResources().getColor(ColorId));
        // from and to must lie inside text or setSpan throws; for "Points 120", from 7 and to 10
        // colour "120". Null or empty text returns null instead.
        spannableString.setSpan(colorSpan, from, to, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
