/*
 * Holds the fields of one login POST. LoginRequestAdapter reads them to build the form, and
 * LoginHelperSapi keeps one instance so a later verify-code retry can reuse it. The no-argument
 * constructor fills fixed defaults from WebConfig and SapiConstants.
 */
package com.baidu.sapi;

import com.baidu.weiwenda.config.WebConfig;

public class LoginRequest {
	public String mUsername;
	public String mPassword;
	public String mCertId;
	public int mIsPhone;
	public int mCrypttype;
	public int mLoginType;
	public String mVerifyCode;
	public String mVCodeStr;
	public String mTpl;
	public String mAppId;
	public String mClientId;
	public String mClientIp;
	public String mSig;

	public LoginRequest() {
		mIsPhone = 0;
		mCrypttype = 1;
		mLoginType= 3;
        mVerifyCode = "";
        mVCodeStr = "";
		mTpl = WebConfig.TPL;
		mAppId = WebConfig.APPID;
		mClientId = SapiConstants.CLIENT_ID;
		mClientIp = SapiConstants.CLIENT_IP;
		mSig = WebConfig.KEY;
	}
	
	

	/**
	 * Chains to this() so the credentials sit on top of those defaults.
	 */
	public LoginRequest(String uname, String pwd) {
		this();
		mUsername = uname;
		mPassword = pwd;
	}
}
