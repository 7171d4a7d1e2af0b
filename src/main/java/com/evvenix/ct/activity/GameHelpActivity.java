/*
 * Shows a help screen from which the current puzzle picture can be shared to several social
 * channels. onCreate reads the screen size and the "imageName" extra, looks up the views, then
 * resizes the title, the two share panels, the cancel button and seven channel buttons from the
 * screen width. Each channel button first checks GlobalFunction.isWifiConnected and shows a toast
 * when it reports false. Otherwise it either calls a ShareActivity method directly, starts
 * ShareActivity with a Bundle, or opens the system share chooser. The cancel button and the back
 * key both close the screen.
 */
package com.evvenix.ct.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.ct.R;
import com.evvenix.ct.base.GlobalFunction;
import com.evvenix.ct.base.MyApp;
import com.umeng.analytics.MobclickAgent;

public class GameHelpActivity extends Activity implements OnClickListener{

	private MyApp myApp;
	private int windowWidth;
	private int windowHigh;
	/**
	 * Static, so every onCreate of any instance overwrites them; pscale keeps the raw
	 * densityDpi/320 ratio used to shrink text sizes, scale holds the clamped factor used for
	 * margins and widths.
	 */
	private static float scale = 0,pscale = 0,densityDpi=0;
	private String imageName;
	
	private LinearLayout share_1,share_2;
	private Button cancel_btn;
	private TextView text_t;
	
