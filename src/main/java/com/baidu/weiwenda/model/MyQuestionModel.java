package com.baidu.weiwenda.model;

/**
 * 我提的问题
 */
public class MyQuestionModel extends QuestionModel {

}
