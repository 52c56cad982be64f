/*
 * Response to posting a question, adding only the id assigned to it.
 */
package com.baidu.weiwenda.model;

public class AskResponseModel extends ResponseModel {

	public int mQid;

}
