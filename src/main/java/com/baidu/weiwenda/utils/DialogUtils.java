/*
 * Builds, but does not show, two dialogs: a titled list menu whose item taps go to the given
 * listener, and a progress dialog with a title and message. Callers must call show() on the
 * returned dialog themselves.
 */
package com.baidu.weiwenda.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    public static AlertDialog getMenuDialog(Context aContext, String aTitle,
            String[] aItems, DialogInterface.OnClickListener aListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(aContext)
                .setTitle(aTitle).setItems(aItems, aListener).create();
        return alertDialog;
    }

    public static ProgressDialog getLoadingDialog(Context aContext,
            String aTitle, String aMessage) {
        ProgressDialog progressDialog = new ProgressDialog(aContext);
        progressDialog.setTitle(aTitle);
        progressDialog.setMessage(aMessage);
        // Indeterminate, so the dialog has no progress value for the caller to update.
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

}
