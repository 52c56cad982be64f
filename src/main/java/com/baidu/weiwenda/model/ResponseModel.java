/*
 * Base for every server response model, carrying an error number and message that each subclass
 * inherits.
 */
package com.baidu.weiwenda.model;

/**
 *         所有服务器返回值的基类
 * 
 */
public class ResponseModel {

	public static final int ERROR_NO_QUESTIONS = 508;
	public static final int ERROR_NOT_LOGIN = 200;

	public int mErrorNo;
	public String mErrorMsg;

}
