/*
 * Checks with the server whether a newer build of the app exists and passes the outcome to one
 * CbDataGet callback. The single shared instance builds a CheckVersionRequestAdapter, flagged with
 * whether this is the first boot, and queues it on the task scheduler. An anonymous listener turns
 * the HTTP outcome into a status code and, on success, a VersionInfoModel. A successful reply also
 * clears the first-boot flag. needUpdate compares the reported version code with the installed one
 * and stores the answer in Config.isNeedUpdate.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.VersionInfoJsonParser;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.model.VersionInfoModel;
import com.baidu.weiwenda.net.CheckVersionRequestAdapter;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 检查版本更新的控制器
 */
public class CheckVersionController extends NetController{
    private MyLogger mLogger = MyLogger.getLogger("CheckVersionController");

    /**
     * Status codes given to CbDataGet.notifyResult. Timeouts report GET_DATA_NETWORK_ERROR, and
     * every other failure reports GET_DATA_ERROR.
     */
    public static final int GET_DATA_SUCCESS = 0;
    public static final int GET_DATA_ERROR = -1;
    public static final int GET_DATA_NETWORK_ERROR = -2;
    public static final int GET_DATA_PARSE_ERROR = -3;

    /**
     * Built with the Context of the first getInstance call; later calls reuse it and ignore their
     * argument.
     */
    private static CheckVersionController mInstance = null;
    /**
     * Stores the first-boot flag that is read before each request and cleared after a good reply.
     */
    LocalController mLc;
    /**
     * Callback for the current check. stopCheckVersion sets it to null, which makes
     * notifyCheckResult drop any late result.
     */
    CbDataGet mCbDataGet;

    //请求适配器
    private CheckVersionRequestAdapter mCheckVersionRequestAdpt = null;

