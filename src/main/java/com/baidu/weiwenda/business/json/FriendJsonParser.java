/*
 * Parses a friend-list reply into a FriendListModel. parseFriends reads errNo and, on success with
 * a data field, the total count. Only a positive count leads parseFriendList to walk data.friends
 * and add one FriendModel per entry. Optional fields are copied only when present, so the model
 * keeps its own defaults otherwise.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.FriendListModel;
import com.baidu.weiwenda.model.FriendModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendJsonParser {
	public static FriendListModel parseFriends(String jsonFriends) throws JSONException {
		JSONObject rootObject = JsonParserHelper.getRootJSONObject(jsonFriends);
		FriendListModel friendList = new FriendListModel();
		friendList.mErrorNo = JsonParserHelper.getInt(rootObject, "errNo");
		if (friendList.mErrorNo == 0 && rootObject.has("data")) {
			JSONObject dataObject = JsonParserHelper.getJSONObject(rootObject, "data");
			friendList.mTotalCount = JsonParserHelper.getInt(dataObject, "totalcount");
			if (friendList.mTotalCount > 0) {
				JSONArray jsonArray = JsonParserHelper.getJSONArray(dataObject, "friends");
				parseFriendList(friendList, jsonArray);
			}
		}
		return friendList;
	}

	/**
	 * Returns early on a null or empty array. A JSONException from any entry stops the loop and is
	 * only printed, so friends added before it remain in the list and the rest are dropped.
	 */
	private static void parseFriendList(FriendListModel friendList, JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}

		final int length = jsonArray.length();
		if (length <= 0) {
			return;
		}

		try {
			for (int i = 0; i < length; i++) {
				// getJSONObject throws for an entry that is not an object, which ends the loop
				// through the catch below.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				FriendModel friend = new FriendModel();
				friend.mUid = JsonParserHelper.getString(jsonObject, "uid");
				friend.mUname = JsonParserHelper.getString(jsonObject, "uname");
				friend.mNickName = JsonParserHelper.getString(jsonObject, "nickname");
				friend.mIcon = JsonParserHelper.getString(jsonObject, "icon");
				friend.mFirstChar = JsonParserHelper.getChar(jsonObject, "fchar");

				if (jsonObject.has("friendship")) {
					friend.mFriendship = JsonParserHelper.getInt(jsonObject, "friendship");
				}

				if (jsonObject.has("sex")) {
					int sex = JsonParserHelper.getInt(jsonObject, "sex");
					// Sex outside 0..2 is stored as 0; for example 5 becomes 0.
					if (sex < 0 || sex > 2) {
						sex = 0;
					}
					friend.mSex = sex;
				}

				if (jsonObject.has("province")) {
					friend.mProvince = JsonParserHelper.getString(jsonObject, "province");
				}

				if (jsonObject.has("city")) {
					friend.mCity = JsonParserHelper.getString(jsonObject, "city");
				}

				friendList.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
