/*
 * Parsed registration reply; RegisterHelper reads its errno, session fields and vcodestr.
 */
package com.baidu.sapi;

public class RegisterResponse {
	public boolean mNeedVerify;
	public int mErrno;
	public String mBduss;
	public String mUid;
	public String mUname;
	public String mVcodeStr;
	public String mPtoken;
	public String mStoken;
}
