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
		qdm.mErrorNo = json.getInt("errNo");
		// On a nonzero errNo, data carries the error message string.
		if (qdm.mErrorNo != 0) {
			qdm.mErrorMsg = JsonHelper.getString(json, "data");
		} else {
			if (json.has("data")) {
				JSONObject data1 = JsonHelper.getJSONObject(json, "data");
				if (data1 != null) {
					JSONObject question = JsonHelper.getJSONObject(data1, "question");
					// Nothing is filled unless data.question is an object; commentcount and the
					// replies are read only inside this branch.
					if (question != null) {
						qdm.mQuestionDetail = new QuestionModel();
						// Ids and create_time are read as long, and sex is stored as given without
						// the 0..2 clamp used elsewhere.
						qdm.mQuestionDetail.mQid = JsonHelper.getLong(question, "qid");
						qdm.mQuestionDetail.mUid = JsonHelper.getLong(question, "uid");
						qdm.mQuestionDetail.mCid = JsonHelper.getLong(question, "cid");
						qdm.mQuestionDetail.mUname = JsonHelper.getString(question, "uname");
						qdm.mQuestionDetail.mProvince = JsonHelper.getString(question, "province");
						qdm.mQuestionDetail.mCity = JsonHelper.getString(question, "city");
						qdm.mQuestionDetail.mSex = JsonHelper.getInt(question, "sex");
						qdm.mQuestionDetail.mUserIcon = JsonHelper.getString(question, "icon");
						qdm.mQuestionDetail.mCreateTime = JsonHelper.getLong(question, "create_time");
						qdm.mQuestionDetail.mContent = JsonHelper.getString(question, "content");
						qdm.mQuestionDetail.mPideno = JsonHelper.getString(question, "pidenc");
						qdm.mQuestionDetail.mSupport = JsonHelper.getInt(question, "support");
						qdm.mQuestionDetail.mOppose = JsonHelper.getInt(question, "oppose");
						qdm.mQuestionDetail.mNoidea = JsonHelper.getInt(question, "noidea");
						qdm.mQuestionDetail.mStatus = JsonHelper.getInt(question, "status");
						// commentcount is optional and keeps the model's default when absent.
						if (data1.has("commentcount")) {
							qdm.mCommentCount = JsonHelper.getInt(data1, "commentcount");
						}
						qdm.mReplyCount = JsonHelper.getInt(data1, "replytotalcount");
						JSONObject replyData = JsonHelper.getJSONObject(data1, "reply");
						// Replies come from data.reply.data and are read only when replytotalcount
						// is nonzero; the count is not compared with the array length.
						if (replyData != null && qdm.mReplyCount != 0) {
							JSONArray replyArray = JsonHelper.getJSONArray(replyData, "data");
							if (replyArray != null) {
								int len = JsonHelper.getArrayLength(replyArray);
								JSONObject temp = null;
								QuestionReplyModel qrm = null;
								// Non-object entries are skipped, and mReplys stays null when no
								// reply parses.
								for (int i = 0; i < len; i++) {
									temp = replyArray.optJSONObject(i);
									if (temp != null) {
										qrm = new QuestionReplyModel();
										qrm.mRid = JsonHelper.getLong(temp, "rid");
										qrm.mUid = JsonHelper.getLong(temp, "uid");
										qrm.mUname = JsonHelper.getString(temp, "uname");
										qrm.mNickname = JsonHelper.getString(temp, "nickname");
										qrm.mTalent = JsonHelper.getInt(temp, "talent");
										qrm.mContent = JsonHelper.getString(temp, "content");
										qrm.mIcon = JsonHelper.getString(temp, "icon");
										qrm.mOpinion = JsonHelper.getInt(temp, "opinion");
										qrm.mIsGood = JsonHelper.getInt(temp, "isgood");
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
