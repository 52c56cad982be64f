/*
 * Sends user actions (answers, comment marks, follows, deletions and reports) to a remote service
 * as form posts, each running on its own AsyncTask so the network call stays off the main thread.
 * A public submit method checks its input, packs it into a small holder object, starts a task and
 * returns an id taken from the shared static counter TASK_ID. Most of these ids are kept in mTasks
 * so the stop methods can cancel them. Every task appends its own fields to getParams, posts them
 * GBK-encoded with the BDUSS cookie, and parses the reply with ResponseJsonParser, where error
 * number zero means SUBMIT_SUCCESS and anything else means SUBMIT_ERROR. Back on the main thread,
 * onPostExecute reports the result through an optional callback unless the task was cancelled,
 * while reports use the single mReportTask slot instead of the map.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.weiwenda.business.json.ResponseJsonParser;
import com.baidu.weiwenda.config.WebConfig;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.AnswerModel;
import com.baidu.weiwenda.model.ReportDataModel;
import com.baidu.weiwenda.model.ResponseModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.MyLogger;
import com.baidu.weiwenda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SubmitController {
	MyLogger mLogger = MyLogger.getLogger("SubmitController");

	/**
	 * Created lazily by newInstance and then shared by every caller.
	 */
	private static SubmitController mInstance;
	/**
	 * Captured on the first newInstance call only; later calls that pass another context still get
	 * an instance bound to this one.
	 */
	Context mContext;
	public static final int SUBMIT_SUCCESS = 0;
	public static final int SUBMIT_ERROR = -1;
	/**
	 * Id source shared by all submit methods, which read it and then add one; for example a first
	 * submitResult returns 0 and a following submitFollow returns 1.
	 */
	public static long TASK_ID = 0;
	public static final long TASK_ERROR = -1;
	/**
	 * Maps ids to running tasks so the stop methods can cancel them. Entries leave through a stop
	 * method or through the onPostExecute of SubmitTask, FollowTask or DeleteTask. Ids from
	 * submitComment and submitReport are never put here, so they cannot be found through this map.
	 */
	Map<Long, AsyncTask> mTasks = new HashMap<Long, AsyncTask>();
	/**
	 * Holds at most one report task; each submitReport cancels and replaces it.
	 */
	ReportTask mReportTask;

	private SubmitController(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances.
	 */
	public static synchronized SubmitController newInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SubmitController(context);
		}
		return mInstance;
	}

	/**
	 * Returns a new list on each call, so every task can append its own fields without touching
	 * another task's parameters.
	 */
	public ArrayList<NameValuePair> getParams() {
		ArrayList<NameValuePair> bps = new ArrayList<NameValuePair>();
		bps.add(new BasicNameValuePair("BDUSS", LoginHelper.getBduss(mContext)));
		bps.add(new BasicNameValuePair("ver", "android"));
		return bps;
	}

	public long submitResult(AnswerModel result) {
		long task_id = TASK_ERROR;
		// Only opinion values 1 to 3 and a qid of zero or more start a task; for example opinion 0
		// returns TASK_ERROR and nothing is sent.
		if (result == null || result.mOpinion < 1 || result.mOpinion > 3 || result.mQid < 0) {
			return task_id;
		}
		SubmitTask task = new SubmitTask();
		// AsyncTask.execute must be called on the main thread, and onPostExecute also runs there,
		// so the put below always happens before the task can remove itself.
		task.execute(result);
		task_id = TASK_ID;
		mTasks.put(task_id, task);
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	/**
	 * mTasks is set at construction and never reassigned, so the null check only guards the field
	 * itself. cancel(false) leaves a running request alone, but the task then delivers onCancelled
	 * instead of onPostExecute, so no result is reported.
	 */
	public void stopSubmitResult(long task_id) {
		if (mTasks == null) {
			return;
		}
		AsyncTask task = mTasks.get(task_id);
		if (task != null) {
			mTasks.remove(task_id);
			task.cancel(false);
		}
	}

	private class SubmitTask extends AsyncTask<AnswerModel, Void, Object> {
		@Override
		protected Object doInBackground(AnswerModel... params) {
			// Only the first argument is read; submitResult always passes exactly one model.
			AnswerModel result = params[0];
			mLogger.d("++++SubmitTask,doInBackground,!!");
			String url = "http://qa-service.example:80/appno/submit/reply";
			mLogger.d("++++SubmitTask,doInBackground,url:" + url);
			// Every task here passes its fixed endpoint through WebConfig.getNewUrl before
			// building the request.
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
			List<NameValuePair> nvps = getParams();
			nvps.add(new BasicNameValuePair("opinion", String.valueOf(result.mOpinion)));
			nvps.add(new BasicNameValuePair("qid", String.valueOf(result.mQid)));
			nvps.add(new BasicNameValuePair("fri", String.valueOf(result.mFri)));
			// The content field is always sent, as an empty string when the answer has no text, so
			// the form always has the same set of fields.
			if (!StringUtils.isEmpty(result.mContent)) {
				nvps.add(new BasicNameValuePair("content", result.mContent));
			} else {
				nvps.add(new BasicNameValuePair("content", ""));
			}
			// Starts as an error so that an exception, a null response or an empty body all end as
			// SUBMIT_ERROR without any further branch.
			int sumbitResult = SUBMIT_ERROR;
			try {
				// The form is encoded in GBK; an encoding failure is caught below like any network
				// error.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
				AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
				HttpResponse response = httpClient.execute(httpPost);
				String entity = "";
				if (response != null) {
					entity = EntityUtils.toString(response.getEntity());
				}
				if (!StringUtils.isEmpty(entity)) {
					mLogger.d("+++paserResult,result:" + entity);
					// A null model means the body could not be parsed, which counts the same as a
					// server-side error.
					ResponseModel rsm = ResponseJsonParser.parseQcData(entity);
					if (rsm == null) {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++submit,result:SUBMIT_ERROR");
					} else if (rsm.mErrorNo == 0) {
						sumbitResult = SUBMIT_SUCCESS;
						mLogger.d("+++submit,result:SUBMIT_SUCCESS");
					} else {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++submit,result:SUBMIT_ERROR");
					}
				}
			} catch (Exception e) {
				// The exception is only logged; the result stays SUBMIT_ERROR.
				LogUtil.d(e.toString());
			}
			// Autoboxed to Integer; onPostExecute casts it back.
			return sumbitResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			// The task does not know its own id, so it removes its map entry by value instead of
			// by key.
			mTasks.values().remove(this);
			// Answers have no callback, so the result is only written to the log.
			Integer submitResult = (Integer) result;
			if (submitResult == SUBMIT_ERROR) {
				mLogger.d("+++onPostExecute,result:SUBMIT_ERROR");
			} else {
				mLogger.d("+++onPostExecute,result:SUBMIT_SUCCESS");
			}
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
	 * Only a negative rid is rejected; qid and cid are passed on unchecked. The id advances the
	 * shared counter, but the task is not stored in mTasks.
	 */
	public long submitComment(long qid, long rid, long cid, boolean isGood,
			CbCommentResult callback) {
		if (rid < 0) {
			return TASK_ERROR;
		}
		CommentTask task = new CommentTask();
		CommentData data = new CommentData();
		data.mQid = qid;
		data.mCid = cid;
		data.mIsGood = isGood;
		data.mRid = rid;
		data.mCallback = callback;
		task.execute(data);
		long task_id = TASK_ID;
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	/**
	 * result is SUBMIT_SUCCESS or SUBMIT_ERROR, and qid and rid repeat the request so one listener
	 * can tell calls apart.
	 */
	public static interface CbCommentResult {
		public void onResultGet(int result, long qid, long rid);
	}

	private class CommentData {
		public boolean mIsGood;
		public long mRid;
		public long mCid;
		public long mQid;
		public CbCommentResult mCallback;
	}

	private class CommentTask extends AsyncTask<CommentData, Void, Object> {

		/**
		 * Saved in doInBackground so that onPostExecute, running later on the main thread, can
		 * reach the callback and ids.
		 */
		CommentData mCd;

		@Override
		protected Object doInBackground(CommentData... params) {
			mCd = params[0];
			mLogger.d("++++CommentTask,doInBackground,!!");
			if (mCd == null) {
				return SUBMIT_ERROR;
			}
			mLogger.d("++++CommentTask,doInBackground,222222");
			String url = "http://qa-service.example:80/appno/submit/goodcomment";
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
			List<NameValuePair> nvps = getParams();
			// The type maps from mIsGood: false sends add and true sends del.
			if (!mCd.mIsGood) {
				nvps.add(new BasicNameValuePair("type", "add"));
			} else {
				nvps.add(new BasicNameValuePair("type", "del"));
			}
			nvps.add(new BasicNameValuePair("rid", String.valueOf(mCd.mRid)));
			nvps.add(new BasicNameValuePair("cid", String.valueOf(mCd.mCid)));
			nvps.add(new BasicNameValuePair("qid", String.valueOf(mCd.mQid)));
			int sumbitResult = SUBMIT_ERROR;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
				AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
				HttpResponse response = httpClient.execute(httpPost);
				String entity = "";
				if (response != null) {
					entity = EntityUtils.toString(response.getEntity());
				}
				if (!StringUtils.isEmpty(entity)) {
					mLogger.d("+++CommentTask,paserResult,result:" + entity);
					ResponseModel rsm = ResponseJsonParser.parseQcData(entity);
					if (rsm == null) {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++CommentTask,submit,result:SUBMIT_ERROR");
					} else if (rsm.mErrorNo == 0) {
						sumbitResult = SUBMIT_SUCCESS;
						mLogger.d("+++CommentTask,submit,result:SUBMIT_SUCCESS");
					} else {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++CommentTask,submit,result:SUBMIT_ERROR");
					}
				}
			} catch (Exception e) {
				mLogger.d("++++CommentTask,doInBackground,3333333");
				LogUtil.d(e.toString());
			}
			return sumbitResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			Integer submitResult = (Integer) result;
			mLogger.d("+++CommentTask,onPostExecute,111111");
			// The callback is optional; when it is missing, the result goes only to the log.
			if (mCd == null || mCd.mCallback == null) {
				mLogger.d("+++CommentTask,onPostExecute,result:SUBMIT_ERROR");
			} else {
				mLogger.d("+++CommentTask,onPostExecute,result:SUBMIT_SUCCESS");
				mCd.mCallback.onResultGet(submitResult, mCd.mQid, mCd.mRid);
			}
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

	public long submitFollow(long qid, boolean isFollow, CbFollowResult callback) {
		// A negative qid is rejected before any task or id is created.
		if (qid < 0) {
			return TASK_ERROR;
		}
		FollowTask task = new FollowTask();
		FollowData data = new FollowData();
		data.mIsFollow = isFollow;
		data.mQid = qid;
		data.mCallback = callback;
		task.execute(data);
		mTasks.put(TASK_ID, task);
		long task_id = TASK_ID;
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	/**
	 * Works the same as stopSubmitResult; any id stored in mTasks can be cancelled here, whatever
	 * kind of task it belongs to.
	 */
	public void stopSubmitFollow(long task_id) {
		if (mTasks == null) {
			return;
		}
		AsyncTask task = mTasks.get(task_id);
		if (task != null) {
			mTasks.remove(task_id);
			task.cancel(false);
		}
	}

	private class FollowData {
		public boolean mIsFollow;
		public long mQid;
		public CbFollowResult mCallback;
	}

	private class FollowTask extends AsyncTask<FollowData, Void, Object> {

		/**
		 * Saved for onPostExecute, which needs the callback and qid after the request has
		 * finished.
		 */
		FollowData mFd;

		@Override
		protected Object doInBackground(FollowData... params) {
			mFd = params[0];
			mLogger.d("++++FollowTask,doInBackground,!!");
			if (mFd == null) {
				return SUBMIT_ERROR;
			}
			String url = "http://qa-service.example:80/appno/submit/follow";
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
			List<NameValuePair> nvps = getParams();
			// The type maps from mIsFollow: false sends add and true sends del.
			if (!mFd.mIsFollow) {
				nvps.add(new BasicNameValuePair("type", "add"));
			} else {
				nvps.add(new BasicNameValuePair("type", "del"));
			}
			nvps.add(new BasicNameValuePair("qid", String.valueOf(mFd.mQid)));
			int sumbitResult = SUBMIT_ERROR;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
				AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
				HttpResponse response = httpClient.execute(httpPost);
				String entity = "";
				if (response != null) {
					entity = EntityUtils.toString(response.getEntity());
				}
				if (!StringUtils.isEmpty(entity)) {
					mLogger.d("+++paserResult,result:" + entity);
					ResponseModel rsm = ResponseJsonParser.parseQcData(entity);
					if (rsm == null) {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++submit,result:SUBMIT_ERROR");
					} else if (rsm.mErrorNo == 0) {
						sumbitResult = SUBMIT_SUCCESS;
						mLogger.d("+++submit,result:SUBMIT_SUCCESS");
					} else {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++submit,result:SUBMIT_ERROR");
					}
				}
			} catch (Exception e) {
				LogUtil.d(e.toString());
			}
			return sumbitResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			// Removes this task's entry by value, the same way SubmitTask does.
			mTasks.values().remove(this);
			Integer submitResult = (Integer) result;
			if (mFd == null || mFd.mCallback == null) {
				mLogger.d("+++FollowTask,onPostExecute,result:SUBMIT_SUCCESS");
			} else {
				mLogger.d("+++FollowTask,onPostExecute,result:SUBMIT_ERROR");
				// The callback gets the result and the qid that was sent.
				mFd.mCallback.onResultGet(submitResult, mFd.mQid);
			}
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

	public static interface CbFollowResult {
		public void onResultGet(int result, long qid);
	}

	/**
	 * These constants choose the endpoint in DeleteTask and are handed back to CbDeleteResult, so
	 * one callback can serve all three delete methods.
	 */
	public static final int DELETE_TYPE_ASK = 0;
	public static final int DELETE_TYPE_FOLLOW = 1;
	public static final int DELETE_TYPE_FRIEND_QUESTION = 2;

	public static interface CbDeleteResult {
		public void onResultGet(int result, int type, List<Long> deleteIds);
	}

	public long submitAskDelete(List<Long> ids, int count, CbDeleteResult callback) {
		// A null or empty list is rejected, so DeleteTask always joins at least one id.
		if (ids == null || ids.size() == 0) {
			return TASK_ERROR;
		}
		DeleteTask task = new DeleteTask();
		DeleteData data = new DeleteData();
		data.mType = DELETE_TYPE_ASK;
		data.mDeleteIds = ids;
		data.mCount = count;
		data.mCallback = callback;
		task.execute(data);
		mTasks.put(TASK_ID, task);
		long task_id = TASK_ID;
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	/**
	 * Unlike the other stop methods, this one uses cancel(true), which interrupts the worker
	 * thread and can stop an HTTP call that is in progress.
	 */
	public void stopDeleteTask(long task_id) {
		if (task_id == TASK_ERROR) {
			return;
		}
		AsyncTask task = mTasks.get(task_id);
		if (task != null) {
			task.cancel(true);
			mTasks.remove(task_id);
		}
	}

	private class DeleteData {
		public List<Long> mDeleteIds;
		public int mCount;
		/**
		 * Each submit method sets this to one of the DELETE_TYPE constants before the task runs.
		 */
		int mType = -1;
		public CbDeleteResult mCallback;
	}

	private class DeleteTask extends AsyncTask<DeleteData, Void, Object> {

		DeleteData mDd;

		@Override
		protected Object doInBackground(DeleteData... params) {
			mDd = params[0];
			mLogger.d("++++DeleteTask,doInBackground,!!");
			int sumbitResult = SUBMIT_ERROR;
			if (mDd == null) {
				return SUBMIT_ERROR;
			}
			String url = "";
			List<NameValuePair> nvps = getParams();
			// The type decides which delete endpoint is posted to; the id list is sent as qids in
			// every case.
			if (mDd.mType == DELETE_TYPE_ASK) {
				url = "http://qa-service.example:80/appno/submit/delquestion";
			} else if (mDd.mType == DELETE_TYPE_FOLLOW) {
				url = "http://qa-service.example:80/appno/submit/delfollow";
			} else if (mDd.mType == DELETE_TYPE_FRIEND_QUESTION) {
				url = "http://qa-service.example:80/appno/submit/delfriquestion";
			}
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
			StringBuilder builder = new StringBuilder();
			// Joins the ids with commas and no trailing separator; for example [12, 34, 56]
			// becomes "12,34,56".
			for (int i = 0; i < mDd.mDeleteIds.size(); i++) {
				builder.append(mDd.mDeleteIds.get(i));
				if (i != mDd.mDeleteIds.size() - 1) {
					builder.append(",");
				}
			}
			String deleteIds = builder.toString();

			mLogger.d("+++DeleteTask,deleteIds:" + deleteIds);
			nvps.add(new BasicNameValuePair("qids", deleteIds));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
				AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
				HttpResponse response = httpClient.execute(httpPost);
				String entity = "";
				if (response != null) {
					entity = EntityUtils.toString(response.getEntity());
				}
				if (!StringUtils.isEmpty(entity)) {
					mLogger.d("+++DeleteTask,result:" + entity);
					ResponseModel rsm = ResponseJsonParser.parseQcData(entity);
					if (rsm == null) {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++DeleteTask,result:SUBMIT_ERROR");
					} else if (rsm.mErrorNo == 0) {
						sumbitResult = SUBMIT_SUCCESS;
						mLogger.d("+++DeleteTask,result:SUBMIT_SUCCESS");
					} else {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++DeleteTask,result:SUBMIT_ERROR");
					}
				}
			} catch (Exception e) {
				LogUtil.d(e.toString());
			}
			return sumbitResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			// Removes this task's map entry by value before deciding whether there is a callback
			// to call.
			mTasks.values().remove(this);
			Integer submitResult = (Integer) result;
			if (mDd == null || mDd.mCallback == null) {
				return;
			}
			mLogger.d("+++DeleteTask,onPostExecute,submitResult:" + submitResult);
			// The caller gets back the same id list, plus the type, so it can update the matching
			// items.
			mDd.mCallback.onResultGet(submitResult, mDd.mType, mDd.mDeleteIds);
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
	 * Works like submitAskDelete, with DELETE_TYPE_FOLLOW selecting the follow endpoint.
	 */
	public long submitFollowDelete(List<Long> ids, int count, CbDeleteResult callback) {
		long task_id = TASK_ERROR;
		if (ids == null || ids.size() == 0) {
			return task_id;
		}
		DeleteTask task = new DeleteTask();
		DeleteData data = new DeleteData();
		data.mType = DELETE_TYPE_FOLLOW;
		data.mDeleteIds = ids;
		data.mCount = count;
		data.mCallback = callback;
		task.execute(data);
		mTasks.put(TASK_ID, task);
		task_id = TASK_ID;
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	/**
	 * Works like submitAskDelete, with DELETE_TYPE_FRIEND_QUESTION selecting the friend question
	 * endpoint.
	 */
	public long submitFqDelete(List<Long> deleteIds, int count, CbDeleteResult callback) {
		long task_id = -1;
		if (deleteIds == null || deleteIds.size() == 0) {
			return task_id;
		}
		DeleteTask task = new DeleteTask();
		DeleteData data = new DeleteData();
		data.mType = DELETE_TYPE_FRIEND_QUESTION;
		data.mDeleteIds = deleteIds;
		data.mCount = count;
		data.mCallback = callback;
		task.execute(data);
		mTasks.put(TASK_ID, task);
		task_id = TASK_ID;
		TASK_ID = TASK_ID + 1;
		return task_id;
	}

	public long submitReport(ReportDataModel rdm, CbReportResult callback) {
		// Cancels any report still in flight, so at most one report runs at a time.
		stopReport();
		mReportTask = new ReportTask();
		ReportData data = new ReportData();
		data.mCallback = callback;
		data.mRdm = rdm;
		mReportTask.execute(data);
		// The counter goes up before it is read; for example with TASK_ID at 5 this returns 6 and
		// leaves the counter at 6. The task is tracked only by mReportTask, not by mTasks.
		TASK_ID = TASK_ID + 1;
		return TASK_ID;
	}

	/**
	 * cancel(true) interrupts the request, and clearing the field makes repeated calls do nothing.
	 */
	public void stopReport() {
		if (mReportTask != null) {
			mReportTask.cancel(true);
			mReportTask = null;
		}
	}

	private class ReportData {
		public CbReportResult mCallback;
		public ReportDataModel mRdm;
	}

	public static interface CbReportResult {
		public void onResultGet(int result);
	}

	private class ReportTask extends AsyncTask<ReportData, Void, Object> {
		ReportData mRd;

		@Override
		protected Object doInBackground(ReportData... params) {
			mRd = params[0];
			mLogger.d("++++ReportTask,doInBackground,!!");
			if (mRd == null) {
				return SUBMIT_ERROR;
			}
			String url = "http://qa-service.example:80/appno/submit/report";
			HttpPost httpPost = new HttpPost(WebConfig.getNewUrl(url));
			httpPost.addHeader("Cookie", "BDUSS=" + LoginHelper.getBduss(mContext));
			List<NameValuePair> nvps = getParams();
			// The report type is sent as reportid, along with the free-text info and the qid, all
			// read from the ReportDataModel.
			nvps.add(new BasicNameValuePair("reportid", String.valueOf(mRd.mRdm.mReportType)));
			nvps.add(new BasicNameValuePair("info", mRd.mRdm.mInfo));
			nvps.add(new BasicNameValuePair("qid", String.valueOf(mRd.mRdm.mQid)));
			int sumbitResult = SUBMIT_ERROR;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "GBK"));
				AbstractHttpClient httpClient = NetController.createHttpClient(mContext);
				HttpResponse response = httpClient.execute(httpPost);
				String entity = "";
				if (response != null) {
					entity = EntityUtils.toString(response.getEntity());
				}
				if (!StringUtils.isEmpty(entity)) {
					mLogger.d("+++CommentTask,paserResult,result:" + entity);
					ResponseModel rsm = ResponseJsonParser.parseQcData(entity);
					if (rsm == null) {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++ReportTask,submit,result:SUBMIT_ERROR");
					} else if (rsm.mErrorNo == 0) {
						sumbitResult = SUBMIT_SUCCESS;
						mLogger.d("+++ReportTask,submit,result:SUBMIT_SUCCESS");
					} else {
						sumbitResult = SUBMIT_ERROR;
						mLogger.d("+++ReportTask,submit,result:SUBMIT_ERROR");
					}
				}
			} catch (Exception e) {
				LogUtil.d(e.toString());
			}
			return sumbitResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A report cancelled through stopReport never reaches its callback.
			if (isCancelled()) {
				return;
			}
			Integer submitResult = (Integer) result;
			if (mRd == null || mRd.mCallback == null) {
				return;
			}
			mLogger.d("+++CommentTask,onPostExecute,result:SUBMIT_ERROR");
			// The callback receives only SUBMIT_SUCCESS or SUBMIT_ERROR.
			mRd.mCallback.onResultGet(submitResult);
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
}