	//分享信息
	private String picpUrl = "http://share.example//upload/";
	private String shareUrl = "http://share.example/test/az?pic=/upload/";
	private String sharetext = "这题难的简直没有办法愉快玩耍！跪求小伙伴们解答。";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initData supplies windowWidth and scale, getExtraInfo finds the
		// views, and only then can initView and init read and resize their layout params.
		setContentView(R.layout.activity_game_help);
		initData();
		getExtraInfo();
		initView();	
		init();
	}
	
	private void initData(){
		myApp = (MyApp) getApplication();
		imageName = getIntent().getStringExtra("imageName");
		windowWidth = getResources().getDisplayMetrics().widthPixels;
		windowHigh = getResources().getDisplayMetrics().heightPixels;
		densityDpi = getResources().getDisplayMetrics().densityDpi;// 获得屏幕密度
		// densityDpi is a float, so this is float division: 480 dpi gives 1.5, 400 dpi gives 1.25,
		// 240 dpi gives 0.75.
		scale = densityDpi/320;//320分辨率下的缩放比例
		pscale = scale;
		//将部分手机的画面缩放比例定为80%或100%
		if(1.0f < scale && scale < 1.3){
			scale = 0.8f;
		}else if(scale > 1.3){
			scale = 1.0f;
		}
	}
	
	private void getExtraInfo(){
		// Only the cancel button is wired to this activity's onClick; the channel buttons get
		// their own listeners in init.
		share_1 = (LinearLayout) findViewById(R.id.share_linear_1);
		share_2 = (LinearLayout) findViewById(R.id.share_linear_2);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		text_t = (TextView) findViewById(R.id.title_tx);
		//监听事件
		cancel_btn.setOnClickListener(this);
	}
	
	private void initView(){
		LinearLayout.LayoutParams textOParams = (LayoutParams) text_t.getLayoutParams();
		// Sizes are tenths of the screen width: at 1080 px wide the unit is 108, so the title is
		// 129 px tall and its top margin is 10 px at scale 1.0.
		textOParams.height = (int) (windowWidth/10f * 1.2);
		textOParams.setMargins(0, (int)(windowWidth/10f * 0.1 * scale), 0, 0);
		text_t.setLayoutParams(textOParams);
		
		// Text size shrinks with density: 1080 px at 480 dpi gives 108*0.22/1.5 = 15.84, truncated
		// to 15 sp.
		text_t.setTextSize((int) (windowWidth/10f * 0.22/pscale));
		
		LinearLayout.LayoutParams shareOParams = (LayoutParams) share_1.getLayoutParams();
		shareOParams.width = (int) (windowWidth/10f * 8.5);
		shareOParams.height = (int) (windowWidth/10f * 2);
		shareOParams.setMargins(0, (int)(windowWidth/10f * 0.1 * scale), 0, 0);
		share_1.setLayoutParams(shareOParams);
		// share_2 receives the same LayoutParams object as share_1, so both panels always share
		// one size and margin (918 x 216 px at 1080 px wide).
		share_2.setLayoutParams(shareOParams);
		
		LinearLayout.LayoutParams cancelOParams = (LayoutParams) cancel_btn.getLayoutParams();
		// Unlike the share panels, the cancel button is also multiplied by scale, so at 400 dpi it
		// is 80% of its 1.0 width.
		cancelOParams.width = (int) (windowWidth/10f * 5*scale);
		cancelOParams.height = (int) (windowWidth/10f * 1.2*scale);
		cancelOParams.setMargins(0, (int)(windowWidth/10f * 0.1 * scale), 0, (int)(windowWidth/10f * 0.4*scale));
		cancel_btn.setLayoutParams(cancelOParams);
	}
	/**
	 * Sizes the seven channel buttons and their labels, then attaches a share listener to each;
	 * each one builds its links from imageName at click time.
	 */
	private void init() {
		Button py_layout = (Button) findViewById(R.id.sns_py_layout);
		Button wx_layout = (Button) findViewById(R.id.sns_wx_layout);
		Button qz_layout = (Button) findViewById(R.id.sns_qzone_layout);
		Button qq_layout = (Button) findViewById(R.id.sns_qq_layout);
		Button sina_layout = (Button) findViewById(R.id.sns_sina_layout);
		Button tx_layout = (Button) findViewById(R.id.sns_tx_layout);
		Button qt_layout = (Button) findViewById(R.id.sns_qt_layout);
		
		TextView py_tx = (TextView) findViewById(R.id.sns_py_tx);
		TextView wx_tx = (TextView) findViewById(R.id.sns_wx_tx);
		TextView qz_tx = (TextView) findViewById(R.id.sns_qz_tx);
		TextView qq_tx = (TextView) findViewById(R.id.sns_qq_tx);
		TextView sina_tx = (TextView) findViewById(R.id.sns_sina_tx);
		TextView tx_tx = (TextView) findViewById(R.id.sns_tx_tx);
		TextView qt_tx = (TextView) findViewById(R.id.sns_qt_tx);
		
		// Labels use the clamped scale, so 16 sp becomes 12.8 sp at scale 0.8.
		py_tx.setTextSize(16*scale);
		wx_tx.setTextSize(16*scale);
		qz_tx.setTextSize(16*scale);
		sina_tx.setTextSize(16*scale);
		tx_tx.setTextSize(16*scale);
		qt_tx.setTextSize(16*scale);
		qq_tx.setTextSize(16*scale);
		
		// One LayoutParams instance, taken from py_layout, is assigned to all seven buttons,
		// making each a square of 1.2 width-tenths (129 px at 1080 px wide).
		LinearLayout.LayoutParams ilayoutParams = (LayoutParams)py_layout.getLayoutParams();
		ilayoutParams.width = (int) (windowWidth/10f * 1.2);
		ilayoutParams.height =(int) (windowWidth/10f * 1.2);
		py_layout.setLayoutParams(ilayoutParams);
		wx_layout.setLayoutParams(ilayoutParams);
		qz_layout.setLayoutParams(ilayoutParams);
		sina_layout.setLayoutParams(ilayoutParams);
		tx_layout.setLayoutParams(ilayoutParams);
		qt_layout.setLayoutParams(ilayoutParams);
		qq_layout.setLayoutParams(ilayoutParams);
		
		py_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					// ShareActivity is created with new and never started; only its sendWeiChat
					// method runs, using this activity as the context.
					ShareActivity ss = new ShareActivity();
					ss.sendWeiChat(GameHelpActivity.this, false,"LOL看图猜英雄分享",sharetext,shareUrl+imageName,picpUrl+imageName);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，你的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
		wx_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					ShareActivity ss = new ShareActivity();
					// Same arguments as the first channel, but routed through sendWechatFavorite.
					ss.sendWechatFavorite(GameHelpActivity.this, false, "LOL看图猜英雄分享",sharetext,shareUrl+imageName,picpUrl+imageName);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，你的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
		qz_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					// The Bundle keys are what ShareActivity reads; SNS_INTENT_CHANNEL selects the
					// channel, and the qzone and qq channels differ only in that value.
					Bundle b = new Bundle();
				    b.putString("SNS_INTENT_CHANNEL", "qzone");
				    b.putString("IMAGEPATH", picpUrl+imageName);
				    b.putString("SNS_TEXT", sharetext);
				    b.putString("HOME_ADDRESS", shareUrl + imageName);
				    Intent intent = new Intent();
				    intent.setClass(GameHelpActivity.this, ShareActivity.class);
				    intent.putExtras(b);
				    GameHelpActivity.this.startActivity(intent);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
	
		qq_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					Bundle b = new Bundle();
				    b.putString("SNS_INTENT_CHANNEL", "qq");
				    b.putString("IMAGEPATH", picpUrl+imageName);
				    b.putString("SNS_TEXT", sharetext);
				    b.putString("HOME_ADDRESS", shareUrl + imageName);
				    Intent intent = new Intent();
				    intent.setClass(GameHelpActivity.this, ShareActivity.class);
				    intent.putExtras(b);
				    GameHelpActivity.this.startActivity(intent);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
		sina_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					Bundle b = new Bundle();
				    b.putString("SNS_INTENT_CHANNEL", "sina");
				    b.putString("IMAGEPATH", picpUrl+imageName);
				    b.putString("SNS_TEXT", sharetext);
				    // Unlike qzone and qq, this channel also passes the bare image name under
				    // IMAGENAME.
				    b.putString("IMAGENAME", imageName);
				    b.putString("HOME_ADDRESS", shareUrl + imageName);
				    Intent intent = new Intent();
				    intent.setClass(GameHelpActivity.this, ShareActivity.class);
				    intent.putExtras(b);
				    GameHelpActivity.this.startActivity(intent);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
		tx_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					Bundle b = new Bundle();
				    b.putString("SNS_INTENT_CHANNEL", "tencentweibo");
				    b.putString("IMAGEPATH", picpUrl+imageName);
					// Like the sina channel, this one adds IMAGENAME besides the full links.
					b.putString("IMAGENAME", imageName);
				    b.putString("SNS_TEXT", sharetext);
				    b.putString("HOME_ADDRESS", shareUrl + imageName);
				    Intent intent = new Intent();
				    intent.setClass(GameHelpActivity.this, ShareActivity.class);
				    intent.putExtras(b);
				    GameHelpActivity.this.startActivity(intent);
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
			}});
		
		qt_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (GlobalFunction.isWifiConnected(GameHelpActivity.this)) {
					try {
						// Plain-text share: "#LOL#", then the text, then the page link, with no
						// separators added between them.
						String content = "#LOL#"+sharetext+shareUrl+imageName;
			            Intent intentItem = new Intent(Intent.ACTION_SEND);
			            intentItem.setType("text/plain");
			            intentItem.putExtra(Intent.EXTRA_TEXT, content);
			            // Any exception from building or starting the chooser is only printed, so
			            // the click then has no visible effect.
			            intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(Intent.createChooser(intentItem, "分享"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(GameHelpActivity.this, "亲，您的网络没有连接0_o", Toast.LENGTH_SHORT).show();
				}				
		
			}});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; every key, back included, returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			finish();
		}
		return false;
	
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is registered here, so any other id falls through with no action.
		switch(v.getId()){
			case R.id.cancel_btn:
				//关闭帮助界面
				myApp.playEnterSound();
				this.finish();
				break;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause bracket the visible
		// period for the analytics session.
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
