/*
 * Builds a home screen with a self-advancing image carousel and three shortcut tiles. After the
 * view is inflated, getAdInfo requests ad data, and on an "OK" status the data string goes through
 * AdTask. On the UI thread, formatAdDatas fills adInfos, and initImgViews builds one ImageView and
 * one gray dot per entry, wires AdPagerAdapter and starts the timer. From then on, runnable and
 * handler loop: each tick either advances the pager or waits, then reposts itself after time
 * milliseconds. The page callbacks keep currentPosition, isScrolling and releaseTime current for
 * that loop and slide the white dot across the gray ones.
 */
package com.meldatia.ireward.tv.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldatia.ireward.tv.MainActivity;
import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.entity.AdInfo;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.tools.DensityUtil;
import com.meldatia.ireward.tv.view.AdViewPager;
import com.meldatia.ireward.tv.view.AdViewPagerHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for its own pager's page changes and for clicks on the three tiles.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private LinearLayout ll_points;//轮播点的布局
	private AdViewPager adPager;//轮播
	private List<AdInfo> adInfos=new ArrayList<>();//轮播图的数据
	private List<ImageView> imageViews=new ArrayList<>();//轮播view集合
	private boolean isScrolling=false;//是否滚动
	private View view_whitePoint;//白色的点
	/**
	 * WHEEL and WHEEL_WAIT are the two message codes the handler tells apart; they only need to
	 * differ.
	 */
	private int WHEEL=100;//轮播
	private int currentPosition =0;//当前轮播页
	private int time =3000;//轮播时间
	private int WHEEL_WAIT=101;//等待
	private boolean isWheel=true;//是否轮播
	private long releaseTime=0;//手指松开、页面不滚动时间，防止手动滚动后立即自动滚动
	private LinearLayout llCategory;
	private LinearLayout llLuckdraw;//抽奖
	private LinearLayout llSingn;//签到

	private boolean isShow=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the returned view is attached by the caller, not
		// here.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
		initView(view);
		return view;
	}

	//初始化控件
	private void initView(View view) {
		ll_points=(LinearLayout) view.findViewById(R.id.ll_point);
		adPager=(AdViewPager) view.findViewById(R.id.home_ad_pager);
		view_whitePoint=view.findViewById(R.id.point_white);
		llCategory = (LinearLayout) view.findViewById(R.id.ll_category);
		llLuckdraw = (LinearLayout) view.findViewById(R.id.ll_luckdraw);
		llSingn=(LinearLayout) view.findViewById(R.id.ll_sign);


		llCategory.setOnClickListener(this);
		llLuckdraw.setOnClickListener(this);
		llSingn.setOnClickListener(this);
		initFocusView();
		//获取广告轮播图片以及其他信息
		getAdInfo();
	}
	
	//处理焦点
	private void initFocusView() {
		// Pressing up from any of the three tiles moves focus to the view with id bt_home.
		llCategory.setNextFocusUpId(R.id.bt_home);
		llLuckdraw.setNextFocusUpId(R.id.bt_home);
		llSingn.setNextFocusUpId(R.id.bt_home);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	//获取广告图片资源
	private void getAdInfo() {
		try {
			HttpManager.getAdInfo(new HttpResult() {
				@Override
				public void setResult(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						String status=jo.getString("status");
						// Only an "OK" status goes on; any other status or a JSON error leaves the
						// carousel empty and no timer is started.
						if("OK".contentEquals(status)){
							// AdTask hands the data string on to its onPostExecute, so
							// formatAdDatas and initImgViews run on the UI thread.
							new AdTask().execute(jo.getString("data"));
						}
					} catch (JSONException e) {
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pixel gap between two neighbouring dots. It is measured lazily, because the dots have no
	 * positions until laid out; while the measured value is still 0, it is measured again on the
	 * next scroll.
	 */
	private int distance_width=0;
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(ll_points.getChildCount()>=2){
			if(distance_width==0){
				distance_width=ll_points.getChildAt(1).getLeft()-ll_points.getChildAt(0).getLeft();
			}
			// The white dot is 10 by 10 pixels, the same size as the gray dots built in
			// initImgViews.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(10, 10);
			// The white dot follows the swipe. For example, with a gap of 20 px, position 1 and
			// offset 0.5, the margin is 20*1 + 20*0.5 = 30 px.
			params.leftMargin=(int) (distance_width*position+distance_width*positionOffset);
			view_whitePoint.setLayoutParams(params);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
	}

	//页面滚动状态改变
	@Override
	public void onPageScrollStateChanged(int state) {
		// While the user drags, isScrolling makes the handler skip advancing. Going idle stamps
		// releaseTime, which the runnable uses to hold off the next automatic move.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling=true;
		}else{
			if(state==ViewPager.SCROLL_STATE_IDLE){
				releaseTime = System.currentTimeMillis();
			}
			isScrolling=false;
		}
	}
    
    //任务调度的任务
    final Runnable runnable = new Runnable() {
    	public void run() {
			// If the activity is gone or isWheel is false, nothing is posted and the loop stops.
			if(getActivity()!=null && !getActivity().isFinishing() && isWheel){
				long now = System.currentTimeMillis();
	        	// With time at 3000, auto-advance resumes only when more than 2500 ms have passed
	        	// since the pager last went idle; otherwise WHEEL_WAIT just schedules another
	        	// check.
	        	if (now - releaseTime > time-500) {
	        			handler.sendEmptyMessage(WHEEL);
	        	}else {
	                handler.sendEmptyMessage(WHEEL_WAIT);
	            }
			}
        }
    };

    //自定义轮播Handler
    private AdViewPagerHandler handler = new AdViewPagerHandler(getActivity()){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Both branches need at least one image. With none, nothing is reposted and the loop
    		// ends.
    		if (msg.what == WHEEL && imageViews.size()!=0) {
    			if (!isScrolling) {
    				int max = imageViews.size();
    				int position=currentPosition+1;
    				// With 3 images, currentPosition 2 gives position 3, which equals max, so the
    				// pager jumps back to 0 without animation; any smaller value animates one page
    				// forward.
    				if (position == max) {
						currentPosition = 0;
						adPager.setCurrentItem(0, false);
					} else {
						currentPosition++;
						adPager.setCurrentItem(position, true);
					}
    			}
    			// Removing pending callbacks before reposting keeps exactly one runnable queued,
    			// so ticks do not pile up.
    			handler.removeCallbacks(runnable);
    			handler.postDelayed(runnable, time);
			}else if(msg.what == WHEEL_WAIT && imageViews.size()!=0){
				handler.removeCallbacks(runnable);
    			handler.postDelayed(runnable, time);
			}
    	};
    };

    @Override
	public void onClick(View v) {
    	// The cast requires the host activity to be a MainActivity.
    	MainActivity activity=(MainActivity) getActivity();
    	if(v==llCategory){
    		// Button indices 1, 2 and 3 belong to category, draw and sign. The matching button
    		// takes focus before its fragment is switched in.
    		Button button=activity.getButton(1);
    		button.requestFocus();
    		activity.initCateFragment();
		}else if(v==llLuckdraw){
			// The draw and sign tiles need a logged-in user; otherwise only a toast is shown.
			if(MyApplication.getInstance().isLogin()){
				Button button=activity.getButton(2);
	    		button.requestFocus();
	    		activity.initLuckFragment();
	    		
			}else{
				Toast.makeText(getActivity(), "请登陆！", Toast.LENGTH_SHORT).show();
			}
    		
		}else if(v==llSingn){
			if(MyApplication.getInstance().isLogin()){
				Button button=activity.getButton(3);
	    		button.requestFocus();
	    		activity.initSignFragment();
			}else{
				Toast.makeText(getActivity(), "请登陆！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Pages are the ImageViews from initImgViews. They share indices with adInfos, so getCount
	 * matches imageViews once initImgViews has run.
	 */
	private class AdPagerAdapter extends PagerAdapter{
		public int getCount() {
			return adInfos.size();
		}
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView v = imageViews.get(position);
			container.addView(v);
			return v;
		}
    }
    
	private AdPagerAdapter adapter;
    /**
	 * 将广告信息data从字符串转换成AdInfo类
	 */
	private  void formatAdDatas(String result){
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo=ja.getJSONObject(i);
				AdInfo adInfo=new AdInfo();
				adInfo.setId(jo.getInt("id"));
				adInfo.setTitle(jo.getString("adverName"));
				adInfo.setAdUrl(jo.getString("adverLink"));
				adInfo.setAdImgPath(jo.getString("picPath"));
				adInfos.add(adInfo);
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * doInBackground only concatenates its arguments, so the single data string passes through
	 * unchanged.
	 */
	private class AdTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < params.length; i++) {
				sb.append(params[i]);
			}
			return  sb.toString();
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			formatAdDatas(result);
			initImgViews();
		}
	}

    
    
	//初始化轮播图片
		private void initImgViews() {
			isShow=true;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.img_place)
					.showImageForEmptyUri(R.drawable.img_place).cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageViews.clear();
			ImageView view = null;
			for (int i = 0; i < adInfos.size(); i++) {
				view =(ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
				// Backslashes in picPath are turned into forward slashes before the path is
				// appended to the image base URL; failed or empty paths show img_place.
				imageLoader.displayImage("http://images.example/"+adInfos.get(i).getAdImgPath().replace("\\", "/"), view,options);
				view.setOnClickListener(new AdClick());
				imageViews.add(view);
				//添加轮播点  
				View pointView=new View(getActivity());
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10, 10);
				// The 10 dp right margin is converted to pixels. Together with the 10 px width, it
				// forms the gap that onPageScrolled measures as distance_width.
				params.rightMargin=DensityUtil.dip2px(getActivity(), 10);
				pointView.setBackgroundResource(R.drawable.point_gray_bg);
				pointView.setLayoutParams(params);
				ll_points.addView(pointView);
			}
			adapter = new AdPagerAdapter();
			// An offscreen limit equal to the page count keeps every page within the pager's
			// retained range.
			adPager.setOffscreenPageLimit(adInfos.size());
			adPager.setAdapter(adapter);
			adPager.setOnPageChangeListener(this);
			adPager.setCurrentItem(0);
			// The first automatic tick comes time milliseconds after the pages are set up.
			handler.postDelayed(runnable, time);
		}

	private class AdClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}

	}

}
