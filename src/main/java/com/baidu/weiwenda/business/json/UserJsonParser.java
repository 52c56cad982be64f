/*
 * Builds a UserModel from a profile reply. errNo is always read, but the profile fields are filled
 * only when errNo is 0 and "data" exists. The sex value is clamped into 0 to 2, and the cate_good
 * array is handed to parseCateGood, which keeps only categories whose good_num is at least 50.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {
    /**
     * 解析 用户资料
     *
     * @param result
     * @return UserModel
     * @throws JSONException
     */
    public static UserModel parseUserProfile(String result) throws JSONException {
        JSONObject jsonObject = JsonParserHelper.getRootJSONObject(result);

        UserModel user = new UserModel();
        user.mErrorNo = JsonParserHelper.getInt(jsonObject, "errNo");

        if ((user.mErrorNo == 0) && jsonObject.has("data")) {
            JSONObject dataObject = JsonParserHelper.getJSONObject(jsonObject, "data");

            user.mUid = JsonParserHelper.getString(dataObject, "uid"); //no-int
            user.mUname = JsonParserHelper.getString(dataObject, "uname");
            user.mNickName = JsonParserHelper.getString(dataObject, "nickname");
            int sex = JsonParserHelper.getInt(dataObject, "");
            // 数据异常处理，以保护性别字段不能越界。
            if (sex < 0 || sex > 2) {
            	// For example, a value of 3 or -1 is stored as 0.
            	sex = 0;
            }
            user.mSex = sex;
            user.mIntro = JsonParserHelper.getString(dataObject, "intro");
            user.mIcon = JsonParserHelper.getString(dataObject, "icon");
            user.mProvince = JsonParserHelper.getString(dataObject, "province");
            user.mCity = JsonParserHelper.getString(dataObject, "city");
            user.mAskNum = JsonParserHelper.getInt(dataObject, "asknum");
            user.mReplyNum = JsonParserHelper.getInt(dataObject, "replynum");
            user.mGoodNum = JsonParserHelper.getInt(dataObject, "");

            user.mFriendship = JsonParserHelper.getInt(dataObject, "friendship");
            // cate_good is first read as a string only to test for emptiness with Utils.isVoid,
            // and the same key is then fetched again as an array for parsing.
            String cateGood = JsonParserHelper.getString(dataObject, "cate_good");
            if (!Utils.isVoid(cateGood)) {
                user.mCateGood = parseCateGood(JsonParserHelper.getJSONArray(dataObject, "cate_good"));
            }
        }
        return user;
    }

    /**
     * Returns null for a null or empty array, and otherwise a list that is empty when every
     * category falls below the threshold.
     */
    private static ArrayList<CategoryGood> parseCateGood(JSONArray cateGoodArray) {
        ArrayList<CategoryGood> list = null;
        if (cateGoodArray != null) {
            int length = cateGoodArray.length();
            if (length > 0) {
                list = new ArrayList<CategoryGood>();
                for (int i = 0; i < length; i++) {
                    try {
                        // getJSONObject throws for a non-object element, and the catch then breaks
                        // out of the loop, so categories before that element are kept and all
                        // after it are dropped.
                        JSONObject jsonObject = cateGoodArray.getJSONObject(i);
                        CategoryGood categoryGood = new CategoryGood();
                        categoryGood.mCid = JsonParserHelper.getInt(jsonObject, "");
                        categoryGood.mCname = JsonParserHelper.getString(jsonObject, "cname");
                        categoryGood.mGoodLimit = JsonParserHelper.getInt(jsonObject, "goodlimit");
                        categoryGood.mGoodNum = JsonParserHelper.getInt(jsonObject, "good_num");
                        // 将点赞数在50以下的分类进行过滤
                        if (categoryGood.mGoodNum >= 50) {
                            // The threshold is inclusive: a good_num of 50 is kept and 49 is
                            // dropped.
                            list.add(categoryGood);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        return list;
    }
}
