/*
 * A Handler bound to the constructing thread's Looper that only keeps the given Context.
 */
package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.os.Handler;

/**
 * 广告栏的循环播放
 */
public class AdViewPagerHandler extends Handler {
    Context context;
    public AdViewPagerHandler(Context context){
        super();
        this.context = context;
    }
}
