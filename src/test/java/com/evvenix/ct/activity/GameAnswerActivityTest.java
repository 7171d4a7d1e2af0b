/*
 * Launches the answer-page screen with AppTestSupport's server running. It checks that the WebView
 * was asked to load the fixed answer address and that Back finishes the screen.
 */
package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameAnswerActivityTest extends AppTestSupport {

	@Test
	public void showsTheAnswerPageUntilBack() {
		Activity answers = launch(GameAnswerActivity.class, new Intent());
		WebView page = (WebView) answers.findViewById(R.id.webView);
		// Robolectric's WebView shadow records the last URL passed to loadUrl, so no page is
		// fetched.
		assertEquals("http://guess.example/answer.html", shadowOf(page).getLastLoadedUrl());
		answers.onBackPressed();
		assertTrue(answers.isFinishing());
	}
}
