/*
 * Keeps one process-wide SapiContext that owns the network context, the register and login
 * helpers, and the current session's bduss, username, password, uid and verify-code image. The
 * first getInstance call builds it. The client id is taken from the device, the NetContext gets
 * the sapi charset, and then both helpers are created with this instance, through which they can
 * read and write the shared session fields.
 */
package com.baidu.sapi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.net.NetContext;
import com.baidu.sapi.utils.Utils;

public class SapiContext {

    private static SapiContext mInstance = null;

    private Context mContext = null;

    private NetContext mNetContext = null;

    private RegisterHelper mRegistHelper = null;

    private LoginHelperSapi mLoginHelper = null;

    private String mBduss = null;
    private String mUsername = null;
    private String mPassword = null;
    private String mUid = null;
    
    private Drawable mVerifyCodeDrawable = null;
    
    /**
     * Later getInstance calls never reach here, so the Context passed first is the one kept in the
     * static instance.
     */
    private SapiContext(Context context) throws IllegalArgumentException {
    	if (context == null) {
    		throw new IllegalArgumentException();
    	}
    	SapiConstants.CLIENT_ID = Utils.getIMEI(context);
        mContext = context;
        mNetContext = new NetContext(context);
        
        configNetContext(mNetContext);
        mRegistHelper = new RegisterHelper(this);
        mLoginHelper = new LoginHelperSapi(this);
    }

    private void configNetContext(NetContext netContext) {
        netContext.getConfigManager().setCharset(SapiConstants.CHARSET);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; a null context throws
     * only on the first call, because after that the argument is ignored.
     */
    public static synchronized SapiContext getInstance(Context context) throws IllegalArgumentException {
        if (mInstance == null) {
            mInstance = new SapiContext(context);
        }
        return mInstance;
    }

    public RegisterHelper getRegistHelper() {
        return mRegistHelper;
    }

    public LoginHelperSapi getLoginHelper() {
        return mLoginHelper;
    }

    public String getBduss() {
        return mBduss;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getUid() {
        return mUid;
    }
    
    public String getPassword() {
        return mPassword;
    }

    /**
     * True only when none of uid, username, password and bduss is judged void by Utils.isVoid.
     * Setting only some of them, as AccountAuthActivity does with username and bduss, is not
     * enough.
     */
    public boolean isLogon() {
        return !Utils.isVoid(mUid) && !Utils.isVoid(mUsername)
                && !Utils.isVoid(mPassword) && !Utils.isVoid(mBduss);

    }

    public Drawable getVerifyCodeDrawable() {
        return mVerifyCodeDrawable;
    }
    
    public void setBduss(String bduss) {
        mBduss = bduss;
    }

    public void setUid(String uid) {
        mUid = uid;
    }
    
    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
    
    void setVerifyCodeDrawable(Drawable drawable) {
        mVerifyCodeDrawable = drawable;
    }
    
    NetContext getNetContext() {
        return mNetContext;
    }

    Context getContext() {
        return mContext;
    }

}
