/*
 * Plain public data holder for a user's profile, counts and a list of CategoryGood entries,
 * extending ResponseModel; mFriendship starts at -1 instead of 0.
 */
package com.baidu.weiwenda.model;

import java.util.ArrayList;

public class UserModel extends ResponseModel {
    public String mUid;
    public String mUname;
    public String mNickName;
    public String mIcon;
    public String mIntro;
    public String mCity;
    public String mProvince;
    public int mGoodNum;
    public int mReplyNum;
    public int mAskNum;
    public int mSex;
    public ArrayList<CategoryGood> mCateGood;

    public int mFriendship = -1;
}
