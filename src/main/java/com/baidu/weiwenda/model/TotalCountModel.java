/*
 * Expert-area response holding the user's total count, which is -1 until set.
 */
package com.baidu.weiwenda.model;

/**
 * 达人专区，显示当前用户收获总数量
 * 
 */
public class TotalCountModel extends ResponseModel {
	public int mTotalCount = -1;
}
