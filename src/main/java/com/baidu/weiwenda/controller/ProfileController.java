/*
 * Loads the user's profile, sends profile updates and requests photo deletion, reporting to
 * registered listeners. A single instance from getInstance serves the app and keeps the last
 * loaded profile in a static field for getProfileLocal and getNewFriQuestionNum. Each request sets
 * the current action (0 get, 1 update, 3 delete photo) and is refused while another is in flight.
 * onFinish reads the body, routes on that action and frees the controller, while failures,
 * timeouts and bad JSON reach listeners as server or network errors.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.ProfileJsonParser;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.net.ProfileRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ProfileController extends NetController {

    public interface IProfileListener {

        void onServerFailure();

        void onNetworkUnavailable();

        void onGotProfile(ProfileModel profile);

        void onProfileUpdated(boolean updated);
    }

    private static ProfileController mProfileController;

    /**
     * Static, so clear() or a new load is seen through every reference to the controller.
     */
    private static ProfileModel mProfile;

    private CopyOnWriteArrayList<IProfileListener> mListeners = new CopyOnWriteArrayList<IProfileListener>();

    private ProfileController(Context context) {

        super(context);

    }

    public synchronized static ProfileController getInstance(Context context) {

        if (mProfileController == null) {
            mProfileController = new ProfileController(context);
        }

        return mProfileController;
    }

    /**
     * Returns true only if a request was started. When busy, the listener is still added and gets
     * the reply of the running request.
     */
    public boolean getProfile(IProfileListener listener) {

        boolean ret = false;

        addListener(listener);
        if (!isBusy()) {
            ProfileRequestAdapter rAdapter = new ProfileRequestAdapter(mContext,
                    0, null);
            rAdapter.addTaskListener(this);
            setCurrentAction(0);
            LogUtil.d("getProfile", "this.getCurrentAction(): "
                    + this.getCurrentAction());
            ret = mNetContext.getTaskScheduler().asyncConnect(rAdapter);
        }
        return ret;
    }

    public int getNewFriQuestionNum() {

        // -1 means no profile is loaded, either before the first get or after clear.
        return mProfile == null ? -1 : mProfile.mNewFriendQuestion;

    }

    public ProfileModel getProfileLocal() {

        return mProfile;

    }

    public void clear() {

        mProfile = null;

    }

    /**
     * The listener is registered even when the call is refused as busy. profile must not be null,
     * since its mAge is read for the log before the request is sent.
     */
    public boolean updateProfile(ProfileModel profile,
            final IProfileListener listener) {

        addListener(listener);

        if (isBusy()) {
            return false;
        }

        ProfileRequestAdapter rAdapter = new ProfileRequestAdapter(mContext,
                1, profile);
        rAdapter.addTaskListener(this);
        setCurrentAction(1);
        LogUtil.d("getProfile", "age: " + profile.mAge);
        LogUtil.d("Profile", "asyncConnect");
        return mNetContext.getTaskScheduler().asyncConnect(rAdapter);
    }

    /**
     * Unlike the other requests, this does not register the listener. Action 3 has no case in
     * onFinish, so a successful reply only frees the controller, while empty bodies, exceptions
     * and timeouts still reach listeners already registered.
     */
    public boolean deletePhoto(IProfileListener listener) {

        if (isBusy()) {
            return false;
        }

        ProfileRequestAdapter rAdapter = new ProfileRequestAdapter(mContext,
                3, null);
        rAdapter.addTaskListener(this);
        setCurrentAction(3);
        return mNetContext.getTaskScheduler().asyncConnect(rAdapter);
    }

    public boolean addListener(IProfileListener listener) {
        LogUtil.d("listener", "add");
        return (!mListeners.contains(listener)) ? mListeners.add(listener)
                : false;
    }

    public boolean removeListener(IProfileListener listener) {
        LogUtil.d("listener", "remove");
        return mListeners.remove(listener);
    }

    @Override
    public void onStart(RequestAdapter request) {

    }

    @Override
    public void onFinish(RequestAdapter request, HttpResponse response) {

        // Detached first so this adapter reports to the controller only once.
        request.removeTaskListener(this);
        String str = null;
        try {
            str = EntityUtils.toString(response.getEntity());
            LogUtil.d("Profile result:" + str);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read failures and empty bodies both land here as a server failure.
        if (Utils.isVoid(str)) {
            notifyServerFailure();
            setFree();
            return;
        }

        LogUtil.d("getProfile", "onFinish this.getCurrentAction(): "
                + this.getCurrentAction());
        try {
            switch (getCurrentAction()) {
                case 0:
                    // onGotProfile runs before the finally block frees the controller, so a
                    // request started from inside it is refused as busy.
                    doAfterGetProfile(str);
                    break;
                case 1:
                    doAfterUpdateProfile(str);
                    break;
                default:
            }
        } catch (JSONException e) {
            notifyServerFailure();
            e.printStackTrace();
        } finally {

            setFree();

        }

    }

    /**
     * The loaded profile's mUpdatePhoto, if one is loaded, is reset before the response is parsed,
     * whatever the result.
     */
    private void doAfterUpdateProfile(String str) throws JSONException {
        if (mProfile != null) {
            mProfile.mUpdatePhoto = false;
        }
        // The boolean from parseUpdate is passed through as the updated flag.
        boolean updated = ProfileJsonParser.parseUpdate(str);
        notifyUpdated(updated);
    }

    private void doAfterGetProfile(String str) throws JSONException {

        LogUtil.d("in doAfterGetProfile");

        // Replaces the cached profile on each successful get.
        mProfile = ProfileJsonParser.parseProfile(str);

        notifyGetProfile(mProfile);

    }

    @Override
    public void onException(RequestAdapter request, Exception ex) {
        request.removeTaskListener(this);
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
        request.removeTaskListener(this);
        // Partial data is not used; the request is treated as over.
        setFree();
    }

    @Override
    public void onTimeout(RequestAdapter request) {
        request.removeTaskListener(this);
        notifyNetworkUnavailable();
        setFree();
    }

    private void notifyUpdated(boolean updated) {
        // Freed before notifying, so a listener may start a new request from onProfileUpdated; the
        // later setFree in onFinish then changes nothing for that case.
        setFree();
        LogUtil.d("notifyUpdated");
        for (IProfileListener listener : mListeners) {
            listener.onProfileUpdated(updated);
        }
    }

    private void notifyGetProfile(ProfileModel profile) {

        LogUtil.d("notifyGetProfile", String.valueOf(mListeners.size()));

        for (IProfileListener listener : mListeners) {

            listener.onGotProfile(profile);

        }

    }

    private void notifyNetworkUnavailable() {
        for (IProfileListener listener : mListeners) {
            listener.onNetworkUnavailable();
        }
    }

    private void notifyServerFailure() {
        for (IProfileListener listener : mListeners) {
            listener.onServerFailure();
        }
    }
}
