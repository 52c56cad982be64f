/*
 * Builds a QuestionDetailModel from a question-detail reply. On a non-zero errNo only the error
 * text from data is kept. Otherwise data.question fills a QuestionModel, followed by the comment
 * count, the reply total and the data.reply.data array. The reply list is created lazily, so it
 * stays null when no reply object was added.
 */
package com.baidu.weiwenda.business.json;

import com.baidu.weiwenda.helper.JsonParserHelper;
import com.baidu.weiwenda.model.CategoryGood;
import com.baidu.weiwenda.model.QuestionDetailModel;
import com.baidu.weiwenda.model.QuestionModel;
import com.baidu.weiwenda.model.QuestionReplyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailJsonParser {
	public static QuestionDetailModel parseData(String jsonData) throws JSONException {
		JSONObject json = JsonParserHelper.getRootJSONObject(jsonData);
		QuestionDetailModel qdm = new QuestionDetailModel();
		// getInt throws JSONException if errNo is absent, ending the parse before any model is
		// returned.
		qdm.mErrorNo = json.getInt("errNo");
		if (qdm.mErrorNo != 0) {
			qdm.mErrorMsg = JsonParserHelper.getString(json, "data");
		} else {
			if (json.has("data")) {
				JSONObject data1 = JsonParserHelper.getJSONObject(json, "data");
				if (data1 != null) {
					JSONObject question = JsonParserHelper.getJSONObject(data1, "question");
					// Without a question object the counts and replies are skipped too, so they
					// keep the defaults of a new model.
					if (question != null) {
						qdm.mQuestionDetail = new QuestionModel();
						qdm.mQuestionDetail.mQid = JsonParserHelper.getLong(question, "qid");
						qdm.mQuestionDetail.mUid = JsonParserHelper.getLong(question, "uid");
						qdm.mQuestionDetail.mCid = JsonParserHelper.getLong(question, "cid");
						qdm.mQuestionDetail.mUname = JsonParserHelper.getString(question, "uname");
						qdm.mQuestionDetail.mProvince = JsonParserHelper.getString(question, "province");
						qdm.mQuestionDetail.mCity = JsonParserHelper.getString(question, "city");
						qdm.mQuestionDetail.mSex = JsonParserHelper.getInt(question, "sex");
						qdm.mQuestionDetail.mUserIcon = JsonParserHelper.getString(question, "icon");
						qdm.mQuestionDetail.mCreateTime = JsonParserHelper.getLong(question, "create_time");
						qdm.mQuestionDetail.mContent = JsonParserHelper.getString(question, "content");
						qdm.mQuestionDetail.mPideno = JsonParserHelper.getString(question, "pidenc");
						qdm.mQuestionDetail.mSupport = JsonParserHelper.getInt(question, "support");
						qdm.mQuestionDetail.mOppose = JsonParserHelper.getInt(question, "oppose");
						qdm.mQuestionDetail.mNoidea = JsonParserHelper.getInt(question, "noidea");
						qdm.mQuestionDetail.mStatus = JsonParserHelper.getInt(question, "status");
						// commentcount is optional and copied only when present, while
						// replytotalcount is read through the helper in every case.
						if (data1.has("commentcount")) {
							qdm.mCommentCount = JsonParserHelper.getInt(data1, "commentcount");
						}
						qdm.mReplyCount = JsonParserHelper.getInt(data1, "replytotalcount");
						JSONObject replyData = JsonParserHelper.getJSONObject(data1, "reply");
						// A reply total of 0 skips the reply array even if it holds entries; for a
						// total of 3 the array is read and each object entry becomes a
						// QuestionReplyModel.
						if (replyData != null && qdm.mReplyCount != 0) {
							JSONArray replyArray = JsonParserHelper.getJSONArray(replyData, "data");
							if (replyArray != null) {
								int len = JsonParserHelper.getArrayLength(replyArray);
								JSONObject temp = null;
								QuestionReplyModel qrm = null;
								for (int i = 0; i < len; i++) {
									// optJSONObject returns null for entries that are not objects,
									// which are skipped rather than failing the parse.
									temp = replyArray.optJSONObject(i);
									if (temp != null) {
										qrm = new QuestionReplyModel();
										qrm.mRid = JsonParserHelper.getLong(temp, "rid");
										qrm.mUid = JsonParserHelper.getLong(temp, "uid");
										qrm.mUname = JsonParserHelper.getString(temp, "uname");
										qrm.mNickname = JsonParserHelper.getString(temp, "nickname");
										qrm.mTalent = JsonParserHelper.getInt(temp, "talent");
										qrm.mContent = JsonParserHelper.getString(temp, "content");
										qrm.mIcon = JsonParserHelper.getString(temp, "icon");
										qrm.mOpinion = JsonParserHelper.getInt(temp, "opinion");
										qrm.mIsGood = JsonParserHelper.getInt(temp, "isgood");
										if (qdm.mReplys == null) {
											qdm.mReplys = new ArrayList<QuestionReplyModel>();
										}
										qdm.mReplys.add(qrm);
									}
								}
							}
						}
					}
				}
			}
		}
		return qdm;
	}

	private static ArrayList<CategoryGood> parseCateGood(JSONObject cgs) {
		ArrayList<CategoryGood> cgds = null;
		return cgds;
	}
}
