/*
 * Parses a version check reply into a VersionInfoModel. A nonzero errNo stores "data" as the error
 * message. An errNo of 0 with a "data" object copies the update version, update type, category
 * version and url, plus title and info when the reply has them.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.VersionInfoModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoJsonParser {

	/**
     * 解析 版本信息
     *
     * @param result
     * @return VersionInfoModel
     * @throws JSONException
     */
    public static VersionInfoModel parseData (String result) throws JSONException {
        JSONObject jsonObject = JsonParserHelper.getRootJSONObject(result);
        VersionInfoModel model = new VersionInfoModel();

        model.mErrorNo = jsonObject.getInt("errNo");
        if (model.mErrorNo != 0) {
            model.mErrorMsg = JsonParserHelper.getString(jsonObject, "data");
        }
        // 没有错误，解析具体内容
        else {
            // 如果有data, 则进行解析
            if (jsonObject.has("data")) {
                JSONObject data = JsonParserHelper.getJSONObject(jsonObject, "data");
                if (data != null) {
                	model.mVersionName = "";
                	// These four reads use JSONObject getters, which throw when a key is missing,
                	// so one absent field aborts the parse. Title and info below are guarded by
                	// has() and stay unset instead.
                	model.mVersionCode = data.getInt("update_version");
                	model.mUpdateType = data.getInt("update_type");
                	model.mCatVersion = data.getInt("update_cate");
                	model.mLocationUrl = data.getString("url");
                	
                	if (data.has("title"))
                	    model.mTitle = data.getString("title");
                	
                	if (data.has("info"))
                	    model.mContent = data.getString("info");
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
