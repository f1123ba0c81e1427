/*
 * Turns a list of LuckyPersonModel into ListView rows, each showing the record's actionTime and
 * luckyName. The list starts empty, and setDatas swaps in the caller's own list, which getCount,
 * getItem and getView then read directly; rows are reused through a ViewHolder kept as each view's
 * tag.
 */
package com.meldatia.ireward.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.entity.LuckyPersonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own draws, a row each: when, and what was drawn.
 */
public class RewardRecordAdapter extends BaseAdapter {
	private Context context;
	private List<LuckyPersonModel> datas = new ArrayList<LuckyPersonModel>();

	public RewardRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself, not a copy. It must not be null, since getCount reads its size,
	 * and the rows redraw only once notifyDataSetChanged is called.
	 */
	public void setDatas(List<LuckyPersonModel> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder as the tag, so the two TextViews are looked up
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_record, null);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_action_time);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_lucky_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timeTv.setText(datas.get(position).actionTime);
		holder.nameTv.setText(datas.get(position).luckyName);
		return convertView;
	}

	private class ViewHolder {
		TextView timeTv;
		TextView nameTv;
	}
}
