/*
 * Keeps a FriendListModel sorted by first character, with a header entry inserted before each
 * group, for a sectioned list. A header is a FriendModel with a void uid and the group's first
 * character, and mSplitPositionList records each header's index. Bulk changes strip all headers,
 * edit the list, re-sort it and rebuild the headers through init. Removal by uid patches the list
 * and the header indexes in place. All positions here count headers.
 */
package com.baidu.weiwenda.model;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * @Description: 好友列表的代理model类，主要实现对好友列表的添加、删除、分割等
 */
public class FriendListProxyModel extends ResponseModel implements
		Serializable {

	public FriendListModel mFriendList;
	/**
	 * Header indexes in ascending order, kept in step with mFriendList; getItemSize and
	 * getSplitSize depend on it.
	 */
	public ArrayList<Integer> mSplitPositionList;

	/**
	 * The given list is modified in place, because init inserts headers into it. It should be
	 * sorted and free of headers beforehand.
	 */
	public FriendListProxyModel(FriendListModel friendList) {
		mSplitPositionList = new ArrayList<Integer>();
		mFriendList = friendList;
		init();
	}

	public int size() {
		return mFriendList.size();
	}

	/**
	 * True only for real friends. A header has a void uid, and out-of-range positions count as
	 * non-items.
	 */
	public boolean isItem(int position) {
		if (position >= 0 && position < mFriendList.size()) {
			FriendModel fm = mFriendList.get(position);
			if (fm != null && !Utils.isVoid(fm.mUid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts a header before each real friend whose first character differs from the entry before
	 * it. The extra i++ steps past the friend that the insert pushed forward. Example: amy, ann,
	 * bob becomes header A, amy, ann, header B, bob, with split positions 0 and 3.
	 */
	private void init() {
		mSplitPositionList.clear();
		for (int i = 0; i < mFriendList.size(); i++) {
			if (isFirstItemInType(i)) {
				FriendModel fm = new FriendModel();
				fm.mFirstChar = mFriendList.get(i).mFirstChar;
				mSplitPositionList.add(i);
				mFriendList.insert(i++, fm);
			}
		}
	}

	/**
	 * If the friend is alone in its group (a header before it and a different character after it),
	 * the header is deleted first. The friend then shifts into the same position and is deleted
	 * next. Example: header A, amy, header B, bob, header C, cy has splits 0, 2, 4. Removing bob
	 * at 3 deletes the header at 2, then bob, leaving splits 0 and 2.
	 */
	private void remove(int position) {
		if (position <0 || position >= mFriendList.size())
			return;
		
		if (isLastItemInType(position)) {
			position--;
			refreshSplitPositions(position);
			mFriendList.delete(position);
		}
		refreshSplitPositions(position);
		mFriendList.delete(position);
	}

	/**
	 * Drops a header index equal to position and shifts every later index down by one. An index
	 * equal to position is never also greater, so set is not called right after remove; on the
	 * iterator that would throw IllegalStateException.
	 */
	private void refreshSplitPositions(int position) {
		ListIterator<Integer> iterator = mSplitPositionList.listIterator();
		while (iterator.hasNext()) {
			Integer integer = iterator.next();
			if (integer == position) {
				iterator.remove();
			}
			if (integer > position) {
				iterator.set(integer - 1);
			}
		}
	}

	/**
	 * Out-of-range positions give a space, so the first friend starts a new group unless its own
	 * character is a space.
	 */
	public char getFirstChar(int position) {
		if (position >= 0 && position < mFriendList.size()) {
			return mFriendList.get(position).mFirstChar;
		}
		return ' ';
	}

	private boolean isLastItemInType(int position) {
		return !isItem(position - 1) && getFirstChar(position) != getFirstChar(position + 1);
	}

	private boolean isFirstItemInType(int position) {
		return isItem(position) && getFirstChar(position-1) != getFirstChar(position);
	}

	/**
	 * Removes every non-null entry with a void uid, which means every header, so sorting and
	 * regrouping see only friends.
	 */
	private void removeSplits() {
		Iterator<FriendModel> iterator = mFriendList.mFriendList.iterator();
		while (iterator.hasNext()) {
			FriendModel fm = iterator.next();
			if (fm != null && Utils.isVoid(fm.mUid)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Header indexes are valid again only after init, so the order strip, change, sort, rebuild
	 * must be kept.
	 */
	public void addAll(FriendListModel friendList) {
		removeSplits();
		mFriendList.addAll(friendList);
		mFriendList.sort();
		init();
	}

	public int getTotalCount() {
		return mFriendList.mTotalCount;
	}

	public FriendModel get(int position) {
		return mFriendList.get(position);
	}

	/**
	 * Number of real friends: total entries minus headers.
	 */
	public int getItemSize() {
		return size() - mSplitPositionList.size();
	}

	public int getSplitSize() {
		return mSplitPositionList.size();
	}

	public void removeAll(FriendListModel friendList) {
		// 1.先删除item中所有的split
		removeSplits();
		// 2.批量删除
		LogUtil.d("removeAll", "a:"+mFriendList.size());
		mFriendList.removeAll(friendList);
		LogUtil.d("removeAll", "b:"+mFriendList.size());
		// 3.重新排序
		mFriendList.sort();
		// 4.重新进行分割
		init();
	}

	public void add(FriendModel friend) {
		if (mFriendList == null) {
			mFriendList = new FriendListModel();
		}
		// 1.先删除item中所有的split
		removeSplits();
		// 2.添加列表项
		mFriendList.add(friend);
		// 3.重新排序
		mFriendList.sort();
		// 4.重新进行分割
		init();
	}

	public FriendModel get(String uid) {
		return mFriendList.get(uid);
	}

	/**
	 * A uid that is not in the list yields -1, which remove(int) ignores.
	 */
	public void remove(String deleteFriendUid) {
		if (Utils.isVoid(deleteFriendUid) || mFriendList == null) {
			return;
		}

		int i_Index = getIndex(deleteFriendUid);
		LogUtil.d("delefri", "remove proxy index: "+ i_Index);
		remove(i_Index);
	}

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

	/**
	 * Clears both lists together, so no header index outlives its entries.
	 */
	public void clear() {
		mFriendList.clear();
		mSplitPositionList.clear();
	}

}
