/*
 * Parses operations-activity replies. parseParticipate reduces a join request to success or
 * failure by errNo. parseOPActivity fills an OPActivityModel with the event's id, title, page and
 * banner URLs, and join state.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.OPActivityModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OPActivityJsonParser {
	public static boolean parseParticipate(String jsonData) throws JSONException {
		boolean result = false;
		JSONObject rootObject = JsonParserHelper.getRootJSONObject(jsonData);
		// optInt treats a missing errNo as 0, so such a reply counts as success.
		int errNo = rootObject.optInt("errNo");
		if (errNo == 0){
			result = true;
		}
		return result;
	}
	
	public static OPActivityModel parseOPActivity(String jsonData) throws JSONException {
		JSONObject rootObject = JsonParserHelper.getRootJSONObject(jsonData);
		
		OPActivityModel opActivity = new OPActivityModel();
		opActivity.mErrorNo = JsonParserHelper.getInt(rootObject, "errNo");
		if (opActivity.mErrorNo == 0 && rootObject.has("data")) {
			JSONObject dataObject = JsonParserHelper.getJSONObject(rootObject, "data");
			opActivity.mId = JsonParserHelper.getString(dataObject, "event_id");
			opActivity.mTitle = JsonParserHelper.getString(dataObject, "event_title");
			opActivity.mWebPageUrl = JsonParserHelper.getString(dataObject, "event_url");
			opActivity.mBannerUrl = JsonParserHelper.getString(dataObject, "event_banner");
			// Only an isjoin value equal to 1 marks the user as enrolled; any other value, such as
			// 0 or 2, leaves it false.
			opActivity.mEnrolled = JsonParserHelper.getInt(dataObject, "isjoin") == 1;
		}
		return opActivity;
	}
	
}
