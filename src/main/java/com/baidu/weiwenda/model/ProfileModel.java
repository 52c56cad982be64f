/*
 * Extends the inherited user fields with age, counts, contact details and activation flags. It can
 * export the editable fields as a map for an update.
 */
package com.baidu.weiwenda.model;

import java.io.Serializable;
import java.util.HashMap;

public class ProfileModel extends UserModel implements Serializable {
	public int mAge;
	public int mFriendNum;
	public int mNewFriendQuestion;
	public int mNewFriendApply;

	public String mEmail;
	public String mPhone;
	public String mIp;

	/**
	 * 是否已激活
	 */
	public boolean mActivated = false;

	/**
	 * Uses QuestionModel.STATUS_NORMAL, value 0, as "no activation needed"; ActivateModel sets it
	 * to 1.
	 */
	public int mNeedActivate = QuestionModel.STATUS_NORMAL;// 是否需要激活,0不需要

	/**
	 * 待修改项添加到map中
	 */
	public HashMap<String, Object> getStringMap() {
		// Builds a new map on each call with ten fixed keys. Int values are boxed, and null fields
		// are stored as null values. mPhotoPath, mRealname and the activation flags are left out.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", mUid);
		map.put("uname", mUname);
		map.put("nickname", mNickName);
		map.put("sex", mSex);
		map.put("age", mAge);
		map.put("province", mProvince);
		map.put("city", mCity);
		map.put("email", mEmail);
		map.put("phone", mPhone);
		map.put("intro", mIntro);
		return map;
	}

	public String mPhotoPath;// 用于存储本地修改后的头像图片地址
	public boolean mUpdatePhoto;//标记是否需要更新用户头像
	public String mRealname;
}
