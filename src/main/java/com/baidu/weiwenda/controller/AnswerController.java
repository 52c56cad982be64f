/*
 * Singleton controller that loads pushed and friend question lists from the server, downloads
 * question images into a local cache directory, and fetches a page of friend questions on a
 * background thread. The pushed-question request uses the controller itself as its listener and
 * reports to a CbDataGet callback. The friend-question request uses an anonymous listener that
 * reports to CbGetFriendQuestions. Each start method first calls its stop method, so at most one
 * request of each kind is tracked and an old callback is dropped. Image downloads and question
 * caching run as AsyncTasks whose results reach their callbacks on the UI thread unless cancelled.
 * Results are reported as GET_DATA_SUCCESS or a negative error code, plus an optional
 * PushQuestionsModel.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.PushQuestionJsonParser;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.CacheEntry;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.net.FriendQuestionRequestAdapter;
import com.baidu.weiwenda.net.NO1RequestAdapter;
import com.baidu.weiwenda.net.PushQuestionRequestAdapter;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class AnswerController extends NetController {
	/**
	 * Created once from the first Context passed to newInstance; later contexts are ignored.
	 */
	private static AnswerController mInstance = null;
	private MyLogger mLogger = MyLogger.getLogger("AnswerController");
	private final static boolean DEBUG = true;
	private String mCachePath = "";
	private Context mContext;
	/**
	 * Shared client created lazily by doConnect and reused by every later doConnect call.
	 */
	AbstractHttpClient mHttpClient;

	private AnswerController(Context c) {
		super(c);
		mContext = c;
		// mkdir creates only the last directory level, so the cache directory stays missing if its
		// parent does not exist.
		File cacheFile = LocalController.getPhoneCacheBigDir(mContext);
		if (cacheFile != null && !cacheFile.exists()) {
			cacheFile.mkdir();
		}
		// an empty path makes getFileDir() fall back to the default cache path
		mCachePath = cacheFile != null ? cacheFile.getPath() : "";
	}

	/**
	 * Synchronized so that concurrent first calls still build just one instance.
	 */
	public static synchronized AnswerController newInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AnswerController(context);
		}
		return mInstance;
	}

	// 获取被推到我的问题列表
	CbGetFriendQuestions mCbGetFriendQuestions;
	/**
	 * Adapter of the live friend-question request; null when none is running.
	 */
	NO1RequestAdapter mFqRequestAdapter;

	public boolean startGetFriendQuestions(int pn, int rn,
			CbGetFriendQuestions c) {
		// 停止上一次请求
		stopGetFriendQuestions();
		mCbGetFriendQuestions = c;
		// The page arguments pn and rn are forwarded unchanged.
		mFqRequestAdapter = new FriendQuestionRequestAdapter(mContext, 1, pn,
				rn);
		// A separate anonymous listener keeps friend-question results away from the controller's
		// own listener methods, which serve only startGetQuestions.
		mFqRequestAdapter.addTaskListener(new ITaskListener() {
			@Override
			public void onStart(RequestAdapter req) {
				mLogger.d("+++onStart,MyQuestionRequestAdapter");
			}

			@Override
			public void onUpdate(RequestAdapter arg0, HttpResponse arg1,
					byte[] arg2) {
			}

			@Override
			public void onTimeout(RequestAdapter arg0) {
				// A timeout is reported as GET_DATA_NETWORK_ERROR, while cancel and exception are
				// reported as GET_DATA_ERROR.
				mLogger.d("+++onTimeout,startGetFriendQuestions");
				// 链接网络或服务器请求超时
				notifyFriendQuestionResult(
						GET_DATA_NETWORK_ERROR, null);
			}

			@Override
			public void onCancel(RequestAdapter arg0) {
				mLogger.d("+++onCancel,startGetFriendQuestions");
				notifyFriendQuestionResult(GET_DATA_ERROR, null);
			}

			@Override
			public void onException(RequestAdapter arg0, Exception arg1) {
				mLogger.d("+++onException,startGetFriendQuestions");
				notifyFriendQuestionResult(GET_DATA_ERROR, null);
			}

			@Override
			public void onFinish(RequestAdapter req, HttpResponse hr) {
				mLogger.d("+++onFinish,startGetFriendQuestions");
				// 获取问题列表
				String result = null;
				try {
					result = EntityUtils.toString(hr.getEntity());
				} catch (ParseException e) {
					notifyFriendQuestionResult(GET_DATA_ERROR,
							null);
					e.printStackTrace();
					// The listener is removed on each exit of onFinish so this adapter stops
					// calling back.
					req.removeTaskListener(this);
					return;
				} catch (IOException e) {
					notifyFriendQuestionResult(GET_DATA_ERROR,
							null);
					e.printStackTrace();
					req.removeTaskListener(this);
					return;
				}
				// A result that Utils.isVoid flags is reported as an error without being parsed.
				if (Utils.isVoid(result)) {
					notifyFriendQuestionResult(GET_DATA_ERROR,
							null);
					req.removeTaskListener(this);
					return;
				}
				mLogger.d("+++onFinish,result:" + result);
				// parse the questions
				try {
					// parseFriendQuestions reports success or error itself, so only a thrown
					// JSONException needs reporting here.
					parseFriendQuestions(result);
				} catch (JSONException e) {
					notifyFriendQuestionResult(GET_DATA_ERROR,
							null);
					e.printStackTrace();
				}
				req.removeTaskListener(this);
				mLogger.d("+++onFinish,startGetFriendQuestions,end");
			}
		});
		// 设置current currentAction
		setCurrentAction(0);
		// Returns the scheduler's answer on whether the request was started.
		return mNetContext.getTaskScheduler().asyncConnect(mFqRequestAdapter);
	}

	/**
	 * Clearing the callback first means any late result from the cancelled request is silently
	 * dropped by notifyFriendQuestionResult.
	 */
	public void stopGetFriendQuestions() {
		mCbGetFriendQuestions = null;
		if (mFqRequestAdapter != null) {
			mFqRequestAdapter.removeTaskListener(AnswerController.this);
			mNetContext.getTaskScheduler().cancel(mFqRequestAdapter);
			mFqRequestAdapter = null;
		}
	}

	/**
	 * The null check covers results that arrive after stopGetFriendQuestions cleared the callback.
	 */
	private void notifyFriendQuestionResult(int what, PushQuestionsModel obj) {
		if (mCbGetFriendQuestions != null) {
			mCbGetFriendQuestions.notifyResult(what, obj);
		}
	}

	private void parseFriendQuestions(String result) throws JSONException {
		mLogger.d("+++parseFriendQuestions,result:" + result);
		PushQuestionsModel fqms = PushQuestionJsonParser.parseQcData(result);
		// A model with mErrorNo 0 is a success. A null model or any non-zero error number is
		// reported as GET_DATA_ERROR with no model.
		if (fqms == null || fqms.mErrorNo != 0) {
			notifyFriendQuestionResult(GET_DATA_ERROR, null);
		} else {
			notifyFriendQuestionResult(GET_DATA_SUCCESS, fqms);
		}
	}

	// 从后台获取数据
	private NO1RequestAdapter mRequestAdapter;
	CbDataGet mCbDataGet;

	public boolean startGetQuestions(CbDataGet c) {
		// 停止上一次请求
		stopGetQuestions();
		mCbDataGet = c;
		mRequestAdapter = new PushQuestionRequestAdapter(mContext, 0);
		// The controller itself receives the callbacks, so onStart through onFinish below handle
		// this flow.
		mRequestAdapter.addTaskListener(this);
		// 设置current currentAction
		setCurrentAction(0);
		return mNetContext.getTaskScheduler().asyncConnect(mRequestAdapter);
	}

	public void stopGetQuestions() {
		mCbDataGet = null;
		setFree();
		if (mRequestAdapter != null) {
			mRequestAdapter.removeTaskListener(AnswerController.this);
			mNetContext.getTaskScheduler().cancel(mRequestAdapter);
			mRequestAdapter = null;
		}
	}

	/**
	 * Always passes a null model, so it is used only for error codes.
	 */
	private void notifyResult(int what) {
		if (mCbDataGet != null) {
			mCbDataGet.notifyResult(what, null);
		}
	}

	private void parseQuestion(String result) throws JSONException {
		mLogger.d("+++paserResult,result:" + result);
		PushQuestionsModel pqms = PushQuestionJsonParser.parseQcData(result);
		if (pqms == null || pqms.mErrorNo != 0) {
			notifyResult(GET_DATA_ERROR);
		} else {
			if (mCbDataGet != null) {
				mCbDataGet.notifyResult(GET_DATA_SUCCESS, pqms);
			}
		}
	}

	public interface CbDataGet {
		public void notifyResult(int what, PushQuestionsModel pqms);
	}

	public interface CbGetFriendQuestions {
		public void notifyResult(int what, PushQuestionsModel pqms);
	}

	@Override
	public void onStart(RequestAdapter req) {
		mLogger.d("+++onStart");
	}

	@Override
	public void onUpdate(RequestAdapter arg0, HttpResponse arg1, byte[] arg2) {
	}

	@Override
	public void onTimeout(RequestAdapter arg0) {
		// In this flow timeout, cancel and exception all map to GET_DATA_NETWORK_ERROR.
		setFree();
		notifyResult(GET_DATA_NETWORK_ERROR);
	}

	@Override
	public void onCancel(RequestAdapter arg0) {
		mLogger.d("+++onCancel");
		setFree();
		notifyResult(GET_DATA_NETWORK_ERROR);
	}

	@Override
	public void onException(RequestAdapter arg0, Exception arg1) {
		mLogger.d("+++onException");
		setFree();
		notifyResult(GET_DATA_NETWORK_ERROR);
	}

	@Override
	public void onFinish(RequestAdapter req, HttpResponse hr) {
		mLogger.d("+++onFinish");
		String result = null;
		try {
			result = EntityUtils.toString(hr.getEntity());
		} catch (ParseException e) {
			notifyResult(GET_DATA_ERROR);
			e.printStackTrace();
			setFree();
			req.removeTaskListener(AnswerController.this);
			return;
		} catch (IOException e) {
			notifyResult(GET_DATA_ERROR);
			e.printStackTrace();
			setFree();
			req.removeTaskListener(AnswerController.this);
			return;
		}
		// Each early return also calls setFree and removes the listener, just like the normal end
		// of onFinish.
		if (Utils.isVoid(result)) {
			notifyResult(GET_DATA_ERROR);
			setFree();
			req.removeTaskListener(AnswerController.this);
			return;
		}
		mLogger.d("+++onFinish,result:" + result);
		try {
			parseQuestion(result);
		} catch (JSONException e) {
			notifyResult(GET_DATA_ERROR);
			e.printStackTrace();
		}
		// Runs after both a successful parse and a JSONException.
		setFree();
		req.removeTaskListener(AnswerController.this);
		mLogger.d("+++onFinish,end");
	}

	/**
	 * Only the most recent image task is kept, so stopCacheImages cancels just that one; earlier
	 * tasks keep running.
	 */
	private AsyncTask mNextImageTask = null;

	/**
	 * A null entry is ignored. Otherwise the picture id of the entry's question gives both the
	 * download URL and the local file name.
	 */
	public void startCacheImages(CacheEntry ce, ImageCallback mImageCb) {
		mLogger.d("+++startCacheImages");
		if (ce != null) {
			mLogger.d("+++startCacheImages222222");
			DownloadImageTask nextImageTask = new DownloadImageTask();
			TaskImageInfo ti = new TaskImageInfo();
			ti.mCacheId = ce.mCacheId;
			ti.mCallback = mImageCb;
			ti.mPicId = ce.mPqm.mPideno;
			ti.mSrcUrl = ImageManager.getBigImageUrl(ti.mPicId);
			nextImageTask.execute(ti);
			mNextImageTask = nextImageTask;
		}
	}

	public void stopCacheImages() {
		if (mNextImageTask != null) {
			mNextImageTask.cancel(true);
			mNextImageTask = null;
		}
	}

	/**
	 * Success is 0 and every error code is negative.
	 */
	public static final int GET_DATA_ERROR = -1;

	public static final int GET_DATA_NETWORK_ERROR = -2;

	public static final int GET_DATA_PARSE_ERROR = -3;

	public static final int GET_DATA_SUCCESS = 0;

	public interface ImageCallback {
		public void imageLoaded(String uri, int cacheId);
	}

	private class TaskImageInfo {
		public String mSrcUrl;
		public ImageCallback mCallback;
		public String mImagePath;
		public String mPicId;
		public int mCacheId;
	}

	private class DownloadImageTask extends
			AsyncTask<TaskImageInfo, Void, Object> {
		TaskImageInfo mTaskInfo;

		@Override
		protected Object doInBackground(TaskImageInfo... params) {
			// Only the first parameter is used, and it is kept so onPostExecute can reach the
			// callback and cache id.
			mTaskInfo = params[0];
			// For a picture id of 123 the image is stored as 123.jpg inside getFileDir().
			String filename = mTaskInfo.mPicId + ".jpg";
			String url = mTaskInfo.mSrcUrl;
			String fileDir = getFileDir();
			mLogger.d("++++doInBackground:filename:" + filename + ",fileDir:"
					+ fileDir);
			mLogger.d("++++doInBackground:url:" + url);
			String filePath = "";
			// A task cancelled before this point returns an empty path without touching the
			// network.
			if (!isCancelled()) {
				filePath = downloadFile(fileDir, filename, url);
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			String imagePath = (String) result;
			// The callback gets the file path, "" when writeToFile failed or was cancelled, or
			// null when writeToFile threw, for example while creating the file.
			if (!isCancelled()) {
				if (mTaskInfo.mCallback != null) {
					mTaskInfo.mCallback.imageLoaded(imagePath,
							mTaskInfo.mCacheId);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * An existing file counts as a cache hit and is returned as an absolute path with no
		 * network access.
		 */
		public String downloadFile(String savePath, String fileName, String url) {
			if (StringUtils.isEmpty(url)) {
				return "";
			}
			if (StringUtils.isEmpty(savePath)
					|| StringUtils.isEmpty(fileName)) {
				return "";
			}

			String filePath = savePath + FileUtils.PATH_SEPARATOR
					+ fileName;
			mLogger.d("+++downloadFile filePath:" + filePath);
			File saveToFile = new File(filePath);
			if (saveToFile.exists()) {
				return saveToFile.getAbsolutePath();
			}

			AbstractHttpClient mHttpClient = null;
			String filename = "";
			if (mHttpClient == null) {
				// A fresh client is created for each download; the controller's shared client is
				// not used.
				mHttpClient = NetController.createHttpClient(mContext);
			}

			try {
				filename = writeToFile(fileName, savePath, url, mHttpClient);
			} catch (Exception e) {
				mLogger.d("+++downloadFile error" + e);
				filename = null;
			}
			return filename;
		}

		protected String writeToFile(String saveName, String savePath,
				String url, AbstractHttpClient httpClient)
				throws IOException, ClientProtocolException,
				FileNotFoundException {
			String filePath = "";
			if (StringUtils.isEmpty(url)) {
				return filePath;
			}
			if (StringUtils.isEmpty(savePath)
					|| StringUtils.isEmpty(saveName)) {
				return filePath;
			}
			filePath = savePath + FileUtils.PATH_SEPARATOR + saveName;
			File saveToFile = new File(filePath);
			if (saveToFile.exists()) {
				return saveToFile.getAbsolutePath();
			}

			// The home, cache and big-cache directories are created in that order before the
			// target file.
			File homeFile = LocalController.getHomeDirectory();
			if (!FileUtils.isDirectory(homeFile)) {
				FileUtils.createNewDirectory(homeFile);
			}
			File cacheFile = LocalController.getCacheDirectory();
			if (!FileUtils.isDirectory(cacheFile)) {
				FileUtils.createNewDirectory(cacheFile);
			}
			File cachebigFile = LocalController.getCacheBigDirectory();
			if (!FileUtils.isDirectory(cachebigFile)) {
				FileUtils.createNewDirectory(cachebigFile);
			}
			// An empty file is created before the download starts. Each cancel or failure path
			// deletes it, so a partial file is never returned later by the exists() cache check.
			saveToFile.createNewFile();

			boolean isCancel = false;
			if (isCancelled()) {
				saveToFile.delete();
				return "";
			}
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {

				HttpGet httpGet = new HttpGet(url.trim());
				HttpResponse response = httpClient.execute(httpGet);
				int status = response.getStatusLine().getStatusCode();
				// A non-2xx status is thrown into the catch below, which closes the streams,
				// deletes the file and returns "".
				if (status < 200 || status >= 300) {
					throw new IOException("http status " + status);
				}
				HttpEntity resEntity = response.getEntity();
				inputStream = resEntity.getContent();

				fileOutputStream = new FileOutputStream(
						saveToFile);
				int b = 0;
				// Bytes are copied one at a time and cancellation is checked before each write; a
				// cancel breaks the loop, and the file is deleted further down.
				while ((b = inputStream.read()) != -1) {
					if (isCancelled()) {
						isCancel = true;
						break;
					}
					fileOutputStream.write(b);
				}
				fileOutputStream.close();
				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				FileUtils.closeQuietly(fileOutputStream);
				FileUtils.closeQuietly(inputStream);
				if (saveToFile.exists()) {
					saveToFile.delete();
				}
				return "";
			}
			// A cancelled copy has already closed its streams above, so only the partial file
			// needs to be removed.
			if (isCancel) {
				if (saveToFile.exists()) {
					saveToFile.delete();
				}
				return "";
			}
			return filePath;
		}
	}

	private String getFileDir() {
		return StringUtils.isEmpty(mCachePath) ? LocalController
				.getCacheBigPath() : mCachePath;
	}

	/**
	 * Returns false for a null or empty path, otherwise whether the file exists.
	 */
	public static boolean fileExist(String imageFile) {
		boolean ret = false;
		if (!StringUtils.isEmpty(imageFile)) {
			File file = new File(imageFile);
			if (file.exists()) {
				ret = true;
			}
		}
		return ret;
	}

	CacheQuestionTask mCqTask;

	/**
	 * Each call starts a new task and overwrites mCqTask without cancelling the previous task.
	 */
	public void startCacheDatas(CbQuestionResult cb, int pn, int rn) {
		mLogger.d("+++startCacheDatas");
		mCqTask = new CacheQuestionTask();
		TaskData td = new TaskData();
		td.mPn = pn;
		td.mRn = rn;
		td.mCallback = cb;
		mCqTask.execute(td);
	}

	public void stopCacheDatas() {
		if (mCqTask != null) {
			mCqTask.cancel(true);
			mCqTask = null;
		}
	}

	public interface CbQuestionResult {
		public void onResultGet(PushQuestionsModel pqm);
	}

	private class TaskData {
		private int mPn;

		public int mRn;

		public CbQuestionResult mCallback;
	}

	private class CacheQuestionTask extends AsyncTask<TaskData, Void, Object> {
		TaskData mTaskData;

		@Override
		protected Object doInBackground(TaskData... args) {
			mTaskData = args[0];
			mLogger.d("++++CacheQuestionTask,doInBackground,!!");
			// 获取被推问题
			PushQuestionsModel pqm = getPushQuestions(mTaskData.mPn,
					mTaskData.mRn);
			return pqm;
		}

		/**
		 * Sends a POST with the login cookie and form fields from getParams plus pn and rn. Any
		 * failure to connect, read or parse gives null.
		 */
		private PushQuestionsModel getPushQuestions(int pn, int rn) {
			PushQuestionsModel model = null;
			String url = "http://qa-service.example:80/appno/view/getfriendquestion";
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie",
					"BDUSS=" + LoginHelper.getBduss(mContext));
			List<NameValuePair> params = getParams();
			params.add(new BasicNameValuePair("pn", String.valueOf(pn)));
			params.add(new BasicNameValuePair("rn", String.valueOf(rn)));
			mLogger.d("+++getPushQuestions,111111");
			HttpResponse response;
			try {
				// Form fields are encoded in GBK.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "GBK"));
				response = doConnect(httpPost);
			} catch (Exception e) {
				mLogger.d("+++getPushQuestions,error...");
				return model;
			}
			mLogger.d("+++getPushQuestions,2222222");
			String result;
			try {
				result = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
				return model;
			} catch (IOException e) {
				e.printStackTrace();
				return model;
			}
			mLogger.d("+++getPushQuestions,333333333");
			try {
				// Unlike the controller's parseQuestion, this does not check mErrorNo, so a model
				// carrying a server error number is still passed to the callback.
				model = parseQuestion(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return model;
		}

		private PushQuestionsModel parseQuestion(String result)
				throws JSONException {
			mLogger.d("+++paserResult,result:" + result);
			PushQuestionsModel pqms = PushQuestionJsonParser
					.parseQcData(result);
			if (pqms == null) {
				pqms = null;
			}
			return pqms;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A cancelled task delivers nothing; a null result reaches the callback as null.
			if (!isCancelled() && mTaskData != null
					&& mTaskData.mCallback != null) {
				if (result == null) {
					mTaskData.mCallback.onResultGet(null);
				} else {
					PushQuestionsModel pqms = (PushQuestionsModel) result;
					mTaskData.mCallback.onResultGet(pqms);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * A new list is built on each call so the caller can append its own fields.
	 */
	private ArrayList<NameValuePair> getParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BDUSS", LoginHelper
				.getBduss(mContext)));
		params.add(new BasicNameValuePair("ver", "android"));
		return params;
	}

	/**
	 * Reuses the shared client after the first call. Exceptions from execute propagate to the
	 * caller.
	 */
	private HttpResponse doConnect(HttpUriRequest request) throws Exception {
		if (mHttpClient == null) {
			mHttpClient = createHttpClient(mContext);
		}
		HttpResponse httpResponse = mHttpClient.execute(request);
		return httpResponse;
	}
}
