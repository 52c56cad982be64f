/*
 * Turns integer error codes from registration or login into string resources, either returning the
 * text or showing it in a one-button alert. The three lookups repeat their own switch and fall
 * back to a generic register or login failure message for unknown codes. getTip recognizes code
 * 257, which showRegistAlertDialog does not; getLoginTip recognizes only five codes.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.baidu.weiwenda.R;

public class AlertUIHelper {
	
	/**
	 * The dialog is built regardless but shown only while the activity is not finishing.
	 */
	public static void showRegistAlertDialog(Activity context, int error) {
		int titleId = R.string.alert_title;
		int msgId = R.string.alert_register_fail;
		switch (error) {
        case 8:
        	msgId = R.string.alert_network_unavailable;
            break;
        case 17:
        	msgId = R.string.alert_username_over_length;
            break;
        case 3:
        	msgId = R.string.alert_username_format_error;
            break;
        case 12:
        	msgId = R.string.alert_verifycode_error;
            break;
        case 23:
        	msgId = R.string.alert_password_format_error;
            break;
        case 15:
        	msgId = R.string.alert_username_exists;
            break;
        case 18:
        	msgId = R.string.alert_password_over_length;
            break;
        case 24:
        	msgId = R.string.alert_password_too_simple;
            break;
        default:
            break;
		}
		AlertDialog registAlertDialog = new AlertDialog.Builder(context).setTitle(titleId)
				.setMessage(msgId).setPositiveButton(R.string.yes, null).create();
		if (!context.isFinishing()) {
			registAlertDialog.show();
		}
	}
	
	/**
	 * Returns null for a null context; an unlisted code such as 99 yields the alert_register_fail
	 * text.
	 */
	public static String getTip(Context context, int error) {
		if (context == null) {
			return null;
		}
		int msgId = R.string.alert_register_fail;
		switch (error) {
			case 8:
				msgId = R.string.alert_network_unavailable;
				break;
			case 17:
				msgId = R.string.alert_username_over_length;
				break;
			case 3:
				msgId = R.string.alert_username_format_error;
				break;
			case 12:
				msgId = R.string.alert_verifycode_error;
				break;
			case 23:
				msgId = R.string.alert_password_format_error;
				break;
			case 15:
				msgId = R.string.alert_username_exists;
				break;
			case 18:
				msgId = R.string.alert_password_over_length;
				break;
			case 24:
				msgId = R.string.alert_password_too_simple;
				break;
			case 257:
				msgId = R.string.alert_verifycode_need;
				break;
            default:
                break;
		}
		return context.getString(msgId);
	}
	
	/**
	 * Unlisted codes yield alert_login_fail, so 23 gives the generic login failure here even
	 * though getTip maps it to a password format message.
	 */
	public static String getLoginTip(Context context, int error) {
		if (context == null) {
			return null;
		}
		int msgId = R.string.alert_login_fail;
		switch (error) {
        case 8:
        	msgId = R.string.alert_network_unavailable;
            break;
        case 17:
        	msgId = R.string.alert_username_over_length;
            break;
        case 18:
        	msgId = R.string.alert_password_over_length;
            break;
        case 12:
        	msgId = R.string.alert_verifycode_error;
            break;
        case 257:
        	msgId = R.string.alert_verifycode_need;
            break;
        default:
            break;
		}
		return context.getString(msgId);
	}
	
	/**
	 * Same guard: skipped when the activity is finishing.
	 */
	public static void showPasswordConfirmDiffrentDialog(Activity context) {
		int titleId = R.string.alert_title;
		int msgId = R.string.alert_password_confirm_different;
		AlertDialog passwordConfirmDialog = new AlertDialog.Builder(context).setTitle(titleId)
				.setMessage(msgId).setPositiveButton(R.string.yes, null).create();
		if (!context.isFinishing()) {
			passwordConfirmDialog.show();
		}
	}
}
