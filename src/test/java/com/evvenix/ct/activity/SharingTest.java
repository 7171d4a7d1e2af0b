package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends AppTestSupport {

	private static final int[] CHANNELS = { R.id.sns_py_layout, R.id.sns_wx_layout, R.id.sns_qzone_layout,
			R.id.sns_qq_layout, R.id.sns_sina_layout, R.id.sns_tx_layout, R.id.sns_qt_layout };

	private static void wifi(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(connected ? wifi : null);
	}

	private static void mobileDataOnly() {
		wifi(false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, true));
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static Activity help() {
		return launch(GameHelpActivity.class, new Intent().putExtra("imageName", "pc05.png"));
	}

	@Test
	public void offlineNoChannelShares() {
		wifi(false);
		Activity help = help();
		for (int channel : CHANNELS) {
			ShadowToast.reset();
			click(help, channel);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲，"));
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith("网络没有连接0_o"));
			assertNull(shadowOf(help).getNextStartedActivity());
		}
	}

	@Test
	public void eachChannelHandsTheHelpToItsApp() throws Exception {
		wifi(true);
		install("com.tencent.mobileqq");
		install("com.tencent.mm");
		Activity help = help();

		click(help, R.id.sns_qq_layout);
		Activity share = follow(help);
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("这题难的简直没有办法愉快玩耍！") && text.endsWith("/upload/pc05.png"));
		assertTrue(share.isFinishing());

		click(help, R.id.sns_py_layout);
		sent = shadowOf(help).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
		assertEquals("LOL看图猜英雄分享", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		click(help, R.id.sns_wx_layout);
		assertEquals("com.tencent.mm.ui.tools.AddFavoriteUI", shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		click(help, R.id.sns_qt_layout);
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith("pc05.png"));
	}

	@Test
	public void aMissingAppIsToldAndNothingStarts() throws Exception {
		wifi(true);
		Activity help = help();
		click(help, R.id.sns_sina_layout);
		Activity share = follow(help);
		assertEquals("亲，您还没有安装新浪微博", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());

		click(help, R.id.sns_py_layout);
		assertEquals("亲，您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void cancelAndBackCloseTheHelpScreen() {
		Activity help = help();
		click(help, R.id.cancel_btn);
		assertTrue(help.isFinishing());
		help = help();
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
	}

	@Test
	public void theResultPopupSharesTheScore() throws Exception {
		// Mobile data is connection enough to share.
		mobileDataOnly();
		install("com.tencent.WBlog");
		server.stop();
		Activity result = launch(GameTimeOverActivity.class, new Intent().putExtra("num", 3));
		click(result, R.id.share_btn);
		clickInPopup(R.id.sns_tx_layout);
		Intent toShare = shadowOf(result).peekNextStartedActivity();
		assertEquals("pic_jingtianjukeng.png", toShare.getStringExtra("IMAGENAME"));
		Intent sent = shadowOf(follow(result)).getNextStartedActivity();
		assertEquals("com.tencent.WBlog", sent.getPackage());
		assertEquals("我分分钟就猜中了3位英雄,获得专属称号:惊天巨坑。就问你服不服!http://guess.example/caitu.html",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
