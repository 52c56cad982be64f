/*
 * Friend record holding identity, display and location fields, the first character used for
 * grouping, and the friendship state.
 */
package com.baidu.weiwenda.model;

/**
 * 好友对象
 * 
 */
public class FriendModel {
	public FriendModel() {
	}

	public FriendModel(String uid) {
		this.mUid = uid;
	}

	public String mUid;
	public String mUname;
	/**
	 * Grouping key for sorting and section headers; '#' sorts last.
	 */
	public char mFirstChar;
	public String mNickName;
	public int mSex;// 0 未知; 1 男; 2 女
	public String mProvince;
	public String mCity;
	public String mIcon;
	/**
	 * -1：请求中、0：我的好友，1：对方的好友，2：互相关注
	 */
	public int mFriendship;
}
