/*
 * Question record shared by the my-question, followed and pushed tabs, which mType tells apart.
 * Its status, sex and type constants are also reused by other models.
 */
package com.baidu.weiwenda.model;

/**
 * 问题对象
 * 
 */
public class QuestionModel extends ResponseModel {
	/**
	 * The status values are 0, 1, 2 and 4. ProfileModel and ActivateModel reuse 0 and 1 for the
	 * activation flag.
	 */
	public static final int STATUS_NORMAL = 0;// 正常状态，显示删除按钮
	public static final int STATUS_DELETED = 1;// 已删除，置灰
	public static final int STATUS_CHECKED = 2;// 审核通过，显示“已通过审核”字样
	public static final int STATUS_REPORT = 4;
	
	public static final int SEX_UNKNOWN = 0;
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	public static final int TYPE_MY_QUESTION = 0;
	public static final int TYPE_FOLLOW_QUESTION = 1;
	public static final int TYPE_PUSH_QUESTION = 2;

	public long mQid;
	public long mUid;
	public long mCid;
	public String mProvince;
	public String mCity;
	/**
	 * Starts at -1, outside SEX_UNKNOWN, SEX_MALE and SEX_FEMALE, so an unset value can be told
	 * from "unknown".
	 */
	public int mSex = -1;
	public String mContent;
	public long mCreateTime;
	public String mUname; // 冗余字段
	public String mNickName; // 冗余字段
	public String mPideno;
	public int mOppose;
	public int mStatus;//0 未删除 1 已删除 2 已通过人工审核
	public String mUserIcon;
	public int mNoidea;
	public int mSupport;
	public int mNewReply;
	/**
	 * 问题类型，告诉客户端这是什么问题，因为两个tab都用一个问题类
	 */
	public int mType;
	/**
	 * -1 means not set yet, unlike a real count of zero.
	 */
	public int mReplyTotalCount = -1;
	public int mCommentCount = -1;
}
