/*
 * Report about a question: its id, a report type from the TYPE_ constants, and free-text details.
 */
package com.baidu.weiwenda.model;

/**
 * 用于举报
 */
public class ReportDataModel extends ResponseModel {

	public static final int TYPE_NOUSE = 0;
	public static final int TYPE_SEXAL = 1;
	public static final int TYPE_OTHER = 2;// 其他
	

	public long mQid;
	public int mReportType;
	public String mInfo; // 举报详情
}
