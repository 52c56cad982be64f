/*
 * Fetches pushed questions and hands the parsed result, or an error code, to a single callback.
 * startGetQuestions first stops any earlier fetch, then keeps the callback and the new adapter and
 * sends the request. The network callbacks map each outcome to one of the GET_DATA codes.
 * stopGetQuestions clears the callback and cancels the adapter, so no result is delivered after
 * it, and unlike the singleton controllers each instance runs its own fetch.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.PushQuestionJsonParser;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.net.NO1RequestAdapter;
import com.baidu.weiwenda.net.PushQuestionRequestAdapter;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * PushQuestionsController，获取、解析推送的问题
 */
public class PushQuestionsController extends NetController {

    /**
     * Codes passed to CbDataGet.notifyResult; only GET_DATA_SUCCESS comes with a model, and the
     * others come with null.
     */
    public static final int GET_DATA_SUCCESS = 0;

    public static final int GET_DATA_ERROR = -1;

    public static final int GET_DATA_NETWORK_ERROR = -2;

    public static final int GET_DATA_PARSE_ERROR = -3;

    private MyLogger mLogger = MyLogger.getLogger("AnswerController");
    private NO1RequestAdapter mRequestAdapter;

	/**
	 * Holds the same context as the inherited mContext.
	 */
	private Context mContext;

    CbDataGet mCbDataGet;

    public PushQuestionsController(Context context) {

        super(context);
		mContext = context;
    }

    public interface CbDataGet {

        /**
         * cqm is non-null only when errorCode is GET_DATA_SUCCESS.
         */
        public void notifyResult(int errorCode, final PushQuestionsModel cqm);

    }

    public boolean startGetQuestions(CbDataGet cbDataGet) {

        // Stopping first drops the old callback and cancels the old request, so a late reply from
        // it cannot reach the new callback.
        stopGetQuestions();
        mCbDataGet = cbDataGet;
		mRequestAdapter = new PushQuestionRequestAdapter(mContext, 0);

        mRequestAdapter.addTaskListener(this);
        setCurrentAction(0);
        return mNetContext.getTaskScheduler().asyncConnect(mRequestAdapter);
    }

    public void stopGetQuestions() {

        // Cleared before the adapter is detached and cancelled, so an onCancel triggered by this
        // reports nothing.
        mCbDataGet = null;

        setFree();
        if (mRequestAdapter != null) {
            mRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mRequestAdapter);
            mRequestAdapter = null;

        }
    }

    private void notifyResult(int errorNo) {
        if (mCbDataGet != null) {
            mCbDataGet.notifyResult(errorNo, null);
        }
    }

    private void parseQuestion(String strResult) throws JSONException {

        mLogger.d("+++paserResult,result:" + strResult);
        PushQuestionsModel pqms = PushQuestionJsonParser.parseQcData(strResult);
        // A null model and a nonzero server error number are both reported as GET_DATA_ERROR.
        if (pqms == null || pqms.mErrorNo != 0) {
            notifyResult(GET_DATA_ERROR);
        } else {
            if (mCbDataGet != null) {
                mCbDataGet.notifyResult(GET_DATA_SUCCESS, pqms);
            }
        }
    }

    @Override
    public void onStart(RequestAdapter request) {
        mLogger.d("+++onStart");
    }

    @Override
    public void onFinish(final RequestAdapter request,
            final HttpResponse response) {
        // An unreadable or empty body reports GET_DATA_ERROR once, and parsing is skipped.
        mLogger.d("+++onFinish");
        String strResult = null;
        try {
            strResult = EntityUtils.toString(response.getEntity());
        } catch (ParseException e) {
            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();
            setFree();
            return;
        } catch (IOException e) {
            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();
            setFree();
            return;
        }
        if (Utils.isVoid(strResult)) {
            notifyResult(GET_DATA_ERROR);
            setFree();
            return;
        }

        mLogger.d("+++onFinish,result:" + strResult);
        try {

            // A JSONException from parsing also reports GET_DATA_ERROR; either way the controller
            // is freed afterwards.
            parseQuestion(strResult);

        } catch (JSONException e) {

            notifyResult(GET_DATA_ERROR);
            e.printStackTrace();

        }

        setFree();
        request.removeTaskListener(this);
        mLogger.d("+++onFinish,end");
    }

    @Override
    public void onException(final RequestAdapter request, final Exception ex) {
        mLogger.d("+++onException");
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }

    @Override
    public void onCancel(final RequestAdapter request) {
        mLogger.d("+++onCancel");
        // Cancels reached after stopGetQuestions find no callback; any other cancel reports
        // GET_DATA_NETWORK_ERROR.
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }

    /**
     * Partial data is ignored, and the controller stays busy.
     */
    @Override
    public void onUpdate(final RequestAdapter request,
            final HttpResponse response, final byte[] buffer) {
    }

    @Override
    public void onTimeout(final RequestAdapter request) {
        setFree();
        notifyResult(GET_DATA_NETWORK_ERROR);
    }

}
