/*
 * Builds a FollowQuestionsModel from a followed-questions reply. It reads errNo first, then either
 * the error text from data or the total count plus one FollowQuestionModel per object in
 * data.questions. The question list stays null until the first entry is added, so callers must
 * handle null for an empty page.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.FollowQuestionModel;
import com.baidu.weiwenda.model.FollowQuestionsModel;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowQuestionJsonParser {
	public static FollowQuestionsModel parseData(String jsonData) throws JSONException {
		JSONObject json = JsonParserHelper.getRootJSONObject(jsonData);
		FollowQuestionsModel fqms = new FollowQuestionsModel();
		fqms.mErrorNo = json.getInt("errNo");
		if (fqms.mErrorNo != 0){
			fqms.mErrorMsg = JsonParserHelper.getString(json, "data");
		}else{
			if (json.has("data")){
				JSONObject queData = JsonParserHelper.getJSONObject(json, "data");
				if (queData != null){
					// getInt throws JSONException if totalcount is missing; when the count is 0
					// the questions array is not read at all.
					fqms.mTotalNum = queData.getInt("totalcount");
					if (queData != null && fqms.mTotalNum != 0){
						JSONArray quesArray = JsonParserHelper.getJSONArray(queData, "questions");
						if (quesArray != null){
							int len = JsonParserHelper.getArrayLength(quesArray);
							LogUtil.d("++parseQcData,len:" + len);
							JSONObject temp = null;
							FollowQuestionModel fqm = null;
							for (int i = 0 ; i < len; i++){
								// optJSONObject returns null for entries that are not objects, and
								// the check below skips those instead of failing the whole parse.
								temp = quesArray.optJSONObject(i);
								if (temp != null){
									fqm = new FollowQuestionModel();
									fqm.mQid = JsonParserHelper.getInt(temp, "qid");
									fqm.mUid = JsonParserHelper.getInt(temp, "uid");
									fqm.mUname = JsonParserHelper.getString(temp, "uname");
									fqm.mNickName = JsonParserHelper.getString(temp, "nickname");
									// create_time is read as a long, while the vote counters and
									// status are ints.
									fqm.mCreateTime = JsonParserHelper.getLong(temp, "create_time");
									fqm.mContent = JsonParserHelper.getString(temp, "content");
									fqm.mPideno = JsonParserHelper.getString(temp, "pidenc");
									fqm.mSupport = JsonParserHelper.getInt(temp, "support");
									fqm.mOppose = JsonParserHelper.getInt(temp, "oppose");
									fqm.mNoidea = JsonParserHelper.getInt(temp, "noidea");
									fqm.mStatus = JsonParserHelper.getInt(temp, "status");
									if (fqms.mQuestionModels == null){
										fqms.mQuestionModels = new ArrayList<FollowQuestionModel>();
									}
									fqms.mQuestionModels.add(fqm);
								}
							}
						}
					}
				}
			}
		}
		return fqms;
	}
	
	private static ArrayList<CategoryGood> parseCateGood(JSONObject cgs) {
		ArrayList<CategoryGood> cgds = null;
		return cgds;
	}
}
