/*
 * Runs the TV app's main screen: a row of tab buttons whose focus, not click, swaps which of five
 * lazily created fragments fills main_frame_layout, plus a personal area that either opens the
 * personal fragment or starts QR-code login. Login shows a dialog with a QR code built from
 * Commontools data, then a Timer polls HttpManager.postLogin every 3 seconds, sending each request
 * through the UI thread. A status of OK saves the user into MyApplication's preferences and swaps
 * the login button for the user name. After 40 polls without success the code is regenerated
 * through mHandler, which also closes the dialog when the activity stops.
 */
package com.meldatia.ireward.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.meldatia.ireward.tv.fragment.CategoryFragment;
import com.meldatia.ireward.tv.fragment.HomeFragment;
import com.meldatia.ireward.tv.fragment.LuckdrawFragment;
import com.meldatia.ireward.tv.fragment.PersonalFragment;
import com.meldatia.ireward.tv.fragment.SIgnFragment;
import com.meldatia.ireward.tv.http.HttpManager;
import com.meldatia.ireward.tv.http.HttpResult;
import com.meldatia.ireward.tv.tools.Commontools;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private HomeFragment homeFragment;
	private CategoryFragment categoryFragment;
	private SIgnFragment sIgnFragment;
	private LuckdrawFragment luckdrawFragment;
	private PersonalFragment personalFragment;

	private Button btHome;
	private Button btLuckdraw;
	private Button btCategory;
	private Button btSign;
	private ImageView ivUser;
	private TextView tvUsername;
	private LinearLayout llPersonal;
	private TextView btLogin;
	/**
	 * Created on the first login attempt and reused by every later one, so it stays null until the
	 * personal area is first clicked by a guest.
	 */
	private AlertDialog qrCodeDialog = null;
	private Bitmap qrCodeBitmap;
	private ImageView qrImgImageView;
	/**
	 * While true, the timeout branch of the polling task is skipped; being static, its value
	 * outlives this activity instance.
	 */
	private static boolean CHANGE = false;
	/**
	 * At most one polling timer exists; every path that stops polling without starting a new timer
	 * sets this to null.
	 */
	private Timer loginTimer = null;
	/**
	 * Counts poll ticks across refreshes and is not reset, so the timeout fires at each multiple
	 * of 40, e.g. ticks 40, 80 and 120.
	 */
	private int pollCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initView();
		initdata();

	}

	/**
	 * Maps 1 to category, 2 to luckdraw and 3 to sign; any other index, including the home tab,
	 * yields null.
	 */
	public Button getButton(int index) {
		Button btn = null;
		if (index == 1) {
			btn = btCategory;
		} else if (index == 2) {
			btn = btLuckdraw;
		} else if (index == 3) {
			btn = btSign;
		}
		return btn;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog on stop also ends polling, because the next timer tick finds the
		// dialog not showing and cancels the timer.
		mHandler.sendEmptyMessage(1);
	}

	private void initdata() {

	}

	protected void initView() {
		btHome = (Button) findViewById(R.id.bt_home);
		btLuckdraw = (Button) findViewById(R.id.bt_luckdraw);
		btCategory = (Button) findViewById(R.id.bt_category);
		btSign = (Button) findViewById(R.id.bt_sign);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		llPersonal = (LinearLayout) findViewById(R.id.ll_personal);
		btLogin = (TextView) findViewById(R.id.bt_login);

		btHome.setOnFocusChangeListener(this);
		btLuckdraw.setOnFocusChangeListener(this);
		btCategory.setOnFocusChangeListener(this);
		btSign.setOnFocusChangeListener(this);
		btLogin.setOnFocusChangeListener(this);

		// getLoginUserId falls back to "0" when no id is stored, so a fresh install counts as
		// logged out; the flag is rederived from the id on each creation.
		if (MyApplication.getInstance().getLoginUserId().equals("0")) {
			MyApplication.getInstance().setLogin(false);
		} else {
			MyApplication.getInstance().setLogin(true);
		}

		llPersonal.setOnClickListener(this);
		if (MyApplication.getInstance().isLogin()) {
			tvUsername.setText(MyApplication.getInstance().getUserName());
			ivUser.setVisibility(View.VISIBLE);
			tvUsername.setVisibility(View.VISIBLE);
			btLogin.setVisibility(View.GONE);
		} else {
			ivUser.setVisibility(View.GONE);
			tvUsername.setVisibility(View.GONE);
			btLogin.setVisibility(View.VISIBLE);
		}

		initHomeFragment();
		btHome.setNextFocusDownId(R.id.ll_category);
		btHome.requestFocus();
	}

	public void onClick(View v) {
		// Only the personal area has this listener: a guest gets the QR login dialog, a logged-in
		// user the personal fragment.
		if (v == llPersonal) {
			if (!MyApplication.getInstance().isLogin()) {
				loginTv();
			} else {
				initPersonalFragment();
			}
		}
	}


	private void loginTv() {
		// An empty string means no code can be shown, so nothing happens; otherwise the same
		// string is drawn as a 500 by 500 QR image and later parsed by the poller for tvimei and
		// barcode.
		String dataString = Commontools.generateQRCode(MainActivity.this);
		if (!dataString.equals("")) {
			qrCodeBitmap = EncodingUtils.createQRCode(dataString, 500, 500,
					null);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_qrcode, null);
			qrImgImageView = (ImageView) view.findViewById(R.id.iv_qr_image);
			qrImgImageView.setImageBitmap(qrCodeBitmap);

			// The dialog object is reused, so each call only replaces its content with a freshly
			// inflated layout.
			if (qrCodeDialog == null) {
				qrCodeDialog = new AlertDialog.Builder(this).create();
			}
			qrCodeDialog.setView(view, 0, 0, 0, 0);
			qrCodeDialog.setCanceledOnTouchOutside(true);
			qrCodeDialog.show();
			// Polling starts after show, since the task stops as soon as it sees the dialog not
			// showing.
			startTimer(dataString);
		}
	}

	private void startTimer(final String dataString) {
		// A timer left from a closed dialog is replaced, so only one task polls.
		if (loginTimer != null) {
			loginTimer.cancel();
		}
		loginTimer = new Timer();

		// Runs on the Timer's own thread: the first tick at once, then one every 3000 ms, so 40
		// ticks span about 117 seconds.
		loginTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (qrCodeDialog.isShowing()) {
					try {
						pollCount++;
						// dataString is parsed again on each tick; a missing tvimei or barcode
						// throws JSONException, which is printed, and that tick sends no request.
						JSONObject jsonObject = new JSONObject(dataString);
						String tvimei = jsonObject.getString("tvimei");
						String barcode = (String) jsonObject.get("barcode");

						RequestParams params = new RequestParams();
						params.put("tvimei", tvimei);
						params.put("barcode", barcode);
						// The reply arrives later; the timeout check below runs without waiting
						// for it.
						postLoginOnUiThread(params, new HttpResult() {
							@Override
							public void setResult(String result) {
								try {
									JSONObject jo = new JSONObject(result);
									String status = jo.getString("status");
									// Any other status, or a reply that is not JSON, leaves
									// polling running.
									if ("OK".contentEquals(status)) {
										CHANGE = true;
										qrCodeDialog.dismiss();
										// A late answer may come after the timer has gone.
										if (loginTimer != null) {
											loginTimer.cancel();
											loginTimer = null;
										}
										// runOnUiThread runs the block at once when already on the
										// UI thread and posts it otherwise.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject data = jo
															.getJSONObject("data");
													String userName = data
															.getString("userName");
													// userName is read first, so data without it saves
													// nothing and leaves the login button visible;
													// saveUserInfo also marks the user as logged in.
													saveUserInfo(data);
													tvUsername
															.setText(userName);
													ivUser.setVisibility(View.VISIBLE);
													tvUsername
															.setVisibility(View.VISIBLE);
													btLogin.setVisibility(View.GONE);
													Toast.makeText(
															MainActivity.this,
															"登录成功",
															Toast.LENGTH_SHORT)
															.show();
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}


					// Example: ticks 1 to 39 only poll; at tick 40, if the dialog still shows,
					// this timer is cancelled and message 0 makes mHandler draw a new code and
					// start a new timer.
					if (!CHANGE) {
						if (pollCount % 40 == 0 && qrCodeDialog.isShowing()) {
							if (loginTimer != null) {
								loginTimer.cancel();
								loginTimer = null;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MainActivity.this,
											"登录超时，已刷新", Toast.LENGTH_SHORT).show();
									mHandler.sendEmptyMessage(0);
								}
							});
						}
					}

				} else if (loginTimer != null) {
					// Reached once the dialog is no longer showing; cancelling from inside the
					// task lets the current run finish and stops later ones.
					loginTimer.cancel();
					loginTimer = null;
				}

			}
		}, 0, 3000);

	}

	/**
	 * loopj's JSON handler answers through the looper of the thread that makes it, and the timer's
	 * thread has none, so each poll is sent from the UI thread.
	 */
	private void postLoginOnUiThread(final RequestParams params, final HttpResult httpResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpManager.postLogin(params, httpResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created on the UI thread, so it handles messages there. Message 0 regenerates the QR code
	 * inside the open dialog and restarts polling with the new data; message 1 closes the dialog
	 * if one was ever created.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ImageView qrImgImageView = (ImageView) qrCodeDialog
						.findViewById(R.id.iv_qr_image);
				String dataString = Commontools.generateQRCode(MainActivity.this);
				qrCodeBitmap = EncodingUtils.createQRCode(dataString, 500, 500,
						null);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
				startTimer(dataString);
			} else if (msg.what == 1) {
				if (qrCodeDialog != null) {
					qrCodeDialog.dismiss();
				}

			}

		};
	};

	/**
	 * A missing field throws at that point, so fields already written stay stored and
	 * setLogin(true) is skipped.
	 */
	private void saveUserInfo(JSONObject jo) {
		try {
			MyApplication.getInstance().setUserId(jo.getString("userId"));
			MyApplication.getInstance().setUserName(jo.getString("userName"));
			MyApplication.getInstance().setScore(jo.getString("score"));
			MyApplication.getInstance().setUserType(jo.getInt("userType"));
			MyApplication.getInstance().setLogin(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each fragment is created and added under a tag once, then only shown; hideFragment hides
	 * every created one in the same transaction, so only the requested fragment stays visible.
	 */
	public void initHomeFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			ft.add(R.id.main_frame_layout, homeFragment, "homeFragment");
		}
		hideFragment(ft);
		ft.show(homeFragment);
		ft.commit();
	}

	/**
	 * While home is hidden, the home button's down key points at itself, keeping focus on the tab
	 * row.
	 */
	public void initFocus() {
		if (homeFragment != null && homeFragment.isHidden())
			btHome.setNextFocusDownId(R.id.bt_home);
	}

	public void initLuckFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (luckdrawFragment == null) {
			luckdrawFragment = new LuckdrawFragment();
			ft.add(R.id.main_frame_layout, luckdrawFragment,
					"luckdrawFragment");
		}
		hideFragment(ft);
		ft.show(luckdrawFragment);
		ft.commit();
	}

	public void initCateFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (categoryFragment == null) {
			categoryFragment = new CategoryFragment();
			ft.add(R.id.main_frame_layout, categoryFragment, "categoryFragment");
		}
		hideFragment(ft);
		ft.show(categoryFragment);
		ft.commit();
	}

	public void initSignFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (sIgnFragment == null) {
			sIgnFragment = new SIgnFragment();
			ft.add(R.id.main_frame_layout, sIgnFragment, "sIgnFragment");
		}
		hideFragment(ft);
		ft.show(sIgnFragment);
		ft.commit();
	}

	public void initPersonalFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (personalFragment == null) {
			personalFragment = new PersonalFragment();
			ft.add(R.id.main_frame_layout, personalFragment,
					"personalFragment");
		}
		hideFragment(ft);
		ft.show(personalFragment);
		ft.commit();
	}

	public void hideFragment(FragmentTransaction ft) {
		if (homeFragment != null)
			ft.hide(homeFragment);
		if (categoryFragment != null)
			ft.hide(categoryFragment);
		if (luckdrawFragment != null)
			ft.hide(luckdrawFragment);
		if (sIgnFragment != null)
			ft.hide(sIgnFragment);
		if (personalFragment != null)
			ft.hide(personalFragment);
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 800 ms exit: presses at t and t+500 ms finish the activity, while
			// a second press at t+900 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 800) {
				Toast.makeText(this, R.string.toast_exit_tips,
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is always consumed here, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Tabs switch on gaining focus, so moving across the row with the remote changes the page;
		// each branch also sets which view of the shown fragment the down key reaches.
		if (view.getId() == btHome.getId()) {
			if (hasFocus) {
				initHomeFragment();
				btHome.setNextFocusDownId(R.id.ll_category);
			}
		} else if (view == btCategory) {
			if (hasFocus) {
				initCateFragment();
				btCategory.setNextFocusDownId(R.id.score_baby_civ);
			}
		} else if (view == btLuckdraw) {
			if (hasFocus) {
				// Luckdraw and sign need a login; without one a toast appears and the current
				// fragment stays.
				if (MyApplication.getInstance().isLogin()) {
					initLuckFragment();
					btLuckdraw.setNextFocusDownId(R.id.ib_bt);
				} else {
					Toast.makeText(this, "请登陆！", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view == btSign) {
			if (hasFocus) {
				if (MyApplication.getInstance().isLogin()) {
					initSignFragment();
					btSign.setNextFocusDownId(R.id.sign_but);
				} else {
					Toast.makeText(this, "请登陆！", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
}
