/*
 * Collects a question to post: category, recipient filters by sex, age and user ids, the text and
 * an optional image file path.
 */
package com.baidu.weiwenda.model;

public class AskModel extends ResponseModel {

	public static final String ALL = "all";

	public int mCid;
	public int mRecSex;
	public String mRecAge;
	public String mRecUids;
	public String mIsAllFriends = "";
	public String mContent;
	public String mImageFile;

}
