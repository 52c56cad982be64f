/*
 * Submits a list of filter ids to the server and reports a status code to one CbDataGet callback.
 * The single shared instance registers itself as the listener of a FilterRequestAdapter and queues
 * it on the task scheduler. Its own onFinish, onException, onCancel and onTimeout turn the outcome
 * into a status code, and each of them calls setFree. startSubmit calls stopSubmit first, so only
 * one submission is live and a replaced callback hears nothing more.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.ResponseJsonParser;
import com.baidu.weiwenda.model.ResponseModel;
import com.baidu.weiwenda.net.FilterRequestAdapter;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**提交过滤设置的控制器；
 *
 */
public class FilterController extends NetController{
    private MyLogger mLogger = MyLogger.getLogger("FilterController");

    /**
     * GET_DATA_NETWORK_ERROR is sent for exceptions, cancels and timeouts. GET_DATA_ERROR covers
     * an unreadable or empty body, bad JSON or a non-zero mErrorNo.
     */
    public static final int GET_DATA_SUCCESS = 0;
    public static final int GET_DATA_ERROR = -1;
    public static final int GET_DATA_NETWORK_ERROR = -2;
    public static final int GET_DATA_PARSE_ERROR = -3;

    /**
     * Created with the Context of the first newInstance call; later calls ignore their argument.
     */
    private static FilterController mInstance;
    CbDataGet mCbDataGet;
    FilterRequestAdapter mRequestAdapter;
    private Context mContext;

    /**
     * 构造方法;
     * @param context
     */
    private FilterController(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 获取对象的唯一实例对象
     * @param context
     * @return
     */
    public synchronized static FilterController newInstance(Context context) {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (mInstance == null) {
            mInstance = new FilterController(context);
        }

        return mInstance;
    }

    /**
     * 开始提交过滤数据；
     * @param filterIds
     * @param callback
     * @return
     */
    public boolean startSubmit(ArrayList<Integer> filterIds, CbDataGet callback) {
            // Runs before the callback is stored, because stopSubmit sets mCbDataGet to null.
            stopSubmit();

            mCbDataGet = callback;
            mRequestAdapter = new FilterRequestAdapter(mContext,
                                                               1,filterIds);
            // The controller itself is the listener, so the removeTaskListener(this) calls in
            // stopSubmit and onFinish detach it.
            mRequestAdapter.addTaskListener(this);
            setCurrentAction(1);
            // Returns whether the scheduler accepted the request; the status arrives later through
            // the callbacks below.
            return mNetContext.getTaskScheduler().asyncConnect(mRequestAdapter);
    }

    /**
     * 停止提交过滤数据
     */
    public void stopSubmit() {

        mCbDataGet = null;
        setFree();
        if (null != mRequestAdapter) {
            mRequestAdapter.removeTaskListener(this);
            // The callback is already null here, so an onCancel caused by this cancel reports
            // nothing.
            mNetContext.getTaskScheduler().cancel(mRequestAdapter);
            mRequestAdapter = null;
        }
    }

    /**
     * 解析提交结果
     */
    private void paserResult(String result) throws JSONException{
            mLogger.d("+++paserResult,result:" + result);
            ResponseModel rm = ResponseJsonParser.parseQcData(result);

            // A null model or a non-zero mErrorNo counts as a failed submission.
            if (rm != null && rm.mErrorNo == 0) {
                notifyResult(GET_DATA_SUCCESS);

            } else {
                notifyResult(GET_DATA_ERROR);
            }

    }

    private void notifyResult(int errorNo) {
        // Null after stopSubmit, which makes late results a no-op.
        if (null != mCbDataGet) {
            mCbDataGet.notifyResult(errorNo);
        }
    }

    /**
     * 提交结果回调接口
     */
    public static interface CbDataGet {
        public void notifyResult(int errorNo);
    }

    @Override
    public void onStart(RequestAdapter requestAdapter) {
        mLogger.d("+++onStart");
    }

    @Override
    public void onFinish(RequestAdapter requestAdapter, HttpResponse response) {
        String result = null;
        mLogger.d("+++onFinish,result:" + result);
        try {
            // If the body cannot be read, the method reports the error, frees the lock, detaches
            // and returns.
            result = EntityUtils.toString(response.getEntity());
        } catch (ParseException e) {
            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();
            setFree();
            requestAdapter.removeTaskListener(this);
            return;
        } catch (IOException e) {
            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();
            setFree();
            requestAdapter.removeTaskListener(this);
            return;
        }
        // An empty body is handled like a read failure.
        if (Utils.isVoid(result)) {  //请求出错
            notifyResult(GET_DATA_ERROR);
            setFree();
            requestAdapter.removeTaskListener(this);
            return;
        }

        mLogger.d("+++onFinish,result:" + result);
        try {
            // A JSONException is reported as GET_DATA_ERROR, then falls through to the same free
            // and detach steps as success.
            paserResult(result);
        } catch (JSONException e) {
            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();
        }
        setFree();
        requestAdapter.removeTaskListener(this);
        mLogger.d("+++onFinish,end");
    }

    @Override
    public void onException(RequestAdapter requestAdapter, Exception e) {
        mLogger.d("+++onException");
        // Releases the lock, then reports a network error.
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }

    @Override
    public void onCancel(RequestAdapter requestAdapter) {
        mLogger.d("+++onCancel");
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }

    @Override
    public void onUpdate(RequestAdapter requestAdapter, HttpResponse response,
            byte[] data) {
    }

    @Override
    public void onTimeout(RequestAdapter requestAdapter) {
        // A timeout is handled like an exception or cancel: the lock is freed and a network error
        // is reported.
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }
}
