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
		// Without a data field nothing beyond errNo is read, even when errNo is nonzero.
		if (json.has("data")){
			if (pqms.mErrorNo != 0){
				pqms.mErrorMsg = JsonHelper.getString(json, "data");
			}else{
				JSONObject queData = JsonHelper.getJSONObject(json, "data");
				if (queData != null){
					// totalcount is optional here; when absent, mTotalNum keeps the model's
					// initial value and that decides whether questions are read.
					if (queData.has("totalcount")){
						pqms.mTotalNum = queData.getInt("totalcount");
					}
					if (pqms.mTotalNum != 0){
						JSONArray quesArray = JsonHelper.getJSONArray(queData, "questions");
						if (quesArray != null){
							int len = JsonHelper.getArrayLength(quesArray);
							LogUtil.d("++parseQcData,len:" + len);
							JSONObject temp = null;
							PushQuestionModel pqm = null;
							for (int i = 0 ; i < len; i++){
								temp = quesArray.optJSONObject(i);
								if (temp != null){
									pqm = new PushQuestionModel();
									pqm.mQid = JsonHelper.getInt(temp, "qid");
									pqm.mUid = JsonHelper.getInt(temp, "uid");
									pqm.mUname = JsonHelper.getString(temp, "uname");
									pqm.mNickname = JsonHelper.getString(temp, "nickname");
									pqm.mCreateTime = JsonHelper.getLong(temp, "create_time");
									pqm.mContent = JsonHelper.getString(temp, "content");
									pqm.mPideno = JsonHelper.getString(temp, "pidenc");
									pqm.mSupport = JsonHelper.getInt(temp, "support");
									pqm.mOppose = JsonHelper.getInt(temp, "mOppose");
									pqm.mNoidea = JsonHelper.getInt(temp, "noIdea");
									pqm.mCategory = JsonHelper.getString(temp, "cname");
									// isfollow defaults to 0 when absent.
									if(temp.has("isfollow")){
										pqm.mFollow = JsonHelper.getInt(temp, "isfollow");
									}else{
										pqm.mFollow = 0;
									}
									if (pqms.mQuestionModel == null){
										pqms.mQuestionModel = new ArrayList<PushQuestionModel>();
									}
									pqms.mQuestionModel.add(pqm);
								}
							}
							// actid is read only when a questions array exists; Integer.parseInt
							// throws NumberFormatException, not JSONException, on non-numeric
							// text.
							String act = JsonHelper.getString(queData, "actid");
							if (act != null && act.length() != 0){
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
