/*
 * Page of the user's own questions, with a total count held separately from the list.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class MyQuestionsModel extends ResponseModel {
	public ArrayList<MyQuestionModel> mQuestionModels;
	public int mTotalNum;
}
