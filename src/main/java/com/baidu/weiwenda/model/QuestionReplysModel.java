/*
 * Response wrapping a list of replies.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class QuestionReplysModel extends ResponseModel {
	public ArrayList<QuestionReplyModel> mReplys;
}
