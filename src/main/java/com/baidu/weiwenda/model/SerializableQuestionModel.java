/*
 * Copies the twenty-two public fields of a QuestionModel into a plain Serializable holder and
 * back, one assignment per field, so a question can travel in an Intent and be rebuilt on the
 * other side. The copies are shallow, so String fields share the same immutable instances. Each
 * direction first checks for null.
 */
package com.baidu.weiwenda.model;

import java.io.Serializable;

/**
 * Serializable copy of a QuestionModel (with its ResponseModel fields), for passing a question in
 * an Intent. A null model converts to null either way.
 */
public class SerializableQuestionModel implements Serializable {
	/**
	 * Kept fixed so that a stream written before a field change still reads; fields missing from
	 * the stream get their default values.
	 */
	private static final long serialVersionUID = 1L;

	public long mQid;
	public long mUid;
	public long mCid;
	public String mProvince;
	public String mCity;
	public int mSex;
	public String mContent;
	public long mCreateTime;
	public String mUname;
	public String mNickName;
	public String mPideno;
	public int mOppose;
	public int mStatus;
	public String mUserIcon;
	public int mNoidea;
	public int mSupport;
	public int mNewReply;
	public int mType;
	public int mReplyTotalCount;
	public int mCommentCount;
	public int mErrorNo;
	public String mErrorMsg;

	/**
	 * A field added to QuestionModel must be added here as well, in the field list and in both
	 * converters, or it is lost on the round trip.
	 */
	public static SerializableQuestionModel CovertToSerializableQuestionModel(QuestionModel qm) {
		if (qm == null) {
			return null;
		}
		SerializableQuestionModel sqm = new SerializableQuestionModel();
		sqm.mQid = qm.mQid;
		sqm.mUid = qm.mUid;
		sqm.mCid = qm.mCid;
		sqm.mProvince = qm.mProvince;
		sqm.mCity = qm.mCity;
		sqm.mSex = qm.mSex;
		sqm.mContent = qm.mContent;
		sqm.mCreateTime = qm.mCreateTime;
		sqm.mUname = qm.mUname;
		sqm.mNickName = qm.mNickName;
		sqm.mPideno = qm.mPideno;
		sqm.mOppose = qm.mOppose;
		sqm.mStatus = qm.mStatus;
		sqm.mUserIcon = qm.mUserIcon;
		sqm.mNoidea = qm.mNoidea;
		sqm.mSupport = qm.mSupport;
		sqm.mNewReply = qm.mNewReply;
		sqm.mType = qm.mType;
		sqm.mReplyTotalCount = qm.mReplyTotalCount;
		sqm.mCommentCount = qm.mCommentCount;
		sqm.mErrorNo = qm.mErrorNo;
		sqm.mErrorMsg = qm.mErrorMsg;
		return sqm;
	}

	/**
	 * The new QuestionModel comes from its no-argument constructor, so a field not copied here
	 * keeps the value that constructor gives it.
	 */
	public static QuestionModel CovertToQuestionModel(SerializableQuestionModel sqm) {
		if (sqm == null) {
			return null;
		}
		QuestionModel qm = new QuestionModel();
		qm.mQid = sqm.mQid;
		qm.mUid = sqm.mUid;
		qm.mCid = sqm.mCid;
		qm.mProvince = sqm.mProvince;
		qm.mCity = sqm.mCity;
		qm.mSex = sqm.mSex;
		qm.mContent = sqm.mContent;
		qm.mCreateTime = sqm.mCreateTime;
		qm.mUname = sqm.mUname;
		qm.mNickName = sqm.mNickName;
		qm.mPideno = sqm.mPideno;
		qm.mOppose = sqm.mOppose;
		qm.mStatus = sqm.mStatus;
		qm.mUserIcon = sqm.mUserIcon;
		qm.mNoidea = sqm.mNoidea;
		qm.mSupport = sqm.mSupport;
		qm.mNewReply = sqm.mNewReply;
		qm.mType = sqm.mType;
		qm.mReplyTotalCount = sqm.mReplyTotalCount;
		qm.mCommentCount = sqm.mCommentCount;
		qm.mErrorNo = sqm.mErrorNo;
		qm.mErrorMsg = sqm.mErrorMsg;
		return qm;
	}
}
