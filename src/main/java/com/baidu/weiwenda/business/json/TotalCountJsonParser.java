/*
 * Reads a total count from a server's JSON reply into a TotalCountModel. errNo decides the branch:
 * a nonzero value stores "data" as the error message, and zero reads the integer totalcount from a
 * "data" object when one exists.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.TotalCountModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalCountJsonParser {

	/**
     * 解析 总数
     *
     * @param result
     * @return TotalCountModel
     * @throws JSONException
     */
    public static TotalCountModel parseData (String result) throws JSONException {
        JSONObject jsonObject = JsonParserHelper.getRootJSONObject(result);
        TotalCountModel model = new TotalCountModel();
        model.mErrorNo = jsonObject.getInt("errNo");
        if (model.mErrorNo != 0) {
            model.mErrorMsg = JsonParserHelper.getString(jsonObject, "data");
        } else {
            // 如果有data, 则进行解析
            if (jsonObject.has("data")) {
                JSONObject data = JsonParserHelper.getJSONObject(jsonObject, "data");
                if (data != null) {
                    // Unlike the helper calls, getInt here throws if totalcount is missing, so a
                    // success reply with data but no count fails the whole parse.
                    model.mTotalCount = data.getInt("totalcount");
                }
            }
        }
        return model;
    }
    
    private static ArrayList<CategoryGood> parseCateGood(JSONObject cateGood) {
        ArrayList<CategoryGood> list = null;
      return list;
    }    

}
