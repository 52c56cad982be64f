/*
 * Groups a pushed question with an image file path and a cache id, all set once by the
 * constructor.
 */
package com.baidu.weiwenda.model;

public class CacheEntry {

	public PushQuestionModel mPqm;
	public String mImageFile;
	public int mCacheId;

	public CacheEntry(PushQuestionModel mPqm, String mImageFile, int mCacheId) {
		super();
		this.mCacheId = mCacheId;
		this.mPqm = mPqm;
		this.mImageFile = mImageFile;
	}

}
