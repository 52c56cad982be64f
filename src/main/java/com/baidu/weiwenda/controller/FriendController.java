/*
 * Sends friend requests (search, list, pending applications, add, confirm, ignore, delete) through
 * the shared task scheduler and passes the parsed replies to every registered listener. Each
 * public request method registers its listener and returns false without sending when isBusy
 * reports true. Otherwise it builds a FriendRequestAdapter tagged with an action code, records
 * that code with setCurrentAction, and submits the adapter with this controller as task listener.
 * When the scheduler calls back, onFinish switches on the recorded code to choose a doAfter
 * handler. The completion callbacks (finish, exception, cancel, update, timeout) each release the
 * controller with setFree.
 */
package com.baidu.weiwenda.controller;

import android.content.Context;

import com.baidu.net.RequestAdapter;
import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.business.json.FriendJsonParser;
import com.baidu.weiwenda.config.Config;
import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendModel;
import com.baidu.weiwenda.net.FriendRequestAdapter;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class FriendController extends NetController
{

	/**
	 * Single shared instance; only the Context passed on the first getInstance call is kept, and
	 * later contexts are ignored.
	 */
	private static FriendController mFriendController;

	/**
	 * Collects every friend list handed to deleteFriends. Entries are added before the request is
	 * sent and stay whatever the server answers; only clear() empties it.
	 */
	private FriendListModel mFriendListRemoved;

	/**
	 * Copy-on-write, so each notification loop walks a snapshot and is not affected by listeners
	 * added or removed during the callbacks.
	 */
	private CopyOnWriteArrayList<IFriendListener> mListeners = new CopyOnWriteArrayList<FriendController.IFriendListener>();

	private FriendController(Context context)
	{
		super(context);
		mFriendListRemoved = new FriendListModel();
	}

	public static FriendController getInstance(Context context)
	{
		if (mFriendController == null)
			mFriendController = new FriendController(context);
		return mFriendController;
	}

	public void clear()
	{
		if (mFriendListRemoved != null)
			mFriendListRemoved.clear();
	}

	/**
	 * Sends action code 17, which must match a case in onFinish's switch or the reply is dropped.
	 * The listener is registered even when the call returns false because the controller is busy,
	 * so it still receives the outcome of the request already in flight.
	 */
	public boolean search(IFriendListener listener, String searchKey, int index, int pagenum)
	{
		addListener(listener);
		if (isBusy())
			return false;

		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				0, searchKey, 17, index, pagenum);
		adapter.addTaskListener(this);
		this.setCurrentAction(17);
		boolean result = mNetContext.getTaskScheduler().asyncConnect(adapter);

		return result;
	}

	/**
	 * Sends action code 18 with an empty search key; the reply reaches listeners through
	 * onFriendListGot.
	 */
	public boolean getFriendList(IFriendListener listener, int index, int pagenum)
	{
		addListener(listener);
		if (isBusy())
			return false;

		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				0, "", 18, index,
				pagenum);
		adapter.addTaskListener(this);
		LogUtil.d("getFriendList", "getFriendList");
		this.setCurrentAction(18);
		boolean result = mNetContext.getTaskScheduler().asyncConnect(adapter);

		return result;
	}

	/**
	 * Sends action code 19; the reply reaches listeners through onFriendApplyListGot.
	 */
	public boolean getNewFriendList(IFriendListener listener, int index, int pagenum)
	{
		addListener(listener);
		if (isBusy())
			return false;

		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				0, "", 19, index,
				pagenum);
		adapter.addTaskListener(this);
		this.setCurrentAction(19);
		boolean result = mNetContext.getTaskScheduler().asyncConnect(adapter);

		return result;
	}

	/**
	 * Sends action code 2. Config.friendListChanged is set before submission, so it stays true
	 * even if the request later fails or asyncConnect returns false.
	 */
	public boolean addFriend(IFriendListener listener, String friendID)
	{
		addListener(listener);
		if (isBusy())
			return false;

		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				2, friendID, 2, 0, 0);
		adapter.addTaskListener(this);
		this.setCurrentAction(2);
		LogUtil.d("add_friend", "add " + friendID);
		Config.friendListChanged = true;
		boolean result = mNetContext.getTaskScheduler().asyncConnect(adapter);
		return result;
	}

	/**
	 * Marks the friend list as changed and sends action 20. ignoreFirend takes the same path with
	 * 21 but leaves the flag untouched.
	 */
	public boolean confirmFriend(IFriendListener listener, FriendModel friendID)
	{
		Config.friendListChanged = true;
		return approveFriend(listener, friendID, 20);
	}

	/**
	 * Wraps a bare id in a FriendModel so both overloads share one request path.
	 */
	public boolean confirmFriend(IFriendListener listener, String friendID)
	{
		return confirmFriend(listener, new FriendModel(friendID));
	}

	public boolean ignoreFirend(IFriendListener listener, FriendModel friendID)
	{
		return approveFriend(listener, friendID, 21);
	}

	/**
	 * Shared body for confirm (20) and ignore (21). The action value goes both to the adapter and
	 * to setCurrentAction, so onFinish routes the reply to doAfterConfirm or doAfterIgnore.
	 * friendID must not be null, because its nickname is read for logging.
	 */
	private boolean approveFriend(IFriendListener listener, FriendModel friendID, int action)
	{

		LogUtil.d("approve", "1:" + action);
		addListener(listener);
		if (isBusy())
			return false;

		boolean result = false;

		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				1, friendID, action, 0, 0);
		adapter.addTaskListener(this);
		this.setCurrentAction(action);
		LogUtil.d("approve", "2:" + action);
		LogUtil.d("approve", "friend:" + friendID.mNickName);

		result = mNetContext.getTaskScheduler().asyncConnect(adapter);

		return result;
	}

	/**
	 * Sends action code 3. The whole list is appended to mFriendListRemoved before submission, so
	 * getFriendListRemoved shows these entries before the server answers.
	 */
	public boolean deleteFriends(final IFriendListener listener, FriendListModel friendList)
	{
		addListener(listener);
		LogUtil.d("deleteFriends", "1");
		if (isBusy())
			return false;

		boolean result = false;
		FriendRequestAdapter adapter = new FriendRequestAdapter(mContext,
				3, friendList, 3, 0, 0);

		if (adapter.getHttpUriRequest() == null)
		{
			LogUtil.d("deleteFriends", "1.5");
		}

		adapter.addTaskListener(this);
		LogUtil.d("deleteFriends", "2");
		this.setCurrentAction(3);
		Config.friendListChanged = true;
		this.mFriendListRemoved.addAll(friendList);
		result = mNetContext.getTaskScheduler().asyncConnect(adapter);

		return result;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes affect what later calls see.
	 */
	public FriendListModel getFriendListRemoved()
	{
		return mFriendListRemoved;
	}

	/**
	 * Single-id form of deleteFriends; the boolean that tells whether the request was submitted is
	 * discarded.
	 */
	public void delFriend(IFriendListener listener, String friendID)
	{
		deleteFriends(listener, new FriendListModel(new FriendModel(friendID)));
	}

	/**
	 * Returns false for a listener already in the list, so repeated requests with the same
	 * listener do not cause duplicate notifications.
	 */
	public boolean addListener(IFriendListener listener)
	{
		if (!mListeners.contains(listener))
			return mListeners.add(listener);
		return false;
	}

	public boolean removeListener(IFriendListener listener)
	{
		return mListeners.remove(listener);
	}

	public void clearListeners()
	{
		mListeners.clear();
	}

	@Override
	public void onStart(RequestAdapter adapter)
	{

	}

	/**
	 * Reads the whole body as a string, then dispatches on the stored action code. Only one code
	 * is held at a time, so a reply is read according to the most recent setCurrentAction call.
	 */
	@Override
	public void onFinish(RequestAdapter adapter, HttpResponse response)
	{
		adapter.removeTaskListener(this);

		String result = null;
		try
		{
			result = EntityUtils.toString(response.getEntity());
			LogUtil.d("Friends result:" + result);
		} catch (ParseException e)
		{
			notifyServerFailure();
			e.printStackTrace();
			this.setFree();
			return;
		} catch (IOException e)
		{
			notifyServerFailure();
			e.printStackTrace();
			this.setFree();
			return;
		}
		// An empty body also counts as a server failure.
		if (Utils.isVoid(result))
		{
			notifyServerFailure();
			this.setFree();
			return;
		}

		// dispatch on the action code set when the request was sent
		try
		{
			// A JSONException from any handler becomes a server-failure notification. The finally
			// block frees the controller after every outcome of the switch, including unexpected
			// runtime exceptions.
			switch (getCurrentAction())
			{
			case 17:
				doAfterSearch(result);
				break;
			case 18:
				doAfterGetFirendList(result);
				break;
			case 19:
				doAfterGetNewFirendList(result);
				break;
			case 20:
				doAfterConfirm((FriendRequestAdapter) adapter, result);
				break;
			case 21:
				doAfterIgnore((FriendRequestAdapter) adapter, result);
				break;
			case 2:
				doAfterAdd((FriendRequestAdapter) adapter, result);
				break;
			case 3:
				doAfterDelete(result);
				break;
			default:
				break;
			}
		} catch (JSONException e)
		{
			notifyServerFailure();
			e.printStackTrace();
		} finally
		{
			this.setFree();
		}
	}

	/**
	 * Parses the body once per listener, so each listener gets its own FriendListModel. With no
	 * listeners nothing is parsed. A malformed body throws on the first parse, before any listener
	 * is called.
	 */
	private synchronized void doAfterSearch(String result) throws JSONException
	{
		for (IFriendListener listener : mListeners)
		{
			listener.onFriendSearched(FriendJsonParser.parseFriends(result));
		}
	}

	private synchronized void doAfterGetFirendList(String result) throws JSONException
	{
		for (IFriendListener listener : mListeners)
		{
			listener.onFriendListGot(FriendJsonParser.parseFriends(result));
		}
	}

	private synchronized void doAfterGetNewFirendList(String result) throws JSONException
	{
		for (IFriendListener listener : mListeners)
		{
			listener.onFriendApplyListGot(FriendJsonParser.parseFriends(result));
		}
	}

	/**
	 * Success means the parsed error code is 0: a reply whose error code is 0 gives approved true,
	 * and any other code gives false. The code is parsed once, before the loop.
	 */
	private synchronized void doAfterConfirm(FriendRequestAdapter adapter, String result)
			throws JSONException
	{
		final boolean approved = (JsonParserHelper.parseErrorCode(result) == 0);

		if (mListeners == null || mListeners.size() == 0)
			return;

		for (IFriendListener listener : mListeners)
		{
			listener.onFriendConfirmed(adapter, approved);
		}
	}

	private synchronized void doAfterIgnore(FriendRequestAdapter adapter, String result)
			throws JSONException
	{
		final boolean ignored = (JsonParserHelper.parseErrorCode(result) == 0);

		for (IFriendListener listener : mListeners)
		{
			listener.onFriendIgnored(adapter, ignored);
		}
	}

	/**
	 * Listeners receive whatever the adapter's getData returns, not a value taken from the reply.
	 */
	private synchronized void doAfterAdd(FriendRequestAdapter adaper, String result)
			throws JSONException
	{
		boolean isAdded = (JsonParserHelper.parseErrorCode(result) == 0);

		for (IFriendListener listener : mListeners)
		{
			listener.onFriendAdded(adaper.getData(), isAdded);
		}
	}

	/**
	 * Unlike the other notification loops, this one skips null entries in the listener list.
	 */
	private synchronized void doAfterDelete(String result) throws JSONException
	{
		boolean isDeleted = (JsonParserHelper.parseErrorCode(result) == 0);

		for (IFriendListener listener : mListeners)
		{
			if (listener != null)
				listener.onFriendDeleted(isDeleted);
		}
	}

	/**
	 * Exceptions and timeouts both reach listeners as onNetworkUnavailable, while onCancel frees
	 * the controller without telling anyone.
	 */
	@Override
	public void onException(RequestAdapter adapter, Exception e)
	{
		adapter.removeTaskListener(this);
		notifyNetworkUnavailable();
		this.setFree();
	}

	@Override
	public void onCancel(RequestAdapter adapter)
	{
		adapter.removeTaskListener(this);
		this.setFree();
	}

	/**
	 * A progress update is treated as the end of the task: the listener is detached and the
	 * controller freed, with no notification.
	 */
	@Override
	public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data)
	{
		adapter.removeTaskListener(this);
		this.setFree();
	}

	@Override
	public void onTimeout(RequestAdapter adapter)
	{
		adapter.removeTaskListener(this);
		notifyNetworkUnavailable();
		this.setFree();
	}

	private void notifyNetworkUnavailable()
	{
		for (IFriendListener listener : mListeners)
		{
			listener.onNetworkUnavailable();
		}
	}

	private void notifyServerFailure()
	{
		for (IFriendListener listener : mListeners)
		{
			listener.onServerFailure();
		}
	}

	/**
	 * Callbacks for every request outcome. Each registered listener receives all of them,
	 * whichever listener started the request.
	 */
	public interface IFriendListener
	{
		public void onServerFailure();

		public void onNetworkUnavailable();

		public void onFriendSearched(FriendListModel result);

		public void onFriendListGot(FriendListModel result);

		public void onFriendApplyListGot(FriendListModel result);

		public void onFriendConfirmed(FriendRequestAdapter friendID, boolean succeed);

		public void onFriendIgnored(FriendRequestAdapter friendID, boolean succeed);

		public void onFriendAdded(String friendID, boolean succeed);

		public void onFriendDeleted(boolean succeed);
	}
}
