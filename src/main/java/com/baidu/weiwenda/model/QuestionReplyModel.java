/*
 * One reply to a question with its author, opinion, expert flag and liked flag, each coded by the
 * constants here.
 */
package com.baidu.weiwenda.model;

public class QuestionReplyModel extends ResponseModel {
	public static final int OPINION_GOOD = 1;
	public static final int OPINION_BAD = 2;
	public static final int OPINION_NOIDEA = 3;

	public static final int TALENT_NONE = 0;
	public static final int TALENT_GOOD = 1;

	public static final int GOOD_NONE = 0;
	public static final int GOOD = 1;

	public long mRid;
	public long mUid;
	public String mNickname;
	public String mUname;
	/**
	 * Holds TALENT_NONE or TALENT_GOOD.
	 */
	public int mTalent;// 是否达人
	public int mOpinion;
	public String mContent;
	public String mIcon;
	/**
	 * Holds GOOD_NONE or GOOD.
	 */
	public int mIsGood;
}
