/*
 * Shows a monthly sign-in calendar on TV and lets the user sign in for today. onResume fetches the
 * sign records for the shown month and the sign description. The left and right arrows move
 * year_show/month_show and fetch that month again. The sign button posts a sign, then updates the
 * counters and signdays locally instead of fetching again. Each path ends in refresh(), called
 * either directly or through SignTask.onPreExecute, which rebuilds the CalendarAdapter from the
 * shared year_show, month_show, signdays, contDays and totalDays.
 */
package com.meldatia.ireward.tv.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.adapter.CalendarAdapter;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.view.MyGalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIgnFragment extends Fragment implements View.OnClickListener{

	private MyGalendarView myGalendarView = null;
	//需要显示在日历上的年月
	private int year_show = 0, month_show = 0;
	//当前日期
	private int year_c = 0, month_c = 0,day_c = 0;
	/**
	 * Set from the server's continueSigns/totalSigns on each records fetch, and each raised by one
	 * locally after a successful sign.
	 */
	private int contDays = 0,totalDays = 0;
	
	private Button signBut;
	private TextView leftTv;
	private TextView rightTv;
	private TextView contTv;
	private TextView totalTv;
	private TextView totalScore;
	private TextView monthTv;
	private TextView signDescTv;

	private LinearLayout llGw;
	private Button singIn;
	//日历上显示的当前日期
	private String currentDate = "";
	private CalendarAdapter adapter = null;
	/**
	 * Holds only day-of-month numbers with no month attached, so it has meaning only together with
	 * year_show/month_show.
	 */
	private List<Integer> signdays = new ArrayList<Integer>();
	private AlertDialog pdialog = null;
	private Button signBt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign,container,false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		myGalendarView = (MyGalendarView) view.findViewById(R.id.sign_view);
		signBut = (Button) view.findViewById(R.id.sign_but);
		leftTv = (TextView) view.findViewById(R.id.sign_left_img);
		rightTv = (TextView) view.findViewById(R.id.sign_right_img);
		llGw = (LinearLayout) view.findViewById(R.id.ll_gw);
		// Looked up in the hosting activity rather than in this fragment's view, so bt_sign must
		// exist in the activity layout.
		signBt = (Button) getActivity().findViewById(R.id.bt_sign);
		signBut.setOnClickListener(this);
		leftTv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		
		contTv = (TextView) view.findViewById(R.id.usersign_total_info_tv);
		totalTv = (TextView) view.findViewById(R.id.usersign_cont_info_tv);
		totalScore = (TextView) view.findViewById(R.id.usersign_continue_info);
		monthTv = (TextView)view.findViewById(R.id.sign_month_title_tv);
		signDescTv = (TextView)view.findViewById(R.id.sign_desc_tv);
		
		// Left, right and down point back at the button itself, so the D-pad can leave it only
		// upward, to bt_sign.
		signBut.setNextFocusLeftId(R.id.sign_but);
		signBut.setNextFocusUpId(R.id.bt_sign);
		signBut.setNextFocusRightId(R.id.sign_but);
		signBut.setNextFocusDownId(R.id.sign_but);

		initDateinfo();
		myGalendarView.setFocusable(false);//屏蔽掉日历的控制 让它通过按钮实现控制
		signBt.requestFocus();
		singIn = (Button) getActivity().findViewById(R.id.bt_sign);
		singIn.requestFocus();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the calendar and description are fetched again each time the
		// fragment comes back.
		getSignRecords();
		getSignDesc();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_left_img :
			// Signing is allowed only in the current month, so leaving it disables the button. The
			// right-arrow branch enables it again on return, and formatSignRecords disables it
			// once more if today is already recorded.
			signBut.setEnabled(false);
			month_show--;//向左移动一个月
			// Wraps across years: January minus one becomes month 12 of the previous year.
			if(month_show < 1){
				month_show = 12;
				year_show--;
			}
			rightTv.setVisibility(View.VISIBLE);//显示向右启用
			getSignRecords();
			break;
		case R.id.sign_right_img ://右
			month_show++;
			if(month_show>12){
				month_show=1;
				year_show++;
			}
			// Hiding the right arrow on reaching the current month keeps navigation from moving
			// past it.
			if(year_show == year_c && month_show == month_c){
				signBut.setEnabled(true);
				rightTv.setVisibility(View.INVISIBLE);
			}
			getSignRecords();
			break;
		case R.id.sign_but:
			// Re-enabled when the sign fails: a non-OK status or an answer that can't be read.
			signBut.setEnabled(false);//禁用来防止多次点击
				postSign();
			break;
		default:
			break;
		}

	}
	
	
	/**签到
	 */
	private void postSign(){
		// The outer catch re-enables the button if building or sending the request throws
		// JSONException.
		try {
			RequestParams res = new RequestParams();
			res.put("userId", MyApplication.getInstance().getLoginUserId());
			HttpManager.postSign(res, new HttpResult() {
				
				@Override
				public void setResult(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						String status = jo.getString("status");
						if("OK".contentEquals(status)){
							// On OK, the returned score is stored app-wide, both counters are
							// bumped, and today's day is added to signdays. SignTask then redraws
							// without a new records fetch.
							int score = jo.getJSONObject("data").getInt("score");
							MyApplication.getInstance().setScore(""+score);
							contDays++;
							totalDays++;
							signdays.add(getDay());
							new SignTask().execute();
							// Must come after the increments, because both switches in
							// showSignToast read the new counts.
							showSignToast();
							signBut.setText(R.string.home_sign_signed);
							
						}else {//提交失败了
							signBut.setEnabled(true);
						}
					} catch (JSONException e) {
						signBut.setEnabled(true);
					}
				}
			});
		} catch (JSONException e1) {
			signBut.setEnabled(true);
		}
		
	}
	
	/**获取签到日期
	 */
	private int getDay(){
		// Day of month for now, for example "07" parsed to 7.
		SimpleDateFormat sdf=new SimpleDateFormat("dd");
		return Integer.parseInt(sdf.format(new Date()));
	}
	
	/**获取签到描述
	 */
	private void getSignDesc(){
		HttpManager.getSignDesc(new HttpResult() {
			
			@Override
			public void setResult(String result) {
				 // On a non-OK status or an unreadable answer, the description text is left as it
				 // was.
				 try {
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					if("OK".contentEquals(status)){
						signDescTv.setText(jo.getString("data"));
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	
	/**
	 * 初始化日历上显示的当前年月
	 */
	private void initDateinfo() {
		Date date = new Date();
        // The unpadded pattern splits on "-" into year, month (1–12) and day. month_show starts at
        // month_c, so arrow navigation begins from today's month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		year_show = year_c;
		month_show = month_c;
	}
	
	
	/**
	 * Sizes the dialog window to 100×100 pixels after show() and keeps it in pdialog, which the
	 * failure paths of getSignRecords dismiss.
	 */
	public void showProgressDialog() {
		try {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_progressdialog, null);
			pdialog = new AlertDialog.Builder(getActivity()).create();
			pdialog.setView(v);
			pdialog.show();
			WindowManager.LayoutParams params = pdialog.getWindow().getAttributes();
			params.width = 100;
			params.height = 100;
			pdialog.getWindow().setAttributes(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	/**根据年月获取签到记录
	 */
	private void getSignRecords(){
		// Sends year_show/month_show as they are at call time. An OK answer goes through
		// formatSignRecords. A non-OK status or any JSONException dismisses pdialog if set and
		// redraws from the current state without new records.
		try {
			RequestParams res = new RequestParams();
			res.put("userId", ""+MyApplication.getInstance().getLoginUserId());
			res.put("yy", ""+year_show);
			res.put("mm", ""+month_show);
			HttpManager.getSignRecords(res, new HttpResult() {
				
				@Override
				public void setResult(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						String status = jo.getString("status");
						Log.e("SIgnFragment", result);
						if("OK".contentEquals(status)){
							contDays = jo.getJSONObject("data").getInt("continueSigns");
							totalDays =jo.getJSONObject("data").getInt("totalSigns");
							formatSignRecords(jo.getJSONObject("data").getJSONArray("signList"));
						}else {
							if (pdialog != null) {
								pdialog.dismiss();
							}
							refresh();
						}
					} catch (JSONException e) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						refresh();
					}
				}
			});
		} catch (JSONException e1) {
			if (pdialog != null) {
				pdialog.dismiss();
			}
			refresh();
		}
		
	}
	
	private void formatSignRecords(JSONArray ja){
		// Cleared first, so records from a previously shown month are replaced, not merged. An
		// entry without a readable signTime is skipped.
		signdays.clear();
		for (int i = 0; i < ja.length(); i++) {
			try {
				int day = formatSignDay(ja.getJSONObject(i).getLong("signTime"));
				signdays.add(day);
			} catch (JSONException e) {
			}
		}
		// Compares against today's day number on the current month only, so a matching day in an
		// earlier month does not mean today.
		if(year_show == year_c && month_show == month_c && signdays.contains(day_c)){//已经签到了
			signBut.setText(R.string.home_sign_signed);
			signBut.setEnabled(false);
		}
		// SignTask redraws at once from onPreExecute on the UI thread.
		new SignTask().execute();
	}
	
	/**格式化签到日期
	 */
	private int formatSignDay(long date){
		// signTime is read as epoch milliseconds and converted to a day of month in the device's
		// default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("dd");
		return Integer.parseInt(sdf.format(new Date(date)));
	}
	

	/**
	 * Builds a fresh adapter each time, using the calendar's current height, so the month,
	 * signdays and counters are all drawn together. contTv receives totalDays with its unit, and
	 * totalTv receives the app-wide score.
	 */
	private void refresh(){
		myGalendarView.setFocusable(false);//屏蔽掉日历的控制 让它通过按钮实现控制
		int height = myGalendarView.getHeight();
		adapter = new CalendarAdapter(getActivity(), year_show, month_show, signdays,height);
		myGalendarView.setAdapter(adapter);
		addTextToTopTextView(monthTv);
		totalTv.setText(MyApplication.getInstance().getScore());
		contTv.setText(totalDays+getResources().getString(R.string.home_sign_count_unit));
		totalScore.setText("已经连续签到"+contDays+"天");
	}
	
	/**
	 * Reads the year and month from adapter, so it must run after refresh has assigned a new
	 * adapter.
	 */
	public void addTextToTopTextView(TextView view) {

		StringBuffer textDate = new StringBuffer();
		textDate.append(adapter.getShowYear()).append(getString(R.string.home_sign_big_title_year)).append(adapter.getShowMonth()).append(getString(R.string.home_sign_big_title_month)).append("\t");//显示当前日历时间

		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}
	/**
	 * All the UI work is in onPreExecute, which runs refresh on the calling thread before the
	 * background step. doInBackground only sleeps one second, and there is no onPostExecute.
	 */
	private class SignTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			refresh();
			super.onPreExecute();
		}
		
		
	}

	
	/**
	 * 提示连续签到天数并获取积分
	 */
	private void showSignToast(){
		String s = "";
		// Shows a milestone toast only when totalDays is exactly 30, 100, 200 or 300. For example,
		// 100 passes 100 and 1000 as format arguments.
		switch(totalDays){
		case 30:
			s = getString(R.string.toast_sign_continue_count,30,500);
			break;
		case 100:
			s = getString(R.string.toast_sign_continue_count,100,1000);
			break;
		case 200:
			s = getString(R.string.toast_sign_continue_count,200,2000);
			break;
		case 300:
			s = getString(R.string.toast_sign_continue_count,300,3000);
			break;
		
		}
		if(!TextUtils.isEmpty(s)){
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}
		// Cleared so that the streak message below is built separately and can show as a second
		// toast.
		s = "";
		
		// The reward steps by streak length: 1–2 gives 5, 3–4 gives 10, 5–6 gives 15. Any other
		// count, e.g. 9, falls to the default with 20, while 0 shows nothing.
		switch(contDays){
		case 0:
			
			break;
		
		case 1:
			s = getString(R.string.toast_sign_success,1,5);
			break;
		case 2:
			s = getString(R.string.toast_sign_success,2,5);
			break;
		case 3:
			s = getString(R.string.toast_sign_success,3,10);
			break;
		case 4:
			s = getString(R.string.toast_sign_success,4,10);
			break;
		case 5:
			s = getString(R.string.toast_sign_success,5,15);
			break;
		case 6:
			s = getString(R.string.toast_sign_success,6,15);
			break;
		default:
			s = getString(R.string.toast_sign_success,contDays,20);
		}
		if(!TextUtils.isEmpty(s)){
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}
	}
	
}
