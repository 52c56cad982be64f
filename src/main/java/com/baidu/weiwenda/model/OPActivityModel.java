/*
 * Response describing one activity: id, banner and page addresses, title, and whether the user has
 * enrolled.
 */
package com.baidu.weiwenda.model;

public class OPActivityModel extends ResponseModel {

	public String mId;
	public String mBannerUrl;
	public String mTitle;
	public String mWebPageUrl;
	public boolean mEnrolled;

}
