package com.evvenix.ct.base;

import android.content.Context;

/**
 * The loading indicator of a screen; the result screen only creates it.
 */
public class LoadingProgressUtil {

	private Context context;

	public LoadingProgressUtil(Context context) {
		// Only stores the context; the class has no other behaviour.
		this.context = context;
	}
}
