/*
 * Forwards messages to android.util.Log at five levels, each with a tagged form and a one-argument
 * form that uses DEFAULT_TAG; every forward is gated by LOGGABLE.
 */
package com.baidu.weiwenda.utils;

import android.util.Log;

/**
 * 控制Log,当在DDMS中加入一个过滤器时，需要将Log改回来
 * @see {@link com.baidu.weiwenda.utils.MyLogger}
 */
public class LogUtil {

	public static final String DEFAULT_TAG = "WeiWenDa";
	/**
	 * Compile-time constant false, so every method here returns without logging; it must be set to
	 * true for messages to reach Log.
	 */
	private static final boolean LOGGABLE = false;

	public static void d(String tag, String str) {
		if (LogUtil.LOGGABLE) {
			Log.d(tag, str);
		}
	}

	public static void d(String str) {
		d(DEFAULT_TAG, str);
	}

	public static void w(String tag, String str){
		if(LogUtil.LOGGABLE){
			Log.w(tag, str);
		}
	}
	
	public static void w(String str){
		w(DEFAULT_TAG, str);
	}
	
	public static void e(String tag, String str){
		if(LogUtil.LOGGABLE){
			Log.e(tag, str);
		}
	}
	
	public static void e(String str) {
		e(DEFAULT_TAG, str);
	}
	
	public static void i(String tag, String str){
		if(LogUtil.LOGGABLE){
			Log.i(tag, str);
		}
	}
	
	public static void i(String str){
		i(DEFAULT_TAG, str);
	}

	public static void v(String tag, String str) {
		if (LogUtil.LOGGABLE) {
			Log.v(tag, str);
		}
	}

	public static void v(String str) {
		v(DEFAULT_TAG, str);
	}

}
