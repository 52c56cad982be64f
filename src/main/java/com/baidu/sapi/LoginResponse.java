/*
 * Parsed login reply; LoginHelperSapi reads its errno, session fields and vcodestr.
 */
package com.baidu.sapi;

public class LoginResponse {
	public boolean mNeedVerify;
	public int mErrno;
	public String mBduss;
	public String mUid;
	public String mUname;
	public String mVcodeStr;
	public int mWeakPass; //是否弱密码
	public String mPtoken;
	public String mStoken;
}
