/*
 * Wraps a list of friends with guarded index access, duplicate-skipping adds and uid lookups, and
 * sorts friends into groups by first character. Index-based calls return null or do nothing for an
 * out-of-range index instead of throwing. The uid methods scan in list order and stop at the first
 * match. FriendListProxyModel uses this class to insert and delete header entries inside the same
 * list.
 */
package com.baidu.weiwenda.model;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 好友列表
 * 
 */
public class FriendListModel extends ResponseModel implements Serializable {
	/**
	 * Total reported for the list, set through setTotalCount. It is not recomputed when friends
	 * are added or removed.
	 */
	public int mTotalCount;
	public ArrayList<FriendModel> mFriendList;

	public FriendListModel() {
		mFriendList = new ArrayList<FriendModel>();
	}

	public FriendListModel(FriendModel fm) {
		mFriendList = new ArrayList<FriendModel>();
		add(fm);
	}

	/**
	 * Accepts 0 to size() inclusive, so a position equal to size() appends. Any other position is
	 * ignored silently.
	 */
	public void insert(int position, FriendModel fm) {
		if (position < 0 || position > size())
			return;
		mFriendList.add(position, fm);
	}

	/**
	 * Each uid must parse as a long, or Long.parseLong throws NumberFormatException. An empty or
	 * null list gives an empty result.
	 */
	public ArrayList<Long> getLongUidList() {
		ArrayList<Long> list = new ArrayList<Long>();
		if (mFriendList == null || mFriendList.size() == 0)
			return list;
		for (FriendModel fm : mFriendList) {
			list.add(Long.parseLong(fm.mUid));
		}
		return list;
	}
	
	public ArrayList<String> getStringUidList(){
		ArrayList<String> list = new ArrayList<String>();
		if (mFriendList==null||mFriendList.size()==0) {
			return list;
		}
		for (FriendModel fm : mFriendList) {
			list.add(fm.mUid);
		}
		return list;
	}

	/**
	 * Joins uids with commas and no trailing comma; for example, uids "12" and "34" give "12,34".
	 * Returns null when there are no friends.
	 */
	public String getUids() {
		if (mFriendList == null || mFriendList.size() == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		FriendModel fm;
		int total = size();
		for (int i = 0; i < total; i++) {
			fm = get(i);
			builder.append(fm.mUid);
			if (i != total - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	public int size() {
		return mFriendList == null ? 0 : mFriendList.size();
	}

	public void clear() {
		if (mFriendList != null) {
			mFriendList.clear();
		}
	}

	/**
	 * contains uses equals, and FriendModel does not override it, so only the same instance counts
	 * as a duplicate. A new object with an existing uid is still added.
	 */
	public void add(FriendModel fm) {
		if (mFriendList != null && !mFriendList.contains(fm)) {
			mFriendList.add(fm);
		}
	}

	/**
	 * Skips null entries and any friend whose uid is already present, so here the duplicate check
	 * is by uid, unlike add.
	 */
	public void addAll(FriendListModel list) {
		if (mFriendList != null && list != null) {
			for (FriendModel fm : list.mFriendList) {
				if (fm != null && !contains(fm.mUid)) {
					add(fm);
				}
			}
		}
	}

	public void remove(FriendModel fm) {
		if (mFriendList != null) {
			mFriendList.remove(fm);
		}
	}

	public void delete(int position) {
		if (mFriendList != null && position >= 0
				&& position < mFriendList.size()) {
			mFriendList.remove(position);
		}
	}

	public int totalCount() {
		return mTotalCount;
	}

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}

	/**
	 * Returns null for an out-of-range position instead of throwing.
	 */
	public FriendModel get(int position) {
		if (mFriendList != null && position >= 0
				&& position < mFriendList.size()) {
			return mFriendList.get(position);
		}
		return null;
	}

	public String getNickname(int i) {
		FriendModel fm = get(i);
		return fm == null ? null : fm.mNickName;
	}

	/**
	 * Puts '#' last and orders other characters by char value; for example, 'A' (65) comes before
	 * 'B' (66). Collections.sort is stable, so friends with the same first character keep their
	 * relative order.
	 */
	public void sort() {
		if (mFriendList != null) {
			Collections.sort(mFriendList, new Comparator<FriendModel>() {
				@Override
				public int compare(FriendModel lhs, FriendModel rhs) {
					if (lhs.mFirstChar == '#') {
						return rhs.mFirstChar == '#' ? 0 : 1;
					}
					if (rhs.mFirstChar == '#') {
						return -1;
					}
					return lhs.mFirstChar - rhs.mFirstChar;
				}
			});
		}
	}

	/**
	 * 测试
	 */
	public void print() {
		for (FriendModel fm : mFriendList) {
			LogUtil.d(fm.mFirstChar + "");
		}
	}

	public void delete() {
		if (mFriendList == null) {

		}
	}

	public boolean contains(FriendModel fm) {
		return mFriendList == null ? false : mFriendList.contains(fm);
	}

	/**
	 * Linear scan by uid. A uid that Utils.isVoid reports as void returns false.
	 */
	public boolean contains(String uid) {
		if (!Utils.isVoid(uid)) {
			for (FriendModel fm : mFriendList) {
				if (uid.equals(fm.mUid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ArrayList.removeAll matches by equals, which for FriendModel is object identity. The
	 * argument must therefore hold the same FriendModel instances.
	 */
	public void removeAll(FriendListModel mDeletedList) {
		if (mFriendList != null && mDeletedList != null) {
			LogUtil.d(
					"removeall",
					"friend:" + mFriendList.size() + " delete:"
							+ mDeletedList.size());
			mFriendList.removeAll(mDeletedList.mFriendList);
		}

	}

	/**
	 * Skips null entries and entries with a void uid, and returns the first friend whose uid
	 * equals the argument, or null.
	 */
	public FriendModel get(String uid) {
		for (FriendModel fm : mFriendList) {
			if (fm != null && !Utils.isVoid(uid) && !Utils.isVoid(fm.mUid)) {
				if (fm.mUid.equals(uid)) {
					return fm;
				}
			} else {
				continue;
			}
		}
		return null;
	}

	public void remove(String uid) {
		if (Utils.isVoid(uid) || mFriendList == null) {
			return;
		}

		int i_Index = getIndex(uid);
		LogUtil.d("delefri", "remove list index: "+ i_Index);
		if (i_Index >= 0 && i_Index < mFriendList.size()) {
			mFriendList.remove(i_Index);
		}
	}

	/**
	 * Returns -1 when the list is null, the uid is void or nothing matches; remove(String) then
	 * skips deletion.
	 */
	private int getIndex(String uid) {
		if (mFriendList == null || Utils.isVoid(uid)) {
			return -1;
		}

		int count = mFriendList.size();
		for (int i = 0; i < count; i++) {
			final FriendModel qm = get(i);
			if (qm != null) {
				if (uid.equals(qm.mUid)) {
					return i;
				}
			}
		}

		return -1;
	}
}
