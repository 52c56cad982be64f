/*
 * Builds a MyQuestionsModel from a reply listing the user's own questions. It reads errNo, then
 * either the error text or the total count plus one MyQuestionModel per object in data.questions.
 * Here qid and uid are read as longs, and new_reply is also captured. The question list is created
 * lazily, so it is null when no entry was added.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.MyQuestionModel;
import com.baidu.weiwenda.model.MyQuestionsModel;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionJsonParser {
	public static MyQuestionsModel parseQcData(String jsonQcData) throws JSONException {
		JSONObject json = JsonParserHelper.getRootJSONObject(jsonQcData);
		MyQuestionsModel mqms = new MyQuestionsModel();
		// getInt throws if errNo is missing, so the caller sees the exception rather than a model.
		mqms.mErrorNo = json.getInt("errNo");
		if (mqms.mErrorNo != 0){
			mqms.mErrorMsg = JsonParserHelper.getString(json, "data");
		}else{
			if (json.has("data")){
				JSONObject queData = JsonParserHelper.getJSONObject(json, "data");
				if (queData != null){
					// getInt throws JSONException if totalcount is absent; a count of 0 skips the
					// questions array entirely.
					mqms.mTotalNum = queData.getInt("totalcount");
					if (mqms.mTotalNum != 0){
						JSONArray quesArray = JsonParserHelper.getJSONArray(queData, "questions");
						int len = JsonParserHelper.getArrayLength(quesArray);
						LogUtil.d("++parseQcData,len:" + len);
						JSONObject temp = null;
						MyQuestionModel mqm = null;
						for (int i = 0 ; i < len; i++){
							// Entries that are not objects give null from optJSONObject and are
							// skipped.
							temp = quesArray.optJSONObject(i);
							if (temp != null){
								mqm = new MyQuestionModel();
								mqm.mQid = JsonParserHelper.getLong(temp, "qid");
								mqm.mUid = JsonParserHelper.getLong(temp, "uid");
								mqm.mUname = JsonParserHelper.getString(temp, "uname");
								mqm.mNickName = JsonParserHelper.getString(temp, "nickname");
								mqm.mCreateTime = JsonParserHelper.getLong(temp, "create_time");
								mqm.mContent = JsonParserHelper.getString(temp, "content");
								mqm.mPideno = JsonParserHelper.getString(temp, "pidenc");
								mqm.mSupport = JsonParserHelper.getInt(temp, "support");
								mqm.mOppose = JsonParserHelper.getInt(temp, "oppose");
								mqm.mNoidea = JsonParserHelper.getInt(temp, "noidea");
								mqm.mStatus = JsonParserHelper.getInt(temp, "status");
								mqm.mNewReply = JsonParserHelper.getInt(temp, "new_reply");
								if (mqms.mQuestionModels == null){
									mqms.mQuestionModels = new ArrayList<MyQuestionModel>();
								}
								mqms.mQuestionModels.add(mqm);
							}
						}
					}
				}
			}
		}
		return mqms;
	}
	
	private static ArrayList<CategoryGood> parseCateGood(JSONObject cgs) {
		ArrayList<CategoryGood> cgds = null;
		return cgds;
	}
}
