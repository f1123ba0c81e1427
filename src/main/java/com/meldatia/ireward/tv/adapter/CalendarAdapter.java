package com.meldatia.ireward.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatia.ireward.tv.R;

import java.util.Calendar;
import java.util.List;

/**
 * The days of one month laid out by weekday, Sunday first: blank cells up to the weekday of the
 * 1st, then the days, the signed ones marked.
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private int year, month;
	private List<Integer> signdays;
	private int height;
	/**
	 * Blank cells before the 1st.
	 */
	private int firstDay;
	private int daysOfMonth;

	public CalendarAdapter(Context context, int year, int month, List<Integer> signdays, int height) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.signdays = signdays;
		this.height = height;
		Calendar calendar = Calendar.getInstance();
		// Without clear, fields of the current moment would stay set; only the date set below
		// should count.
		calendar.clear();
		// Calendar months run from 0, this month from 1.
		calendar.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from SUNDAY, 1, to SATURDAY, 7, so this is 0 to 6; a 1st on a Wednesday
		// gives 4 - 1 = 3.
		firstDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getShowYear() {
		return year;
	}

	public int getShowMonth() {
		return month;
	}

	@Override
	public int getCount() {
		// At most 6 + 31 = 37 cells, so six rows of seven always hold the month.
		return firstDay + daysOfMonth;
	}

	/**
	 * The day of the month in that cell, 0 for a blank.
	 */
	@Override
	public Object getItem(int position) {
		return position < firstDay ? 0 : position - firstDay + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
			holder = new ViewHolder();
			holder.dayTv = (TextView) convertView.findViewById(R.id.tv_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (height > 0) {
			// Six rows fill the calendar's height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 6));
		}
		int day = (Integer) getItem(position);
		holder.dayTv.setText(day == 0 ? "" : String.valueOf(day));
		if (day != 0 && signdays.contains(day)) {
			holder.dayTv.setBackgroundResource(R.color.tile_focused);
		} else {
			// Views are reused, so a cell that showed a signed day must lose its mark here.
			holder.dayTv.setBackgroundResource(0);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView dayTv;
	}
}
