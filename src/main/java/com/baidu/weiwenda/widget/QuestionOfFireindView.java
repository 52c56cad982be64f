/*
 * Declares an empty widget class with no fields or methods.
 */
package com.baidu.weiwenda.widget;

public class QuestionOfFireindView {}
