/*
 * Response wrapping a list of questions.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class QuestionsModel extends ResponseModel {
	public ArrayList<QuestionModel> mQuestionModel;
}
