package com.baidu.weiwenda.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WindowControl {

	/**
	 * Opens the package's page in the market app, so the user can rate it.
	 */
	public static void openAppInMarket(String packageName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.d("WindowControl", "no market app: " + e);
		}
	}
}
