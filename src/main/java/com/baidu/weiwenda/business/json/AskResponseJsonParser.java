/*
 * Reads an ask-question reply into an AskResponseModel. It takes the error number, then either the
 * new question id from a data object or the error text from data.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.AskResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AskResponseJsonParser {
	public static AskResponseModel parseData(String jsonResp) throws JSONException {
		JSONObject json = JsonParserHelper.getRootJSONObject(jsonResp);
		
		AskResponseModel ar = new AskResponseModel();
		// getInt throws JSONException when errNo is missing, so such a reply yields no model at
		// all.
		ar.mErrorNo = json.getInt("errNo");
		if (json.has("data")){
			if (ar.mErrorNo == 0){
				JSONObject obj = JsonParserHelper.getJSONObject(json, "data");
				if (obj != null){
					ar.mQid = JsonParserHelper.getInt(obj, "qid");
				}
			}else{
				// On error the data field is read as the message text instead of an object.
				ar.mErrorMsg = json.getString("data");
			}
		}
		return ar;
	}
}
