package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldatia.ireward.tv.entity.ExchangeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One line that scrolls its items sideways, without end, as a marquee.
 */
public class HScrollTextView extends TextView {
    private List<ExchangeInfo> list = new ArrayList<ExchangeInfo>();

    public HScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever; it moves only on a single line.
        setMarqueeRepeatLimit(-1);
    }

    public void setList(List<ExchangeInfo> list) {
        this.list = list;
    }

    /**
     * Shows the items one after another and starts the scroll.
     */
    public void updateUI() {
        StringBuilder sb = new StringBuilder();
        for (ExchangeInfo info : list) {
            // Eight spaces follow every item, the last too, so a gap also parts the end from the
            // restart.
            sb.append(info.getContent()).append("        ");
        }
        setText(sb.toString());
        // A marquee runs only while the view is selected or focused; selecting starts it without
        // taking focus.
        setSelected(true);
    }
}
