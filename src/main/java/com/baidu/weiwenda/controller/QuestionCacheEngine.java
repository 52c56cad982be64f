/*
 * Keeps a small in-memory cache of pushed questions, each paired with a downloaded image file; a
 * background loader thread fills it and consumers drain it. A singleton owns the map mCache, which
 * also serves as the lock and wait/notify monitor. The worker waits on it until the cache holds
 * fewer than two entries and no paused state or failure limit blocks it. It then posts a request,
 * parses the returned question list, downloads each image into a cache directory and stores an
 * entry under an increasing id. consumeQuestion removes entries in id order and wakes the worker,
 * while registered callbacks hear of each new entry and each state change.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.weiwenda.business.json.PushQuestionJsonParser;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * request server and load the response,
 * 
 * 
 */
public class QuestionCacheEngine {
	// ///////////////////////
	// //// CONSTANT ////
	// ///////////////////////
	static final boolean DEBUG = true;
	private static final String TAG = "QuestionCacheEngine";
	// max initial cache capacity, it will increase when it's necessary
	private static final int INITIAL_CACHE_CAPACITY = 10;

	// the minimum of cache capacity, when the cache contains less than this
	// amount, we will request more question.
	private static final int CACHE_MIN_CAPACIT = 2;
	private static final int CACHE_ONE = 3;
	// number of failed requests after which loading is paused
	private static final int MAX_FAIL_COUNT = 3;

	/**
	 * 空闲
	 */
	public static final int STATE_IDEA = 0;
	
	/**
	 * 资源缓冲
	 */
	public static final int STATE_WORKING = 1;
	
	/**
	 * 暂停下载
	 */
	public static final int STATE_PAUSED = 2;

	/**
	 * 未登录
	 */
	public static final int STATE_PAUSED_NOT_LOGIN = 3;

	/**
	 * 网络异常
	 */
	public static final int STATE_PAUSED_NETWORK_UNAVAIABLE = 4;

	/**
	 * 无题目数据
	 */
	public static final int STATE_PAUSED_NO_QUE = 5;
	
	/**
	 * 下载异常
	 */
	public static final int STATE_PAUSED_ERROR = 6;

	/**
	 * Source of entry ids, increased once per cached entry, so a smaller id always means an entry
	 * cached earlier; getNextQuestion relies on this ordering, and the constructor resets it to
	 * zero.
	 */
	private static int CACHE_ID = 0;

	// ///////////////////////
	// //// MEMBER ////
	// ///////////////////////

	private static QuestionCacheEngine mInstance;

	Context mContext;
	AbstractHttpClient mHttpClient;
	MyLogger mLogger = MyLogger.getLogger(TAG);

	/**
	 * Set by restartWork and releaseWork; the worker checks it through isStopped, and downloadFile
	 * checks it before each byte it copies so a download can be abandoned midway.
	 */
	private boolean mStop = false;
	private boolean mCancel = false;

	// stored downloaded question resources
	HashMap<Integer, CacheEntry> mCache = new HashMap<Integer, CacheEntry>(
			INITIAL_CACHE_CAPACITY);

	// mLoadThread is thread that load question from server.
	private volatile Thread mLoadThread;

	/**
	 * Holds one of the STATE_ constants; the network, no-question, not-logged-in and error paused
	 * values keep the worker waiting until resumeWork or restartWork sets STATE_IDEA again.
	 */
	private int mState = STATE_IDEA;
	/**
	 * Counts fetch or image failures since the last non-empty question list; reaching
	 * MAX_FAIL_COUNT (3) moves the state to STATE_PAUSED_ERROR.
	 */
	private int mGetFailedCounter = 0;
	/**
	 * Cache directory fixed at construction, or empty when LocalController gives none, in which
	 * case getFileDir falls back to LocalController.getCacheBigPath.
	 */
	private String mCachePath = "";
	
	/**
	 * Listener list guarded by this engine's own monitor through the synchronized methods below,
	 * not by the mCache lock.
	 */
	private  ArrayList<Callback> mCallbacks = new ArrayList<Callback>();

