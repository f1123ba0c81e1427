package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's advertisement carousel; HomeFragment pages it through AdViewPagerHandler.
 */
public class AdViewPager extends ViewPager {
    public AdViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
