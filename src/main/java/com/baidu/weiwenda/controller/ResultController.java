/*
 * Fetches three kinds of question data for a process-wide singleton: a page of the user's own
 * questions, a page of followed questions, and the detail of one question. Each start method
 * cancels the earlier request of its kind, stores the caller's callback, builds a request adapter,
 * attaches an anonymous listener and passes the adapter to the task scheduler from NetController.
 * When the request finishes, the listener reads the response body, parses it as JSON and reports a
 * status code and model to the stored callback. Timeouts report GET_DATA_NETWORK_ERROR and other
 * failures report GET_DATA_ERROR.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.FollowQuestionJsonParser;
import com.baidu.weiwenda.business.json.MyQuestionJsonParser;
import com.baidu.weiwenda.business.json.QuestionDetailJsonParser;
import com.baidu.weiwenda.model.FollowQuestionsModel;
import com.baidu.weiwenda.model.MyQuestionsModel;
import com.baidu.weiwenda.model.QuestionDetailModel;
import com.baidu.weiwenda.net.FollowQuestionRequestAdapter;
import com.baidu.weiwenda.net.MyQuestionRequestAdapter;
import com.baidu.weiwenda.net.NO1RequestAdapter;
import com.baidu.weiwenda.net.QuestionDetailRequestAdapter;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ResultController extends NetController {
    
    /**
     * Status codes passed to the callbacks. Only GET_DATA_SUCCESS comes with a non-null model;
     * every error path in this class passes null.
     */
    public static final int GET_DATA_SUCCESS = 0;
    public static final int GET_DATA_ERROR = -1;
    public static final int GET_DATA_NETWORK_ERROR = -2;
    public static final int GET_DATA_PARSE_ERROR = -3;
    
    private MyLogger mLogger = MyLogger.getLogger("ResultController");
    /**
     * Used to build every request adapter. The singleton keeps whichever context it was first
     * created with.
     */
    private Context mContext;
    
    /**
     * Holds the single shared instance. All three request kinds and their callbacks live on it, so
     * every caller shares them.
     */
    private static ResultController mInstance;
    
    /**
     * Holds one adapter per request kind, so each kind tracks one request at a time. A later start
     * of the same kind cancels and replaces it.
     */
    private NO1RequestAdapter mMqRequestAdapter;
    private NO1RequestAdapter mFqRequestAdapter;
    private NO1RequestAdapter mQdRequestAdapter;
    
    /**
     * Callbacks are read when an event fires, not when the request starts. Null means the results
     * are dropped.
     */
    CbGetMyQuestions mCbGetMyQuestions;
    CbGetFollowQuestions mCbGetFollowQuestions;
    CbGetQuestionDetail mCbGetQuestionDetail;
    
    
    
    private ResultController(Context context){
        super(context);
        mContext = context;
    }
    
    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument. The synchronized keyword stops two threads from each creating an
     * instance on the first call.
     */
    public static synchronized ResultController newInstance(Context context) {
        if (mInstance == null)
            mInstance = new ResultController(context);
        return mInstance;
    }
    
    /**
     * Returns whatever the scheduler's asyncConnect returns. The result itself arrives later
     * through the callback. pn and rn are passed to the adapter unchanged, together with the
     * constant 1.
     */
    public boolean startGetMyQuestions(int pn,int rn,CbGetMyQuestions callback){
        // Stopping first cancels any earlier own-questions request and clears its callback before
        // the new callback is stored.
        stopGetMyQuestions();
        mCbGetMyQuestions = callback;
        mMqRequestAdapter = new MyQuestionRequestAdapter(mContext, 1, pn, rn);
        // Every notify call below goes through mCbGetMyQuestions as it stands when the event
        // fires. A stop before completion therefore silences this request.
        mMqRequestAdapter.addTaskListener(new ITaskListener() {
            
            @Override
            public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {}
            
            @Override
            public void onTimeout(RequestAdapter adapter) {
                mLogger.d("+++onTimeout,MyQuestionRequestAdapter");
                notifyMyQuestionResult(GET_DATA_NETWORK_ERROR,null);
            }
            
            @Override
            public void onStart(RequestAdapter adapter) {
                mLogger.d("+++onStart,MyQuestionRequestAdapter");
            }
            
            @Override
            public void onFinish(RequestAdapter adapter, HttpResponse response) {
                mLogger.d("+++onFinish,MyQuestionRequestAdapter");
                String result = null;
                try {
                    // Reads the whole response entity into one string before anything is parsed.
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    // A body that cannot be read is reported as a general error. The listener then
                    // detaches and returns, so no parsing is attempted.
                    notifyMyQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                } catch (IOException e) {
                    notifyMyQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                }
                
                // A missing or empty body counts as a failure, because there would be nothing to
                // parse.
                if(Utils.isVoid(result)){
                    notifyMyQuestionResult(GET_DATA_ERROR,null);
                    adapter.removeTaskListener(this);
                    return;
                }
                
                mLogger.d("+++onFinish,result:" + result);
                
                // A JSONException is reported as GET_DATA_ERROR. The normal path continues to the
                // detach below.
                try {
                    parseMyQuestions(result);
                } catch (JSONException e) {
                    notifyMyQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                }
                // The listener is detached on every completed path, so this adapter delivers
                // nothing more to it.
                adapter.removeTaskListener(this);
                mLogger.d("+++onFinish,MyQuestionRequestAdapter,end");
            }
            
            @Override
            public void onException(RequestAdapter adapter, Exception ex) {
                mLogger.d("+++onException,MyQuestionRequestAdapter");
                // Any exception raised during the request is reported as a general error, not as a
                // network error.
                notifyMyQuestionResult(GET_DATA_ERROR,null);
            }
            
            @Override
            public void onCancel(RequestAdapter adapter) {
                mLogger.d("+++onCancel,MyQuestionRequestAdapter");
                // Cancellation also reaches the callback as GET_DATA_ERROR, but only if a callback
                // is still stored.
                notifyMyQuestionResult(GET_DATA_ERROR,null);
            }
        });
        // Both list requests set action 0; the detail request sets action 1.
        setCurrentAction(0);
        return mNetContext.getTaskScheduler().asyncConnect(mMqRequestAdapter);
    }
    
    /**
     * Clears the callback before cancelling, so cancel or error events raised during or after the
     * stop find no callback. It removes the controller itself as a listener; the anonymous
     * listener is not referenced here.
     */
    public void stopGetMyQuestions(){
        mCbGetMyQuestions = null;
        if (mMqRequestAdapter != null) {
            mMqRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mMqRequestAdapter);
            mMqRequestAdapter = null;
        }
    }
    
    /**
     * Passes the status and model straight through when a callback is present; otherwise it does
     * nothing.
     */
    private void notifyMyQuestionResult(int errorNo,MyQuestionsModel mqms){
        if(mCbGetMyQuestions != null){
            mCbGetMyQuestions.notifyResult(errorNo, mqms);
        }
    }
    
    /**
     * Reports success only when the parser returns a model whose mErrorNo is 0. For example, a
     * model with mErrorNo 2 is reported as GET_DATA_ERROR with a null model.
     */
    private void parseMyQuestions(String result) throws JSONException{
        MyQuestionsModel mqms = MyQuestionJsonParser.parseQcData(result);
        if(mqms != null && mqms.mErrorNo == 0){
            notifyMyQuestionResult(GET_DATA_SUCCESS,mqms);
        }else{
            notifyMyQuestionResult(GET_DATA_ERROR,null);
        }
    }
    
    /**
     * Implemented by callers to receive one status code and, on success only, the parsed
     * own-questions model.
     */
    public interface CbGetMyQuestions{
        void notifyResult(int errorNo,MyQuestionsModel mqms);
    }
    
    
    
    /**
     * Follows the same flow as startGetMyQuestions, but uses the follow-question adapter and
     * callback. Unlike the other two, it does not log the response body.
     */
    public boolean startGetFollowQuestions(int pn,int rn,CbGetFollowQuestions callback){
        // Cancels the earlier followed-questions request before storing the new callback, so two
        // requests of this kind never share one callback slot.
        stopGetFollowQuestions();
        mCbGetFollowQuestions = callback;
        mFqRequestAdapter = new FollowQuestionRequestAdapter(mContext,1,pn,rn);
        mFqRequestAdapter.addTaskListener(new ITaskListener() {
            
            @Override
            public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {}
            
            @Override
            public void onTimeout(RequestAdapter adapter) {
                mLogger.d("+++onTimeout,FollowQuestionRequestAdapter");
                notifyFollowQuestionResult(GET_DATA_NETWORK_ERROR,null);
            }
            
            @Override
            public void onStart(RequestAdapter adapter) {
                mLogger.d("+++onStart,FollowQuestionRequestAdapter");
            }
            
            @Override
            public void onFinish(RequestAdapter adapter, HttpResponse response) {
                mLogger.d("+++onFinish,FollowQuestionRequestAdapter");
                String result = null;
                try {
                    // Reads the whole response body. A read failure below reports an error and
                    // detaches the listener.
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    notifyFollowQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                } catch (IOException e) {
                    notifyFollowQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                }
                
                // An empty or null body is treated as an error and processing ends.
                if(Utils.isVoid(result)){
                    notifyFollowQuestionResult(GET_DATA_ERROR,null);
                    adapter.removeTaskListener(this);
                    return;
                }
                
                // A parse failure is reported as GET_DATA_ERROR; success or error is reported from
                // inside parseFollowQuestions.
                try {
                    parseFollowQuestions(result);
                } catch (JSONException e) {
                    notifyFollowQuestionResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                }
                // Detaches the listener after parsing, whether or not parsing succeeded.
                adapter.removeTaskListener(this);
                mLogger.d("+++onFinish,FollowQuestionRequestAdapter,end");
            }
            
            @Override
            public void onException(RequestAdapter adapter, Exception ex) {
                mLogger.d("+++onException,FollowQuestionRequestAdapter");
                notifyFollowQuestionResult(GET_DATA_ERROR,null);
            }
            
            @Override
            public void onCancel(RequestAdapter adapter) {
                mLogger.d("+++onCancel,MyQuestionRequestAdapter");
                notifyFollowQuestionResult(GET_DATA_ERROR,null);
            }
        });
        setCurrentAction(0);
        return mNetContext.getTaskScheduler().asyncConnect(mFqRequestAdapter);
    }
    
    /**
     * Clears the follow callback, then detaches the controller and cancels the follow adapter if
     * one exists.
     */
    public void stopGetFollowQuestions(){
        mCbGetFollowQuestions = null;
        if (mFqRequestAdapter != null) {
            mFqRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mFqRequestAdapter);
            mFqRequestAdapter = null;
        }
    }
    
    /**
     * A non-null model with mErrorNo 0 is success; anything else, including a null model, is
     * GET_DATA_ERROR.
     */
    private void parseFollowQuestions(String result) throws JSONException{
        FollowQuestionsModel fqms = FollowQuestionJsonParser.parseData(result);
        if(fqms != null && fqms.mErrorNo == 0){
            notifyFollowQuestionResult(GET_DATA_SUCCESS,fqms);
        }else{
            notifyFollowQuestionResult(GET_DATA_ERROR,null);
        }
    }
    
    /**
     * Results are dropped when no follow callback is stored.
     */
    private void notifyFollowQuestionResult(int errorNo,FollowQuestionsModel fqms){
        if(mCbGetFollowQuestions != null){
            mCbGetFollowQuestions.notifyResult(errorNo, fqms);
        }
    }
    
    /**
     * Implemented by callers to receive the followed-questions status and, on success only, the
     * model.
     */
    public interface CbGetFollowQuestions{
        void notifyResult(int errorNo,FollowQuestionsModel fqms);
    }
    
    
    
    /**
     * Adds the question id qid to the paging values. Otherwise it follows the same cancel, store,
     * listen and connect order as the list requests.
     */
    public boolean startGetQuestionDetail(long qid,int pn,int rn,CbGetQuestionDetail callback){
        // Only one question-detail request is tracked at a time. A new one cancels the previous
        // one even if it was for a different qid.
        stopGetQuestionDetail();
        mCbGetQuestionDetail = callback;
        mQdRequestAdapter = new QuestionDetailRequestAdapter(mContext,1,qid,pn,rn);
        mQdRequestAdapter.addTaskListener(new ITaskListener() {
            
            @Override
            public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {}
            
            @Override
            public void onTimeout(RequestAdapter adapter) {
                mLogger.d("+++onTimeout,QuestionDetailRequestAdapter");
                notifyQuestionDetailResult(GET_DATA_NETWORK_ERROR,null);
            }
            
            @Override
            public void onStart(RequestAdapter adapter) {
                mLogger.d("+++onStart,QuestionDetailRequestAdapter");
            }
            
            @Override
            public void onFinish(RequestAdapter adapter, HttpResponse response) {
                mLogger.d("+++onFinish,QuestionDetailRequestAdapter");
                String result = null;
                try {
                    // The detail response is read whole before parsing, as in the other two
                    // requests.
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    notifyQuestionDetailResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                } catch (IOException e) {
                    notifyQuestionDetailResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                }
                
                // An empty body ends processing with GET_DATA_ERROR and detaches the listener.
                if(Utils.isVoid(result)){
                    notifyQuestionDetailResult(GET_DATA_ERROR,null);
                    adapter.removeTaskListener(this);
                    return;
                }
                
                mLogger.d("+++onFinish,QuestionDetailRequestAdapter,result:" + result);
                
                try {
                    // Success or error from the parse is reported inside parseQuestionDetail; only
                    // a JSONException is reported here.
                    parseQuestionDetail(result);
                } catch (JSONException e) {
                    notifyQuestionDetailResult(GET_DATA_ERROR,null);
                    e.printStackTrace();
                }
                adapter.removeTaskListener(this);
                mLogger.d("+++onFinish,QuestionDetailRequestAdapter,end");
            }
            
            @Override
            public void onException(RequestAdapter adapter, Exception ex) {
                mLogger.d("+++onException,QuestionDetailRequestAdapter");
                notifyQuestionDetailResult(GET_DATA_ERROR,null);
            }
            
            @Override
            public void onCancel(RequestAdapter adapter) {
                mLogger.d("+++onCancel,QuestionDetailRequestAdapter");
                notifyQuestionDetailResult(GET_DATA_ERROR,null);
            }
        });
        // Sets action 1 for detail requests, in contrast to 0 for both list requests.
        setCurrentAction(1);
        return mNetContext.getTaskScheduler().asyncConnect(mQdRequestAdapter);
    }
    
    /**
     * Clears the detail callback before cancelling, so the cancel notification has no callback to
     * reach.
     */
    public void stopGetQuestionDetail(){
        mCbGetQuestionDetail = null;
        if (mQdRequestAdapter != null) {
            mQdRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mQdRequestAdapter);
            mQdRequestAdapter = null;
        }
    }
    
    /**
     * Success requires a non-null model with mErrorNo 0; every other outcome sends GET_DATA_ERROR
     * with null.
     */
    private void parseQuestionDetail(String result) throws JSONException{
        QuestionDetailModel qdm = QuestionDetailJsonParser.parseData(result);
        if(qdm != null && qdm.mErrorNo == 0){
            notifyQuestionDetailResult(GET_DATA_SUCCESS,qdm);
        }else{
            notifyQuestionDetailResult(GET_DATA_ERROR,null);
        }
    }
    
    /**
     * Results are dropped when no detail callback is stored.
     */
    private void notifyQuestionDetailResult(int errorNo,QuestionDetailModel qdm){
        if(mCbGetQuestionDetail != null){
            mCbGetQuestionDetail.notifyResult(errorNo, qdm);
        }
    }
    
    /**
     * Implemented by callers to receive the detail status and, on success only, the model.
     */
    public interface CbGetQuestionDetail{
        void notifyResult(int errorNo,QuestionDetailModel qdm);
    }

    /**
     * The controller's own listener methods only log or do nothing. The anonymous listeners
     * attached in the start methods are what report results.
     */
    @Override
    public void onStart(RequestAdapter adapter) {
        mLogger.d("+++onStart");
    }

    @Override
    public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {
    }

    @Override
    public void onFinish(RequestAdapter adapter, HttpResponse response) {
        mLogger.d("+++onFinish,end");
    }

    @Override
    public void onTimeout(RequestAdapter adapter) {
    }

    @Override
    public void onException(RequestAdapter adapter, Exception ex) {
        mLogger.d("+++onException");
    }

    @Override
    public void onCancel(RequestAdapter adapter) {
        mLogger.d("+++onCancel");
    }

}
