/*
 * List of categories plus the version it belongs to.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class QuestionCategorysModel extends ResponseModel {
	public ArrayList<QuestionCategoryModel> mQuestionCategoryModels;
	public int mVersion;
}
