/*
 * Question detail response combining the question, its replies, a follow flag, and reply and
 * comment counts that stay -1 until set.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class QuestionDetailModel extends ResponseModel {
	public QuestionModel mQuestionDetail;
	public ArrayList<QuestionReplyModel> mReplys;
	public int mIsFollow;
	public int mReplyCount = -1;
	public int mCommentCount = -1;
}
