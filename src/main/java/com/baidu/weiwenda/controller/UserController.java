/*
 * Fetches a user's profile over the network through one shared controller, keeps the last parsed
 * profile in a static field, and broadcasts each outcome to registered listeners. getUserProfile
 * registers the caller and, if no request is running, schedules a request adapter with this
 * controller as its task listener and action 0. The scheduler then calls back one of onFinish,
 * onException, onCancel, onUpdate or onTimeout; each detaches the controller from the adapter and
 * calls setFree so a later request can start. onFinish reads the body and, for action 0, parses it
 * into the cached profile and notifies listeners. Read errors, an empty body or bad JSON become
 * server-failure notices, while exceptions and timeouts become network-unavailable notices.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.UserJsonParser;
import com.baidu.weiwenda.model.UserModel;
import com.baidu.weiwenda.net.UserRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class UserController extends NetController {
	
	public interface IUserListener {
		void onGotUserProfile(UserModel user);
		
		void onNetworkUnavailable();
		
		void onServerFailure();
	}
	
	/**
	 * Created lazily under the class lock, so the Context passed on the first call is the one kept
	 * and later contexts are ignored.
	 */
	private static UserController mUserController = null;

	/**
	 * Last profile parsed successfully, or null until the first success; getProfileLocal returns
	 * it without any network call.
	 */
	private static UserModel mUser = null;

	/**
	 * Copy-on-write lets the notify loops iterate while listeners are added or removed, without a
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<IUserListener> mListeners = new CopyOnWriteArrayList<IUserListener>();

	private UserController(Context ctx) {
        super(ctx);
    }

    public static synchronized UserController getInstance(Context context) {
        if (mUserController == null)
        	mUserController = new UserController(context);
        return mUserController;
    }

	/**
	 * The listener is added even when busy, so a caller arriving during a running request still
	 * receives that request's outcome; returns false when busy or when the scheduler refuses the
	 * adapter.
	 */
	public boolean getUserProfile(IUserListener listener,UserModel user) {
		boolean success = false;
		
		addListener(listener);
		
		if(!isBusy()) {
			UserRequestAdapter adapter = new UserRequestAdapter(mContext, 0, user);
			adapter.addTaskListener(this);
			// Set before scheduling so that onFinish's switch sends the body to
			// doAfterGetUserProfile.
			setCurrentAction(0);
			success = mNetContext.getTaskScheduler().asyncConnect(adapter);
		}
		
		return success;
	}
	
	public UserModel getProfileLocal(){
		return mUser;
	}

	public synchronized boolean addListener(IUserListener listener) {
		// Duplicates are rejected so one listener is not notified twice for the same result.
		if (mListeners.contains(listener)) {
			return false;
		}
		return mListeners.add(listener);
	}
	
	public synchronized boolean removeListener(IUserListener listener) {
		return mListeners.remove(listener);
	}
	
	@Override
	public void onStart(RequestAdapter adapter) {
		
	}

	@Override
	public void onFinish(RequestAdapter adapter, HttpResponse response) {
		adapter.removeTaskListener(this);
		String result = null;
		
		try {
			result = EntityUtils.toString(response.getEntity());
			LogUtil.d("User info:" + result);
		} catch (ParseException e) {
			notifyServerFailure();
			e.printStackTrace();
			setFree();
			return;
		} catch (IOException e) {
			notifyServerFailure();
			e.printStackTrace();
			setFree();
			return;
		}
		
		// A body that Utils.isVoid rejects is reported as a server failure rather than handed to
		// the parser.
		if (Utils.isVoid(result)) {
			notifyServerFailure();
			setFree();
			return;
		}
		
		try {
			// Only action 0 is handled; any other action value notifies no one but still frees the
			// controller in finally.
			switch(getCurrentAction()) {
			case 0 : doAfterGetUserProfile(result);break;
			}
		} catch (JSONException e) {
			notifyServerFailure();
			e.printStackTrace();
		}
		finally {
			setFree();
		}
	}
	
	private void doAfterGetUserProfile(String result) throws JSONException {
		// The assignment happens only if parsing returns, so a JSONException leaves the previously
		// cached profile in place.
		mUser = UserJsonParser.parseUserProfile(result);
		notifyGetUserProfile(mUser);
	}

	@Override
	public void onException(RequestAdapter adapter, Exception e) {
		adapter.removeTaskListener(this);
		notifyNetworkUnavailable();
		setFree();
	}
	
	@Override
	public void onCancel(RequestAdapter mAdapter) {
		mAdapter.removeTaskListener(this);
		setFree();
	}
	
	@Override
	public void onUpdate(RequestAdapter mAdapter, HttpResponse response,
			byte[] bytes) {	
		// An update ends the task here without notifying any listener.
		mAdapter.removeTaskListener(this);
		
		setFree();
	}
	
	@Override
	public void onTimeout(RequestAdapter mAdapter) {
		mAdapter.removeTaskListener(this);
		
		notifyNetworkUnavailable();
		
		setFree();
	}
	
	private void notifyGetUserProfile(UserModel user) {
		for(IUserListener l : mListeners) {
			l.onGotUserProfile(user);
		}
	}
	
	private void notifyNetworkUnavailable() {
		for(IUserListener l : mListeners) {
			l.onNetworkUnavailable();
		}
	}
	
	private void notifyServerFailure() {
		for(IUserListener l : mListeners) {
			l.onServerFailure();
		}
	}

}
