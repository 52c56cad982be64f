/*
 * Holds a user's account-binding state and profile fields as a serializable bean. Setters store
 * values as given, and toString renders each field on its own line.
 */
package com.baidu.weiwenda.model;

import java.io.Serializable;

/**
 * @Description: 账号认证相关信息
 */
public class AccountAuthModel implements Serializable{

	/**
	 * Fixed serialization version for this class, so its serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;
	private boolean mIsBound;//是否已绑定账号，true:绑定过，false:未绑定
	private String mBduss;
	private String mMKey;
	private String mOsUserName;
	private String mOsUserSex;
	private String mOsUserAvatarUrl;
	private String mOsType;
	
	public boolean isBound() {
		return mIsBound;
	}
	
	public void setIsBound(boolean isbound) {
		this.mIsBound = isbound;
	}
	
	/**
	 * Maps the string form of the flag. Only "1" sets bound, and any other value clears it. A null
	 * argument throws NullPointerException, because equals is called on it.
	 */
	public void setIsBound(String isbound) {
		if (isbound.equals("1")) {
			this.mIsBound = true;
		} else {
			this.mIsBound = false;
		}
	}
	
	public String getBduss() {
		return mBduss;
	}
	
	public void setBduss(String bduss) {
		this.mBduss = bduss;
	}
	
	public String getMKey() {
		return mMKey;
	}
	
	public void setMKey(String mkey) {
		this.mMKey = mkey;
	}
	
	public String getUserName() {
		return mOsUserName;
	}
	
	public void setUserName(String name) {
		this.mOsUserName = name;
	}
	
	public String getUserSex() {
		return mOsUserSex;
	}
	
	public void setUserSex(String sex) {
		this.mOsUserSex = sex;
	}
	
	public String getUserAvatar() {
		return mOsUserAvatarUrl;
	}
	
	public void setUserAvatarUrl(String url) {
		this.mOsUserAvatarUrl = url;
	}
	
	public String getOsType() {
		return mOsType;
	}
	
	public void setOsType(String type) {
		this.mOsType = type;
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		// Prints "bound" or "unbound" instead of the raw boolean. Null string fields appear as
		// "null" through string concatenation.
		sBuilder.append("isBound: " + (mIsBound?"bound":"unbound") + "\n");
		sBuilder.append("bduss: " +mBduss + "\n");
		sBuilder.append("mKey: " +mMKey + "\n");
		sBuilder.append("osUserName: " +mOsUserName+ "\n");
		sBuilder.append("osUserSex: " +mOsUserSex + "\n");
		sBuilder.append("osUserAvatarUrl: " + mOsUserAvatarUrl + "\n");
		sBuilder.append("osType: " + mOsType + "\n");
		return sBuilder.toString();
	}
}
