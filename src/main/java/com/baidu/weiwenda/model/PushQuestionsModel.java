/*
 * Page of pushed questions with an activity id. mTotalNum starts at -1, so an unset total can be
 * told from zero.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class PushQuestionsModel extends ResponseModel {
  public ArrayList<PushQuestionModel> mQuestionModel;
  public int mTotalNum = -1;
  public int mActId;
}
