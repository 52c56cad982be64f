/*
 * Builds a PushQuestionsModel from a pushed-questions reply. When data is present it holds either
 * the error text or an object with an optional totalcount, a questions array turned into
 * PushQuestionModel entries, and an actid string. The question list is created lazily. The act id
 * is read only when a non-null questions array was found.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.PushQuestionModel;
import com.baidu.weiwenda.model.PushQuestionsModel;
import com.baidu.weiwenda.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushQuestionJsonParser {
	public static PushQuestionsModel parseQcData(String jsonQcData) throws JSONException {
		JSONObject json = JsonParserHelper.getRootJSONObject(jsonQcData);
		PushQuestionsModel pqms = new PushQuestionsModel();
		pqms.mErrorNo = json.getInt("errNo");
		// Without a data field only errNo is filled; the error message stays unset even for a
		// non-zero errNo.
		if (json.has("data")){
			if (pqms.mErrorNo != 0){
				pqms.mErrorMsg = JsonParserHelper.getString(json, "data");
			}else{
				JSONObject queData = JsonParserHelper.getJSONObject(json, "data");
				if (queData != null){
					// totalcount is optional here. When it is absent, mTotalNum keeps whatever
					// value the new model started with, and the questions are read only if that
					// value is non-zero.
					if (queData.has("totalcount")){
						pqms.mTotalNum = queData.getInt("totalcount");
					}
					if (pqms.mTotalNum != 0){
						JSONArray quesArray = JsonParserHelper.getJSONArray(queData, "questions");
						if (quesArray != null){
							int len = JsonParserHelper.getArrayLength(quesArray);
							LogUtil.d("++parseQcData,len:" + len);
							JSONObject temp = null;
							PushQuestionModel pqm = null;
							for (int i = 0 ; i < len; i++){
								temp = quesArray.optJSONObject(i);
								if (temp != null){
									pqm = new PushQuestionModel();
									pqm.mQid = JsonParserHelper.getInt(temp, "qid");
									pqm.mUid = JsonParserHelper.getInt(temp, "uid");
									pqm.mUname = JsonParserHelper.getString(temp, "uname");
									pqm.mNickname = JsonParserHelper.getString(temp, "nickname");
									pqm.mCreateTime = JsonParserHelper.getLong(temp, "create_time");
									pqm.mContent = JsonParserHelper.getString(temp, "content");
									pqm.mPideno = JsonParserHelper.getString(temp, "pidenc");
									pqm.mSupport = JsonParserHelper.getInt(temp, "support");
									pqm.mOppose = JsonParserHelper.getInt(temp, "oppose");
									pqm.mNoidea = JsonParserHelper.getInt(temp, "noIdea");
									pqm.mCategory = JsonParserHelper.getString(temp, "cname");
									if(temp.has("isfollow")){
										pqm.mFollow = JsonParserHelper.getInt(temp, "isfollow");
									}else{
										pqm.mFollow = 0;
									}
									if (pqms.mQuestionModel == null){
										pqms.mQuestionModel = new ArrayList<PushQuestionModel>();
									}
									pqms.mQuestionModel.add(pqm);
								}
							}
							String act = JsonParserHelper.getString(queData, "actid");
							if (act != null && act.length() != 0){
								// Integer.parseInt throws NumberFormatException for a non-numeric
								// actid, which is not a JSONException and reaches the caller
								// unchanged; "12" gives 12.
								pqms.mActId = Integer.parseInt(act);
							}
						}
					}
				}
			}
		}
		return pqms;
	}
	
	private static ArrayList<CategoryGood> parseCateGood(JSONObject cgs) {
		ArrayList<CategoryGood> cgds = null;
		return cgds;
	}
}
