/*
 * Turns an activation reply's errNo into a small status code that callers must interpret
 * themselves.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateJsonParser {
	
	// errNo 0 or 509 maps to 1, errNo 201 maps to 2, anything else to 0
	public static int parseActivateStatus(String json) throws JSONException{
		int result = 0;
		JSONObject jsonObject = JsonParserHelper.getRootJSONObject(json);
		// optInt gives 0 when errNo is missing or not a number, so such a reply also maps to 1.
		int errNo = jsonObject.optInt("errNo");
		if (errNo == 0 || 509 == errNo){
			result = 1;
		}else if (201 == errNo){
			result = 2;
		}
		return result;
	}
	
}
