/*
 * Carries an answer to send for a question: the target question id, the text, its visibility and
 * the chosen opinion.
 */
package com.baidu.weiwenda.model;

public class AnswerModel {
	public static final int TYPE_FRIEND = 1;
	public static final int TYPE_PUBLIC = 0;

	public static final int OPINION_GOOD = 1;
	public static final int OPINION_BAD = 2;
	public static final int OPINION_NOIDEA = 3;
	public long mQid;
	public String mContent; // 问题答案
	/**
	 * Takes TYPE_FRIEND or TYPE_PUBLIC, and defaults to 0, public.
	 */
	public int mFri = 0; // 1代表是好友可见，0代表是公开回答
	/**
	 * Takes one of the OPINION_ constants; left at 0, it matches none of them.
	 */
	public int mOpinion; // 好的1，不好的2
}
