/*
 * Stand-in for the update service's client, which no package registry serves. There is no update
 * service here, so update() never finds a newer version: nothing pops up and no listener is told.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(Object listener) {
	}

	public static void update(Context context) {
	}
}
