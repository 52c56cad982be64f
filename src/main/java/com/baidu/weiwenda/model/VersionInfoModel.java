package com.baidu.weiwenda.model;

public class VersionInfoModel  extends ResponseModel{

	public VersionInfoModel() {
	}
	
	public static final int TYPE_CHOOSE = 0;
	public static final int TYPE_FORCE = 1;
	//更新类型，可选择安装or强制安装
	public int mUpdateType = TYPE_CHOOSE;
	//最后版本号
	public int mVersionCode;
	//最后版本名称  如1.1
	public String mVersionName;
	//更新内容
	public String mContent;
	//更新标题
	public String mTitle;
	//下载地址
	public String mLocationUrl;
	//点评地址
	public String mCommnetUrl;
	//发版时间
	public String mPublishTime;
	//分类版本号
	public int mCatVersion;
	//最近的版本
	public String mLastVersion;
}
