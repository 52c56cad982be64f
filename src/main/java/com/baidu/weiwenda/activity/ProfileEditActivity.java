/*
 * Shows and edits the signed-in user's profile and submits the changes. When the activity is
 * created, the form is pre-filled from a "profile" map in the launching Intent; if the user is
 * logged in, a fresh copy is then requested from ProfileController. Controller callbacks only post
 * message codes to mHandler, and its handleMessage does every UI update after a load or save. Age
 * and address are picked from list dialogs: choosing a province opens a second dialog with that
 * province's cities. A successful save returns the edited ProfileModel with RESULT_OK and closes
 * the screen.
 */
package com.baidu.weiwenda.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ProfileController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.ProfileModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

import java.util.HashMap;

/**
 * 编辑用户信息页面
 */
public class ProfileEditActivity extends TitleActivity implements
        ProfileController.IProfileListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ProfileEditActivity";
    /**
     * Message codes posted by the controller callbacks and by the timeout. Values 2 and 4 have no
     * case in handleMessage.
     */
    private static final int MSG_PROFILE_LOADED = 0;
    private static final int MSG_PROFILE_UPDATED = 1;
    private static final int MSG_PROFILE_UNLOADED = 3;
    private static final int MSG_NETWORK_EXCEPTION = 5;
    private static final int MSG_SERVER_FAILURE = 6;
    private static final int MSG_TIME_OUT = 7;
    /**
     * Stored as the list view's tag so onItemClick can tell which dialog a tapped row came from.
     */
    private static final int TAG_AGE = 0;
    private static final int TAG_PROVINCE = 1;
    private static final int TAG_CITY = 2;
    /**
     * 15 000 ms. This is how long a load or save may run before MSG_TIME_OUT takes effect.
     */
    private static final int TIME_OUT_DELAY = 15 * 1000;

    /**
     * Working copy that is shown and saved. It starts empty and is replaced by whatever
     * onGotProfile receives, which can be null.
     */
    private ProfileModel mProfile = new ProfileModel();
    /**
     * Province picked in the first address dialog. It is copied into mProfile only once a city is
     * chosen, so closing the city dialog leaves the saved address unchanged.
     */
    private String mProvince;
    private TextView mUsernameTxt;
    private EditText mNickNameEdtTxt;
    private RadioGroup mGenderRdGrp;
    private Button mAgeStageBtn;
    private Button mAddressBtn;
    private EditText mEmailEdtTxt;
    private EditText mPhoneEdtTxt;
    private EditText mIntroEdtTxt;
    private String[] mAgeStageArray;
    /**
     * Maps a province's index in province_array to the resource id of its city array (36 slots, 0
     * to 35).
     */
    private int[] mCityIds;
    private AlertDialog mAlertDialog;
    private ListView mListView;

    /**
     * mIsLoading is true while a request is outstanding and lets a late timeout be ignored.
     * mIsListening records whether this activity is still registered with ProfileController.
     */
    private boolean mIsLoading = false;
    private boolean mIsLoaded = false;
    private boolean mIsListening = false;

    /**
     * Created as a field, so it is bound to the thread that constructs the activity. Controller
     * callbacks reach the views only through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case MSG_PROFILE_LOADED:
                LogUtil.d(TAG, "MSG_PROFILE_LOADED");
                // Only the success path dismisses the loading tip. null picks the String overload
                // of doAfterLoad.
                doAfterLoad(true, null, true, true);
                break;
            case MSG_PROFILE_UPDATED:
                LogUtil.d(TAG, "MSG_PROFILE_UPDATED");
                doAfterSave();
                break;

            case MSG_PROFILE_UNLOADED:
                LogUtil.d(TAG, "MSG_PROFILE_UNLOADED");
                // The failure cases keep the loading state and mark the profile as not loaded.
                doAfterLoad(false, R.string.profile_tip_unloaded, false, false);
                break;

            case MSG_NETWORK_EXCEPTION:
                LogUtil.d(TAG, "MSG_NETWORK_EXCEPTION");
                doAfterLoad(false, R.string.alert_network_unavailable, false,
                        false);
                break;
            case MSG_SERVER_FAILURE:
                LogUtil.d(TAG, "MSG_SERVER_FAILURE");
                doAfterLoad(false, R.string.server_error, false, false);
                break;
            case MSG_TIME_OUT:
                LogUtil.d(TAG, "MSG_TIME_OUT");
                // doAfterLoad removes pending timeouts, but a timeout that is already queued is
                // still delivered. The mIsLoading check makes it a no-op once a load has been
                // handled.
                if (mIsLoading) {
                    doAfterLoad(false, R.string.time_out, false, false);
                }

                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);
        // setupViews must run first because initProfile writes into the views it looks up.
        setupViews();
        initCityIdArray();
        // Must be set before initProfile and showProfile, which index this array by age.
        mAgeStageArray = getAgeStringArray();
        initProfile();
        // mIsLoaded is still false here, because only doAfterLoad changes it. So onCreate always
        // requests a fresh profile.
        if (!mIsLoaded) {
            loadProfile();
        }
        LogUtil.d(TAG, "onCreate");
    }

    /**
     * Fills the form from the Intent's "profile" map so it isn't blank while the server copy
     * loads. Nothing is filled when the map is absent or its "uid" is void.
     */
    private void initProfile() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> profile = (HashMap<String, Object>) getIntent()
                .getSerializableExtra("profile");
        if (profile != null && !Utils.isVoid((String) profile.get("uid"))) {
            mUsernameTxt.setText((String) profile.get("uname"));
            mNickNameEdtTxt.setText((String) profile.get("nickname"));
            // Sex 2 selects female. Any other value, including 0, selects male.
            mGenderRdGrp
                    .check(((Integer) profile.get("sex") == 2) ? R.id.profile_edit_gender_female
                            : R.id.profile_edit_gender_male);
            // Ages outside 0..3 fall back to index 0. For example, 5 displays mAgeStageArray[0].
            int age = (Integer) profile.get("age");
            if ((age < 0) || (age > 3)) {
                age = 0;
            }
            mAgeStageBtn.setText(mAgeStageArray[age]);

            String province = (String) profile.get("province"), city = (String) profile
                    .get("city");
            // The address text is replaced only when both parts are present, so a missing city
            // leaves the button's default label.
            if (!Utils.isVoid(province) && !Utils.isVoid(city)) {
                mAddressBtn
                        .setText(getString(R.string.profile_edit_txt_address_string,
                                province, city));
            }
            mEmailEdtTxt.setText((String) profile.get("email"));
            mPhoneEdtTxt.setText((String) profile.get("phone"));
            mIntroEdtTxt.setText((String) profile.get("intro"));
            // Moves the cursor to the end of the pre-filled nickname.
            mNickNameEdtTxt.setSelection(mNickNameEdtTxt.getText().toString()
                    .length());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleText(R.string.profile_edit_txt_title);
        setRightBtnResAndText(R.drawable.bg_people_cat,
                R.string.profile_edit_txt_title_save);
        setRightPadding(10, 10, 3, 4);
        setBtnVisibility(8, 0);

        /** 注册组件 **/
        mUsernameTxt = (TextView) findViewById(R.id.profile_edit_txt_username);
        mNickNameEdtTxt = (EditText) findViewById(R.id.profile_edit_edttxt_name);
        mGenderRdGrp = (RadioGroup) findViewById(R.id.profile_edit_rdgrp_gender);
        mAgeStageBtn = (Button) findViewById(R.id.profile_edit_btn_age_stage);
        mAddressBtn = (Button) findViewById(R.id.profile_edit_btn_address);
        mEmailEdtTxt = (EditText) findViewById(R.id.profile_edit_edttxt_email);
        mPhoneEdtTxt = (EditText) findViewById(R.id.profile_edit_edttxt_phone);
        mIntroEdtTxt = (EditText) findViewById(R.id.profile_edit_edttxt_intro);

        // Puts the cursor at the end of the introduction whenever that field gains focus.
        mIntroEdtTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean isFoucs) {
                if (isFoucs) {
                    mIntroEdtTxt.setSelection(mIntroEdtTxt.getText().toString()
                            .length());
                }
            }
        });

        // Both buttons route through the activity, and their taps arrive in onCustomClick.
        mAgeStageBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);

    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        save();
        closeInputMethod();
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Converts the string resource and delegates, so both failure and success paths share one
     * implementation.
     */
    private void doAfterLoad(boolean isDismissLoading, int resId,
            boolean isShowProfile, boolean isLoaded) {
        doAfterLoad(isDismissLoading, getString(resId), isShowProfile, isLoaded);
    }

    /**
     * Single place where every load or save result lands. The flags decide whether to clear the
     * spinner, show a tip, redraw the form, and mark the profile as loaded.
     */
    private void doAfterLoad(boolean isDismissLoading, String tips,
            boolean isShowProfile, boolean isLoaded) {
        // Cancels the pending 15-second timeout now that a result has arrived.
        mHandler.removeMessages(MSG_TIME_OUT);
        if (isDismissLoading) {
            dismissLoading();
        }
        // Failure texts are shown via showLoadingTip, which also re-enables the right-button
        // loading state.
        if (!Utils.isVoid(tips)) {
            showLoadingTip(tips);
        }
        if (isShowProfile) {
            showProfile();
        }
        mIsLoaded = isLoaded;
    }

    /**
     * Sends the saved mProfile back in the "profile" extra and closes the activity.
     */
    private void doAfterSave() {
        Intent intent = new Intent();
        intent.putExtra("profile", mProfile);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Redraws the form from mProfile only when it has no error and the user is still logged in.
     * Otherwise it warns and hides the save button.
     */
    private void showProfile() {
        if (mProfile != null) {
            if (mProfile.mErrorNo == 0 && LoginHelper.isLogin(this)) {
                showRightBtn();
                mUsernameTxt.setText(mProfile.mUname);
                mNickNameEdtTxt.setText(mProfile.mNickName);
                mGenderRdGrp
                        .check((mProfile.mSex == 2) ? R.id.profile_edit_gender_female
                                : R.id.profile_edit_gender_male);
                // Clamps out-of-range ages to 0 inside mProfile itself, so a later save sends the
                // clamped value.
                if ((mProfile.mAge < 0) || (mProfile.mAge > 3)) {
                    mProfile.mAge = 0;
                }
                mAgeStageBtn.setText(mAgeStageArray[mProfile.mAge]);
                LogUtil.d("age", mProfile.mAge + "");
                LogUtil.d("age", "mProfile.mAge:" + mAgeStageArray[mProfile.mAge]);
                if (!Utils.isVoid(mProfile.mProvince)
                        && !Utils.isVoid(mProfile.mCity)) {
                    mAddressBtn
                            .setText(getString(R.string.profile_edit_txt_address_string,
                                    mProfile.mProvince, mProfile.mCity));
                }
                mEmailEdtTxt.setText(mProfile.mEmail);
                mPhoneEdtTxt.setText(mProfile.mPhone);
                mIntroEdtTxt.setText(mProfile.mIntro);
                mNickNameEdtTxt.setSelection(mNickNameEdtTxt.getText()
                        .toString().length());
            } else {
                if (!isFinishing()) {
                    TipHelper
                            .showImageTipByToast(this, R.string.login_not_loged);
                }
                hideRightBtn();
            }
        }
    }

    /** 加载用户信息 **/
    private void loadProfile() {
        // Without a login, no request is made and the save button is hidden.
        if (!LoginHelper.isLogin(this)) {
            if (!isFinishing()) {
                TipHelper
                        .showImageTipByToast(this, R.string.login_not_loged);
            }
            hideRightBtn();
        } else {
            showRightBtn();
            mIsLoading = true;
            // Arms the timeout before the request, so a controller that never calls back still
            // ends the loading state after 15 s.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT_DELAY);
            load();
        }
    }

    private void load() {
        LogUtil.d("load");
        // Registers this activity as the listener. The flag lets onPause and the callbacks know to
        // unregister it.
        ProfileController.getInstance(this).getProfile(this);
        mIsListening = true;
    }

    /**
     * Clears mIsLoading so a later timeout message is ignored.
     */
    private void dismissLoading() {
        mIsLoading = false;
        dismissLoadingTip();
    }

    private void showLoadingTip(String tips) {
        enableRightLoading();
        if (!isFinishing()) {
            TipHelper.showLoadingTip(this, tips);
        }
    }

    private void showLoadingTip(int resId) {
        showLoadingTip(getString(resId));
    }

    private void dismissLoadingTip() {
        disableRightLoading();
        TipHelper.dismiss();
    }

    private void initCityIdArray() {
        // Index i must match the i-th entry of province_array, because onItemClick passes the
        // tapped province position straight to getCityStringArray.
        mCityIds = new int[36];
        mCityIds[0] = R.array.city_array_0;
        mCityIds[1] = R.array.city_array_1;
        mCityIds[2] = R.array.city_array_2;
        mCityIds[3] = R.array.city_array_3;
        mCityIds[4] = R.array.city_array_4;
        mCityIds[5] = R.array.city_array_5;
        mCityIds[6] = R.array.city_array_6;
        mCityIds[7] = R.array.city_array_7;
        mCityIds[8] = R.array.city_array_8;
        mCityIds[9] = R.array.city_array_9;
        mCityIds[10] = R.array.city_array_10;
        mCityIds[11] = R.array.city_array_11;
        mCityIds[12] = R.array.city_array_12;
        mCityIds[13] = R.array.city_array_13;
        mCityIds[14] = R.array.city_array_14;
        mCityIds[15] = R.array.city_array_15;
        mCityIds[16] = R.array.city_array_16;
        mCityIds[17] = R.array.city_array_17;
        mCityIds[18] = R.array.city_array_18;
        mCityIds[19] = R.array.city_array_19;
        mCityIds[20] = R.array.city_array_20;
        mCityIds[21] = R.array.city_array_21;
        mCityIds[22] = R.array.city_array_22;
        mCityIds[23] = R.array.city_array_23;
        mCityIds[24] = R.array.city_array_24;
        mCityIds[25] = R.array.city_array_25;
        mCityIds[26] = R.array.city_array_26;
        mCityIds[27] = R.array.city_array_27;
        mCityIds[28] = R.array.city_array_28;
        mCityIds[29] = R.array.city_array_29;
        mCityIds[30] = R.array.city_array_30;
        mCityIds[31] = R.array.city_array_31;
        mCityIds[32] = R.array.city_array_32;
        mCityIds[33] = R.array.city_array_33;
        mCityIds[34] = R.array.city_array_34;
        mCityIds[35] = R.array.city_array_35;

    }

    private String[] getAgeStringArray() {
        return getResources().getStringArray(R.array.age_stage_array);
    }

    private String[] getProvinceStringArray() {
        return getResources().getStringArray(R.array.province_array);
    }

    private String[] getCityStringArray(Object obj) {
        // obj is the Integer province position. For example, position 3 reads
        // R.array.city_array_3.
        return getResources().getStringArray(mCityIds[(Integer) obj]);
    }

    /**
     * Inflates the shared list-dialog layout and fills its title and rows from the array that
     * matches tag. The new list is kept in mListView and sends taps to onItemClick.
     */
    private View getDialogView(int tag, Object obj) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_list, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_list_title);
        String[] stringArray = null;
        mListView = (ListView) view.findViewById(R.id.dialog_list);
        // The tag is read back in onItemClick through parent.getTag().
        mListView.setTag(tag);
        switch (tag) {
        case TAG_AGE:
            title.setText(R.string.dialog_title_age);
            stringArray = mAgeStageArray;
            break;
        case TAG_PROVINCE:
            title.setText(R.string.dialog_title_province);
            stringArray = getProvinceStringArray();
            break;
        case TAG_CITY:
            title.setText(R.string.dialog_title_city);
            stringArray = getCityStringArray(obj);
            break;
        }
        // Copied into a final local so the anonymous adapter can read it in getView.
        final String[] finalStringArray = stringArray;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.dialog_list_item, stringArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LogUtil.d("position1", position + "");
                String item = finalStringArray[position];
                View view = null;
                // Reuses a recycled row when one is offered. Otherwise it inflates a new
                // dialog_list_item, which must be a TextView for the casts here and in
                // onItemClick.
                if (convertView == null) {
                    TextView tv = (TextView) inflater.inflate(
                            R.layout.dialog_list_item, null);
                    view = tv;
                    tv.setText(item);
                } else {
                    view = convertView;
                    ((TextView) view).setText(item);
                }
                return view;
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    private void showListDialog(int tag, Object obj) {
        WindowManager winMgr = getWindowManager();
        @SuppressWarnings("deprecation")
        Display display = winMgr.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The dialog is shown first and its content replaced afterwards. Its window is then pinned
        // to the top of the screen.
        mAlertDialog = new AlertDialog.Builder(this).show();
        mAlertDialog.setContentView(getDialogView(tag, obj));
        WindowManager.LayoutParams layoutParams = mAlertDialog.getWindow()
                .getAttributes();
        layoutParams.gravity = Gravity.TOP;
        // Offsets the dialog 88 pixels down from the top edge.
        layoutParams.y = 88;
        mAlertDialog.getWindow().setAttributes(layoutParams);
        // Width is 92% of the display. On a 720-pixel-wide screen, 720 * 0.92 = 662.4, which
        // truncates to 662.
        mAlertDialog.getWindow().setLayout((int) (screenWidth * 0.92),
                layoutParams.height);
    }

    /** 保存用户信息 **/
    private void save() {
        // Copies fields into mProfile only after validation passes. Age and address were already
        // written to it by the dialogs.
        if (checkValid()) {
            mProfile.mNickName = mNickNameEdtTxt.getText().toString().trim();
            // The male button maps to 1 and anything else to 2, matching the 2 = female reading
            // used when displaying.
            mProfile.mSex = (mGenderRdGrp.getCheckedRadioButtonId() == R.id.profile_edit_gender_male) ? 1
                    : 2;
            mProfile.mEmail = mEmailEdtTxt.getText().toString();
            mProfile.mPhone = mPhoneEdtTxt.getText().toString();
            // Blank lines are filtered out of the introduction before upload.
            mProfile.mIntro = Utils.filterEmptyLines(mIntroEdtTxt.getText()
                    .toString());

            showLoadingTip(R.string.submitting);
            mIsLoading = true;
            // Uses the same timeout and mIsLoading guard as loading, so a stalled save also ends
            // in the time_out tip.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT_DELAY);
            ProfileController.getInstance(this).updateProfile(mProfile, this);
            mIsListening = true;

        }
    }

    /**
     * Checks run in a fixed order, and only the first failure's tip is shown: empty nickname,
     * empty email, nickname length, email format, then phone format.
     */
    private boolean checkValid() {
        boolean isValid = false;
        if (Utils.isVoid(mNickNameEdtTxt.getText().toString())) {
            showFloatTip(R.string.profile_edit_alert_name);
        } else if (Utils.isVoid(mEmailEdtTxt.getText().toString())) {
            showFloatTip(R.string.profile_edit_alert_email);
        } else {
            // The limit applies to the trimmed nickname, 2 to 14 characters. For example, "  a  "
            // trims to 1 and is rejected.
            int nameLength = mNickNameEdtTxt.getText().toString().trim()
                    .length();
            if (nameLength < 2 || nameLength > 14) {
                showFloatTip(R.string.profile_edit_alert_name_length);
            } else if (!Utils.validateEmail(mEmailEdtTxt.getText().toString())) {
                showFloatTip(R.string.profile_edit_alert_email_format);
            } else {
                String phone = mPhoneEdtTxt.getText().toString();
                // Phone is optional. It is validated only when non-empty.
                if (!Utils.isVoid(phone) && !Utils.validatePhone(phone)) {
                    showFloatTip(R.string.profile_edit_alert_phone_format);
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    private void showFloatTip(int resId) {
        if (!isFinishing()) {
            TipHelper.showImageTipByToast(this, resId);
        }
    }

    @Override
    protected void onCustomClick(View v) {

        // The address button always starts at the province list, and the city list follows from
        // onItemClick.
        switch (v.getId()) {
        case R.id.profile_edit_btn_age_stage:
            showListDialog(TAG_AGE, null);
            break;
        case R.id.profile_edit_btn_address:
            showListDialog(TAG_PROVINCE, null);
            break;
        }
    }

    @Override
    protected void onPause() {
        // Unregisters from the controller and drops the loading state, so no callback updates this
        // screen after it leaves the foreground.
        super.onPause();
        if (mIsListening) {
            ProfileController.getInstance(this).removeListener(this);
            mIsListening = false;
        }
        mIsLoading = false;
        TipHelper.dismiss();
        // Leaving the foreground always ends the activity, so onCreate reloads each time the
        // screen is reopened.
        finish();
    }

    @Override
    public void onGotProfile(ProfileModel profile) {
        if (mIsListening) {
            ProfileController.getInstance(this).removeListener(this);
            mIsListening = false;
        }
        LogUtil.d("onGotProfile");
        // Stored even when null or failed. showProfile and doAfterSave read this field.
        mProfile = profile;
        if (profile != null && profile.mErrorNo == 0) {
            mHandler.sendEmptyMessage(MSG_PROFILE_LOADED);
        } else {
            mHandler.sendEmptyMessage(MSG_PROFILE_UNLOADED);
        }
    }

    @Override
    public void onProfileUpdated(boolean result) {
        if (mIsListening) {
            ProfileController.getInstance(this).removeListener(this);
            mIsListening = false;
        }
        // A successful update returns the current mProfile to the caller with RESULT_OK. A failed
        // one is reported as a server failure.
        if (result) {
            mHandler.sendEmptyMessage(MSG_PROFILE_UPDATED);
        } else {
            mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
        }
    }

    @Override
    public void onServerFailure() {
        mHandler.sendEmptyMessage(MSG_SERVER_FAILURE);
    }

    @Override
    public void onNetworkUnavailable() {
        mHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tag is the Integer that getDialogView set on the list, which tells which dialog is
        // open.
        int tag = (Integer) parent.getTag();
        switch (tag) {
        case TAG_AGE:
            mAgeStageBtn.setText(((TextView) view).getText());
            // The tapped row's position becomes the age code, so list order must match the 0..3
            // codes.
            mProfile.mAge = position;
            mAlertDialog.dismiss();
            break;
        case TAG_PROVINCE:
            mProvince = ((TextView) view).getText().toString();
            mAlertDialog.dismiss();
            // Passes the province's position as the index into mCityIds for the follow-up city
            // list.
            showListDialog(TAG_CITY, position);
            break;
        case TAG_CITY:
            // The address is committed only here, so the province and city in mProfile always come
            // from the same pick.
            mProfile.mProvince = mProvince;
            mProfile.mCity = ((TextView) view).getText().toString();
            mAddressBtn.setText(getString(
                    R.string.profile_edit_txt_address_string,
                    mProfile.mProvince, mProfile.mCity));
            mAlertDialog.dismiss();
            break;
        }
    }

}
