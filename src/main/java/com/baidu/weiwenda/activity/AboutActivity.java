/*
 * Shows the static about screen: it inflates the about layout, sets the title text, passes GONE
 * for both setBtnVisibility arguments and ignores custom clicks.
 */
package com.baidu.weiwenda.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.weiwenda.R;

public class AboutActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setupViews();
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(R.string.about_title);
		setBtnVisibility(View.GONE, View.GONE);
	}

	@Override
	protected void onCustomClick(View v) {
		
	}
}
