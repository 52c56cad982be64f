/*
 * Entry screen for choosing how to sign in. Each of the four buttons starts a child activity for a
 * result: LoginActivity, AccountAuthActivity with an account_type of 2 or 1, or RegisterActivity.
 * onActivityResult finishes this screen whenever a child returns RESULT_OK, whichever request code
 * it was.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.weiwenda.R;
import com.baidu.weiwenda.utils.TipHelper;

/**
 * 登录方式选择界面
 */
public class LoginIndexActivity extends Activity implements View.OnClickListener {
	private Button mLoginBaidu;
	private Button mLoginSina;
	private Button mLoginRenren;
	private Button mRegister;
	public static final int REQUEST_REGIST = 1;
	public static final int REQUEST_LOGIN = 2;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_index);
        setupViews();
    }
    /** 
     * 初始化页面控件
     */
	private void setupViews(){
		mLoginBaidu = (Button) findViewById(R.id.login_index_btn_baidu);
		mLoginSina = (Button) findViewById(R.id.login_index_btn_sina);
		mLoginRenren = (Button) findViewById(R.id.login_index_btn_renren);
		mRegister = (Button) findViewById(R.id.login_index_btn_reg);
		
		mLoginBaidu.setOnClickListener(this);
		mLoginSina.setOnClickListener(this);
		mLoginRenren.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_index_btn_baidu:
			doLoginBaidu();
			break;
		case R.id.login_index_btn_sina:
			doLoginSina();
			break;
		case R.id.login_index_btn_renren:
			doLoginRenren();
			break;
		case R.id.login_index_btn_reg:
			doRegister();
			break;
		default: break;
		}
	}
	
	/**
	 * 百度账号登录
	 */
	private void doLoginBaidu(){
	    Intent intent = new Intent(this, LoginActivity.class);
	    startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	/**
	 * 新浪微博登录
	 */
	private void doLoginSina(){
		Intent intent = new Intent(this, AccountAuthActivity.class);
		// The Sina and Renren buttons open the same activity and differ only in this extra: 2
		// here, 1 for Renren.
		intent.putExtra("account_type", 2);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	/**
	 * 人人账号登录
	 */
	private void doLoginRenren(){
		Intent intent = new Intent(this, AccountAuthActivity.class);
		intent.putExtra("account_type", 1);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	/**
	 * 注册百度账号
	 */
	private void doRegister(){
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUEST_REGIST);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any tip shown through TipHelper when the screen leaves the foreground.
		TipHelper.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only delegates, so the back key behaves as in a plain Activity.
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including cancel, keeps this screen open so the user can choose
		// again.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
