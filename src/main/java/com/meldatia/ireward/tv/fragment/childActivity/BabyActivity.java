/*
 * Shows a grid of goods of one fixed type, with detail dialogs and an exchange step. On creation
 * one page of the list is fetched and appended to MyAdapter. Tapping a cell fetches that goods'
 * details by id and opens a dialog built from them. The dialog's exchange button checks login,
 * stock and the user's score against the price, then starts ExchangeActivity with the GoodsInfo.
 * The goodsinfoDialog field is shared by the dialog's buttons and by toExchange.
 */
package com.meldatia.ireward.tv.fragment.childActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.activity.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.tools.Commontools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyActivity extends BaseActivity {

	private GridView gridView;
	private TextView titleTv;
	private Button backBt;
	private MyAdapter adapter = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Reused by formatData, which clears it on each call. addItems copies its elements into the
	 * adapter's own list, so a later clear does not empty the grid.
	 */
	private List<GoodsInfo> list = new ArrayList<GoodsInfo>();
	private AlertDialog exchangeDialog = null;//积分兑换对话框
	/**
	 * Sent as the request's type and parsed to int for GoodsInfo.type, so it must stay numeric.
	 */
	private String typeGood = "75";
	private AlertDialog goodsinfoDialog = null;
    public ProgressDialog wDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_child);
		// Failed loads and empty URIs show img_place. Images are cached in memory and on disk and
		// drawn with a corner radius of 20.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_place) // 加载失败就显示图片
		.showImageForEmptyUri(R.drawable.img_place) // 如果Uri为“空”就显示图片
		.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
		initView();
	}
	
	private void initView(){
		gridView = (GridView) findViewById(R.id.babyshop_pgv);
		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("母婴专区");
		// The adapter exists before the request starts, so the callback has somewhere to add items
		// even if it fires before setAdapter.
		adapter = new MyAdapter();
		backBt = (Button)findViewById(R.id.bt_back);
		backBt.setOnClickListener(this);

		getGoodsByType();
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v == backBt){
			finish();
		}
		
	}
	
	/**根据商品类型获取商品列表
	 */
	private void getGoodsByType(){
		try {
			RequestParams res = new RequestParams();
			res.put("userId", MyApplication.getInstance().getLoginUserId());
			res.put("type", typeGood);
			// Only the first page is requested.
			res.put("pageNo", "1");
			HttpManager.getGoodsListByType(res, new HttpResult() {
				
				@Override
				public void setResult(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						String status = jo.getString("status");
						if("OK".contentEquals(status)){
							// Items are appended, not replaced.
							adapter.addItems(formatData(jo.getJSONArray("data")));
						}
					} catch (JSONException e) {
					}
				}
			});
		} catch (JSONException e) {
		}
		
	}
	
	/**格式化数据
	 * @param ja
	 * @return
	 */
	private List<GoodsInfo> formatData(JSONArray ja){
		list.clear();
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo =ja.getJSONObject(i);
				GoodsInfo info =new GoodsInfo();
				info.setId(jo.getInt("goodsId"));
				info.setFavorCount(jo.getInt("favorCount"));
				info.setIsfavor(jo.getInt("isfavor"));
				info.setScore(jo.getString("goodsPoint"));
				info.setPicpath(jo.getString("picpath"));
				list.add(info);
			} catch (JSONException e) {
			}
		}
		return list;
	}
	
	/**根据商品id获取商品信息
	 * @param goodsId
	 */
	private void getGoodsInfoById(final int goodsId){
		HttpManager.getGoodsInfoById(goodsId, new HttpResult() {
			
			@Override
			public void setResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					// Skips building the dialog when the activity is finishing.
					if("OK".contentEquals(status) && !isFinishing()){
						GoodsInfo info = new GoodsInfo();
						info.setId(jo.getJSONObject("data").getInt("id"));
						info.setGoodsName(jo.getJSONObject("data").getString("goodsName"));
						info.setGoodsDesc(jo.getJSONObject("data").getString("goodsDESC"));
						info.setEndTime(Commontools.formatDate(jo.getJSONObject("data").getLong("endTime")));//需要格式化
						info.setLastCount(jo.getJSONObject("data").getInt("lastCount"));
						info.setPicpath(jo.getJSONObject("data").getString("picPath"));
						info.setScore(jo.getJSONObject("data").getString("goodsPoint"));
						// The detail answer's type is not read; the type comes from typeGood.
						info.setType(Integer.parseInt(typeGood));
						showGoodsInfo(info);
					}
				} catch (JSONException e) {
				}
			}
		});
	}
	
	/**显示商品详情对话框
	 * @param info
	 */
	private void showGoodsInfo(final GoodsInfo info){
		View view = 	LayoutInflater.from(this).inflate(R.layout.dialog_fragment_goodsinfo, null);
		ImageView goodsIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_pic_iv);
		TextView nameTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_name_tv);
		TextView scoreTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_score_tv);
		TextView lastTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_lastcount_tv);
		TextView endtimeTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_endtime_tv);
		TextView descTv = (TextView) view.findViewById(R.id.score_dialog_goodsinfo_desc_tv);
		ImageView closeIv = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_close_iv);
		Button backBt = (Button) view.findViewById(R.id.score_dialog_goodsinfo_back_but);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goodsinfoDialog.dismiss();
			}
		});
		Button exchangeBut = (Button) view.findViewById(R.id.score_dialog_goodsinfo_ecchange_but);
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsinfoDialog.dismiss();
			}
		});
		exchangeBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toExchange(info);
			}
		});
		nameTv.setText(info.getGoodsName());
		scoreTv.setText(info.getScore());
		lastTv.setText(""+info.getLastCount());
		endtimeTv.setText(info.getEndTime());
		descTv.setText(info.getGoodsDesc());
		// Backslashes in picpath become slashes, so a path such as "a\b.jpg" becomes
		// ".../a/b.jpg".
		String url = ("http://shop-images.example/"+info.getPicpath()).replace("\\","/");
		imageLoader.displayImage(url, goodsIv, options,null);
		// Dismisses any earlier detail dialog before replacing the field, because the back, close
		// and exchange handlers all act on goodsinfoDialog.
		if (goodsinfoDialog != null) goodsinfoDialog.dismiss();
		goodsinfoDialog = new AlertDialog.Builder(this).create();
		goodsinfoDialog.setView(view, 0, 0, 0, 0);
		// Touching outside does not close the dialog; only the back and close controls and
		// exchange do.
		goodsinfoDialog.setCanceledOnTouchOutside(false);
		goodsinfoDialog.show();
	}

    /**gridview对应的适配器
     *
     */
    private class MyAdapter extends BaseAdapter {
		
		/**
		 * The list the grid draws from, filled only through addItems and emptied by ClearAll.
		 */
		List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
		@Override
		public int getCount() {
			return goodsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Views are inflated once and reused, with the ViewHolder kept as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(BabyActivity.this).inflate(R.layout.fragment_score_pgv_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.score_pgv_item_iv);
				holder.scoreTv = (TextView) convertView.findViewById(R.id.score_pgv_item_score_info_tv);
				holder.priseTv = (TextView) convertView.findViewById(R.id.score_pgv_item_prise_tv);
				holder.priseIv = (ImageView) convertView.findViewById(R.id.score_pgv_item_prise_iv);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The first cell takes focus when it is bound while no cell has it, so a rebind doesn't
			// pull focus back from another cell.
			if(position == 0 && parent.getFocusedChild() == null){
				convertView.requestFocus();
			}
			// Treats every fourth cell (positions 3, 7, …) as a row end, since (position+1)%4 is
			// 0, and the last cell as the end of the grid. On these cells, right focus points at
			// the grid itself.
			convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if((position + 1)%4 == 0){//是自己换行了
						if(hasFocus){
							v.setNextFocusRightId(R.id.babyshop_pgv);
						}
					}
					if(position + 1 == getCount()){//到底了
						v.setNextFocusRightId(R.id.babyshop_pgv);
					}
				}
			});
			holder.scoreTv.setText(goodsInfos.get(position).getScore());
			holder.priseTv.setText(""+goodsInfos.get(position).getFavorCount());
			
			// The isfavor flag is kept as the heart icon's tag.
			holder.priseIv.setTag(goodsInfos.get(position).getIsfavor());
			String path = ("http://shop-images.example/"+goodsInfos.get(position).getPicpath()).replace("\\","/");
			imageLoader.displayImage(path, holder.iv, options,null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Details are fetched again on each click rather than taken from the grid
					// item.
					getGoodsInfoById(goodsInfos.get(position).getId());
				}
			});
			return convertView;
		}

		public void addItems(List<GoodsInfo> infos){
			// A null or empty list adds nothing, but observers are still notified.
			if(infos!=null&&infos.size()>0){
				goodsInfos.addAll(infos);
			}
			notifyDataSetChanged();
		}

		public void ClearAll(){
			goodsInfos.clear();
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			ImageView iv;
			TextView scoreTv;
			TextView priseTv;
			ImageView priseIv;
		}

		/**
		 * location must be a valid index. It raises favorCount by one and marks the item as
		 * favoured.
		 */
		public void updateItems(int location) {
			int oldf = goodsInfos.get(location).getFavorCount();
			goodsInfos.get(location).setFavorCount(oldf+1);
			goodsInfos.get(location).setIsfavor(1);
			notifyDataSetChanged();
		}
	}
	
	/**显示加载dialog
	 * 
	 */
	public void showWaitingDialog() {
		// Makes a new dialog on each call and keeps only the newest in wDialog.
		wDialog = new ProgressDialog(this);
		wDialog.setMessage(getString(R.string.waiting));
		wDialog.setCanceledOnTouchOutside(false);
		wDialog.show();
	}
	

	/**跳转到兑换
	 * @param info
	 */
	private void toExchange(GoodsInfo info){
		// The detail dialog closes before any check, so every outcome returns to the grid.
		goodsinfoDialog.dismiss();
		if(MyApplication.getInstance().isLogin()){
			if(info.getLastCount()>0){
				// Both scores are strings parsed to int. For example, a price of 300 with 500
				// points opens ExchangeActivity, while 600 against 500 shows the "score too low"
				// toast.
				int goodsScore = Integer.parseInt(info.getScore());
				int mscore = Integer.parseInt(MyApplication.getInstance().getScore());
				if(mscore>=goodsScore){//不在这里兑换了 跳转到兑换页面
					Intent intent = new Intent();
					intent.setClass(this,ExchangeActivity.class);
					Bundle bundle = new Bundle();
					// ExchangeActivity receives the GoodsInfo as a Serializable under "info",
					// inside the Bundle extra "bundle".
					bundle.putSerializable("info",info);
					intent.putExtra("bundle",bundle);
					startActivity(intent);
				}else{
					Toast.makeText(this, R.string.score_dialog_goodsinfo_exchange_score_less, Toast.LENGTH_SHORT).show();
					
				}
				
			}else{
				Toast.makeText(this, R.string.dialog_score_exchange_has_no_goods,Toast.LENGTH_SHORT).show();
				
			}
		}else{
			Toast.makeText(this, "请登陆！",Toast.LENGTH_SHORT).show();
		}
	}
}
