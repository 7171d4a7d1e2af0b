/*
 * Loads one fixed web address into the screen's WebView when the screen is created, and reports
 * each resume and pause of the screen to the analytics agent. No other state is kept.
 */
package com.evvenix.ct.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.evvenix.ct.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the game site's answer page.
 */
public class GameAnswerActivity extends Activity {

	private static final String ANSWER_URL = "http://guess.example/answer.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_answer);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(ANSWER_URL);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
