/*
 * Carries the fields of one registration POST. RegisterHelper keeps the instance so a verify-code
 * retry reuses it, and RegisterRequestAdapter serialises it. The defaults set sex to 1 and take
 * the template, app id and client values from configuration.
 */
package com.baidu.sapi;

import com.baidu.weiwenda.config.WebConfig;

public class RegisterRequest {
	public String mUsername;
	public String mPassword;
	public int mSex;
	public int mCripttype;
	public String mCertId;
	public String mVerifyCode;
	public String mVCodeStr;
	public String mTpl;
	public String mAppId;
	public String mClientId;//唯一标识（deviceId）IMEI号
	public String mClientIp;
	public String mSig;

	public RegisterRequest() {
		mSex = 1;
		mCripttype = 1;
		mCertId = "";
		mVerifyCode = "";
		mVCodeStr = "";
		mTpl = WebConfig.TPL;
		mAppId = WebConfig.APPID;
		mClientId = SapiConstants.CLIENT_ID;
		mClientIp = SapiConstants.CLIENT_IP;
		mSig = WebConfig.KEY;
	}
	
	public RegisterRequest(String uname, String pwd, int sex, String clientId) {
		this();
		mUsername = uname;
		mPassword = pwd;
		mSex = sex;
		// The supplied device id replaces the default client id from SapiConstants.
		mClientId = clientId;
	}
}
