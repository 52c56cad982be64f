package com.baidu.weiwenda.config;

import android.net.Uri;

import com.baidu.sapi.utils.Utils;

/**
 * Passport constants and the common query parameters of the app API. CHANNEL and VERSION_CODE are
 * set by SplashActivity.
 */
public class WebConfig {
	/** Passport product template, as AccountAuthActivity's own URL has it. */
	public static final String TPL = "mk";
	/** No value anywhere in the code. */
	public static final String APPID = "";
	/** No value anywhere in the code. */
	public static final String KEY = "";

	public static String CHANNEL = "";
	public static String VERSION_CODE = "";

	/**
	 * Adds the channel and version code as query parameters. An empty url is returned as it is.
	 */
	public static String getNewUrl(String url) {
		if (Utils.isVoid(url)) {
			return url;
		}
		return appendParam(appendParam(url, "channel", CHANNEL), "versioncode", VERSION_CODE);
	}

	/**
	 * Adds the first-boot flag of the version check: first=1 on the first boot, else first=0.
	 */
	public static String appendFirstParam(String url, boolean first) {
		return appendParam(url, "first", first ? "1" : "0");
	}

	private static String appendParam(String url, String name, String value) {
		String sep = (url.indexOf('?') < 0) ? "?" : "&";
		return url + sep + name + "=" + Uri.encode(value);
	}
}
