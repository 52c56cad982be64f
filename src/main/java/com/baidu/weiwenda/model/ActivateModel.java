/*
 * Builds a profile for the activation screen from nickname, email and age, and reads those values
 * back from that same profile.
 */
package com.baidu.weiwenda.model;

/**
 * 激活界面model类，包含了所需字段
 */
public class ActivateModel {

	/**
	 * The single profile that the constructor fills and getProfileModel returns, so changes made
	 * to the returned object show through the getters.
	 */
	private ProfileModel mProfile = new ProfileModel();

	public ActivateModel(String nickname, String email, int age) {
		mProfile.mNickName = nickname;
		mProfile.mAge = age;
		mProfile.mEmail = email;
		// Sets the activation flag to QuestionModel.STATUS_DELETED, value 1. ProfileModel's
		// default of 0 means no activation is needed.
		mProfile.mNeedActivate = QuestionModel.STATUS_DELETED;
	}

	public ProfileModel getProfileModel() {
		return mProfile;
	}

	public int getAge() {
		return mProfile.mAge;
	}

	public String getEmail() {
		return mProfile.mEmail;
	}

	public String getNickname() {
		return mProfile.mNickName;
	}
}
