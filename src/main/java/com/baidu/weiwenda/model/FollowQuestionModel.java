package com.baidu.weiwenda.model;

/**
 * 关注的问题
 */
public class FollowQuestionModel extends QuestionModel {

}
