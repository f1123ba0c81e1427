package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The sign-in calendar: a grid of seven columns, one a weekday, filled by CalendarAdapter.
 */
public class MyGalendarView extends GridView {
    public MyGalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Seven columns, so CalendarAdapter's blank cells put the 1st under its weekday.
        setNumColumns(7);
    }
}
