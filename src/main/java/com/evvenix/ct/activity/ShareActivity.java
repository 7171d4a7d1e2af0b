package com.evvenix.ct.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.evvenix.ct.R;

/**
 * Hands a share to the social app on the device. Started with the extras SNS_INTENT_CHANNEL
 * (qzone, qq, sina or tencentweibo), SNS_TEXT and HOME_ADDRESS, it passes the text with its link to
 * that channel's app and finishes; the WeChat calls are made on an instance that is never started.
 */
public class ShareActivity extends Activity {

	// 图片下载目录
	public static final String IMAGE_DOWN_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/AnZoGM/GM_Images/";

	private static final String WECHAT = "com.tencent.mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		String channel = b.getString("SNS_INTENT_CHANNEL");
		// The link is appended straight after the text, with no separator.
		String text = b.getString("SNS_TEXT") + b.getString("HOME_ADDRESS");
		// An unknown or missing channel sends nothing, and the screen still finishes.
		if ("qzone".equals(channel)) {
			send(this, "com.qzone", null, R.string.qzone, null, text);
		} else if ("qq".equals(channel)) {
			send(this, "com.tencent.mobileqq", null, R.string.qq, null, text);
		} else if ("sina".equals(channel)) {
			send(this, "com.sina.weibo", null, R.string.sinaweibo, null, text);
		} else if ("tencentweibo".equals(channel)) {
			send(this, "com.tencent.WBlog", null, R.string.tencentweibo, null, text);
		}
		// Finishes at once whether or not an app was found, because the share itself runs in the
		// other app.
		finish();
	}

	/**
	 * Shares to WeChat's moments. The image stays on the site: its address is not sent.
	 */
	public void sendWeiChat(Context context, boolean silent, String title, String text, String url, String imageUrl) {
		// Names WeChat's timeline screen as the target; the title goes in as the subject.
		send(context, WECHAT, WECHAT + ".ui.tools.ShareToTimeLineUI", R.string.wechat, title, text + url);
	}

	/**
	 * Adds the share to WeChat's favourites.
	 */
	public void sendWechatFavorite(Context context, boolean silent, String title, String text, String url, String imageUrl) {
		send(context, WECHAT, WECHAT + ".ui.tools.AddFavoriteUI", R.string.wechat, title, text + url);
	}

	// 应用未安装时提示
	private static void send(Context context, String pkg, String screen, int appName, String title, String text) {
		try {
			// Looked up only to learn whether pkg is installed; if it is not, a toast names
			// appName and nothing is sent.
			context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "亲，您还没有安装" + context.getString(appName), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// With no screen only the package is fixed, and the system picks that app's activity that
		// accepts a text/plain send.
		if (screen == null) {
			intent.setPackage(pkg);
		} else {
			intent.setClassName(pkg, screen);
		}
		// For the four channels from onCreate the title is null.
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}
}
