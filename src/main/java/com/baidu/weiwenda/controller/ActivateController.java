/*
 * Runs two kinds of request through the task scheduler of mNetContext: a profile fetch that checks
 * activation, and the activation itself. startRequest records the current action, and each task
 * callback detaches the controller and frees it. onFinish turns the body into a result code and
 * stores any definite status through LoginHelper. notifyResult then posts that code to the main
 * thread, where every listener gets the matching callback. Exceptions and timeouts become
 * network-unavailable results; failed submissions and bad bodies become server failures.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.net.RequestAdapter;
import com.baidu.net.util.HttpUtils;
import com.baidu.weiwenda.business.json.ActivateJsonParser;
import com.baidu.weiwenda.business.json.ProfileJsonParser;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.ActivateModel;
import com.baidu.weiwenda.net.ActivateRequestAdapter;
import com.baidu.weiwenda.net.ProfileRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Process-wide singleton for the account activation: the status check (the profile's errNo 207
 * means not activated) and the activation itself. One request at a time. Results are posted to
 * the main thread, so a listener added right after a call still hears its result.
 */
public class ActivateController extends NetController {

    public interface IActivateListener {

        void onActivated(boolean isActivated);

        void onEmailExists();

        void onNetworkUnavailable();

        void onServerFailure();
    }

    private static final int ACTION_CHECK = 0;
    private static final int ACTION_ACTIVATE = 1;

    /** Results besides Config.ACTIVATED, INACTIVATED and ACTIVATE_EMAIL_EXISTS. */
    private static final int RESULT_NETWORK_UNAVAILABLE = 3;
    /**
     * This is not a case in notifyResult's switch, so it reaches onServerFailure through the
     * default branch, as does any parser result outside the known codes.
     */
    private static final int RESULT_SERVER_FAILURE = 4;

    private static final int ERROR_NOT_ACTIVATED = 207;

    private static ActivateController mActivateController;

    private CopyOnWriteArrayList<IActivateListener> mListeners = new CopyOnWriteArrayList<IActivateListener>();

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whichever
     * thread finished the request.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ActivateController(Context context) {
        super(context);
    }

    /**
     * The context of the first call is the one kept; later contexts are ignored.
     */
    public synchronized static ActivateController getInstance(Context context) {
        if (mActivateController == null) {
            mActivateController = new ActivateController(context);
        }
        return mActivateController;
    }

    /**
     * Reports the stored status if there is one, otherwise asks the server through the profile.
     */
    public void checkActivateStatus(IActivateListener listener) {
        addListener(listener);
        // Any stored status other than ACTIVATE_NOT_CLEAR is reported without a request, and a
        // stored value other than ACTIVATED counts as not activated.
        int status = LoginHelper.getLocalActivateStatus(mContext);
        if (status != Config.ACTIVATE_NOT_CLEAR) {
            notifyResult(status == Config.ACTIVATED ? Config.ACTIVATED : Config.INACTIVATED);
        } else if (!HttpUtils.isNetworkConnected(mContext)) {
            notifyResult(RESULT_NETWORK_UNAVAILABLE);
        } else if (!isBusy()) {
            startRequest(new ProfileRequestAdapter(mContext, ACTION_CHECK, null), ACTION_CHECK);
        }
    }

    public void activate(ActivateModel model) {
        // activate adds no listener, so results reach only listeners already registered, and a
        // call made while busy posts nothing.
        if (!isBusy()) {
            startRequest(new ActivateRequestAdapter(mContext, ACTION_ACTIVATE, model), ACTION_ACTIVATE);
        }
    }

    public boolean addListener(IActivateListener listener) {
        return (!mListeners.contains(listener)) ? mListeners.add(listener) : false;
    }

    public boolean removeListener(IActivateListener listener) {
        return mListeners.remove(listener);
    }

    private void startRequest(RequestAdapter adapter, int action) {
        // Registered before asyncConnect, so callbacks from a task that starts at once still reach
        // the controller.
        adapter.addTaskListener(this);
        setCurrentAction(action);
        // A refused submission undoes the listener and the busy state, then reports a server
        // failure.
        if (!mNetContext.getTaskScheduler().asyncConnect(adapter)) {
            adapter.removeTaskListener(this);
            setFree();
            notifyResult(RESULT_SERVER_FAILURE);
        }
    }

    @Override
    public void onStart(RequestAdapter request) {
    }

    @Override
    public void onFinish(RequestAdapter request, HttpResponse response) {
        request.removeTaskListener(this);
        // Read before setFree, because from then on the controller is free for the next call.
        int action = getCurrentAction();
        setFree();
        int result = RESULT_SERVER_FAILURE;
        try {
            String str = EntityUtils.toString(response.getEntity());
            LogUtil.d("Activate result:" + str);
            if (action == ACTION_CHECK) {
                // A parse that throws leaves the result a server failure. Example: errNo 0 gives
                // ACTIVATED, 207 gives INACTIVATED and onActivated(false), and 1 stays a server
                // failure.
                int errNo = ProfileJsonParser.parseProfile(str).mErrorNo;
                if (errNo == 0) {
                    result = Config.ACTIVATED;
                } else if (errNo == ERROR_NOT_ACTIVATED) {
                    result = Config.INACTIVATED;
                }
            } else {
                result = ActivateJsonParser.parseActivateStatus(str);
            }
        } catch (Exception e) {
            LogUtil.e("ActivateController", e.toString());
        }
        // A server failure leaves the stored status as it was.
        if (result != RESULT_SERVER_FAILURE) {
            // an existing e-mail leaves the account not activated
            LoginHelper.saveActivateStatus(mContext,
                    result == Config.ACTIVATED ? Config.ACTIVATED : Config.INACTIVATED);
        }
        notifyResult(result);
    }

    @Override
    public void onException(RequestAdapter request, Exception ex) {
        // An exception is handled as a timeout: the controller is detached and freed, and
        // network-unavailable is reported.
        onTimeout(request);
    }

    @Override
    public void onCancel(RequestAdapter request) {
        // Cancelling only detaches and frees the controller; listeners get no callback.
        request.removeTaskListener(this);
        setFree();
    }

    @Override
    public void onUpdate(RequestAdapter request, HttpResponse response, byte[] buffer) {
        // A streamed chunk detaches the controller and frees it, posting no result.
        onCancel(request);
    }

    @Override
    public void onTimeout(RequestAdapter request) {
        onCancel(request);
        notifyResult(RESULT_NETWORK_UNAVAILABLE);
    }

    private void notifyResult(final int result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IActivateListener listener : mListeners) {
                    switch (result) {
                        case Config.ACTIVATED:
                            listener.onActivated(true);
                            break;
                        case Config.INACTIVATED:
                            listener.onActivated(false);
                            break;
                        case Config.ACTIVATE_EMAIL_EXISTS:
                            listener.onEmailExists();
                            break;
                        case RESULT_NETWORK_UNAVAILABLE:
                            listener.onNetworkUnavailable();
                            break;
                        default:
                            listener.onServerFailure();
                    }
                }
            }
        });
    }
}
