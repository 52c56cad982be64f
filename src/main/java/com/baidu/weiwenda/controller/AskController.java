/*
 * Submits a question to the server and fetches a friend total, turning each HTTP reply into a
 * result code handed to a caller-supplied callback. Commits use this controller itself as the
 * request listener: commitQuestion starts an AskRequestAdapter, onFinish reads the body, updateQid
 * parses it and notifyResult passes the code and question id to mCbDataGet. The friend count runs
 * on a separate adapter with its own anonymous listener and reports through notifyCheckResult to
 * mCbFriendCountGet. Helpers also build camera file paths and encode the send-to filter (sex
 * flags, age flags, friend ids) into request parameter strings.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.baidu.net.ITaskListener;
import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.AskResponseJsonParser;
import com.baidu.weiwenda.business.json.TotalCountJsonParser;
import com.baidu.weiwenda.model.AskModel;
import com.baidu.weiwenda.model.AskResponseModel;
import com.baidu.weiwenda.model.TotalCountModel;
import com.baidu.weiwenda.net.AskRequestAdapter;
import com.baidu.weiwenda.net.GetFriendCountRequestAdapter;
import com.baidu.weiwenda.net.NO1RequestAdapter;
import com.baidu.weiwenda.utils.FileUtils;
import com.baidu.weiwenda.utils.MyLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AskController extends NetController
{
    /**
     * Shared instance handed out by newInstance; it keeps the Context of whichever caller created
     * it first.
     */
    private static AskController mInstance;
    private SharedPreferences mLocalPrefs = null;
    private NO1RequestAdapter mRequestAdapter;
    private Context mContext;

    /**
     * Result codes passed to the callbacks: SUCCESS is 0 and every error code is negative.
     */
    public static final int ERROR = -1;
    public static final int ERROR_NO_SDCARD = -2;
    public static final int ERROR_CREATE_FILE = -3;
    public static final int ERROR_NO_QUESTION_CAT = -4;
    public static final int ERROR_PEOPLE_CAT_NO_SEX = -5;
    public static final int ERROR_PEOPLE_CAT_NO_AGE = -6;
    public static final int ERROR_PEOPLE_CAT_NO_SEX_AGE = -7;
    public static final int ERROR_NO_PEOPLE_FRIEND = -8;

    /**
     * Commit failure codes; covertToErrorCode maps server error numbers 503 to 507 onto -11 to -15
     * and any other number onto -10.
     */
    public static final int ERROR_COMMIT_ERROR = -10;
    public static final int ERROR_COMMIT_PROCESS_ERROR = -11;
    public static final int ERROR_COMMIT_FORMAT_ERROR = -12;
    public static final int ERROR_COMMIT_FILE_LARGE_ERROR = -13;
    public static final int ERROR_COMMIT_IMAGE_ERROR_1 = -14;
    public static final int ERROR_COMMIT_IMAGE_ERROR_2 = -15;

    public static final int SUCCESS = 0;

    /**
     * Callback for the pending commit; stopCommit clears it, so a stopped commit reports nothing.
     */
    CbDataGet mCbDataGet;
    MyLogger mLogger = MyLogger.getLogger("AskController");

    public static final String SEND_PEOPLE = "send_people";
    public static final String SEND_PEOPLE_SEX = "send_people_sex";
    public static final String SEND_PEOPLE_AGE = "send_people_age";
    /**
     * Bit flags for the recipient filter: sex uses bits 0 and 1 (ALL = 3), age uses bits 0 to 3
     * (ALL = 15).
     */
    public static final int SEND_PEOPLE_FEMALE = 1;
    public static final int SEND_PEOPLE_MALE = 1 << 1;
    public static final int SEND_PEOPLE_ALL = SEND_PEOPLE_FEMALE + SEND_PEOPLE_MALE;
    public static final int SEND_PEOPLE_AGE_0 = 1;
    public static final int SEND_PEOPLE_AGE_1 = 1 << 1;
    public static final int SEND_PEOPLE_AGE_2 = 1 << 2;
    public static final int SEND_PEOPLE_AGE_3 = 1 << 3;
    public static final int SEND_PEOPLE_AGE_ALL = SEND_PEOPLE_AGE_0 + SEND_PEOPLE_AGE_1 + SEND_PEOPLE_AGE_2
            + SEND_PEOPLE_AGE_3;
    /**
     * Values getSexParam sends to the server: none 0, female 2, male 1, all 3. These differ from
     * the SEND_PEOPLE sex flags, so the two must not be mixed.
     */
    private static final int PARAM_SEX_NONE = 0;
    private static final int PARAM_SEX_FEMALE = SEND_PEOPLE_FEMALE + 1;
    private static final int PARAM_SEX_MALE = SEND_PEOPLE_MALE - 1;
    private static final int PARAM_SEX_ALL = SEND_PEOPLE_FEMALE + SEND_PEOPLE_MALE;
    /**
     * Age tokens that getAgeParam joins with SEPARATOR.
     */
    private static final String AGE_0 = "0";
    private static final String AGE_1 = "1";
    private static final String AGE_2 = "2";
    private static final String AGE_3 = "3";

    private static final String SEPARATOR = ",";


    public AskController(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * Lazily creates the single instance under the class lock; once it exists, later calls ignore
     * their context argument.
     */
    public static synchronized AskController newInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new AskController(context);
        return mInstance;
    }



    /**
     * Builds a fixed path, camera.jpg, inside the app-private "cache" directory from
     * Context.getDir, so every call returns the same file. Returns "" if that path is not a
     * directory.
     */
    public String getCameraCachePath()
    {
        File cacheDir = mContext.getDir("cache", Context.MODE_PRIVATE);
        if (cacheDir.isDirectory() && cacheDir.exists())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(cacheDir.toString());
            sb.append(FileUtils.PATH_SEPARATOR);
            sb.append("camera");
            sb.append(".jpg");
            return sb.toString();
        }
        return "";
    }

    /**
     * Returns a new JPEG path in the camera directory, named with the current local time in RFC
     * 2445 form to the second, so two calls within one second yield the same path. Any failure,
     * including one while creating the directories, yields "".
     */
    public String getCurrnetImagePath()
    {
        try
        {
            long currentMiliSec = System.currentTimeMillis();
            Time t = new Time();
            t.normalize(true);
            t.set(currentMiliSec);
            checkCameraDir();
            return LocalController.getCameraPath() + FileUtils.PATH_SEPARATOR + "camera" + t.format2445() + ".jpg";
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Creates the home directory and then the camera directory when either is missing. Errors
     * propagate to getCurrnetImagePath, which turns them into "".
     */
    private void checkCameraDir() throws Exception
    {
        File qbHome = LocalController.getHomeDirectory();

        if (!FileUtils.isDirectory(qbHome) || !qbHome.exists())
        {
            FileUtils.createNewDirectory(qbHome);
        }

        File cameraPath = LocalController.getCameraDirectory();

        if (!FileUtils.isDirectory(cameraPath) || !cameraPath.exists())
        {
            FileUtils.createNewDirectory(cameraPath);
        }
    }

    /**
     * Maps SEND_PEOPLE sex flags to the server value. A negative value gives 0 and 3 gives 3;
     * otherwise only the male bit decides. For example, 2 has the male bit and gives 1, while 1 or
     * 0 lacks it and gives 2.
     */
    public int getSexParam(int sex) {
        if (sex < 0)
            return PARAM_SEX_NONE;
        if (sex == SEND_PEOPLE_ALL)
            return PARAM_SEX_ALL;

        sex &= SEND_PEOPLE_MALE;
        return sex != 0 ? PARAM_SEX_MALE : PARAM_SEX_FEMALE;
    }

    /**
     * Joins the set age bits in ascending order, e.g. 5 (bits 0 and 2) gives "0,2" and 15 gives
     * "0,1,2,3". A negative value or 0 gives "", and bits above 3 are ignored.
     */
    public String getAgeParam(int age) {
        if (age < 0) {
            return "";
        } else {
            StringBuilder ages = new StringBuilder();
            if ((age & SEND_PEOPLE_AGE_0) != 0) {
                ages.append(AGE_0);
            }
            if ((age & SEND_PEOPLE_AGE_1) != 0) {
                // The separator goes only before a token that is not first, so the result never
                // starts or ends with a comma.
                if (ages.length() != 0)
                    ages.append(SEPARATOR);
                ages.append(AGE_1);
            }
            if ((age & SEND_PEOPLE_AGE_2) != 0) {
                if (ages.length() != 0)
                    ages.append(SEPARATOR);
                ages.append(AGE_2);
            }
            if ((age & SEND_PEOPLE_AGE_3) != 0) {
                if (ages.length() != 0)
                    ages.append(SEPARATOR);
                ages.append(AGE_3);
            }
            return ages.toString();
        }
    }

    /**
     * Comma-joins the ids in list order, e.g. [a, b, c] gives "a,b,c"; null or an empty list gives
     * "".
     */
    public String getFriendParam(ArrayList<String> friendIds)
    {
        if(friendIds == null || friendIds.size() == 0)
            return "";
        else {
            StringBuilder ids = new StringBuilder();
            for(int i = 0; i < friendIds.size(); i++) {
                ids.append(friendIds.get(i));
                if(i != friendIds.size() - 1)
                    ids.append(SEPARATOR);
            }
            return ids.toString();
        }
    }

    /**
     * Returns "all" only when the list is null; any list, even an empty one, gives "".
     */
    public String getFriendAllParam(ArrayList<String> friendIds) {
        if(friendIds == null)
            return "all";
        return "";
    }

    /**
     * Starts an async commit of am, cancelling any earlier commit first so that only one
     * AskRequestAdapter is active. The result arrives later through cb.notifyResult, and the
     * return value is whatever the scheduler's asyncConnect returns.
     */
    public boolean commitQuestion(AskModel am, CbDataGet cb) {
        // This must run before cb is stored, because stopCommit clears mCbDataGet.
        stopCommit();
        mCbDataGet = cb;
        mRequestAdapter = new AskRequestAdapter(mContext, 1, am);
        mRequestAdapter.addTaskListener(this);
        setCurrentAction(0);
        return mNetContext.getTaskScheduler().asyncConnect(mRequestAdapter);
    }

    /**
     * Receives a result code (SUCCESS or a negative error) and the new question id, which is -1 on
     * failure.
     */
    public interface CbDataGet
    {
        public void notifyResult(int result, int qid);
    }

    /**
     * Drops the callback before cancelling, so the cancelled request cannot reach the caller. It
     * then detaches this controller and forgets the adapter.
     */
    public void stopCommit()
    {
        mCbDataGet = null;
        setFree();

        if (mRequestAdapter != null)
        {
            mRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mRequestAdapter);
            mRequestAdapter = null;
        }
    }

    /**
     *
     * 请求好友总数
     */
    CbFriendCountGet mCbFriendCountGet;
    private NO1RequestAdapter mFcRequestAdapter = null;
    /**
     * Fetches the friend total on its own adapter, independent of any commit. It stops a previous
     * fetch first and replies through cb with either SUCCESS and the model or ERROR and null.
     */
    public boolean startGetFriendCount(CbFriendCountGet cb)
    {
        stopGetFriendCount();
        mCbFriendCountGet = cb;
        mFcRequestAdapter = new GetFriendCountRequestAdapter(mContext, 1);
        // Listener used only for this fetch. Timeout, exception, cancel and any read or parse
        // failure report ERROR; a readable body goes to parseVersionInfo.
        mFcRequestAdapter.addTaskListener(new ITaskListener()
        {
            @Override
            public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {
            }

            @Override
            public void onTimeout(RequestAdapter adapter) {
                mLogger.d("+++onTimeout,mFcRequestAdapter");
                notifyCheckResult(ERROR, null);
            }

            @Override
            public void onStart(RequestAdapter adapter) {
                mLogger.d("+++onStart,mFcRequestAdapter");
            }

            @Override
            public void onFinish(RequestAdapter adapter, HttpResponse response) {
                mLogger.d("+++onFinish,mFcRequestAdapter");
                String resultStr = null;
                try {
                    resultStr = EntityUtils.toString(response.getEntity());
                } catch (ParseException e1) {
                    notifyCheckResult(ERROR, null);
                    e1.printStackTrace();
                    // Each early return detaches the listener itself, because it skips the common
                    // removal at the end.
                    adapter.removeTaskListener(this);
                    return;
                } catch (IOException e1) {
                    notifyCheckResult(ERROR, null);
                    e1.printStackTrace();
                    adapter.removeTaskListener(this);
                    return;
                }
                // An empty body is treated the same as a read failure.
                if(Utils.isVoid(resultStr)) {
                    notifyCheckResult(ERROR, null);
                    adapter.removeTaskListener(this);
                    return;
                }
                mLogger.d("+++onFinish,result:" + resultStr);
                try {
                    parseVersionInfo(resultStr);
                } catch (JSONException e) {
                    notifyCheckResult(ERROR, null);
                    e.printStackTrace();
                }

                adapter.removeTaskListener(this);
                mLogger.d("+++onFinish,mFcRequestAdapter,end");
            }

            @Override
            public void onException(RequestAdapter adapter, Exception e) {
                mLogger.d("+++onException,mFcRequestAdapter");
                notifyCheckResult(ERROR, null);
            }

            @Override
            public void onCancel(RequestAdapter adapter) {
                mLogger.d("+++onCancel,mFcRequestAdapter");
                notifyCheckResult(ERROR, null);
            }
        });
        setCurrentAction(0);
        return mNetContext.getTaskScheduler().asyncConnect(mFcRequestAdapter);
    }

    public interface CbFriendCountGet {
        public  void notifyResult(int ret, TotalCountModel totalCount);
    }

    /**
     * Null-safe dispatch that does nothing once stopGetFriendCount has cleared the callback.
     */
    private void notifyCheckResult(int ret, TotalCountModel tm)
    {
        if (mCbFriendCountGet != null)
        {
            mCbFriendCountGet.notifyResult(ret, tm);
        }
    }

    /**
     * Reports SUCCESS with the parsed model only when parsing returns a model whose mErrorNo is 0.
     * A null model or a non-zero error gives ERROR with null.
     */
    private void parseVersionInfo(String str) throws JSONException
    {
        TotalCountModel tm = new TotalCountModel();
        tm = TotalCountJsonParser.parseData(str);
        if(tm != null && tm.mErrorNo == 0)
            notifyCheckResult(SUCCESS, tm);
        else
            notifyCheckResult(ERROR, null);
    }

    /**
     * Clears the callback first, so any ERROR the old listener raises afterwards reaches no
     * caller. It then cancels the request and forgets the adapter.
     */
    public void stopGetFriendCount()
    {
        mCbFriendCountGet = null;
        if (mFcRequestAdapter != null)
        {
            mFcRequestAdapter.removeTaskListener(this);
            mNetContext.getTaskScheduler().cancel(mFcRequestAdapter);
            mFcRequestAdapter = null;
        }
    }

    /**
     * Gives the same fixed failure message for every result code.
     */
    public String getErrorMsg(int result)
    {
        return "问题提交失败";
    }

    /**
     * For example, server error 505 becomes ERROR_COMMIT_FILE_LARGE_ERROR (-13), and any unlisted
     * value becomes ERROR_COMMIT_ERROR (-10).
     */
    private int covertToErrorCode(int error)
    {
        int errorCode = ERROR_COMMIT_ERROR;
        if(error == 503)
            errorCode = ERROR_COMMIT_PROCESS_ERROR;
        else if(error == 504)
            errorCode = ERROR_COMMIT_FORMAT_ERROR;
        else if(error == 505)
            errorCode = ERROR_COMMIT_FILE_LARGE_ERROR;
        else if(error == 506)
            errorCode = ERROR_COMMIT_IMAGE_ERROR_1;
        else if(error == 507)
            errorCode = ERROR_COMMIT_IMAGE_ERROR_2;

        return errorCode;
    }
    /**
     * Parses the commit reply. If mErrorNo is 0, it passes the returned question id with SUCCESS.
     * Otherwise it maps the server error through covertToErrorCode, or uses ERROR_COMMIT_ERROR
     * when parsing gave null, and in both cases sends qid -1.
     */
    private void updateQid(String data) throws JSONException
    {
        mLogger.d("+++updateCats,result:" + data);

        AskResponseModel arm = null;
        arm = AskResponseJsonParser.parseData(data);
        if(arm != null && arm.mErrorNo == 0)
            notifyResult(SUCCESS, arm.mQid);
        else {
            int errorCode = arm != null ? covertToErrorCode(arm.mErrorNo) : ERROR_COMMIT_ERROR;
            notifyResult(errorCode, -1);
        }
    }

    /**
     * Null-safe dispatch that stays silent after stopCommit.
     */
    private void notifyResult(int result, int qid)
    {
        if (mCbDataGet != null)
        {
            mCbDataGet.notifyResult(result, qid);
        }
    }

    @Override
    public void onStart(RequestAdapter adapter)
    {
        mLogger.d("+++onStart");
    }

    /**
     * Handles the commit reply. Every path notifies the callback once, then calls setFree and
     * detaches this listener.
     */
    @Override
    public void onFinish(RequestAdapter adapter, HttpResponse response)
    {
        mLogger.d("+++onFinish");
        String resultStr = null;
        try
        {
            resultStr = EntityUtils.toString(response.getEntity());
        }
        catch (ParseException e1)
        {
            notifyResult(ERROR_COMMIT_ERROR, -1);
            e1.printStackTrace();
            setFree();
            adapter.removeTaskListener(this);
            return;
        }
        catch (IOException e1)
        {
            notifyResult(ERROR_COMMIT_ERROR, -1);
            e1.printStackTrace();
            setFree();
            adapter.removeTaskListener(this);
            return;
        }

        // A null or empty body counts as a failed commit.
        if (Utils.isVoid(resultStr))
        {
            notifyResult(ERROR_COMMIT_ERROR, -1);
            setFree();
            adapter.removeTaskListener(this);
            return;
        }
        mLogger.d("+++onFinish,result:" + resultStr);
        try
        {
            updateQid(resultStr);
        }
        catch (JSONException e)
        {
            // Malformed JSON is reported as a generic commit error with qid -1.
            notifyResult(ERROR_COMMIT_ERROR, -1);
            e.printStackTrace();
        }

        setFree();
        adapter.removeTaskListener(this);

        mLogger.d("+++onFinish,end");
        mLogger.d("+++onFinish,end");
    }

    @Override
    public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data)
    {
    }

    /**
     * Timeout, exception and cancel only release the controller; the commit callback is not
     * notified on these paths.
     */
    @Override
    public void onTimeout(RequestAdapter adapter)
    {
        setFree();
    }

    @Override
    public void onException(RequestAdapter adapter, Exception e)
    {
        mLogger.d("+++onException");
        setFree();
    }

    @Override
    public void onCancel(RequestAdapter adapter)
    {
        mLogger.d("+++onCancel");
        setFree();
    }

}
