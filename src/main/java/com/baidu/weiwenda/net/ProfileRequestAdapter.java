/*
 * Builds the HTTP POST requests for a user's profile from a ProfileModel. Query reads the profile,
 * and delete removes the portrait. Update uploads a portrait as a multipart body when the model's
 * mUpdatePhoto flag is set; otherwise it submits the text fields as form parameters. Add always
 * returns null.
 */
package com.baidu.weiwenda.net;

import android.content.Context;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.helper.NetRequestHelper;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.utils.BitmapUtil;
import com.baidu.weiwenda.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class ProfileRequestAdapter extends NO1RequestAdapter
{
	private ProfileModel mProfile;

	public ProfileRequestAdapter(Context context, int action, ProfileModel model)
			throws IllegalArgumentException
	{
		super(context, action);
		mProfile = model;
	}

	@Override
	protected HttpPost query()
	{
		// Appending the current time in milliseconds makes each query URL differ from the previous
		// one.
		String url = "http://qa-server.example:80/appno/view/user?time="
				+ System.currentTimeMillis();
		return NetRequestHelper.createEncodedHttpPost(url, getParams());
	}

	@Override
	protected HttpPost update()
	{
		LogUtil.d("Profile", "update");
		HttpPost post = null;

		if (mProfile.mUpdatePhoto) {
			post = updatePhoto();
		} else {
			post = updateProfile();
		}

		return post;
	}

	private HttpPost updatePhoto()
	{
		String url = "http://qa-server.example:80/appno/submit/upportrait";
		MultipartEntity entity = null;
		HttpPost post = null;
		LogUtil.d("Profile", "mUpdatePhoto");

		// With no photo path, no request is built and null is returned.
		if (!Utils.isVoid(mProfile.mPhotoPath)) {
			try {
				entity = new MultipartEntity();
				// The image passes through BitmapUtil.filterFileImage before upload. If that
				// yields null or a file that does not exist, no image part is added, but the post
				// is still built.
				File imageFile = BitmapUtil.filterFileImage(mProfile.mPhotoPath, 50);

				if ((imageFile != null) && imageFile.exists()) {
					FileBody fileBody = new FileBody(imageFile);
					entity.addPart("image", fileBody);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil.d(e.toString());
			}

			post = NetRequestHelper.createMultipartEncodedHttpPost(url, entity,
					getParams());
		}
		return post;
	}

	private HttpPost updateProfile()
	{
		String url = "http://qa-server.example:80/appno/submit/user";
		LogUtil.d("Profile", "updateProfile");
		List<NameValuePair> params = getParams();
		HttpPost post = null;

		if (mProfile == null) {
			return post;
		}

		// Numeric sex and age are turned into strings by concatenation, so age 25 becomes "25".
		// String fields are passed as they are, including null values.
		params.add(new BasicNameValuePair("nickname", mProfile.mNickName));
		LogUtil.d("sex", "" + mProfile.mSex);
		params.add(new BasicNameValuePair("sex", "" + mProfile.mSex));
		params.add(new BasicNameValuePair("age", "" + mProfile.mAge));
		params.add(new BasicNameValuePair("province", mProfile.mProvince));
		params.add(new BasicNameValuePair("city", mProfile.mCity));
		params.add(new BasicNameValuePair("email", mProfile.mEmail));
		params.add(new BasicNameValuePair("phone", mProfile.mPhone));
		params.add(new BasicNameValuePair("intro", mProfile.mIntro));

		post = NetRequestHelper.createEncodedHttpPost(url, params);
		return post;
	}

	@Override
	protected HttpPost add()
	{
		return null;
	}

	@Override
	protected HttpPost delete()
	{
		String url = "http://qa-server.example:80/appno/submit/delportrait";
		return NetRequestHelper.createEncodedHttpPost(url, getParams());
	}
}
