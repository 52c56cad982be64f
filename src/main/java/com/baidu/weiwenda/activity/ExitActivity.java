/*
 * Logs and then finishes itself in onCreate, so starting it closes it without showing a screen.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.weiwenda.utils.LogUtil;

public class ExitActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("ExitActivity","ExitActivity showing");
		this.finish();
	}

}
