/*
 * Profile of another user: identity, like, question and reply counts, and expert progress per
 * category.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

/**
 * 其他用户的详情
 * 
 */
public class OtherUserModel extends ResponseModel {

	public String mUid;
	public String mUname;
	public String mNickName;
	public String mIcon;
	public int mGoodNum;
	public int mAskNum;
	public int mReplyNum;
	public ArrayList<CategoryGood> mCateGood;

}