	// ///////////////////////
	// //// METHOD ////
	// ///////////////////////
	public static synchronized QuestionCacheEngine getInstance(Context context) {
		// Created lazily under the class lock; later calls ignore their context argument and
		// return the first instance.
		if (mInstance == null) {
			mInstance = new QuestionCacheEngine(context);
		}
		return mInstance;
	}

	public QuestionCacheEngine(Context context) {
		mContext = context;
		// The id counter is static, so constructing another engine restarts ids at zero for every
		// instance.
		CACHE_ID = 0;
		mState = STATE_IDEA;
		mGetFailedCounter = 0;
		File cacheFile = LocalController.getPhoneCacheBigDir(context);
		// mkdir creates only the last directory level, so a missing parent leaves the directory
		// absent.
		if (cacheFile != null && !cacheFile.exists()) {
			cacheFile.mkdir();
		}
		mCachePath = cacheFile != null ? cacheFile.getPath() : "";
	}
	
	/**
	 * Both methods are invoked from the loader thread inside startCacheDatas: isReady after each
	 * entry is added, notifyState with a STATE_ constant after each fetch outcome.
	 */
	public interface Callback {
		public void isReady();
		public void notifyState(int status);
	}
	
	public  synchronized  boolean addCallback(Callback callback) {
		// Compares by identity, so adding the same listener twice returns false and leaves one
		// copy.
		boolean add = false;
		if (mCallbacks != null) {
			boolean isexist = false;
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
			  if (mCallbacks.get(i) == callback) {
				isexist = true;
				break;
			  }
			}
			if (!isexist) {
			  add = mCallbacks.add(callback);
			}
		}
		return add;
	  }

	  public  synchronized boolean removeCallback(Callback callback) {
		// Removes the first identical listener; returns false for null or for a listener that was
		// never added.
		boolean success = false;
		if (null != callback) {
		  int size = mCallbacks.size();
		  for (int i = 0; i < size; i++) {
			if (mCallbacks.get(i) == callback) {
			  return mCallbacks.remove(i) != null;
			}
		  }
		}

		return success;
	  }

	  public synchronized void notifyReady() {
		// Runs while holding this engine's monitor, so a callback that blocks also delays
		// addCallback and removeCallback on other threads.
		int size = mCallbacks.size();
		LogUtil.d(TAG, "++++notifyReady ...");
		for (int i = 0; i < size; i++) {
			Callback callback = mCallbacks.get(i);
			if (callback != null) {
				callback.isReady();
			}
		}
	  }
	  
	  public synchronized void notifyState(int state) {
			int size = mCallbacks.size();
			LogUtil.d(TAG, "++++notifyState ...");
			for (int i = 0; i < size; i++) {
				Callback callback = mCallbacks.get(i);
				if (callback != null) {
					callback.notifyState(state);
				}
			}
		  }

	/**
	 * Starts the question loader thread if it is not running
	 */
	public void startWork() {
		LogUtil.d(TAG, "+++startWork1111");
		// A new thread starts only when no loader is registered; restartWork and releaseWork clear
		// the reference so the next call can start a fresh one.
		if (mLoadThread == null) {
			LogUtil.d(TAG, "+++startWork2222");
			mStop = false;
			mLoadThread = new Thread(new WorkerThread());
			mLoadThread.setName("question-loader");
			mLoadThread.start();
		}
	}
	
	public int getState () {
		return mState;
	}

	/**
	 * 重启缓存
	 */
	public void restartWork() {
		LogUtil.d(TAG, "+++restartWork,mState:" + mState);
		// Raising mStop and dropping the thread reference makes isStopped true for the old worker;
		// the notifyAll below wakes it from wait so it returns, and it stays stopped even after
		// startWork clears mStop because it is no longer mLoadThread.
		mStop = true;
		mLoadThread = null;
		mState = STATE_IDEA;
		mGetFailedCounter = 0;
		synchronized (mCache) {
			LogUtil.d(TAG, "+++restartWork,clear cache");
			if (mCache != null) {
				mCache.clear();
			}
			mCache.notifyAll();
		}
		mLogger.d("+++restartWork");
		startWork();
	}

	public void resumeWork() {
		// Does nothing while a fetch is running; otherwise it clears any paused state and the
		// failure count, and notify wakes the single waiting worker so it can re-check
		// shouldBeginCache.
		synchronized (mCache) {
			LogUtil.d(TAG, "+++resumeWork,mState:" + mState);
			if (mState != STATE_WORKING) {
				mState = STATE_IDEA;
				mGetFailedCounter = 0;
				mCache.notify();
			}
		}
	}

	public void releaseWork() {
		// Stops and wakes the worker, deletes every cached entry's image, then wipes the big cache
		// directory; loading stays off until startWork is called again.
		synchronized (mCache) {
			LogUtil.d(TAG, "+++releaseWork");
			mStop = true;
			mCache.notifyAll();
			mLoadThread = null;
			// 删除全部的持久化文件
			if (mCache != null) {
				Iterator<CacheEntry> iterator = mCache.values().iterator();
				while (iterator.hasNext()) {
					CacheEntry ce = iterator.next();
					if (ce != null) {
						deleteFile(ce.mImageFile);
					}
				}
				mCache.clear();
			}
			mState = STATE_IDEA;
			mGetFailedCounter = 0;
			if (mHttpClient != null) {
				mHttpClient = null;
			}
			deleteCacheBigDir();
		}
	}

	private void deleteCacheBigDir() {
		File dir = LocalController.getPhoneCacheBigDir(mContext);
		deleteDir(dir);
	}

	/**
	 * Deletes only the directory's direct children; File.delete does nothing for a non-empty
	 * subdirectory, and the directory itself is kept.
	 */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;

		for (File file : dir.listFiles()) {
			file.delete(); // 删除所有文件
		}
	}

	/**
	 * 获取question
	 * @param ce
	 * @return
	 */
	public CacheEntry consumeQuestion(CacheEntry ce) {
		// Returns null when the cache is empty; otherwise it removes and returns the entry
		// following ce, then wakes the worker so it can refill once fewer than two entries remain.
		synchronized (mCache) {
			CacheEntry result = null;
			if (mCache == null || mCache.size() == 0) {
				return result;
			}
			result = getNextQuestion(ce);
			
			LogUtil.d(TAG, "++++consumeQuestion,111111cache size:"
					+ mCache.size());
			LogUtil.d(TAG, "++++consumeQuestion,key set:"
					+ mCache.keySet().toString());
			if (result != null) {
				// 缓存里删除，
				mCache.remove(result.mCacheId);
				// Deletes the image of the entry passed in rather than the returned one, and only
				// when no remaining entry points at the same path, because questions with the same
				// image name share one file.
				if (ce != null) {
					String imagePath = ce.mImageFile;
					boolean find = false;
					for (CacheEntry tmpCe : mCache.values()) {
						if (tmpCe == null || tmpCe.mImageFile == null) {
							continue;
						}
						if (tmpCe.mImageFile.equals(imagePath)) {
							find = true;
							break;
						}
					}
					if (!find) {
						LogUtil.d(TAG, "++++consumeQuestion,delete imagePath:"
								+ imagePath);
						deleteFile(imagePath);
					}
				}
			}
			if (ce != null) {
				LogUtil.d(TAG, "+++consumeQuestion,ce.mCacheId:"
						+ ce.mCacheId);
			}
			LogUtil.d(TAG, "++++consumeQuestion,2222222cache size:"
					+ mCache.size());
			mCache.notify();
			return result;
		}
	}

	/**
	 * 删除文件
	 * @param imagePath
	 */
	private void deleteFile(String imagePath) {
		// Empty paths are ignored and a failed delete is not reported.
		if (StringUtils.isEmpty(imagePath)) {
			return;
		}
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 返回下一个CacheEntry
	 * @param ce
	 * @return
	 */
	private CacheEntry getNextQuestion(CacheEntry ce) {
		// With ce null, returns the entry with the smallest id; otherwise returns the smallest id
		// greater than ce's. For example, with keys {4,5,7}, null gives 4, id 5 gives 7 and id 7
		// gives null. Locking mCache again is harmless because the caller already holds it.
		CacheEntry result = null;
		synchronized (mCache) {
			LogUtil.d(TAG, "+++getNextQuestion,");
			if (mCache == null || mCache.size() == 0) {
				return result;
			}
			LogUtil.d(TAG, "+++getNextQuestion,cache size:" + mCache.size());
			if (ce == null) {
				for (CacheEntry temp : mCache.values()) {
					if (result == null) {
						result = temp;
						continue;
					} else {// 取最小的id
						if (temp.mCacheId < result.mCacheId) {
							result = temp;
						}
					}
				}
				LogUtil.d(TAG, "+++getNextQuestion,,cacheId;"
						+ (result != null ? result.mCacheId : null));
				return result;
			}
			ArrayList<CacheEntry> cacheList = new ArrayList<CacheEntry>();
			for (CacheEntry temp : mCache.values()) {
				if (temp.mCacheId > ce.mCacheId) {
					cacheList.add(temp);
				}
			}
			if (cacheList.size() != 0) {
				for (int i = 0; i < cacheList.size(); i++) {
					if (result == null) {
						result = cacheList.get(i);
						continue;
					} else {
						// 取最小的id
						if (cacheList.get(i).mCacheId < result.mCacheId) {
							result = cacheList.get(i);
						}
					}
				}
			}
			LogUtil.d(TAG, "+++getNextQuestion,curCe id:" + ce.mCacheId
					+ ",result,cacheId;" + (result != null ? result.mCacheId : null));
			return result;
		}
	}

	/**
	 * The loop body checks stop and the start condition while holding mCache, so a notify from
	 * consumeQuestion or resumeWork cannot slip in between the check and wait.
	 */
	private class WorkerThread implements Runnable {

		public void run() {
			while (true) {
				boolean shouldBegin = false;
				synchronized (mCache) {
					if (isStopped()) {
						return;
					}
					if (shouldBeginCache()) {
						shouldBegin = true;
					} else {
						try {
							LogUtil.d(TAG, "++++cache wait");
							// Waits without a timeout; only notify or notifyAll on mCache wakes
							// it, and an interrupt just leads back to the checks.
							mCache.wait();
						} catch (InterruptedException e) {

						}
						continue;
					}
				}

				// get datas from server.
				if (shouldBegin) {
					// Runs outside the lock, so consumers are not blocked during network and file
					// work.
					startCacheDatas();
				}
			}
		}

	}

	/**
	 * 是否开始题目缓存
	 * @return
	 */
	private boolean shouldBeginCache() {
		// Returns true only when the state is not one of the four blocking paused values, fewer
		// than three failures are counted, and the cache holds fewer than two entries; for
		// example, size 1, idle, counter 0 gives true, while size 2 gives false.
		boolean shouldBegin = false;
		synchronized (mCache) {
			if (mCache == null) {
				return shouldBegin;
			}
			int size = mCache.size();
			LogUtil.d(TAG, "+++shouldBeginCache,state:" + mState + ",size:" + size
					+ ",mGetFailedCounter:" + mGetFailedCounter);
			if (mState == STATE_PAUSED_NETWORK_UNAVAIABLE
					|| mState == STATE_PAUSED_NO_QUE
					|| mState == STATE_PAUSED_NOT_LOGIN
					|| mState == STATE_PAUSED_ERROR) {
				return shouldBegin;
			}
			if (mGetFailedCounter >= MAX_FAIL_COUNT) {
				return shouldBegin;
			}
			if (size < CACHE_MIN_CAPACIT) {
				shouldBegin = true;
			}
		}
		return shouldBegin;
	}

	private boolean isStopped() {
		// Also true for a thread that is no longer the registered loader, which is how a worker
		// replaced by restartWork ends.
		return mStop || mLoadThread != Thread.currentThread();
	}

	private void startCacheDatas() {
		// Stop is checked before and after the blocking request so a restart during the request
		// discards its result.
		if (isStopped()) {
			mState = STATE_IDEA;
			notifyState(mState); 
			return;
		}
		PushQuestionsModel pqms = getPushQuestions();
		if (isStopped()) {
			mState = STATE_IDEA;
			notifyState(mState);
			return;
		}
		mState = STATE_WORKING;
		// A null result means the request, read or parse failed; if the device has no connection
		// the engine pauses without counting a failure, otherwise the count rises. For example,
		// three null results while online give counts 1, 2 and 3, and the third sets
		// STATE_PAUSED_ERROR.
		if (pqms == null) {
			//http 异常
			if (!HttpUtils.isNetworkConnected(mContext)) {
				//手机网络错误
				LogUtil.d(TAG, "++++startGetDatas,STATE_PAUSED_NETWORK_UNAVAIABLE");
				mState = STATE_PAUSED_NETWORK_UNAVAIABLE;
				notifyState(mState); 
				return;
			} else {
				//网络正常的异常
				LogUtil.d(TAG, "++++startGetDatas,STATE_PAUSED_ERROR");
				mState = STATE_IDEA;
				mGetFailedCounter++;
				if (mGetFailedCounter >= MAX_FAIL_COUNT) {
					mState = STATE_PAUSED_ERROR;
				}
				notifyState(mState); 
				return;
			}
		}
		if (pqms != null) {
			LogUtil.d(TAG, "++++startGetDatas,111111");
			// These two error numbers pause loading without touching the failure count, and only
			// resumeWork or restartWork lifts the pause.
			if (pqms.mErrorNo == 200) {//用户未登录
				LogUtil.d(TAG, "++++startGetDatas,STATE_PAUSED_NOT_LOGIN");
				mState = STATE_PAUSED_NOT_LOGIN;
				notifyState(mState);
				return;
			}
			if (pqms.mErrorNo == 508) {
				//没有新问题
				LogUtil.d(TAG, "++++startGetDatas,STATE_PAUSED_NO_QUE");
				mState = STATE_PAUSED_NO_QUE;
				notifyState(mState);
				return;
			}
			mState = STATE_IDEA;
			if (pqms.mQuestionModel == null
					|| pqms.mQuestionModel.size() == 0) {
				//没有获取到题目
				LogUtil.d(TAG, "++++startGetDatas,ques is null,STATE_PAUSED_ERROR");
				mState = STATE_IDEA;
				mGetFailedCounter++;
				if (mGetFailedCounter >= MAX_FAIL_COUNT) {
					mState = STATE_PAUSED_ERROR;
				}
				notifyState(mState);
				return;
			} else {
				// A non-empty list resets the count before downloading, so image failures in this
				// batch are counted from zero.
				mGetFailedCounter = 0;
				LogUtil.d(TAG, "++++startGetDatas,222222,que size:" + pqms.mQuestionModel.size());
				for (int i = 0; i < pqms.mQuestionModel.size() ; i++) {
					PushQuestionModel pqm = pqms.mQuestionModel.get(i);
					// Checked before each image so a restart abandons the rest of the batch.
					if (isStopped()) {
						mState = STATE_IDEA;
						notifyState(mState);
						return;
					}
					String imageFile = cacheQuestionImage(pqm);
					LogUtil.d(TAG, "++++startGetDatas,33333,get imageFile:" + imageFile);
					if (!StringUtils.isEmpty(imageFile)) {
						//保存并发送消息
						CacheEntry ce = new CacheEntry(pqm, imageFile, CACHE_ID++);
						synchronized (mCache) {
							if (mCache == null) {
								mCache = new HashMap<Integer, CacheEntry>(
										INITIAL_CACHE_CAPACITY);
							}
							mCache.put(ce.mCacheId, ce);
						}
						LogUtil.d(TAG, "++++startGetDatas,44444,mCache size:" + mCache.size());
						if (!mStop) {
							notifyReady();
						}
					} else {
						//没有获取到题目图片
						LogUtil.d(TAG, "++++startGetDatas,not get imageFile");
						// A missing image is counted but the loop carries on with the next
						// question, even after the state becomes STATE_PAUSED_ERROR.
						mState = STATE_IDEA;
						mGetFailedCounter++;
						if (mGetFailedCounter >= MAX_FAIL_COUNT) {
							mState = STATE_PAUSED_ERROR;
						}
						notifyState(mState);
					}
				}
			}
			// Leaves the error state in place without a final notification, so shouldBeginCache
			// keeps the worker waiting.
			if (mState == STATE_PAUSED_ERROR) {
				//执行下载时发生异常,
				return;
			}
			if (mCache != null) {
				LogUtil.d(TAG, "++++startCacheDatas,key set:" + mCache.keySet().toString());
			}
		}
		// After a batch the worker loop re-checks the size and fetches again if fewer than two
		// entries are cached.
		mState = STATE_IDEA;
		notifyState(mState);
	}
	
	private String getFileDir() {
		return (StringUtils.isEmpty(mCachePath) ? LocalController
				.getCacheBigPath() : mCachePath);
	}
	
	/**
	 * 缓存文件
	 * @param pqm
	 * @return
	 */
	public String cacheQuestionImage(PushQuestionModel pqm) {

		// Builds the file name from mPideno plus .jpg and returns the local path on success or an
		// empty string on any failure.
		if (pqm == null) {
			return "";
		}
		if (StringUtils.isEmpty(pqm.mPideno)) {
			return "";
		}
		String cacheDir = getFileDir();
		String pic = pqm.mPideno;
		if (StringUtils.isEmpty(pic)) {
			return "";
		}
		String fileName = pic + ".jpg";
		String uri = "http://img.qa.example:80/appno/pic/item/" + fileName;
		String filePath = cacheDir + FileUtils.PATH_SEPARATOR + fileName;
		// Rejects a name whose canonical path falls outside the cache directory, such as one
		// containing a parent-directory step.
		if (!isInDir(cacheDir, new File(filePath))) {
			return "";
		}
		// An existing file is reused without downloading.
		String checkFileExist = checkFileExist(filePath);
		if (!StringUtils.isEmpty(checkFileExist)) {
			return filePath;
		}
		boolean flag = false;
		try {
			flag = downloadFile(filePath, uri);
			LogUtil.d(TAG, "+++downloadFile success,filePath" + filePath
					+ ",flag:" + flag);
			if (flag) {
				return filePath;
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "+++downloadFile error" + e);
		}
		return "";
	}
	
	private static boolean isInDir(String dir, File file) {
		// Adds a trailing separator to the canonical base so that /cache does not match
		// /cache2/a.jpg; an IOException while resolving paths returns false.
		try {
			String basePath = new File(dir + FileUtils.PATH_SEPARATOR).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 文件是否存在
	 * @param savePath
	 * @return
	 */
	public String checkFileExist(String savePath) {
		// Returns the absolute path when the file exists, otherwise an empty string.
		String resultPath = "";
		if (StringUtils.isEmpty(savePath)) {
			return resultPath;
		}
		LogUtil.d(TAG, "+++checkFileExist savePath:" + savePath);
		File saveToFile = new File(savePath);
		if (saveToFile.exists()) {
			LogUtil.d(TAG, "+++checkFileExist,file exist, savePath:" + savePath);
			return saveToFile.getAbsolutePath();
		}
		return resultPath;
	}

	/*
	 * Download file and save
	 * 
	 * @param save to path
	 * 
	 * @param uri file uri
	 */
	protected boolean downloadFile(String filePath, String uri)
			throws IOException, ClientProtocolException, FileNotFoundException {
		// Creates a new HTTP client for every download and returns false when the client cannot be
		// built.
		boolean flag = false;
		if (StringUtils.isEmpty(uri)) {
			return flag;
		}
		if (StringUtils.isEmpty(filePath)) {
			return flag;
		}
		AbstractHttpClient client = NetController.createHttpClient(mContext);
		if (client == null) {
			return flag;
		}
		LogUtil.d(TAG, "+++downloadFile, filePath:" + filePath);
		LogUtil.d(TAG, "+++downloadFile, url:" + uri);
		File saveToFile = new File(filePath);
		// 判断路径是否存在，不存在时创建
		File cacheFile = LocalController.getPhoneCacheSmallDir(mContext);
		if (cacheFile != null && !cacheFile.exists()) {
			cacheFile.mkdir();
		}
		// The empty file is created before the request; a stop flagged at this point deletes it
		// again.
		saveToFile.createNewFile();
		if (mStop) {
			saveToFile.delete();
			return flag;
		}
		boolean isCancel = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpGet getRequest = new HttpGet(uri.trim());
			HttpResponse response = client.execute(getRequest);
			// A non-200 status is thrown and caught below, which deletes the partial file and
			// returns false.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("unexpected status: " + response.getStatusLine());
			}
			HttpEntity resEntity = response.getEntity();
			is = resEntity.getContent();
			fos = new FileOutputStream(saveToFile);
			int ch;
			// Copies one byte at a time so mStop is checked between bytes; a stop breaks out, and
			// the partial file is deleted below.
			while ((ch = is.read()) != -1) {
				if (mStop) {
					isCancel = true;
					break;
				}
				fos.write(ch);
			}
			fos.close();
			is.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (saveToFile.exists()) {
				saveToFile.delete();
			}
			return flag;
		} finally {
			// Covers the exception path; on success both streams were already closed above.
			FileUtils.closeQuietly(fos);
			FileUtils.closeQuietly(is);
		}
		if (isCancel) {
			if (saveToFile.exists()) {
				saveToFile.delete();
			}
			return false;
		}
		return flag;
	}

	public ArrayList<NameValuePair> getParams() {
		// Sends the login value from LoginHelper under BDUSS, plus a fixed client type.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BDUSS", LoginHelper
				.getBduss(mContext)));
		params.add(new BasicNameValuePair("ver", "android"));
		return params;
	}

	private PushQuestionsModel getPushQuestions() {
		// Returns null for every failure path: no client, request exception, unreadable body or
		// JSON error; startCacheDatas treats that null as a network pause or a counted failure.
		PushQuestionsModel pqms = null;
		String url = "http://api.qa.example:80/appno/view/getpushquestion";
		String newUrl = WebConfig.getNewUrl(url);
		HttpPost method = new HttpPost(newUrl);
		method.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
		List<NameValuePair> params;
		params = getParams();
		LogUtil.d(TAG, "+++getPushQuestions,newUrl:" + newUrl);
		HttpResponse response;
		try {
			// The form body is encoded as GBK, and the same BDUSS value is sent both as a form
			// field and as a cookie.
			method.setEntity(new UrlEncodedFormEntity(params, "GBK"));
			response = doConnect(method);
			if (response == null) {
				return pqms;
			}
		} catch (Exception e1) {
			LogUtil.d(TAG, "+++getPushQuestions,error...");
			mCancel = true;
			return pqms;
		}
		LogUtil.d(TAG, "+++getPushQuestions,2222222");
		String result;
		try {
			result = EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
			return pqms;
		} catch (IOException e) {
			e.printStackTrace();
			return pqms;
		}
		LogUtil.d(TAG, "+++getPushQuestions,333333333");
		try {
			pqms = parseQuestion(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pqms;
	}

	private PushQuestionsModel parseQuestion(String result) throws JSONException {
		// A JSONException from the parser propagates to getPushQuestions, which turns it into
		// null.
		LogUtil.d(TAG, "+++paserResult,result:" + result);
		PushQuestionsModel pqms = PushQuestionJsonParser.parseQcData(result);
		if (pqms == null) {
			return null;
		}
		return pqms;
	}

	/**
	 * 请求接口
	 * @param method
	 * @return
	 * @throws Exception
	 */
	protected HttpResponse doConnect(HttpUriRequest method) throws Exception {
		// Builds a fresh client for each request and keeps it in mHttpClient, which releaseWork
		// clears; a null client yields a null response.
		mHttpClient = NetController.createHttpClient(mContext);
		if (mHttpClient == null) {
			return null;
		}
		return mHttpClient.execute(method);
	}
}
