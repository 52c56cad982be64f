package com.baidu.weiwenda.model;

public class PrivateQuestionModel extends ResponseModel {

	/**
	 * Counts here are strings, unlike the int counts in PushQuestionModel.
	 */
	public String mQid;// 问题Id
	public String mSupport;// 支持数
	public String mOppose;// 反对数
	public String mNoidea;// 不搞足
	public String mPideno;// 表明态度人数
	public String mNewReply;// 新回复数
	public String mContent;// 问题标题
	public String mStatus;// 问题状态
	public String mCreateTime;// 问题创建时间

}
