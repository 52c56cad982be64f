/*
 * Keeps the login session in two places, the in-memory SapiContext singleton and the default
 * SharedPreferences, and builds passport URLs. isLogin trusts SapiContext first and otherwise
 * restores uid, username, password and bduss from preferences when the saved status flag is true.
 * regSuccess and loginSuccess both save credentials from SapiContext, record an activation status,
 * clear the first-launch flag and reset the last tab to 0. logout clears the in-memory fields but
 * only turns the saved flag off and blanks the bduss, leaving username and password stored.
 */
package com.baidu.weiwenda.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.sapi.SapiContext;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.controller.LocalController;
import com.baidu.weiwenda.utils.LogUtil;

public final class LoginHelper {
	
	public static boolean isLogin(Context context) {
		// Preferences are read only when SapiContext reports no logon.
		boolean ret = SapiContext.getInstance(context).isLogon();
		if (!ret) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			ret = pref.getBoolean("user_login_status", false);
			// Restoring these lets getUid, getUsername and getBduss answer from SapiContext after
			// a restart.
			if (ret) {
				SapiContext.getInstance(context).setUid(
				        pref.getString("user_uid", null));
				
                SapiContext.getInstance(context).setUsername(
                        pref.getString("user_name", null));
                
                SapiContext.getInstance(context).setPassword(
                        pref.getString("user_password", null));

                SapiContext.getInstance(context).setBduss(
                        pref.getString("user_login_bduss", null));
			
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns "" when nothing is saved; values survive logout, which does not remove these keys.
	 */
	public static String getSavedUsername(Context context){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString("user_name", "");
	}
	
	public static String getSavedPassword(Context context){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString("user_password", "");
	}
	
	public static String getBduss(Context context) {
		return SapiContext.getInstance(context).getBduss();
	}
	
	public static String getUid(Context context) {
		return SapiContext.getInstance(context).getUid();
	}
	
	public static String getUsername(Context context) {
		return SapiContext.getInstance(context).getUsername();
	}
	
	
	/**
	 * Reads true until setNotFirst has written false.
	 */
	public static boolean isFirst(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean("first_launch", true);
	}
	
	public static void setNotFirst(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("first_launch", false);
		editor.commit();
	}
	
	public static int getLocalActivateStatus(Context context) {
		// -1 means not logged in or no status saved; the status is read only while the saved login
		// flag is true.
		int status = -1;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isLogin = pref.getBoolean("user_login_status", false);
		if (isLogin)
			status = pref.getInt("user_activate_status", -1);
		return status;
	}
	
	/**
	 * Copies whatever SapiContext currently holds, so SapiContext must be filled before calling;
	 * the login flag is forced to true.
	 */
	public static void saveLoginInfo(Context context) {
		String uid = SapiContext.getInstance(context).getUid();
		String username = SapiContext.getInstance(context).getUsername();
		String password = SapiContext.getInstance(context).getPassword();
		String bduss = SapiContext.getInstance(context).getBduss();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user_uid", uid);
		editor.putBoolean("user_login_status", true);
		editor.putString("user_name", username);
		editor.putString("user_password", password);
		editor.putString("user_login_bduss", bduss);
		editor.commit();
	}
	
	public static void saveActivateStatus(Context context, int status) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("user_activate_status", status);
		editor.commit();
	}
	
	/**
	 * Credentials are saved before the activation status, and the last tab is reset to 0 through a
	 * fresh LocalController.
	 */
	private static void afterSuccess(Context ctx, int status) {
		saveLoginInfo(ctx);
		saveActivateStatus(ctx, status);
		if (isFirst(ctx)) {
			setNotFirst(ctx);
		}	
		LogUtil.d("setLastTab", "setLastTab: 0");
		new LocalController(ctx).setLastTab(0);
	}

	/**
	 * Registration records status 0, whereas login records -1, the same value
	 * getLocalActivateStatus returns when nothing is known.
	 */
	public static void regSuccess(Context ctx) {
		afterSuccess(ctx, 0);
	}
	
	public static void loginSuccess(Context ctx) {
		afterSuccess(ctx, -1);
	}
	
	/**
	 * Removes all six session keys, including saved username, password and activation status, but
	 * leaves SapiContext, first_launch and passport_ip untouched.
	 */
	public static void removeLoginInfo(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("user_uid");
		editor.remove("user_login_status");
		editor.remove("user_activate_status");
		editor.remove("user_name");
		editor.remove("user_password");
		editor.remove("user_login_bduss");
		editor.commit();
	}
	
	public static void saveIP(Context ctx, String ip) {
		// A void address is ignored, so the previously saved address stays in use.
		if (!Utils.isVoid(ip)) {
		    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("passport_ip", ip);
			editor.commit();
		}
	}
	
	public static String getPassportIP(Context ctx) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String ip = pref.getString("passport_ip", "");
		// Falls back to a fixed address when nothing usable is saved.
		if (Utils.isVoid(ip)) {
			ip = "203.0.113.10";
		}
		
		return ip;
	}
	
	public static String getRegisterUrl(Context context) {
		return getPassportBaseUrl(context) + "/sapi/reg";
	}
	
	public static String getLoginUrl(Context context) {
		return getPassportBaseUrl(context) + "/sapi/login";
	}
		
	/**
	 * Ends with "?" so callers append query parameters directly.
	 */
	public static String getVeryfyCodeUrl(Context context) {
		return getPassportBaseUrl(context) + "/cgi-bin/genimage?";
	}
	
	public static String getPassportBaseUrl(Context context) {
		return "http://" + getPassportIP(context);
	}
	
	public static String getPhoenixUrl(Context context) {
		return getPassportBaseUrl(context) + "/phoenix/account/";
	}
	
	/**
	 * In-memory fields are cleared to null; isLogin then falls through to preferences, where the
	 * flag set below is false.
	 */
	public static void logout(Context context) {
	    SapiContext.getInstance(context).setUid(null);
	    SapiContext.getInstance(context).setBduss(null);
	    SapiContext.getInstance(context).setUsername(null);
	    SapiContext.getInstance(context).setPassword(null);
	    
	    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("user_login_status", false);
        editor.putString("user_login_bduss", "");
        editor.commit();
	    
	}
}
