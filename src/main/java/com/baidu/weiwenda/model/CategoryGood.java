/*
 * Describes one category in a user's expert area: the likes it has, the likes it needs, and the
 * icon shown for it.
 */
package com.baidu.weiwenda.model;

import com.baidu.weiwenda.R;

import java.io.Serializable;

/**
 * 
 * @ClassName: CategoryGood
 * @function: 某个用户的达人专区中的分类
 * 
 */
public class CategoryGood implements Serializable {

	public int mCid;
	public String mCname;// 问题分类
	public int mGoodLimit;// 点赞数要求
	public int mGoodNum;// 具体点赞数
	/**
	 * Defaults to the medal drawable; it can be replaced per category.
	 */
	public int mCateDrawableResId = R.drawable.ic_medal;//分类对应的达标图标

	/**
	 * Lists all five fields on one line for logging.
	 */
	@Override
	public String toString() {
		return "CategoryGood [mCid=" + mCid + ", mCname=" + mCname
				+ ", mGoodLimit=" + mGoodLimit + ", mGoodNum=" + mGoodNum
				+ ", mCateDrawableResId=" + mCateDrawableResId + "]";
	}

}
