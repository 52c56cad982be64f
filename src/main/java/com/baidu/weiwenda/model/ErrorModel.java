/*
 * Error response adding one string field that pairs an error number with its message.
 */
package com.baidu.weiwenda.model;

public class ErrorModel extends ResponseModel {

	public String mKeyValue;// key：errno value：错误信息

}
