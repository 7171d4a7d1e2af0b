/*
 * Static helpers the screens share. A first-run flag lives in the private preferences file LOLGM:
 * isNewUser reads true until setNotNewUser writes false. The class also checks whether any network
 * is connected, and copies one asset file out to a folder on disk.
 */
package com.evvenix.ct.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlobalFunction {

	private static final String PREFS = "LOLGM";
	private static final String NEW_USER = "NEW_USER";

	//判断是否是新用户
	public static boolean isNewUser(Context context) {
		// The default is true, so a device that has never called setNotNewUser counts as new.
		return context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getBoolean(NEW_USER, true);
	}

	public static void setNotNewUser(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(NEW_USER, false);
		// commit writes synchronously, so an isNewUser call made right after this one already
		// reads false.
		editor.commit();
	}

	//有网络连接即可，Wi-Fi或移动数据
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check has to
		// come before isConnected.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Copies the one asset assetDir/fileName into destDir, making the folder first. destDir ends
	 * with '/'. An existing file is replaced.
	 */
	public static void CopyAssets(Context context, String assetDir, String fileName, String destDir) {
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			InputStream in = context.getAssets().open(assetDir + "/" + fileName);
			// The file name is reused as the destination name, so "sounds" and "enter.wav" with
			// destDir "/x/sounds/" give /x/sounds/enter.wav.
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[1024];
			int readBytes;
			while ((readBytes = in.read(buffer)) > 0) {
				out.write(buffer, 0, readBytes);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
