/*
 * One question pushed to the user, with author, category, area and opinion counts. It also has a
 * local follow flag that the server does not send.
 */
package com.baidu.weiwenda.model;

public class PushQuestionModel extends ResponseModel {
	public static final int FOLLOW_NO = 0;
	public static final int FOLLOW_YES = 1;

	public long mQid;
	public long mUid;
	public String mUname;
	public int mCid;
	public String mContent;
	public long mCreateTime;
	public String mNickname;
	public String mArea;// 注意是安卓版区分的拼装省 + 市！
	public String mCategory;
	public int mSex;
	public int mSupport; // 支持数
	public int mOppose; // 反对数
	public int mNoidea; // 不搞足
	public String mPideno; // 表明态度人数

	// 非接口字段，本地用到的
	public int mFollow = FOLLOW_NO;
}
