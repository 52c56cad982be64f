/*
 * Keeps one named logger per class name in a shared table and prefixes each message with that name
 * before handing it to LogUtil. LogUtil applies its own on/off switch, so a line is written only
 * when both sIsLoggerEnable and LogUtil's flag are on. The remaining static flags are process-wide
 * switches read and set through static accessors, separate from the message path.
 */
package com.baidu.weiwenda.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {

	/**
	 * Read by MathUtil's intercept methods, which take an early return when the slope equals
	 * Double.MAX_VALUE while this is true.
	 */
	public static final boolean TEST_LOG 	 = true;
	public static final boolean TEST_GIS_PLUG = true;

	private static final String LOG_TAG                  = "[BaiduMp3-Android]";
	/**
	 * Off by default, so every instance method is a no-op until enableLogger(true) is called.
	 */
	private static       boolean sIsLoggerEnable         = false;
	private static       boolean sIsSupportLossless      = true;
	private static       boolean sIsHttpLoggerEnable     = false;
	private static       boolean sIsXmlParserLoggerEnable = false;// Xml解析Log开关
	private static       boolean sIsLoginLoggerEnable     = true;
	public  static       boolean sIsRadioLoggerEnable     = true;
	/** To store MyLogger objects as key-value pairs */
	private static Hashtable<String, MyLogger> loggerTable = new Hashtable<String, MyLogger>();

	private String mClassName; // For the calss name;

	// To avoid to many creation of MyLogger, maintain a table of
	// MyLogger
	public static MyLogger getLogger(String aClassName) {
		MyLogger         classLogger   = null;
		// Repeat calls with the same name return the cached instance, so a name keeps one logger
		// for the life of the process.
		classLogger = loggerTable.get(aClassName);
		if (classLogger == null) {
			LogUtil.v(LOG_TAG, "[BaiduMp3Logger:] Create logger [" + aClassName + "] ");
			classLogger = new MyLogger(aClassName);
			loggerTable.put(aClassName, classLogger);
		}
		return classLogger;
	}

	private MyLogger(String aClassName) {
		mClassName = aClassName;
	}

	public void v(String aString) {
		if (sIsLoggerEnable)
			LogUtil.v(LOG_TAG, "[" + mClassName + ":] " + aString);
	}

	public void d(String aString) {
		if (sIsLoggerEnable)
			LogUtil.d(LOG_TAG, "[" + mClassName + ":] " + aString);
	}

	public void i(String aString) {
		if (sIsLoggerEnable)
			LogUtil.i(LOG_TAG, "[" + mClassName + ":] " + aString);
	}

	public void i(String aString, Throwable aThrowable) {
		// The Throwable forms append a newline and the full stack trace text from
		// Log.getStackTraceString.
		if (sIsLoggerEnable)
			LogUtil.i(LOG_TAG, "[" + mClassName + ":] " + aString + '\n'
					+ Log.getStackTraceString(aThrowable));
	}

	public void w(String aString) {
		if (sIsLoggerEnable)
			LogUtil.w(LOG_TAG, "[" + mClassName + ":] " + aString);
	}

	public void w(String aString, Throwable aThrowable) {
		if (sIsLoggerEnable)
			LogUtil.w(LOG_TAG, "[" + mClassName + ":] " + aString + '\n'
					+ Log.getStackTraceString(aThrowable));
	}

	public void e(String aString) {
		if (sIsLoggerEnable)
			LogUtil.e(LOG_TAG, "[" + mClassName + ":] " + aString);
	}

	public void e(String aString, Throwable aThrowable) {
		if (sIsLoggerEnable)
			LogUtil.e(LOG_TAG, "[" + mClassName + ":] " + aString + '\n'
					+ Log.getStackTraceString(aThrowable));
	}

	public static boolean isLoggerEnable() {
		return sIsLoggerEnable;
	}

	/**
	 * Static, so this turns every logger on or off at once.
	 */
	public static void enableLogger(boolean aIsEnable) {
		sIsLoggerEnable = aIsEnable;
	}

	public static boolean isSupportLossless() {
		return sIsSupportLossless;
	}

	public static void beSupportLossless(boolean aEnable) {
		sIsSupportLossless = aEnable;
	}

	public static boolean isHttpLoggerEnable() {
		return sIsHttpLoggerEnable;
	}

	public static void enableHttpLogger(boolean enable) {
		sIsHttpLoggerEnable = enable;
	}

	public static boolean isXmlParserLoggerEnable() {
		return sIsXmlParserLoggerEnable;
	}

	public static void enableXmlParserLogger(boolean enable) {
		sIsXmlParserLoggerEnable = enable;
	}

	public static boolean isLoginLoggerEnable() {
		return sIsLoginLoggerEnable;
	}
}
