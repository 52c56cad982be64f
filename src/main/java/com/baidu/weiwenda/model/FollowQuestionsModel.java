/*
 * Page of followed questions, with a total count kept apart from the list's size.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class FollowQuestionsModel extends ResponseModel {

	public ArrayList<FollowQuestionModel> mQuestionModels;
	public int mTotalNum;

}
