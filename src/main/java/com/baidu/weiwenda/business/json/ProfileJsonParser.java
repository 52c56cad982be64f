/*
 * Parses user-profile replies. parseUpdate reports whether an update succeeded by errNo.
 * parseProfile fills a ProfileModel from the data object, keeping coded fields in their ranges,
 * and hands the cate_good array to parseCateGood, which builds and sorts the per-category
 * good-answer list. The ip field is read from the root even when errNo signals an error.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJsonParser {
	public static boolean parseUpdate(String jsonData) throws JSONException {
		boolean result = false;
		JSONObject rootObject = JsonParserHelper.getRootJSONObject(jsonData);
		// A missing errNo reads as 0 through optInt and so counts as success.
		int errNo = rootObject.optInt("errNo");
		if (errNo == 0){
			result = true;
		}
		return result;
	}

	public static ProfileModel parseProfile(String jsonProfile) throws JSONException {
		JSONObject rootObject = JsonParserHelper.getRootJSONObject(jsonProfile);
		ProfileModel profile = new ProfileModel();
		profile.mErrorNo = JsonParserHelper.getInt(rootObject, "errNo");
		profile.mIp = JsonParserHelper.getString(rootObject, "ip");
		if (profile.mErrorNo == 0) {
			LogUtil.d("JSONParser", "parseProfile mErrorNo:" + profile.mErrorNo);
			if (rootObject.has("data")){
				JSONObject dataObject = JsonParserHelper.getJSONObject(rootObject, "data");
				profile.mActivated = JsonParserHelper.getInt(dataObject, "active") == 1;
				LogUtil.d("profile.mActivated:" + profile.mActivated);
				profile.mUid = JsonParserHelper.getString(dataObject, "uid");
				profile.mUname = JsonParserHelper.getString(dataObject, "uname");
				profile.mNickName = JsonParserHelper.getString(dataObject, "nickname");

				// Sex outside 0..2 falls back to 0; for example 3 becomes 0.
				int sex = JsonParserHelper.getInt(dataObject, "sex");
				if (sex < 0 || sex > 2) {
					sex = 0;
				}
				profile.mSex = sex;

				// Age is limited to 0..3 here; 4 or -1 becomes 0.
				int age = JsonParserHelper.getInt(dataObject, "age");
				if (age < 0 || age > 3) {
					age = 0;
				}
				profile.mAge = age;
				profile.mPhone = JsonParserHelper.getString(dataObject, "phone");
				profile.mEmail = JsonParserHelper.getString(dataObject, "email");
				profile.mIntro = JsonParserHelper.getString(dataObject, "intro");
				profile.mIcon = JsonParserHelper.getString(dataObject, "icon");
				profile.mProvince = JsonParserHelper.getString(dataObject, "province");
				profile.mCity = JsonParserHelper.getString(dataObject, "city");
				profile.mAskNum = JsonParserHelper.getInt(dataObject, "asknum");
				profile.mReplyNum = JsonParserHelper.getInt(dataObject, "replynum");
				profile.mFriendNum = JsonParserHelper.getInt(dataObject, "friendnum");
				profile.mGoodNum = JsonParserHelper.getInt(dataObject, "goodnum");
				// Both message counters come from the nested msg object, which is looked up once
				// for each counter.
				profile.mNewFriendApply = JsonParserHelper.getInt(JsonParserHelper.getJSONObject(dataObject, "msg"), "new_fri_apply");
				profile.mNewFriendQuestion = JsonParserHelper.getInt(JsonParserHelper.getJSONObject(dataObject, "msg"), "new_fri_question");
				// The field is first read as a string only as a presence test through
				// Utils.isVoid; when that passes, the same field is parsed again as an array.
				String cateGDStr = JsonParserHelper.getString(dataObject, "cate_good");
				if (!Utils.isVoid(cateGDStr)){
					profile.mCateGood = parseCateGood(JsonParserHelper.getJSONArray(dataObject, "cate_good"));
				}
			}
		}
		return profile;
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. A JSONException on any entry
	 * stops the loop with its stack trace printed, and the categories read so far are still sorted
	 * and returned.
	 */
	private static ArrayList<CategoryGood> parseCateGood(JSONArray cgDatas) {
		if (cgDatas == null) {
			return null;
		}

		final int length = cgDatas.length();
		if (length <= 0) {
			return null;
		}

		ArrayList<CategoryGood> categoryGoods = new ArrayList<CategoryGood>();
		CategoryGood cateGood = null;
		JSONObject cgo = null;
		try {
			for (int i = 0; i < length; i++) {
				cgo = cgDatas.getJSONObject(i);
				cateGood = new CategoryGood();
				cateGood.mCid = JsonParserHelper.getInt(cgo, "cid");
				cateGood.mCname = JsonParserHelper.getString(cgo, "cname");
				cateGood.mGoodLimit = JsonParserHelper.getInt(cgo, "goodlimit");
				cateGood.mGoodNum = JsonParserHelper.getInt(cgo, "good_num");
				categoryGoods.add(cateGood);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// categories that reached their limit come first, then by descending good count
		Collections.sort(categoryGoods, new Comparator<CategoryGood>() {
			@Override
			public int compare(CategoryGood cate1, CategoryGood cate2) {
				final int s1 = isShortage(cate1);
				final int s2 = isShortage(cate2);
				// isShortage gives 1 while good_num is below goodlimit and 0 once the limit is
				// reached. For example, limit/count pairs 5/5, 5/3 and 2/4 give shortages 0, 1 and
				// 0, so they sort as 5/5, 2/4, 5/3.
				int diff = s1 - s2;
				if (diff == 0) {
					diff = cate2.mGoodNum - cate1.mGoodNum;
				}
				return diff;
			}

			private int isShortage(CategoryGood cateGood) {
				return cateGood.mGoodLimit - cateGood.mGoodNum > 0 ? 1 : 0;
			}
		});
		return categoryGoods;
	}
}
