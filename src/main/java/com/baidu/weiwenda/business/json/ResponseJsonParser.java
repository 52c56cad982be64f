/*
 * Reduces a server's JSON reply to its error code: parseQcData wraps the integer errNo in a
 * ResponseModel and ignores every other field.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.ResponseModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJsonParser {
	
	
    /**
     * 解析 响应的错误码
     *
     * @param result 服务器返回的数据
     * @return ResponseModel
     * @throws JSONException
     */
    public static ResponseModel parseQcData(String result) throws JSONException {
        JSONObject jsonObject = JsonParserHelper.getRootJSONObject(result);

        ResponseModel rm = new ResponseModel();
        // JSONObject.getInt throws JSONException when errNo is missing or not numeric, so callers
        // get an exception, not a default code.
        rm.mErrorNo = jsonObject.getInt("errNo");

        return rm;
    }	
    
    private static ArrayList<CategoryGood> parseCateGood(JSONObject cateGood) {
        ArrayList<CategoryGood> list = null;
      return list;
    }    
}
