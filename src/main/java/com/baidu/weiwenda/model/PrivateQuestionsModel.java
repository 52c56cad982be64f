/*
 * Response wrapping a list of private questions; the list is null until assigned.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class PrivateQuestionsModel extends ResponseModel {

	public ArrayList<PrivateQuestionModel> mQuestionModel;

}
