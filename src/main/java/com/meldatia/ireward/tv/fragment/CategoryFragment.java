/*
 * Builds a points-exchange screen with four category tiles, each opening its own shop activity,
 * and four "hot goods" tiles filled from a server answer. onCreateView inflates the layout, and
 * initView wires the listeners, sets focus links and starts getFineGoods. That request's callback
 * passes the data array to formateJson, which rebuilds hotGoodList and then calls initHotGoodView
 * to fill the tiles. Clicking a hot tile takes that goods' id from hotGoodList and calls
 * getGoodsInfoById, whose callback builds a GoodsInfo and opens it in goodsinfoDialog. The
 * dialog's exchange button runs toExchange, which checks login, remaining stock and points, in
 * that order, before starting ExchangeActivity.
 */
package com.meldatia.ireward.tv.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.entity.GoodsInfo;
import com.meldatia.ireward.tv.fragment.childActivity.BabyActivity;
import com.meldatia.ireward.tv.fragment.childActivity.CardShopActivity;
import com.meldatia.ireward.tv.fragment.childActivity.ExchangeActivity;
import com.meldatia.ireward.tv.fragment.childActivity.LifeShopActivity;
import com.meldatia.ireward.tv.fragment.childActivity.MakeUpShopActivity;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.model.HotGoodsItem;
import com.meldatia.ireward.tv.tools.Commontools;
import com.meldatia.ireward.tv.view.RoundRectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object serves every tile: onClick tells the category tiles apart by view id and the
 * hot-goods tiles by reference.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	
	private LinearLayout riBaby, riMake,riLife,ricard;

	private RelativeLayout hotItemOne,hotItemTwo,hotItemThree,hotItemFour;
	private TextView hotTitleOne,hotTitleTwo,hotTitleThree,hotTitleFour;
	private TextView hotScoreOne,hotScoreTwo,hotScoreThree,hotScoreFour;
	private RoundRectImageView hotIvOne,hotIvTwo,hotIvThree,hotIvFour;
	
	/**
	 * Set by toExchange to the id of the goods the user last tried to exchange.
	 */
	private int goodsId;
	
	/**
	 * Set by toExchange to the goods' point cost, parsed from its string form.
	 */
	private int score;
	
	/**
	 * Holds the newest dialog made by showWaitingDialog, so a caller can dismiss it later.
	 */
	public ProgressDialog wDialog;
	
	/**
	 * Holds the one open goods-details dialog; showGoodsInfo replaces it and toExchange dismisses
	 * it.
	 */
	private AlertDialog goodsinfoDialog = null;
	private AlertDialog exchangeDialog = null;

	/**
	 * Index n feeds hot tile n+1, for n from 0 to 3. Only formateJson writes the list, while
	 * initHotGoodView and onClick read it.
	 */
	private List<HotGoodsItem> hotGoodList = new ArrayList<HotGoodsItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the system attaches it
		// to the container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_category, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		hotItemOne = (RelativeLayout) view.findViewById(R.id.rl_good_one);
		hotItemTwo = (RelativeLayout) view.findViewById(R.id.rl_good_two);
		hotItemThree = (RelativeLayout) view.findViewById(R.id.rl_good_three);
		hotItemFour = (RelativeLayout) view.findViewById(R.id.rl_good_four);
		hotItemOne.setOnClickListener(this);
		hotItemTwo.setOnClickListener(this);
		hotItemThree.setOnClickListener(this);
		hotItemFour.setOnClickListener(this);
		
		hotTitleOne = (TextView) view.findViewById(R.id.tv_name_one);
		hotTitleTwo = (TextView) view.findViewById(R.id.tv_name_two);
		hotTitleThree = (TextView) view.findViewById(R.id.tv_name_three);
		hotTitleFour = (TextView) view.findViewById(R.id.tv_name_four);
		hotScoreOne = (TextView) view.findViewById(R.id.tv_score_one);
		hotScoreTwo = (TextView) view.findViewById(R.id.tv_score_two);
		hotScoreThree = (TextView) view.findViewById(R.id.tv_score_three);
		hotScoreFour = (TextView) view.findViewById(R.id.tv_score_four);
		hotIvOne = (RoundRectImageView) view.findViewById(R.id.iv_one);
		hotIvTwo = (RoundRectImageView) view.findViewById(R.id.iv_two);
		hotIvThree = (RoundRectImageView) view.findViewById(R.id.iv_three);
		hotIvFour = (RoundRectImageView) view.findViewById(R.id.iv_four);

		riBaby = (LinearLayout) view.findViewById(R.id.score_baby_civ);
		riMake = (LinearLayout) view.findViewById(R.id.score_makeup_civ);
		riLife = (LinearLayout) view.findViewById(R.id.score_life_civ);
		ricard = (LinearLayout) view.findViewById(R.id.score_card_civ);
		
		riBaby.setOnClickListener(this);
		riMake.setOnClickListener(this);
		riLife.setOnClickListener(this);
		ricard.setOnClickListener(this);
		
		// Focus links are set before the request starts, so D-pad navigation works while the tiles
		// still show their layout defaults.
		initFocusView();
		
		// A new request is sent each time the view is created, so the hot tiles are refreshed on
		// every return to this fragment.
		getFineGoods();
	}

	private void initHotGoodView() {
		
		DisplayImageOptions options;
		
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
		// each tile image needs.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_place) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();// 构建完成
		
		
		// Fills one tile per goods in order; with fewer than four goods the other tiles keep their
		// layout defaults. Extra goods beyond four are kept in the list but never shown.
		if (hotGoodList.size() < 1) return;
		HotGoodsItem hotGoodsItemOne = hotGoodList.get(0);
		hotTitleOne.setText(hotGoodsItemOne.getGoodsName());
		hotScoreOne.setText(hotGoodsItemOne.getGoodsPoint()+"积分");
		// Backslashes in the stored path become forward slashes, so a path such as "img\x.png" is
		// requested as ".../img/x.png".
		String urlOne = "http://images.example/" + hotGoodsItemOne.getPicPath().replace("\\", "/");
		ImageLoader.getInstance().displayImage(urlOne, hotIvOne, options);
		
		if (hotGoodList.size() < 2) return;
		HotGoodsItem hotGoodsItemTwo = hotGoodList.get(1);
		hotTitleTwo.setText(hotGoodsItemTwo.getGoodsName());
		hotScoreTwo.setText(hotGoodsItemTwo.getGoodsPoint()+"积分");
		String urlTwo = "http://images.example/" + hotGoodsItemTwo.getPicPath().replace("\\", "/");
		ImageLoader.getInstance().displayImage(urlTwo, hotIvTwo, options);
		
		if (hotGoodList.size() < 3) return;
		HotGoodsItem hotGoodsItemThree = hotGoodList.get(2);
		hotTitleThree.setText(hotGoodsItemThree.getGoodsName());
		hotScoreThree.setText(hotGoodsItemThree.getGoodsPoint()+"积分");
		String urlThree = "http://images.example/" + hotGoodsItemThree.getPicPath().replace("\\", "/");
		ImageLoader.getInstance().displayImage(urlThree, hotIvThree, options);
		
		if (hotGoodList.size() < 4) return;
		HotGoodsItem hotGoodsItemFour = hotGoodList.get(3);
		hotTitleFour.setText(hotGoodsItemFour.getGoodsName());
		hotScoreFour.setText(hotGoodsItemFour.getGoodsPoint()+"积分");
		String urlFour = "http://images.example/" + hotGoodsItemFour.getPicPath().replace("\\", "/");
		ImageLoader.getInstance().displayImage(urlFour, hotIvFour, options);
	}
	
	private void initFocusView(){
		
		// Pressing up on any category tile moves focus to the view with id bt_category instead of
		// letting the system pick the nearest view.
		riBaby.setNextFocusUpId(R.id.bt_category);
		riMake.setNextFocusUpId(R.id.bt_category);
		riLife.setNextFocusUpId(R.id.bt_category);
		ricard.setNextFocusUpId(R.id.bt_category);
	}


	@Override
	public void onClick(View v) {
		// Category tiles are matched by id. Hot tiles are matched by reference, and only when the
		// list holds an entry for that position.
		int id = v.getId();
		Intent intent = new Intent();
		if (id == R.id.score_baby_civ) {
			intent.setClass(getActivity(), BabyActivity.class);
			getActivity().startActivity(intent);
		} else if (id == R.id.score_makeup_civ) {
			intent.setClass(getActivity(), MakeUpShopActivity.class);
			getActivity().startActivity(intent);
		}else if (id == R.id.score_life_civ) {
			intent.setClass(getActivity(), LifeShopActivity.class);
			getActivity().startActivity(intent);
		}else if (id == R.id.score_card_civ) {
			intent.setClass(getActivity(), CardShopActivity.class);
			getActivity().startActivity(intent);
		}else if(v == hotItemOne && hotGoodList.size() > 0){
			
			// The tiles hold no goods id of their own; the id comes from the list position
			// matching the tile, so hotItemOne always maps to index 0. A tile without goods yet
			// does nothing.
			getGoodsInfoById(hotGoodList.get(0).getGoodsId());
			
		}else if(v == hotItemTwo && hotGoodList.size() > 1){
			getGoodsInfoById(hotGoodList.get(1).getGoodsId());
		}else if(v == hotItemThree && hotGoodList.size() > 2){
			getGoodsInfoById(hotGoodList.get(2).getGoodsId());
		}else if(v == hotItemFour && hotGoodList.size() > 3){
			getGoodsInfoById(hotGoodList.get(3).getGoodsId());
		}
		
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		// Returning true marks every touch that reaches this listener as handled, so it goes no
		// further.
		return true;
	}

	
	private void getFineGoods(){
		HttpManager.getFineGoods(new HttpResult() {
			
			@Override
			public void setResult(String result) {
				
				try {
					JSONObject jo = new JSONObject(result);
					// getString throws JSONException if "status" is missing, and the catch below
					// drops the answer. Any status other than exactly "OK" also leaves the list
					// and tiles unchanged.
					String status = jo.getString("status");
					
					if ("OK".contentEquals(status)) {
						
						JSONArray data = jo.getJSONArray("data");
						formateJson(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
		});
	}
	
	/**
	 * Rebuilds hotGoodList from the newest answer, so the tiles show its first four goods. A row
	 * whose object cannot be read is skipped; missing fields fall back to optInt's 0 and
	 * optString's empty string instead of throwing.
	 */
	private void formateJson(JSONArray data){
		hotGoodList.clear();
		// Rows are read in array order, and that order becomes the tile order.
		for(int i = 0; i < data.length(); i++){
			try{
				JSONObject jsonObject = data.getJSONObject(i);
				HotGoodsItem hotGoodsItem = new HotGoodsItem();
				
				hotGoodsItem.setGoodsId(jsonObject.optInt("goodsId"));
				hotGoodsItem.setGoodsName(jsonObject.optString("goodsName"));
				hotGoodsItem.setGoodsDESC(jsonObject.optString("goodsDesc"));
				// The points are kept as text; optString turns a JSON number such as 120 into
				// "120".
				hotGoodsItem.setGoodsPoint(jsonObject.optString("goodsPoint"));
				hotGoodsItem.setPicPath(jsonObject.optString("picPath"));
				hotGoodsItem.setGoodsType(jsonObject.optInt("goodsType"));
				
				hotGoodList.add(hotGoodsItem);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
		}
		
		// The tiles are redrawn once, after the whole list is rebuilt.
		initHotGoodView();
	}

	// 获取商品信息
	private void getGoodsInfoById(int goodsId) {
		// Unlike formateJson, this parser uses the throwing get methods. A single missing or
		// mistyped field ends in the empty catch, and no dialog appears.
		HttpManager.getGoodsInfoById(goodsId, new HttpResult() {

			@Override
			public void setResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					if ("OK".contentEquals(status)) {
						GoodsInfo info = new GoodsInfo();
						// Each field looks up the "data" object again; every lookup returns the
						// same object.
						info.setId(jo.getJSONObject("data").getInt("id"));
						info.setGoodsName(jo.getJSONObject("data").getString("goodsName"));
						info.setGoodsDesc(jo.getJSONObject("data").getString("goodsDESC"));
						// The raw long endTime is turned into display text by
						// Commontools.formatDate before it is stored.
						info.setEndTime(Commontools
								.formatDate(jo.getJSONObject("data").getLong("endTime")));
						info.setLastCount(jo.getJSONObject("data").getInt("lastCount"));
						info.setPicpath(jo.getJSONObject("data").getString("picPath"));
						// The point cost stays a string here; toExchange parses it to an int for
						// the comparison.
						info.setScore(jo.getJSONObject("data").getString("goodsPoint"));
						info.setType(jo.getJSONObject("data").getInt("goodsTypeId"));

						showGoodsInfo(info);
					}
				} catch (JSONException e) {

				}
			}

		});
	}
	
	private void showGoodsInfo(final GoodsInfo info) {

		DisplayImageOptions options;
		// RoundedBitmapDisplayer(20) draws the image with rounded corners of radius 20 pixels.
		options = new DisplayImageOptions.Builder()

				.showImageOnFail(R.drawable.img_place) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageForEmptyUri(R.drawable.img_place).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20))// 设置成圆角图片
				.build();// 构建完成

		ImageLoader imageLoader = ImageLoader.getInstance();

		// The root is null because the dialog, not a parent layout, hosts this view.
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_goodsinfo, null);

		ImageView goodsIv = (ImageView) mView.findViewById(R.id.score_dialog_goodsinfo_pic_iv);
		TextView nameTv = (TextView) mView.findViewById(R.id.score_dialog_goodsinfo_name_tv);
		TextView scoreTv = (TextView) mView.findViewById(R.id.score_dialog_goodsinfo_score_tv);
		TextView lastTv = (TextView) mView.findViewById(R.id.score_dialog_goodsinfo_lastcount_tv);
		TextView endtimeTv = (TextView) mView.findViewById(R.id.score_dialog_goodsinfo_endtime_tv);
		TextView descTv = (TextView) mView.findViewById(R.id.score_dialog_goodsinfo_desc_tv);
		ImageView closeIv = (ImageView) mView.findViewById(R.id.score_dialog_goodsinfo_close_iv);
		Button exchangeBut = (Button) mView.findViewById(R.id.score_dialog_goodsinfo_ecchange_but);
		// The handlers read the goodsinfoDialog field when clicked, so they dismiss whichever
		// dialog the field holds at that moment.
		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsinfoDialog.dismiss();
			}
		});
		
		Button backBt = (Button) mView.findViewById(R.id.score_dialog_goodsinfo_back_but);
		backBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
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
		lastTv.setText("" + info.getLastCount());
		endtimeTv.setText(info.getEndTime());
		descTv.setText(info.getGoodsDesc());

		// Here the prefix and path are joined before the slash replacement; the prefix contains no
		// backslash, so the result matches the tile URLs.
		String url = ("http://images.example/" + info.getPicpath()).replace("\\", "/");

		imageLoader.displayImage(url, goodsIv, options, null);

		// A new dialog is built on every click and the one before is closed, so the close, back
		// and exchange handlers act on the one open dialog.
		if (goodsinfoDialog != null) goodsinfoDialog.dismiss();
		goodsinfoDialog = new AlertDialog.Builder(getActivity()).create();
		// Zero spacing lets the inflated view fill the dialog window.
		goodsinfoDialog.setView(mView, 0, 0, 0, 0);
		// Touching outside the dialog does not close it; the close and back buttons dismiss it.
		goodsinfoDialog.setCanceledOnTouchOutside(false);
		goodsinfoDialog.show();

	}
	
	/**
	 * Sets the grid's height so that every row shows without scrolling, assuming 4 columns per
	 * row.
	 */
	public void setGridViewHeightBasedOnChildren(GridView listView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int rowNum = 0;
		// Rows are rounded up, so 9 items give 9 / 4 = 2 plus 1 = 3 rows, and 8 items give exactly
		// 2.
		if (count % 4 == 0) {// 每行4个item数，来确定行数
			rowNum = count / 4;
		} else {
			rowNum = (count / 4) + 1;
		}
		// Only the first item is measured, so every row is assumed to be as tall as that one; the
		// adapter needs at least one item.
		View listItem = listAdapter.getView(0, null, listView);
		// measure(0, 0) passes UNSPECIFIED in both directions, so the item reports its natural
		// size.
		listItem.measure(0, 0);// 计算子项的宽高
		int height = listItem.getMeasuredHeight();// 子项的测量高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, items 120 pixels tall in 3 rows give a grid 360 pixels tall.
		params.height = height * rowNum;// 总高度 = 子项高度 * 行数
		listView.setLayoutParams(params);
	}
	
	/**
	 * 等待进度条
	 */
	public void showWaitingDialog() {

		// Each call builds a new dialog and stores it in wDialog.
		wDialog = new ProgressDialog(getActivity());
		wDialog.setMessage(getString(R.string.waiting));
		wDialog.setCanceledOnTouchOutside(false);
		wDialog.show();

	}
	
	/**
	 * 兑换
	 */
	private void toExchange(GoodsInfo info) {
		// The details dialog closes first whatever the outcome, so any toast appears over the
		// category screen.
		goodsinfoDialog.dismiss();
		// Checks run in order: login, then remaining stock, then points. The first that fails
		// shows its toast and stops.
		if (MyApplication.getInstance().isLogin()) {
			if (info.getLastCount() > 0) {

				// Both strings must hold plain integers, because parseInt throws
				// NumberFormatException otherwise.
				int goodsScore = Integer.parseInt(info.getScore());
				int mscore = Integer.parseInt(MyApplication.getInstance().getScore());
				goodsId = info.getId();
				score = Integer.parseInt(info.getScore());
				// The equal case is allowed: a user with 300 points can exchange goods costing
				// 300, but a user with 250 cannot.
				if (mscore >= goodsScore) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), ExchangeActivity.class);
					Bundle bundle = new Bundle();
					// The GoodsInfo travels as a Serializable under "info", inside a Bundle stored
					// under the extra "bundle", so it is read back in two steps.
					bundle.putSerializable("info", info);
					intent.putExtra("bundle", bundle);
					startActivity(intent);

				} else {
					Toast.makeText(getActivity(), "您的积分不够！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getActivity(), "已无剩余商品！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "请登陆!", Toast.LENGTH_SHORT).show();
		}
	}

}
