/*
 * Fetches the current operation activity and joins the user to one, fanning results out to every
 * registered listener. A single instance from getInstance serves the app: get uses action 0 and
 * join uses action 1. While either is in flight, further calls only register their listener and
 * return false. onFinish reads the body, routes it by the current action and frees the controller,
 * and after a join it also resends the same adapter as action 2 with no listener attached.
 * Failures, timeouts and bad JSON reach listeners as server or network errors.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.OPActivityJsonParser;
import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.OPActivityModel;
import com.baidu.weiwenda.net.OPActivityRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class OPActivityController extends NetController {
    /**
     * Built from the first context passed to getInstance; later contexts are ignored.
     */
    private static OPActivityController mOPActivityController;

    public interface IOPActivityListener {
        public void onServerFailure();

        public void onNetworkUnavailable();

        public void onOPActivityGot(OPActivityModel opActivity);

        public void onOPActivityJoined(boolean joined);
    }

    private OPActivityModel mOPActivity;

    /**
     * Copy-on-write, so a listener may remove itself while being notified. Listeners stay
     * registered until removeListener is called.
     */
    private CopyOnWriteArrayList<IOPActivityListener> mListeners = new CopyOnWriteArrayList<IOPActivityListener>();

    private OPActivityController(Context context) {
        super(context);
    }

    public synchronized static OPActivityController getInstance(Context context) {
        if (mOPActivityController == null) {
            mOPActivityController = new OPActivityController(context);
        }

        return mOPActivityController;
    }

    /**
     * Returns true only if a request was started. When busy, the listener is still added and
     * receives the reply of the request already running.
     */
    public boolean getOPActivity(IOPActivityListener listener) {
        boolean ret = false;
        addListener(listener);
        if (!isBusy()) {
            OPActivityRequestAdapter rAdapter = new OPActivityRequestAdapter(
                    mContext, 0);
            rAdapter.addTaskListener(this);
            setCurrentAction(0);
            ret = mNetContext.getTaskScheduler().asyncConnect(rAdapter);
        }
        return ret;
    }

    public boolean joinOPActivity(IOPActivityListener listener, String nid) {
        boolean ret = false;
        // A void nid returns false before the listener is registered.
        if (!Utils.isVoid(nid)) {
            addListener(listener);
            if (!isBusy()) {
                OPActivityRequestAdapter rAdapter = new OPActivityRequestAdapter(
                        mContext, 1, nid);
                rAdapter.addTaskListener(this);
                setCurrentAction(1);
                ret = mNetContext.getTaskScheduler().asyncConnect(rAdapter);
            }
        }
        return ret;
    }

    /**
     * Action 2 reuses the finished join adapter and is sent only when idle. Nothing listens to
     * its answer, so it is never taken for the result of a later get or join.
     */
    private void statOPActivity(OPActivityRequestAdapter rAdapter) {
        if (rAdapter != null && !isBusy()) {
            rAdapter.setAction(2);
            mNetContext.getTaskScheduler().asyncConnect(rAdapter);
        }
    }

    public boolean addListener(IOPActivityListener listener) {
        return (!mListeners.contains(listener)) ? mListeners.add(listener)
                : false;
    }

    public boolean removeListener(IOPActivityListener listener) {
        return mListeners.remove(listener);
    }

    @Override
    public void onStart(RequestAdapter request) {

    }

    @Override
    public void onFinish(RequestAdapter request, HttpResponse response) {
        // Detaching first means the adapter, if reused by statOPActivity, reports to no one.
        request.removeTaskListener(this);

        String str = null;

        try {
            str = EntityUtils.toString(response.getEntity());
            LogUtil.d("OP Activity result:" + str);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure and an empty body both end here and are reported as a server failure.
        if (Utils.isVoid(str)) {
            notifyServerFailure();
            setFree();
            return;
        }

        try {
            switch (getCurrentAction()) {
                case 0:
                    // Listeners are notified before the finally block frees the controller, so a
                    // get started from inside onOPActivityGot sees it busy and returns false.
                    doAfterGetOPActivity(str);
                    break;
                case 1:
                    doAfterJoinOPActivity(str);
                    // Freed here so that statOPActivity, which sends only when idle, goes ahead.
                    setFree();
                    statOPActivity((OPActivityRequestAdapter) request);
                    break;
                default:
            }
        } catch (JSONException e) {
            notifyServerFailure();
            e.printStackTrace();
        } finally {
            // Returns to idle whatever the outcome.
            setFree();
        }
    }

    private void doAfterGetOPActivity(String str) throws JSONException {
        mOPActivity = OPActivityJsonParser.parseOPActivity(str);
        for (IOPActivityListener listener : mListeners) {
            listener.onOPActivityGot(mOPActivity);
        }
    }

    private void doAfterJoinOPActivity(String str) throws JSONException {
        // Error code 0 means joined; any other code reports false.
        boolean joined = (JsonParserHelper.parseErrorCode(str) == 0) ? true
                : false;
        for (IOPActivityListener listener : mListeners) {
            listener.onOPActivityJoined(joined);
        }
    }

    @Override
    public void onException(RequestAdapter request, Exception ex) {
        request.removeTaskListener(this);
        // Exceptions and timeouts are reported the same way, as an unreachable network.
        notifyNetworkUnavailable();
        setFree();
    }

    @Override
    public void onCancel(RequestAdapter request) {
        request.removeTaskListener(this);
        setFree();
    }

    @Override
    public void onUpdate(RequestAdapter request, HttpResponse response,
            byte[] buffer) {
        // Partial data is not used; the request is treated as over.
        request.removeTaskListener(this);
        setFree();
    }

    @Override
    public void onTimeout(RequestAdapter request) {
        request.removeTaskListener(this);
        notifyNetworkUnavailable();
        setFree();
    }

    private void notifyNetworkUnavailable() {
        for (IOPActivityListener listener : mListeners) {
            listener.onNetworkUnavailable();
        }
    }

    private void notifyServerFailure() {
        for (IOPActivityListener listener : mListeners) {
            listener.onServerFailure();
        }
    }
}
