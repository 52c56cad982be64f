/*
 * Turns a server's JSON reply into a QuestionCategorysModel. parseQcData reads errNo first and
 * lets a JSONException escape if it is missing. Only when a "data" object is present does it copy
 * the version and walk the "cate" array, building one QuestionCategoryModel per object element.
 * The category list is created on the first element kept, so it stays null when data, cate or
 * every element is absent or unusable.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.QuestionCategoryModel;
import com.baidu.weiwenda.model.QuestionCategorysModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QustionCategoryJsonParser {
	
	
    /**
     * 解析 问题分类列表
     *
     * @param result 服务器返回的数据
     * @return QuestionCategorysModel
     * @throws JSONException
     */
    public static QuestionCategorysModel parseQcData(String result) throws JSONException {
        JSONObject jsonObject = JsonParserHelper.getRootJSONObject(result);

        QuestionCategorysModel qcms = new QuestionCategorysModel();
        // Uses JSONObject.getInt directly, so a reply without a numeric errNo throws instead of
        // yielding a model.
        qcms.mErrorNo = jsonObject.getInt("errNo");
		
        if (jsonObject.has("data")) {
            JSONObject catsData = JsonParserHelper.getJSONObject(jsonObject, "data");
            if (catsData != null) {
                qcms.mVersion = JsonParserHelper.getInt(catsData, "version");
                JSONArray catArray = JsonParserHelper.getJSONArray(catsData, "cate");
                int len = JsonParserHelper.getArrayLength(catArray);
                for (int i = 0; i < len; ++i) {
                    // optJSONObject yields null for an element that is not an object, such as a
                    // bare number, and that element is skipped rather than failing the parse.
                    JSONObject temp = catArray.optJSONObject(i);
                    if (temp == null) {
                        continue;
                    }
                    QuestionCategoryModel qcm = new QuestionCategoryModel();
                    qcm.mCatId = JsonParserHelper.getInt(temp, "");
                    qcm.mCatName = JsonParserHelper.getString(temp, "cname");
                    
                    // Each parsed category starts unselected (0) and filtered (1), since the reply
                    // carries neither flag.
                    qcm.mIsSelected = 0;
                    qcm.mIsFiltered = 1;
                    // Lazy creation means callers must handle a null list, not just an empty one.
                    if (qcms.mQuestionCategoryModels == null)
                    {
                    	qcms.mQuestionCategoryModels = new ArrayList<QuestionCategoryModel>();
                    }
                    
                    qcms.mQuestionCategoryModels.add(qcm);
                    
                }
            }
        }

        return qcms;
    }	
    
    private static ArrayList<CategoryGood> parseCateGood(JSONObject cateGood) {
        ArrayList<CategoryGood> list = null;
      return list;
    }    
}
