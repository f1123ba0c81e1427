/*
 * Runs a prize-draw screen on a 4x4 board. It fetches twelve prizes, downloads their images one
 * after another, then builds a MyRewardView with the four centre cells blank and a start button
 * laid over them. A click on the button decides how the draw is paid for, using the free counts
 * and score fetched from the server. MyRewardView reports the outcome through show(), which shows
 * a popup and posts the result. That post ends by sending the ACTION broadcast, which this
 * fragment also receives to reload score and free counts; a second button opens a dialog listing
 * the user's past draws.
 */
package com.meldatia.ireward.tv.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.ireward.tv.MyApplication;
import com.meldatia.ireward.tv.R;
import com.meldatia.ireward.tv.activity.ReWardLogisticsInfoActivity;
import com.meldatia.ireward.tv.adapter.RewardRecordAdapter;
import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.entity.ExchangeInfo;
import com.meldatia.ireward.tv.entity.LuckyPersonModel;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.http.HttpUrlFactory;
import com.meldatia.ireward.tv.model.RewardModel;
import com.meldatia.ireward.tv.model.RewardType;
import com.meldatia.ireward.tv.tools.ArrayUtils;
import com.meldatia.ireward.tv.tools.DESUtil;
import com.meldatia.ireward.tv.tools.StringUtils;
import com.meldatia.ireward.tv.tools.ToActivityUtil;
import com.meldatia.ireward.tv.view.HScrollTextView;
import com.meldatia.ireward.tv.view.MyRewardView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckdrawFragment extends Fragment implements View.OnClickListener, MyRewardView.OnResultListener {

	/**
	 * This is the broadcast action sent after a draw result is posted, and the one the receiver
	 * listens for. Any sender of this action makes the screen reload score and free counts.
	 */
	public static final String ACTION = "BOARDCAST";
	/**
	 * The board is only built when the server returns exactly this many prizes. With the four
	 * blank centre cells added, the lists handed to MyRewardView then hold 16 entries.
	 */
	private  final int PIC_NUM = 12; // 需要的图片数量
	private ImageView iv_go_home;
	private TextView tv_share;
	private TextView tv_score;
	private TextView tv_free_times;
	private AlertDialog diaolg = null;
	private RelativeLayout outer;
	private TextView rule;
	private RelativeLayout container;
	private DisplayImageOptions options;
	private List<RewardModel> datas = new ArrayList<RewardModel>();
	private MyRewardView rewardView;
	private PopupWindow successPopWindow;
	private PopupWindow failPopWindow;
	private ImageButton ib_reward_record;
	private ListView lv_record;
	private RewardRecordAdapter adapter;
	private HScrollTextView auto_scrollview_textview;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * 免费机会次数
	 */
	private int freeShared = -1;
	/**
	 * These counts and score start at -1, and refreshData sets them back to -1 until the server
	 * answers. While they are -1, checkReWardType finds no free chance and no score of 30, so a
	 * click only shows the toast.
	 */
	private int dailyFree = -1;
	private int registerFree = -1;
	private int shared = -1;
	/**
	 * Set by checkReWardType before each draw and sent by postDatas. While it is still -1,
	 * postDatas posts nothing.
	 */
	private int actionType = -1;// 抽奖方式：71每日免费,72分享免费,73消耗积分,74新注册赠送
	private int score = -1;// 用户当前积分
	private final int START_REWARD_BT = 130;
	private ImageButton bt;
	/**
	 * Limits the out-of-chances toast in getFreeNum to one per fragment instance, although every
	 * broadcast reloads the counts.
	 */
	private boolean hastoast = false;
	private AlertDialog rewardDialog = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_luckdraw, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		iv_go_home = (ImageView) view.findViewById(R.id.iv_go_home);
		tv_share = (TextView) view.findViewById(R.id.tv_share);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		tv_free_times = (TextView) view.findViewById(R.id.tv_free_times);
		container = (RelativeLayout) view.findViewById(R.id.container);
		ib_reward_record = (ImageButton) view.findViewById(R.id.ib_reward_record);
		ib_reward_record.setOnClickListener(this);
		auto_scrollview_textview = (HScrollTextView) view.findViewById(R.id.auto_scrollview_textview);
		rule = (TextView) view.findViewById(R.id.rule);
		outer = (RelativeLayout) view.findViewById(R.id.outer);
		bt = (ImageButton) view.findViewById(R.id.ib_bt);
		// init registers the broadcast receiver, so it must run once per created view to match the
		// single unregister in onDestroyView.
		init(view);
	}

	private void init(View view) {
		// getdatas appends to datas and getBitmaps appends to bitmaps, so both are cleared first.
		// Entries left from an earlier view would push datas past PIC_NUM, and the board would
		// never be built.
		datas.clear();
		bitmaps.clear();
		refreshData();
		initboradcast();
		// These options are used for every prize image in getBitmaps; a failed load shows
		// img_error.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).// 设定内存缓存
				cacheOnDisc(true).// 设置磁盘缓存
				showImageOnFail(R.drawable.img_error).bitmapConfig(Bitmap.Config.RGB_565).// 使用RGB_565以节省内存
				build();
		initData();
	}

	/**
	 * 获取奖品、积分、免费次数、中奖名单和抽奖规则
	 */
	private void initData() {
		// All five requests start without waiting on each other. Each callback updates only its
		// own views or fields, and nothing here orders their answers.
		getdatas();// 获取数据并初始化
		getScore();
		getFreeNum();
		getLuckyPerson();
		getRule();
	}

	/**
	 * 获取幸运中奖名单
	 */
	private void getLuckyPerson() {
		HttpManager.GetDatas(HttpUrlFactory.LUCKY_PERSON, new HttpResult() {
			@Override
			public void setResult(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					// Any status other than OK, or an empty data array, leaves the scrolling text
					// as it was.
					if ("OK".equals(ob.optString("status"))) {
						if (ob.optJSONArray("data") == null || ob.optJSONArray("data").length() == 0) {
							return;
						}
						List<ExchangeInfo> tmp = jsonToExchangeInfos(ob.optJSONArray("data"));
						auto_scrollview_textview.setList(tmp);
						auto_scrollview_textview.updateUI();// 动画刷新
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取抽奖规则
	 */
	private void getRule() {
		HttpManager.GetDatas(HttpUrlFactory.GET_RULE, new HttpResult() {
			@Override
			public void setResult(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					if ("OK".equals(ob.optString("status"))) {
						rule.setText(ob.optString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 对自动滚动条数据进行解析
	 * 
	 * @param array
	 */
	private List<ExchangeInfo> jsonToExchangeInfos(JSONArray array) {
		List<ExchangeInfo> arrays = new ArrayList<ExchangeInfo>();
		for (int i = 0; i < array.length(); i++) {
			// 先将要滚动的内容封装成实体类
			ExchangeInfo temp = new ExchangeInfo();
			temp.setIndex(i);
			// Each line fills the reward_person template with the winner's userName and luckyName.
			// A missing key gives an empty string from optString.
			temp.setContent(String.format(getResources().getString(R.string.reward_person), array.optJSONObject(i).optString("userName"), array.optJSONObject(i).optString("luckyName")));
			arrays.add(temp);
		}
		return arrays;
	}

	private void refreshData() {
		// The values go back to -1 before the new requests. A click during the reload then falls
		// through to the toast branch of checkReWardType instead of using stale counts.
		score = -1;
		freeShared = -1;
		dailyFree = -1;
		registerFree = -1;
		shared = -1;

	}

	private void initboradcast() {
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		// The receiver is registered on the hosting activity and undone in onDestroyView. init
		// runs from onCreateView, which gives one register per view.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register in initboradcast, so the receiver stays attached only while this
		// view exists.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	// 广播接受者，刷新积分与免费次数
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires after postDatas reports a draw, so the score and free-count labels reflect the
			// draw just made.
			refreshData();
			getScore();
			getFreeNum();
		}
	};

	@SuppressLint("StringFormatMatches")
	private void getScore() {
		HttpManager.GetDatas(HttpUrlFactory.GET_REWARD_SCORE + MyApplication.getInstance().getLoginUserId(), new HttpResult() {
			@Override
			public void setResult(String result) {
				JSONObject ob;
				try {
					ob = new JSONObject(result);
					if ("OK".equals(ob.optString("status"))) {
						if (ob.optJSONObject("data") == null) {
							return;
						}
						// A data object without score gives 0 through optInt, which is below the
						// 30 that checkReWardType requires.
						score = ob.optJSONObject("data").optInt("score");
						String reward_score = String.format(getResources().getString(R.string.reward_score), score, 1);
						// The colour is applied from character 5 to the end of the formatted text.
						// The label is left unchanged if changeTextColor returns null.
						SpannableString style = StringUtils.changeTextColor(getActivity(), reward_score, R.color.reward_yellow, 5, reward_score.length());
						if (style != null) {
							tv_score.setText(style);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == bt) {
			// 检查是否还有免费机会或足够积分抽一次，没有则提示用户
			checkReWardType();

		} else if (v == ib_reward_record) {
			// Each click builds a new dialog and adapter. The close listener dismisses whatever
			// dialog rewardDialog holds at that moment, which is the latest one.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_record, null);
			ImageView close = (ImageView) view.findViewById(R.id.score_dialog_goodsinfo_close_iv);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rewardDialog.dismiss();
				}
			});

			getReWardRecordList();
			lv_record = (ListView) view.findViewById(R.id.lv_record);
			adapter = new RewardRecordAdapter(getActivity());
			lv_record.setAdapter(adapter);
			rewardDialog = new AlertDialog.Builder(getActivity()).create();
			rewardDialog.setView(view, 0, 0, 0, 0);
			rewardDialog.setCanceledOnTouchOutside(false);
			rewardDialog.show();
		}
	}

	/**
	 * 获取抽奖记录列表并显示
	 */
	private void getReWardRecordList() {
		HttpManager.GetDatas(HttpUrlFactory.MY_LUCKY_LIST + MyApplication.getInstance().getLoginUserId(), new HttpResult() {
			@Override
			public void setResult(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					if ("OK".equals(ob.optString("status"))) {
						// A missing or empty list leaves the dialog's list empty.
						if (ob.optJSONArray("data") == null || ob.optJSONArray("data").length() == 0) {
							return;
						}
						List<LuckyPersonModel> data = jsonToLuckyPersons(ob.optJSONArray("data"));
						adapter.setDatas(data);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void startReward() {
		// The button stays unclickable until show() receives the result, so clicks during a spin
		// start nothing.
		rewardView.start();
		bt.setClickable(false);
	}

	/**
	 * 显示抽奖扣除积分积分提示框
	 */
	private void showMinusPointsDialog() {
		// The dialog is built once and reused. Its confirm button starts the draw and cancel does
		// nothing, so actionType stays 73 until the next click sets it again.
		if (diaolg == null) {
			diaolg = new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title).setMessage(R.string.prompt_minus_point).setNegativeButton(R.string.dialog_cancel_but_txt, null).setPositiveButton(R.string.dialog_comfirm_but_txt, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startReward();
					diaolg.dismiss();
				}
			}).show();
		} else {
			diaolg.show();
		}

	}

	/**
	 * 查看是否有免费机会，点击抽奖时就可判断
	 */
	private void checkReWardType() {
		// Free chances are used in a fixed order: registration, then daily, then shared. The score
		// is used only when all three are 0 or less, and that draw needs a confirmation first.
		// Example: registerFree 0, dailyFree 2 and freeShared 1 picks 71 and starts at once; all
		// three at zero with score 45 asks to confirm with 73.
		if (registerFree > 0) {
			actionType = 74;
			startReward();
		} else if (dailyFree > 0) {
			actionType = 71;
			startReward();
		} else if (freeShared > 0) {
			actionType = 72;
			startReward();
		} else if (score >= 30) {
			actionType = 73;
			showMinusPointsDialog();
		} else {
			showToast("您没有任何机会了,等待次日谢谢");
		}
	}

	private void getdatas() {
		HttpManager.GetDatas(HttpUrlFactory.GET_REWARD_PICS, new HttpResult() {
			@Override
			public void setResult(String result) {
				// An empty body means no prizes and no board.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject ob = new JSONObject(result);
					if ("OK".equals(ob.optString("status"))) {
						if (ob.optJSONArray("data") == null || ob.optJSONArray("data").length() == 0) {
							return;
						} else {
							Gson gson = new Gson();
							// Gson parses each element into a RewardModel, appended in server
							// order. That order fixes each prize's cell on the board.
							for (int i = 0; i < ob.optJSONArray("data").length(); i++) {
								RewardModel model = gson.fromJson(ob.optJSONArray("data").get(i).toString(), RewardModel.class);
								datas.add(model);
							}

							// Loading starts only with exactly PIC_NUM prizes, and any other count
							// leaves the board empty. The exact count also keeps the later inserts
							// at indexes 5, 6, 9 and 10 in range.
							if (datas.size() == PIC_NUM) {
								getBitmaps(0);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 使用图片下载框架逐张下载奖品图片，存入bitmaps
	 * 
	 * @param index
	 */
	private void getBitmaps(final int index) {
		// 放来填充九宫格的图片
		ImageLoader.getInstance().loadImage("http://images.example/" + datas.get(index).filePath, options, new SimpleImageLoadingListener() {
			// Failure and cancel both hand the img_error bitmap to onLoadingComplete. The chain
			// then goes on, and the prize still gets a picture in its place.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// 下载失败的奖品显示错误图片，余下图片照常下载
				onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(getResources(), R.drawable.img_error));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(getResources(), R.drawable.img_error));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Images load one at a time: each completion starts the next index, and the
				// completion for the last index of datas builds the board. Bitmaps therefore fill
				// in datas order; with 12 prizes, index 11's completion calls generateView.
				if (loadedImage != null) {
					bitmaps.add(loadedImage);
				}
				// 开始对余下图片进行下载
				if (index == datas.size() - 1) {
					// 动画开始进行
					generateView();
				} else {
					getBitmaps(index + 1);
				}
			}
		});
	}

	/**
	 * 获取免费抽奖次数并显示
	 */
	private void getFreeNum() {
		RequestParams params = new RequestParams();
		// The free counts come from a POST that carries the login user id, while score uses a GET
		// with the id appended to the URL.
		params.put("userId", MyApplication.getInstance().getLoginUserId());
		HttpManager.PostDatas(HttpUrlFactory.GET_REWARD_NUM, params, new HttpResult() {
			@Override
			public void setResult(String result) {
				try {
					JSONObject ob = new JSONObject(result);
					if ("OK".equals(ob.optString("status"))) {
						if (ob.optJSONObject("data") == null) {
							return;
						}
						freeShared = ob.optJSONObject("data").optInt("freeShared");
						dailyFree = ob.optJSONObject("data").optInt("dailyFree");
						registerFree = ob.optJSONObject("data").optInt("registerFree");
						shared = ob.optJSONObject("data").optInt("shared");

						// sum counts only the three kinds of free chance. The toast fires when all
						// three are 0 and shared is also 0, for example 0+0+0 with shared 0.
						int sum = freeShared + dailyFree + registerFree;
						if (sum == 0 && shared == 0 && !hastoast) {
							hastoast = true;
							showToast("机会已经用完啦，您可以分享一次获取抽奖机会");
						}
						String reward_free_num = String.format(getResources().getString(R.string.reward_free_num), sum, 1);
						// Colouring starts at character 9 of the formatted text.
						SpannableString style = StringUtils.changeTextColor(getActivity(), reward_free_num, R.color.reward_yellow, 9, reward_free_num.length());
						if (style != null) {
							tv_free_times.setText(style);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重新生成适配大屏的view
	 */
	private void generateView() {
		// 首先移除已经存在的九宫格
		container.removeAllViews();
		rewardView = new MyRewardView(getActivity());
		// 设置奖励信息
		rewardView.setBitmaps(bitmaps);
		rewardView.setsquareTypeArr(getsquareTypeArr());
		// 较渲染图片信息成功后，再设置奖励
		rewardView.setLuckTypesAndId(getLuckyType(), getLuckId());

		List<RewardType> types = getTypes();
		// Probabilities reach MyRewardView sorted from largest to smallest.
		rewardView.setTypes(CompareBig(types));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rewardView.setLayoutParams(lp);

		container.addView(rewardView);
		// 赋值结束，显示将按钮添加进去
		rewardView.setResultListener(this);
		ViewTreeObserver vto = rewardView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Once is enough: the button's new size would otherwise lay the board out again
				// on every frame.
				rewardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The button is sized to half of the board's smaller side, which is known only
				// after layout. A 900x600 board gives a 300x300 button.
				lpp.height = Math.min(rewardView.getMeasuredWidth() / 2, rewardView.getMeasuredHeight() / 2);
				lpp.width = Math.min(rewardView.getMeasuredWidth() / 2, rewardView.getMeasuredHeight() / 2);
				bt.setScaleType(ImageView.ScaleType.FIT_XY);
				lpp.addRule(RelativeLayout.CENTER_IN_PARENT);
				bt.setBackground(getResources().getDrawable(R.drawable.selector_button_img));
				bt.setLayoutParams(lpp);

			}
		});
		bt.setOnClickListener(this);
		// bt is added after rewardView, so it is drawn on top of the board's centre, where the
		// four blank cells are.
		container.addView(bt);
		// Focus links for remote-control navigation. From the start button, right or down goes to
		// the record button, and both buttons go up to the view with id bt_luckdraw; links that
		// point to the button itself keep focus in place.
		bt.setNextFocusRightId(R.id.ib_reward_record);
		bt.setNextFocusDownId(R.id.ib_reward_record);
		bt.setNextFocusLeftId(R.id.ib_bt);
		bt.setNextFocusUpId(R.id.bt_luckdraw);
		ib_reward_record.setNextFocusLeftId(R.id.ib_bt);
		ib_reward_record.setNextFocusRightId(R.id.ib_reward_record);
		ib_reward_record.setNextFocusUpId(R.id.bt_luckdraw);
		ib_reward_record.setNextFocusDownId(R.id.ib_reward_record);
	}

	/**
	 * 获取文字信息，中间空位(5,6,9,10)使用空白填充
	 */
	private List<String> getsquareTypeArr() {
		List<String> squareTypes = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			squareTypes.add(datas.get(i).luckyName);
		}
		// Inserting in this order turns the 12 names into a 16-cell 4x4 list with blanks at 5, 6,
		// 9 and 10, the centre. Prize 5 moves to cell 7, prize 6 to cell 8, and prizes 7 to 11 to
		// cells 11 to 15.
		squareTypes.add(5, "");
		squareTypes.add(6, "");
		squareTypes.add(9, "");
		squareTypes.add(10, "");
		return squareTypes;
	}

	

	/**
	 * 根据文本信息，生成对应的奖励类型(实物奖,红包奖,谢谢)
	 */
	private List<Integer> getLuckyType() {
		List<Integer> luckyTypes = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			luckyTypes.add(datas.get(i).luckyType);
		}

		// Blank cells get type -1 at the same positions as the blank names, which keeps the lists
		// aligned cell by cell.
		luckyTypes.add(5, -1);
		luckyTypes.add(6, -1);
		luckyTypes.add(9, -1);
		luckyTypes.add(10, -1);
		return luckyTypes;
	}
	/**
	 * 按中奖概率从大到小排序
	 * @param types
	 * @return
	 */
	private List<RewardType> CompareBig(List<RewardType> types) {
		// Swaps in place whenever a later entry has a higher probability, so after pass i,
		// position i holds the largest remaining value. For example, 100, 5000, 300 becomes 5000,
		// 100, 300 and then 5000, 300, 100; the same list object is returned.
		for (int i = 0; i < types.size(); i++) {
			for (int j = i; j < types.size(); j++) {
				if (types.get(i).probability < types.get(j).probability) {
					ArrayUtils.ExchangeElement(types, i, j);
				}
			}
		}
		return types;
	}

	/**
	 * 根据文本信息，生成对应的ID(大转盘item中的ID非数组中对应的ID)
	 */
	private List<Long> getLuckId() {
		List<Long> luckyIds = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			luckyIds.add(datas.get(i).luckyId);
		}
		// -1 marks the blank cells, as in getLuckyType.
		luckyIds.add(5, -1L);
		luckyIds.add(6, -1L);
		luckyIds.add(9, -1L);
		luckyIds.add(10, -1L);
		return luckyIds;
	}

	/**
	 * 根据文本信息，生成对应的奖励概率集合
	 */
	private List<RewardType> getTypes() {
		List<RewardType> types = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			RewardType tmp = new RewardType();
			// luckyLevel must parse as an integer. It serves as the entry's weight, and the
			// weights below are treated as parts of 10000.
			tmp.probability = Integer.valueOf(datas.get(i).luckyLevel);
			tmp.luckyId = datas.get(i).luckyId;
			tmp.luckyType = datas.get(i).luckyType;
			// index is the prize's cell on the 16-cell board. It matches where getsquareTypeArr
			// and the other lists place the prize once the blank centre cells are inserted.
			if (i == 5) {
				tmp.index = 7;
			} else if (i == 6) {
				tmp.index = 8;
			} else if (i == 7) {
				tmp.index = 11;
			} else if (i == 8) {
				tmp.index = 12;
			} else if (i == 9) {
				tmp.index = 13;
			} else if (i == 10) {
				tmp.index = 14;
			} else if (i == 11) {
				tmp.index = 15;
			} else {
				tmp.index = i;
			}

			types.add(tmp);
		}
		int sum = 0;
		int num = 0;
		// 累计非116奖项的概率之和，并统计116奖项的个数
		for (int j = 0; j < types.size(); j++) {
			if (types.get(j).luckyType != 116) {
				sum += types.get(j).probability;
			} else {
				num++;
			}
		}
		// 116奖项平分剩余概率
		for (int j = 0; j < types.size(); j++) {
			if (types.get(j).luckyType == 116) {
				// Each type-116 entry's server weight is replaced by an equal share of what the
				// other entries leave of 10000, with any remainder dropped. Others summing to 9400
				// with three 116 entries give each 200; 9500 with three gives 166 each.
				types.get(j).probability = (10000 - sum) / num;
			}
		}
		return types;
	}

	/**
	 * 抽奖结束时的回调
	 */
	@Override
	public void show(final String resultReward, final int luckyType, final long luckyId) {
		// Moves the popup and button work onto the main thread, whatever thread MyRewardView
		// reports from.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Type 116 counts as no prize, so it shows the fail popup and posts drawType 0.
				// Every other type shows the success popup and posts drawType 1.
				if (116 == luckyType) {
					showFailPopWindow();
					// 重新开放按钮生效
					bt.setClickable(true);
					postDatas(resultReward, 0, luckyType, luckyId);
				} else {
					showSuccessPopWindow(resultReward, luckyType, luckyId);
					// 重新开放按钮生效
					bt.setClickable(true);
					postDatas(resultReward, 1, luckyType, luckyId);
				}
			}

		});
	}

	/**
	 * 显示抽奖成功提示信息
	 */
	private void showSuccessPopWindow(final String tit, final int luckyType, final long luckId) {
		// The popup is created once and reused. The prize text and click listener are set again on
		// each win, so the listener sees the current prize.
		if (successPopWindow == null) {
			View reward_success = LayoutInflater.from(getActivity()).inflate(R.layout.reward_success, null);
			successPopWindow = new PopupWindow(reward_success, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			successPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		}

		Button bt_share = (Button) successPopWindow.getContentView().findViewById(R.id.bt_share);
		TextView tv_lucky_text = (TextView) successPopWindow.getContentView().findViewById(R.id.tv_lucky_text);
		tv_lucky_text.setText("恭喜你,抽中了" + tit + "!");
		successPopWindow.setFocusable(true);
		// 重新获取焦点
		bt_share.requestFocus();
		bt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only type 117 leads to the logistics form, which receives the type, prize text
				// and prize id in a map. Other prizes just close the popup.
				if (luckyType == 117) {
					// 填写物流信息
					HashMap hash = new HashMap<>();
					hash.put("luckyType", luckyType);
					hash.put("luckyDesc", tit);
					hash.put("luckyId", luckId);
					
					ToActivityUtil.ToActivityWithData(getActivity(), ReWardLogisticsInfoActivity.class, hash);
					
				}

				if (successPopWindow.isShowing()) {
					successPopWindow.dismiss();
				}
			}
		});

		successPopWindow.showAtLocation(outer, Gravity.CENTER, 0, 0);
	}

	private void showFailPopWindow() {
		// Built once together with its listener, since dismissing needs no per-draw data.
		if (failPopWindow == null) {
			View reward_fail = LayoutInflater.from(getActivity()).inflate(R.layout.reward_fail, null);
			failPopWindow = new PopupWindow(reward_fail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			failPopWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			Button sorryBtn = (Button) reward_fail.findViewById(R.id.bt_again);
			failPopWindow.setFocusable(true);
			sorryBtn.requestFocus();
			sorryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (failPopWindow.isShowing()) {
						failPopWindow.dismiss();
					}
				}
			});
		}
		failPopWindow.showAtLocation(outer, Gravity.CENTER, 0, 0);
	}

	/**
	 * 抽奖完成后给后台传值，保存用户抽奖信息
	 */
	private void postDatas(String drawDesc, int drawType, int luckyType, long luckId) {
		// Only a draw started through checkReWardType has an actionType. Every value is
		// DES-encoded with DESUtil before posting.
		if (actionType != -1) {
			RequestParams params = new RequestParams();
			try {
				params.put("userName", DESUtil.encode(MyApplication.getInstance().getUserName()));
				params.put("drawDesc", DESUtil.encode(drawDesc));
				params.put("drawType", DESUtil.encode("" + drawType));// 抽奖结果（0未中奖，1中奖）
				params.put("luckyType", DESUtil.encode("" + luckyType));
				params.put("actionType", DESUtil.encode("" + actionType));// 抽奖方式（每日免费71、分享免费72、积分73、注册74）
				params.put("userId", DESUtil.encode(MyApplication.getInstance().getLoginUserId()));
				params.put("luckyId", DESUtil.encode("" + luckId));// 奖品id
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpManager.PostDatas(HttpUrlFactory.POST_REWARD_DATA, params, new HttpResult() {

				@Override
				public void setResult(String result) {
					// 发起广播，告诉其他地方，刷新数据,比如底部的积分
					Intent intent = new Intent(ACTION);
					getActivity().sendBroadcast(intent);
				}
			});
		}

	}

	protected void showToast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Only actionTime, luckyName and userName are read, and missing keys become empty strings.
	 */
	private List<LuckyPersonModel> jsonToLuckyPersons(JSONArray array) {
		List<LuckyPersonModel> lists = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			LuckyPersonModel model = new LuckyPersonModel();
			model.actionTime = array.optJSONObject(i).optString("actionTime");
			model.luckyName = array.optJSONObject(i).optString("luckyName");
			model.userName = array.optJSONObject(i).optString("userName");
			lists.add(model);
		}
		return lists;
	}
}