    protected CheckVersionController(Context context) {
        super(context);
        mLc = new LocalController(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CheckVersionController getInstance(
                                                          Context context) {
        if (mInstance == null) {
            mInstance = new CheckVersionController(context);
        }
        return mInstance;
    }

    /**
     * 判断是否需要程序更新
     * @param vim
     * @return
     */
    public boolean needUpdate(VersionInfoModel vim) {
        // A null model never counts as an update.
        if (null != vim) {
            int appVersioncode = getAppVersionCode(mContext);
            // Only a strictly higher server code counts as an update: server 12 against installed
            // 10 gives true, and 10 against 10 gives false.
            Config.isNeedUpdate = (vim.mVersionCode > appVersioncode);
            return Config.isNeedUpdate;
        }
        return false;
    }

    /**
     * 返回当前程序版本号，获取失败时返回1
     */
    public static int getAppVersionCode(Context context) {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        int versioncode = 1;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 16384);
            versioncode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versioncode;
    }

    /**
     * Called only from the listener's onFinish. A JSONException from the parser propagates there
     * and is reported as GET_DATA_ERROR.
     */
    private void parseVersionInfo(String result) throws JSONException {

        VersionInfoModel verInfo = new VersionInfoModel();
        verInfo = VersionInfoJsonParser.parseData(result);

        // A null model or a non-zero mErrorNo is treated as a failed check.
        if (verInfo != null && verInfo.mErrorNo == 0) {
            // The flag is cleared only after a good reply, so a failed check leaves the next
            // request still marked as first boot.
            mLc.setNotFirstBoot();

            notifyCheckResult(GET_DATA_SUCCESS, verInfo);

        } else {
            notifyCheckResult(GET_DATA_ERROR, null);
        }
    }

    /**
     * 开始检查版本更新
     */
    public boolean startCheckVersion(CbDataGet cb) {
        // Must run before the callback is stored, because stopCheckVersion sets mCbDataGet to
        // null.
        stopCheckVersion();

        // Read once here and passed to the request adapter's constructor.
        boolean isFirst = mLc.isFirstBoot();
        // 请求数据
        mCbDataGet = cb;
        mCheckVersionRequestAdpt =
            new CheckVersionRequestAdapter(mContext, isFirst, 1);

        // The anonymous listener handles this request; the controller's own overrides below are
        // not attached to it.
        mCheckVersionRequestAdpt.addTaskListener(new ITaskListener() {

            @Override
            public void onException(RequestAdapter requestAdapter, Exception e) {
                mLogger.d("+++onException,MyQuestionRequestAdapter");
                notifyCheckResult(GET_DATA_ERROR, null);
            }

            @Override
            public void onCancel(RequestAdapter requestAdapter) {
                mLogger.d("+++onCancel,MyQuestionRequestAdapter");
                notifyCheckResult(GET_DATA_ERROR, null);
            }

            // Partial data is ignored; the whole body is read in onFinish.
            @Override
            public void onUpdate(RequestAdapter requestAdapter,
                    HttpResponse response, byte[] data) {

            }

            @Override
            public void onTimeout(RequestAdapter requestAdapter) {
                mLogger.d("+++onTimeout,MyQuestionRequestAdapter");
                notifyCheckResult(GET_DATA_NETWORK_ERROR, null);
            }

            @Override
            public void onFinish(RequestAdapter requestAdapter,
                    HttpResponse response) {

                mLogger.d("+++onFinish,mCheckVersionRequestAdpt");
                String result = null;
                try {
                    // If reading fails, result stays null and the check below takes the error
                    // branch.
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A body that Utils.isVoid flags is reported as GET_DATA_ERROR without being
                // parsed.
                if (Utils.isVoid(result)) { // 请求出错
                    notifyCheckResult(GET_DATA_ERROR, null);
                } else {

                mLogger.d("+++onFinish,result:" + result);
                try {
                    parseVersionInfo(result);
                } catch (JSONException e) {
                    notifyCheckResult(GET_DATA_ERROR, null);
                    e.printStackTrace();
                }
                }
                // The listener detaches itself only after the result has been delivered.
                requestAdapter.removeTaskListener(this);
                mLogger.d("+++onFinish,MyQuestionRequestAdapter,end");
            }

            @Override
            public void onStart(RequestAdapter requestAdapter) {
                mLogger.d("+++onStart,MyQuestionRequestAdapter");
            }
        });
        setCurrentAction(0);
        // Returns whether the scheduler accepted the request; the result arrives later through the
        // listener.
        return mNetContext.getTaskScheduler()
                .asyncConnect(mCheckVersionRequestAdpt);
    }

    /**
     * 停止检查版本更新
     */
    public void stopCheckVersion() {
        setFree();// 释放请求锁
        mCbDataGet = null;
        if (null != mCheckVersionRequestAdpt) {
            mCheckVersionRequestAdpt.removeTaskListener(this);
            // mCbDataGet is already null at this point, so an onCancel triggered by this cancel
            // reports nothing.
            mNetContext.getTaskScheduler().cancel(mCheckVersionRequestAdpt);
            mCheckVersionRequestAdpt = null;
        }
    }

    /**
     * The null check turns every notification after stopCheckVersion into a no-op.
     */
    private void notifyCheckResult(int errorNo, VersionInfoModel vim) {
        if (null != mCbDataGet) {
            mCbDataGet.notifyResult(errorNo, vim);
        }
    }

    /**
     * Receives a status code, plus a non-null model only when the code is GET_DATA_SUCCESS.
     */
    public static interface CbDataGet {
        public void notifyResult(int errorNo, VersionInfoModel vim);
    }

    // 以下回调不使用
    @Override
    public void onStart(RequestAdapter requestAdapter) {
        mLogger.d("+++onStart");
    }

    @Override
    public void onFinish(RequestAdapter requestAdapter, HttpResponse response) {
        mLogger.d("+++onFinish,end");
    }

    @Override
    public void onException(RequestAdapter requestAdapter, Exception e) {
        mLogger.d("+++onException");
    }

    @Override
    public void onCancel(RequestAdapter requestAdapter) {
        mLogger.d("+++onCancel");
    }

    @Override
    public void onTimeout(RequestAdapter requestAdapter) {
    }

    @Override
    public void onUpdate(RequestAdapter requestAdapter, HttpResponse response,
            byte[] data) {
    }

}
