/*
 * Keeps downloaded images on disk in the app cache directory, one file per address named from the
 * MD5 of the address, and maps addresses to those paths in memory. put writes a bitmap and evicts
 * one entry when the map has reached mFileCacheLength, and get decodes the mapped file back into a
 * Bitmap. All access goes through one synchronized singleton.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.OutOfMemoryHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ImageCacheManager
{
	private static ImageCacheManager mInstance = null;

	private Context mContext;

	private int mMemoryCacheLength = 5;
	/**
	 * Upper bound on mapped entries, checked only inside put; lowering it does not evict existing
	 * entries right away.
	 */
	private int mFileCacheLength = 20;

	/**
	 * Maps each address to its file path. The map lives only in memory, so files written in
	 * earlier runs are not found by get.
	 */
	private HashMap<String, String> mFileCaches;

	/**
	 * Rejects a null context, and creates the cache directory if it is missing so later writes
	 * have a place to go.
	 */
	private ImageCacheManager(Context context) throws IllegalArgumentException
	{
		mFileCaches = new HashMap<String, String>();

		if (context == null) {
			throw new IllegalArgumentException("param cannot be null");
		} else {
			mContext = context;
			File dir = mContext.getCacheDir();
			if (null != dir && !dir.exists()){
				dir.mkdir();
			}
		}
	}

	public synchronized static ImageCacheManager getInstance(Context context)
	{
		if (mInstance == null) {
			mInstance = new ImageCacheManager(context);
		}
		return mInstance;
	}

	public int getMemoryCacheLength()
	{
		return mMemoryCacheLength;
	}

	public void setMemoryCacheLength(final int length)
	{
		mMemoryCacheLength = length;
	}
	
	public int getFileCacheLength()
	{
		return mFileCacheLength;
	}

	public void setFileCacheLength(final int length)
	{
		mFileCacheLength = length;
	}
	
	/**
	 * An out-of-memory error during decoding is reported to OutOfMemoryHandler and turned into a
	 * null result.
	 */
	public synchronized Bitmap get(String address)
	{
		Bitmap bitmap = null;
		String filePath = mFileCaches.get(address);

		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			OutOfMemoryHandler.handle();
			bitmap = null;
			LogUtil.e("OutOfMemoryError", "OOM in ImageCacheManager.get : " + e.getMessage());
		}
		if (bitmap == null) {
			return null;
		} else {
			return bitmap;
		}
	}

	public synchronized void put(String address, Bitmap bitmap)
	{
		String filePath;
		int fileLength = mFileCaches.size();

		if (!mFileCaches.containsKey(address)) {
			// HashMap iteration order is unspecified, so the evicted entry is arbitrary rather
			// than the oldest. Example: with the limit at 20 and 20 entries, a new address evicts
			// one and the map is back to 20 after the put.
			if (fileLength >= mFileCacheLength) {
				// evict one cached entry and its file to make room
				Set<String> keys = mFileCaches.keySet();
				Iterator<String> iterator = keys.iterator();
				String key = "";
				if (iterator.hasNext()) {
					key = iterator.next();
					File file = new File(mFileCaches.get(key));
					mFileCaches.remove(key);
					file.delete();
				}
			}

			String md5 = Utils.md5Encode(address);
			filePath = getFilePath(md5);
		} else {
			// An address that is already cached keeps its path; the old file is deleted and
			// rewritten at the same place.
			filePath = mFileCaches.get(address);
			File file = new File(filePath);
			file.delete();
		}

		BitmapUtil.writeToFile(bitmap, filePath);
		mFileCaches.put(address, filePath);
	}

	private String getFilePath(String md5)
	{
		return new StringBuilder(mContext.getCacheDir().getPath()).append("/").append(md5).append(".jpg").toString();
	}
	
	/**
	 * Deletes the files but keeps the mFileCaches entries, so later puts for those addresses reuse
	 * the same paths; clearCache behaves the same for a single address.
	 */
	public synchronized void clearAll()
	{
		deleteDir(mContext.getCacheDir());
	}

	public synchronized void clearCache(String address)
	{
		deleteFile(mFileCaches.get(address));
	}

	private static void deleteFile(String path)
	{
		if (path == null) return;
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes only the direct children of the directory; a non-empty subdirectory stays, because
	 * File.delete fails on it.
	 */
	private static void deleteDir(File dir)
	{
		if (dir == null || !dir.exists() || !dir.isDirectory()) return;

		File[] files = dir.listFiles();
		int len = files.length;
		for (int i = 0; i < len; i++) {
			files[i].delete();
		}
	}
}
