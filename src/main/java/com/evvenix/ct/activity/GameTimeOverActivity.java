/*
 * Shows the end-of-round result screen. It reads the guessed count from the launching intent,
 * picks one of seven title tiers with a picture and a hint toward the next tier, and sizes every
 * view from the screen width and density. When the count is non-zero, a background task sends it
 * to the server along with any stored user id. A reply that carries a rank replaces the rank lines
 * and the share text, and stores the returned user id. The share button toggles a popup of share
 * channels, all built from the tier's picture name and the current share text.
 */
package com.evvenix.ct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.ct.R;
import com.evvenix.ct.base.GlobalFunction;
import com.evvenix.ct.base.HttpUtil;
import com.evvenix.ct.base.LoadingProgressUtil;
import com.evvenix.ct.base.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameTimeOverActivity extends Activity implements OnClickListener {
	private TextView quali_txt, next_txt, guessNum_txt,quali_1_tx;
	private ImageView chenghao_pic;
	private Button again_btn, share_btn,answer_btn;
	private int windowWidth, windowHigh;
	/**
	 * Static, so every instance shares these, and each onCreate recomputes them. pscale keeps the
	 * raw densityDpi / 320 ratio and divides text sizes, while scale is a clamped copy that
	 * multiplies margins and heights.
	 */
	private static float densityDpi = 0, scale = 0,pscale = 0;
	private MyApp myApp;
	private PopupWindow sharePopupWindow;
	private View viewParent;
	private LinearLayout btn_linear, title_linear;
	/**
	 * Built in initData and possibly replaced by handleResult. The share listeners read this field
	 * at click time, so they send whichever text is current when tapped.
	 */
	private String sharetext = null;
	/**
	 * The image path sent to every channel is this prefix plus picpName, which initData sets per
	 * tier (for example, prefix + "pic_3.png" for the 10–13 tier).
	 */
	private String picpUrl = "http://guess.example//images/";
	private String shareUrl = "http://guess.example/caitu.html";
	private String picpName = null;
	private String imageName = null;
	private int guessNum;
	private LoadingProgressUtil loading;
	private String chenghaoTxt = null;
	private String nextTxt = null;
	private SharedPreferences sp;
	/**
	 * Set to 1 when share is pressed and back to 0 on cancel or on a back-key dismiss. onKeyDown
	 * uses it to choose between closing the popup and finishing the screen.
	 */
	private int typePop = 0;
	/**
	 * Filled by the background task with the request parameters; it is replaced on each run.
	 */
	Map<String, String> map = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_game_time_over);
		// This is a second, separately inflated copy of the layout, not the displayed one. It is
		// used only as the anchor view passed to showAtLocation for the share popup.
		viewParent = LayoutInflater.from(this).inflate(R.layout.activity_game_time_over, null);
		myApp = (MyApp) getApplication();
		// 获取当前窗口大小
		windowWidth = this.getResources().getDisplayMetrics().widthPixels;
		windowHigh = this.getResources().getDisplayMetrics().heightPixels;
		densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		// densityDpi is a float, so this divides as a float. For example, 480 dpi gives 1.5, which
		// the next branch clamps to 1, while pscale keeps 1.5. At 400 dpi, 1.25 becomes 0.8. At
		// 320 dpi, 1.0 fits neither branch and stays 1.0. Values below 1, such as 0.75 at 240 dpi,
		// are left as they are.
		scale = densityDpi / 320;
		pscale = scale;
		if (1 < scale && scale < 1.3) {
			scale = 0.8f;
		} else if (scale > 1.3) {
			scale = 1;
		}
		// This private preferences file holds the "user_id" written by handleResult and read back
		// by myAsy on the next request.
		sp = this.getSharedPreferences("LOLGM", MODE_PRIVATE);
		loading = new LoadingProgressUtil(this);
		
		// This must run before initView and initData. It binds the views and reads the "num"
		// extra, which both of those methods depend on.
		getExtraInfo();
		
		initView();
		initData();
	}

	private void getExtraInfo() {
		guessNum_txt = (TextView) findViewById(R.id.guess_num_tx);
		next_txt = (TextView) findViewById(R.id.next_tx);
		quali_txt = (TextView) findViewById(R.id.quali_tx);
		quali_1_tx = (TextView) findViewById(R.id.quali_1_tx);
		again_btn = (Button) findViewById(R.id.again_btn);
		share_btn = (Button) findViewById(R.id.share_btn);
		answer_btn = (Button) findViewById(R.id.find_answer_btn);
		title_linear = (LinearLayout) findViewById(R.id.title_linear);
		btn_linear = (LinearLayout) findViewById(R.id.btn_linear);
		chenghao_pic = (ImageView) findViewById(R.id.chenghao_pic);
		
		// Text size is a tenth of the screen width times a factor, divided by pscale, then
		// truncated. For example, width 1080 and pscale 1.5 give 108 * 0.24 / 1.5 = 17.28, so 17.
		again_btn.setTextSize((int) ((windowWidth / 10f) * 0.24 / pscale));
		share_btn.setTextSize((int) ((windowWidth / 10f) * 0.21 / pscale));
		answer_btn.setTextSize((int) ((windowWidth / 10f) * 0.21 / pscale));
		
		again_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		answer_btn.setOnClickListener(this);
		// A missing extra yields 0, so the screen then shows the zero-guess message and tier.
		guessNum = getIntent().getIntExtra("num", 0);
		if (guessNum == 0) {
			guessNum_txt.setText(Html.fromHtml("<font color='#1b2329'>您一个英雄都没猜到</font>"));
		} else {
			guessNum_txt.setText(Html.fromHtml("<font color='#1b2329'>您猜中了</font>"));
			guessNum_txt.append(String.valueOf(guessNum));
			guessNum_txt.append(Html.fromHtml("<font color='#1b2329'>个英雄</font>"));
		}
		
	}

	private void initView() {
		guessNum_txt.setTextSize((int) ((windowWidth / 10f) * 0.24 / pscale));
		next_txt.setTextSize((int) ((windowWidth / 10f) * 0.21 / pscale));
		quali_txt.setTextSize((int) ((windowWidth / 10f) * 0.21 / pscale));
		quali_1_tx.setTextSize((int) ((windowWidth / 10f) * 0.21 / pscale));

		LinearLayout.LayoutParams tlinearParams = (LinearLayout.LayoutParams) title_linear.getLayoutParams();
		// The box is 8/10 of the screen width wide and 9/10 of the width tall; only its top margin
		// follows the screen height. For example, width 1080 gives 864 by 972 pixels.
		tlinearParams.width = (int) (windowWidth / 10f * 8);
		tlinearParams.height = (int) (windowWidth / 10f * 9);
		tlinearParams.setMargins(0, (int) ((windowHigh / 10f) * 1.2 * scale), 0, 0);
		title_linear.setLayoutParams(tlinearParams);

		LinearLayout.LayoutParams gnumParams = (LinearLayout.LayoutParams) guessNum_txt.getLayoutParams();
		gnumParams.setMargins(0, (int) ((windowHigh / 10f) * 0.15 * scale), 0, 0);
		guessNum_txt.setLayoutParams(gnumParams);

		LinearLayout.LayoutParams chpicParams = (LinearLayout.LayoutParams) chenghao_pic.getLayoutParams();
		chpicParams.width = (int) (windowWidth / 10f * 5);
		chpicParams.height = (int) (windowWidth / 10f * 6);
		chpicParams.setMargins(0, (int) ((windowHigh / 10f) * 0.05 * scale), 0, 0);
		chenghao_pic.setLayoutParams(chpicParams);

		LinearLayout.LayoutParams againParams = (LinearLayout.LayoutParams) again_btn.getLayoutParams();
		againParams.width = (int) (windowWidth / 10f * 8);
		againParams.height = (int) (windowWidth / 10f * 1.4);
		againParams.setMargins(0, (int) ((windowWidth / 10f) * 0.4 * scale), 0, 0);
		again_btn.setLayoutParams(againParams);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) btn_linear.getLayoutParams();
		linearParams.width = (int) (windowWidth / 10f * 8);
		linearParams.height = (int) (windowWidth / 10f * 1.4);
		linearParams.setMargins(0, (int) ((windowWidth / 10f) * 0.3 * scale), 0, 0);
		btn_linear.setLayoutParams(linearParams);
	}

	private void initData() {

		// Tiers are 0, 1–5, 6–9, 10–13, 14–17, 18–23 and 24 or more. Each non-zero tier except the
		// last shows how many more are needed. For example, guessNum 7 lands in the 6–9 tier with
		// 10 - 7 = 3 remaining. Failing to load a tier's drawable with OutOfMemoryError is caught,
		// leaving the picture unset while the texts are still filled in.
		if (guessNum == 0) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_yigeyadan);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_0.png";
			imageName = "pic_yigeyadan.png";
			nextTxt = "有木有那么难";
			chenghaoTxt = "一个鸭蛋";
		} else if (guessNum < 6) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_jingtianjukeng);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_1.png";
			imageName = "pic_jingtianjukeng.png";
			nextTxt = "再猜中" + (6 - guessNum) + "题，即可获得菜得抠脚称号";
			chenghaoTxt = "惊天巨坑";
		} else if (guessNum < 10) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_caidekoujiao);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_2.png";
			imageName = "pic_caidekoujiao.png";
			chenghaoTxt = "菜得抠脚";
			nextTxt = "再猜中" + (10 - guessNum) + "题，即可获得四级潘森称号";
		} else if (guessNum < 14) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_sijipansen);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_3.png";
			imageName = "pic_sijipansen.png";
			chenghaoTxt = "四级潘森";
			nextTxt = "再猜中" + (14 - guessNum) + "题，即可获得抗压之星称号";
		} else if (guessNum < 18) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_kangyazhixing);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_4.png";
			imageName = "pic_kangyazhixing.png";
			chenghaoTxt = "抗压之星";
			nextTxt = "再猜中" + (18 - guessNum) + "题，即可获得接近于神称号";
		} else if (guessNum < 24) {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_jiejinyushen);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_5.png";
			imageName = "pic_jiejinyushen.png";
			chenghaoTxt = "接近于神";
			nextTxt = "再猜中" + (24 - guessNum) + "题，即可获得宇宙第一称号";
		} else {
			try {
				chenghao_pic.setBackgroundResource(R.drawable.pic_yuzhoudiyi);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			picpName = "pic_6.png";
			imageName = "pic_yuzhoudiyi.png";
			chenghaoTxt = "宇宙第一";
			nextTxt = "大神快去晒成绩,闪瞎你的小伙伴。";
		}

		// With no guesses, the rank line is replaced by the tier text, the second rank line is
		// hidden, and no request is sent to the server.
		if (guessNum == 0) {
			quali_txt.setText(Html.fromHtml("<font color='#1b2329'>有木有那么难</font>"));
			quali_1_tx.setVisibility(View.GONE);
			sharetext = "我猜中了" + guessNum + "位英雄,获得专属称号:" + chenghaoTxt + "。就问你服不服!";
		} else {

			quali_1_tx.setVisibility(View.VISIBLE);
			sharetext = "我分分钟就猜中了" + guessNum + "位英雄,获得专属称号:" + chenghaoTxt + "。就问你服不服!";
			//请求服务器数据
			myAsy asy = new myAsy();
			asy.execute();
		}

		
		// The zero-guess tier is recognised by comparing nextTxt with its exact literal, so
		// changing the text assigned in the guessNum == 0 branch of initData without changing it
		// here too drops the linked-name message.
		if(nextTxt.equals("有木有那么难")){
			next_txt.setText("快去");
			next_txt.append(Html.fromHtml("<font color='#e58d02'>掌游宝</font>"));
			next_txt.append("好好学习一番再来挑战吧。");
		}else{
			next_txt.setText(nextTxt);
		}
		
	}

	@Override
	public void onClick(View v) {
		// This handler serves the three result buttons and the popup's cancel button, which
		// initSharePopuptWindow registers with this same listener.
		switch (v.getId()) {
		case R.id.again_btn:
			myApp.playEnterSound();
			finish();
			break;
		case R.id.find_answer_btn:
			myApp.playEnterSound();
			Intent intent = new Intent();
			intent.setClass(this, GameAnswerActivity.class);
			startActivity(intent);
			break;
		case R.id.share_btn:
			myApp.playEnterSound();
			typePop = 1;
			getSharePopupWindowInstance();
			break;
		case R.id.share_cancel_btn:
			myApp.playEnterSound();
			// The cancel button exists only inside the popup, so sharePopupWindow has been created
			// by the time this runs.
			sharePopupWindow.dismiss();
			typePop = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is built non-focusable, so the back key reaches the activity here. With typePop 0
	 * it closes the screen; with typePop 1 it dismisses the popup only if the popup is showing.
	 * The method returns false in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(typePop==0){
				finish();
			}else if(typePop==1){
				if (null != sharePopupWindow && sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
					typePop = 0;
				}
			}
			
		}
		return false;
	}

	// 显示分享窗口
	private void getSharePopupWindowInstance() {
		// This acts as a toggle. If the popup is showing, it is dismissed and dropped; otherwise a
		// new popup is built and shown.
		if (null != sharePopupWindow && sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		} else {
			initSharePopuptWindow();
		}
	}

	// 初始化分享窗口
	@SuppressWarnings("deprecation")
	private void initSharePopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.activity_share, null);

		Button py_layout, wx_layout, qz_layout, sina_layout, tx_layout, qt_layout, qq_layout, cancel_btn;
		LinearLayout layout_1, layout_2;
		TextView py_tx, wx_tx, qz_tx, sina_tx, tx_tx, qt_tx, qq_tx, text_t;
		view.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
		text_t = (TextView) view.findViewById(R.id.title_tx);
		view.findViewById(R.id.view_item_1);
		layout_1 = (LinearLayout) view.findViewById(R.id.share_linear_1);
		layout_2 = (LinearLayout) view.findViewById(R.id.share_linear_2);
		py_layout = (Button) view.findViewById(R.id.sns_py_layout);
		wx_layout = (Button) view.findViewById(R.id.sns_wx_layout);
		qz_layout = (Button) view.findViewById(R.id.sns_qzone_layout);
		sina_layout = (Button) view.findViewById(R.id.sns_sina_layout);
		tx_layout = (Button) view.findViewById(R.id.sns_tx_layout);
		qt_layout = (Button) view.findViewById(R.id.sns_qt_layout);
		qq_layout = (Button) view.findViewById(R.id.sns_qq_layout);
		cancel_btn = (Button) view.findViewById(R.id.share_cancel_btn);

		py_tx = (TextView) view.findViewById(R.id.sns_py_tx);
		wx_tx = (TextView) view.findViewById(R.id.sns_wx_tx);
		qz_tx = (TextView) view.findViewById(R.id.sns_qz_tx);
		sina_tx = (TextView) view.findViewById(R.id.sns_sina_tx);
		tx_tx = (TextView) view.findViewById(R.id.sns_tx_tx);
		qt_tx = (TextView) view.findViewById(R.id.sns_qt_tx);
		qq_tx = (TextView) view.findViewById(R.id.sns_qq_tx);
		// The channel labels use 16 scaled by the clamped factor; for example, 12.8 when scale is
		// 0.8.
		py_tx.setTextSize(16 * scale);
		wx_tx.setTextSize(16 * scale);
		qz_tx.setTextSize(16 * scale);
		sina_tx.setTextSize(16 * scale);
		tx_tx.setTextSize(16 * scale);
		qt_tx.setTextSize(16 * scale);
		qq_tx.setTextSize(16 * scale);

		View viewItem = view.findViewById(R.id.view_item);

		LinearLayout.LayoutParams textOParams = (LinearLayout.LayoutParams) text_t.getLayoutParams();
		textOParams.height = (int) (windowWidth / 10f * 1.2);
		textOParams.setMargins(0, (int) ((windowWidth / 10f) * 0.1 * scale), 0, 0);
		text_t.setLayoutParams(textOParams);
		text_t.setTextSize((int) ((windowWidth / 10f) * 0.22 / pscale));

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_1.getLayoutParams();
		layoutParams.width = (int) (windowWidth / 10f * 8.5);
		layoutParams.height = (int) (windowWidth / 10f * 2);
		layoutParams.setMargins(0, (int) ((windowWidth / 10f) * 0.5 * scale), 0, 0);
		layout_1.setLayoutParams(layoutParams);
		// Both rows receive the same LayoutParams object, so they share size and margins, and any
		// later change to it affects both.
		layout_2.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) viewItem.getLayoutParams();
		viewParams.setMargins(0, (int) ((windowWidth / 10f) * 0.3 * scale), 0, 0);
		viewItem.setLayoutParams(viewParams);

		// All seven channel buttons share one square LayoutParams of 1.2/10 of the screen width
		// per side; for example, 129 pixels at width 1080.
		LinearLayout.LayoutParams ilayoutParams = (LinearLayout.LayoutParams) py_layout.getLayoutParams();
		ilayoutParams.width = (int) (windowWidth / 10f * 1.2);
		ilayoutParams.height = (int) (windowWidth / 10f * 1.2);
		py_layout.setLayoutParams(ilayoutParams);
		wx_layout.setLayoutParams(ilayoutParams);
		qz_layout.setLayoutParams(ilayoutParams);
		sina_layout.setLayoutParams(ilayoutParams);
		tx_layout.setLayoutParams(ilayoutParams);
		qq_layout.setLayoutParams(ilayoutParams);
		qt_layout.setLayoutParams(ilayoutParams);

		LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel_btn.getLayoutParams();
		cancelParams.height = (int) (windowWidth / 10f * 1.5 * scale);
		cancel_btn.setLayoutParams(cancelParams);

		// Only a 1080×1800 screen gets a popup 120 pixels shorter than the screen; every other
		// size gets a full-screen popup. The last argument makes the popup non-focusable.
		if (windowWidth == 1080 && windowHigh == 1800) {
			sharePopupWindow = new PopupWindow(view, windowWidth, windowHigh-120, false);
		} else {
			sharePopupWindow = new PopupWindow(view, windowWidth, windowHigh, false);
		}

		sharePopupWindow.showAtLocation(viewParent, Gravity.CENTER, 0, 0);
		
		// This bundle is used only by the tencentweibo listener, which overwrites its keys on each
		// click. The other channels build their own local bundle.
		final Bundle b = new Bundle();
		b.putString("IMAGEPATH", picpUrl + picpName);

		
		py_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every channel checks for a network connection, Wi-Fi or mobile data. When none is
				// found, it shows the "not connected" toast.
				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);
				if (netConnect) {
					ShareActivity share = new ShareActivity();
					// This channel and the next call ShareActivity methods directly, with a fixed
					// title, the share text, the page link and the tier image path, instead of
					// starting ShareActivity.
					share.sendWeiChat(GameTimeOverActivity.this, false, "LOL看图猜英雄分享", sharetext, shareUrl, picpUrl + picpName);
					
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}

			}
		});

		wx_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);
				if (netConnect) {
					ShareActivity share = new ShareActivity();
					share.sendWechatFavorite(GameTimeOverActivity.this, false, "LOL看图猜英雄分享", sharetext, shareUrl, picpUrl + picpName);

				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}

			}
		});
		qz_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);
				if (netConnect) {
					// This local bundle shadows the outer b, so the qzone extras do not leak into
					// the bundle the tencentweibo listener reuses.
					Bundle b = new Bundle();

					b.putString("SNS_INTENT_CHANNEL", "qzone");
					b.putString("IMAGEPATH", picpUrl + picpName);
					b.putString("SNS_TEXT", sharetext);
					b.putString("HOME_ADDRESS", shareUrl);
					Intent intent = new Intent();
					intent.setClass(GameTimeOverActivity.this, ShareActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tx_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);

				if (netConnect) {
					b.putString("IMAGEPATH", picpUrl + picpName);
					b.putString("SNS_INTENT_CHANNEL", "tencentweibo");
					b.putString("SNS_TEXT", sharetext);
					// Only this channel and sina also pass IMAGENAME, the tier's drawable file
					// name.
					b.putString("IMAGENAME", imageName);
					b.putString("HOME_ADDRESS", shareUrl);
					Intent intent = new Intent();
					intent.setClass(GameTimeOverActivity.this, ShareActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}
			}
		});
		qq_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);

				if (netConnect) {
					Bundle b = new Bundle();

					b.putString("SNS_INTENT_CHANNEL", "qq");
					b.putString("IMAGEPATH", picpUrl + picpName);
					b.putString("SNS_TEXT", sharetext);
					b.putString("HOME_ADDRESS", shareUrl);
					Intent intent = new Intent();
					intent.setClass(GameTimeOverActivity.this, ShareActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}
			}
		});
		sina_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);

				if (netConnect) {
					Bundle b = new Bundle();

					b.putString("SNS_INTENT_CHANNEL", "sina");
					b.putString("IMAGEPATH", picpUrl + picpName);
					b.putString("SNS_TEXT", sharetext);
					b.putString("IMAGENAME", imageName);
					b.putString("HOME_ADDRESS", shareUrl);
					Intent intent = new Intent();
					intent.setClass(GameTimeOverActivity.this, ShareActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}

			}
		});
		qt_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean netConnect = GlobalFunction.isWifiConnected(GameTimeOverActivity.this);

				if (netConnect) {
					// This channel hands plain text to the system chooser. The text is a tag, the
					// share text and the page link joined with no separator.
					Intent intentItem = new Intent(Intent.ACTION_SEND);
					intentItem.setType("text/plain");
					intentItem.putExtra(Intent.EXTRA_SUBJECT, "subject");
					intentItem.putExtra(Intent.EXTRA_TEXT, "#LOL#" + sharetext + shareUrl);
					intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intentItem, "分享"));
				} else {
					Toast.makeText(GameTimeOverActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// 处理解析数据和组合文字
	private void handleResult(String result) {

		// A null result or the "httpFail" marker from myAsy hides both rank lines, leaving only
		// the guessed count and the tier hint.
		if (result == null) {
			quali_txt.setVisibility(View.GONE);
			quali_1_tx.setVisibility(View.GONE);
		} else {
			if (result.equals("httpFail")) {

				quali_txt.setVisibility(View.GONE);
				quali_1_tx.setVisibility(View.GONE);
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
				} catch (Exception e) {
					// Unparseable replies return here without changing any view, so both rank
					// lines keep the state initData left them in.
					return;
				}
				try {
				// If the server answers with result "0", the rank lines are hidden. Otherwise the
				// reply must carry user_id, rank and rankPercent. A missing or mistyped key throws
				// inside this try, which is swallowed, so the views stay as they were. A user_id
				// that was already committed stays stored.
				if (jsonObject.getString("result").equals("0")) {
					quali_txt.setVisibility(View.GONE);
					quali_1_tx.setVisibility(View.GONE);
				} else {

						int user_id = jsonObject.getInt("user_id");
						int rank = jsonObject.getInt("rank");
						double rankPercent = jsonObject.getDouble("rankPercent");

						// The id is stored so the next myAsy run sends it instead of 0.
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("user_id", user_id);
						edit.commit();

						quali_txt.setText(Html.fromHtml("<font color='#1b2329'>您击败了</font>"));
						// rankPercent is appended as Java prints a double; for example, 87.5 shows
						// as "87.5%".
						quali_txt.append(rankPercent + "%");
						quali_txt.append(Html.fromHtml("<font color='#1b2329'>的召唤师</font>"));
						quali_1_tx.append(Html.fromHtml("<font color='#1b2329'>排名第</font>"));
						quali_1_tx.append(String.valueOf(rank));
						quali_1_tx.append(Html.fromHtml("<font color='#1b2329'>位</font>"));

						quali_txt.setVisibility(View.VISIBLE);
						// The share text is replaced with one that quotes the percentage. It takes
						// effect on the next channel tap because the listeners read the field when
						// clicked.
						sharetext = "我分分钟就猜中了" + guessNum + "位英雄,击败了" + rankPercent + "%召唤师,就问你服不服？";
				}
				} catch (Exception e) {
				}
				
			}
		}
	}
	/**
	 * Runs the save request off the UI thread. doInBackground builds the user id and count
	 * parameters and calls HttpUtil.get, replacing any thrown exception with the "httpFail"
	 * marker. onPostExecute then passes the result to handleResult on the UI thread.
	 */
	@SuppressLint("NewApi")
	class myAsy extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {

			map = new HashMap<String, String>();
			// Before any successful reply has stored an id, 0 is sent.
			int user_id = sp.getInt("user_id", 0);
			map.put("user_id", String.valueOf(user_id));
			map.put("num", String.valueOf(guessNum));
			// This default is what handleResult receives when HttpUtil.get throws. A null returned
			// by HttpUtil.get is passed through as null, which handleResult also handles.
			String result = "httpFail";
			
			try {
				result =HttpUtil.get("save_result", map);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// This runs on the UI thread, which is what lets handleResult update views directly.
			handleResult(result);
		}
	}

	public void onResume() {
		super.onResume();
		// This is paired with MobclickAgent.onPause below so the analytics library can track time
		// spent on this screen.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		// This must stay paired with the onResume call above for the analytics session to close.
		MobclickAgent.onPause(this);
	}
}
