/*
 * One question category: id, name, version, and integer selected and filtered flags that start at
 * 0 and 1.
 */
package com.baidu.weiwenda.model;

/**
 * 问题有几大分类，如“教育”、“美食”。
 */
public class QuestionCategoryModel extends ResponseModel {
	public int mCatId;
	public String mCatName;
	public int mIsSelected = 0; 
	public int mIsFiltered = 1;
	public int mVersion;
}
