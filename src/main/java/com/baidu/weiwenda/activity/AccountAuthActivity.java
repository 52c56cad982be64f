/*
 * Signs a user in through a third-party account inside a WebView. onCreate builds the start URL
 * from LoginHelper.getPhoenixUrl and the account type, and every onResume clears cookies and loads
 * it. When an afterauth page without "error" finishes, injected JavaScript hands the page body
 * back to Java, through a JavaScript interface on SDK 8 and below or through console.log
 * otherwise. handleAuthResult then parses that body as XML into an AccountAuthModel and chooses
 * reload, login plus activation check, or LoginActivity. mAwaitingResult keeps onPause from
 * finishing while a child activity's result is due.
 */
package com.baidu.weiwenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.sapi.SapiContext;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.ActivateController;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.model.AccountAuthModel;
import com.baidu.weiwenda.utils.LogUtil;
import com.baidu.weiwenda.utils.TipHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccountAuthActivity extends Activity {
    /**
     * 新浪
     */
    public static final int ACCOUNT_TYPE_SINA = 2;
    /**
     * 人人
     */
    public static final int ACCOUNT_TYPE_RENREN = 1;
    
    /**
     * Read from the "account_type" extra, defaulting to 0 when absent, and substituted into the
     * start URL.
     */
    private int mAccountType;
    
    private static String ACCOUNT_AUTH_BASE_URL;
    private static String ACCOUNT_AUTH_REQ_URL;

    /**
     * Request code for ActivateActivity; onActivityResult does not check request codes, so this
     * and the LoginActivity request code 0 are handled alike.
     */
    protected static final int RESULT_ACTIVATE = 7;

    private static final String TAG = "AccountAuthActivity";

    private static final int ACTIVATED = 0;

    private static final int INACTIVATED = 1;

    private WebView mWebView;

    private String mAccountAuthUrl;

    /**
     * Written in the WebViewClient callbacks on the UI thread and read by the JavaScript interface
     * method, which WebView calls on another thread, hence volatile.
     */
    private volatile String mCurrentPageUrl;

    /**
     * True while a child activity started for a result is open; onPause finishes this activity
     * only when it is false.
     */
    private boolean mAwaitingResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        ACCOUNT_AUTH_BASE_URL = LoginHelper.getPhoenixUrl(this);
        // initIntentDatas replaces the '#', so account type 2 turns "type=#" into "type=2". These
        // two assignments must run before initIntentDatas, or replace would be called on null.
        ACCOUNT_AUTH_REQ_URL = ACCOUNT_AUTH_BASE_URL + "startlogin?type=#&tpl=mk&u=no&display=mobile&memlogin=1";
        initIntentDatas();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new AccountAuthChromeClient());
        // The interface is registered under the same SDK 8 condition under which onPageFinished
        // injects a call to it; newer versions return the result through AccountAuthChromeClient
        // instead.
        if (Build.VERSION.SDK_INT <= 8) {
            mWebView.addJavascriptInterface(new AccountAuthParserInterface(), "ACCOUNT_AUTH");
        }
        mWebView.setWebViewClient(new SinaAuthWebViewClient());

    }

    private void initIntentDatas() {
        mAccountType = getIntent().getIntExtra("account_type", 0);
        mAccountAuthUrl = ACCOUNT_AUTH_REQ_URL.replace("#", mAccountType + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child activity that did not return RESULT_OK
        // shows a fresh, cookie-free auth page.
        showAccountAuthPage();
    }

    private void showAccountAuthPage() {
        // 清除cookie
        clearAuthCookie();
        if (null == mAccountAuthUrl || mAccountAuthUrl.length() == 0) {
            LogUtil.e(TAG, "url is null.");
            return;
        }
        mWebView.loadUrl(mAccountAuthUrl);

        // 显示加载提示
        if (!this.isFinishing()) {
            TipHelper.showLoadingTip(this, R.string.loading);
        }
    }

    private void clearAuthCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager manager = CookieManager.getInstance();
        // Removes every cookie held for the app's WebViews, not only the auth site's, so each
        // visit to the auth page starts without an earlier session cookie.
        manager.removeAllCookie();
    }

    private boolean isAuthResultPage(String url) {
        // For example, base + "afterauth?code=1" passes, while base + "afterauth?error=1" fails,
        // as does any URL with "error" anywhere, even in a parameter value.
        return url != null && ACCOUNT_AUTH_BASE_URL != null
                && url.startsWith(ACCOUNT_AUTH_BASE_URL + "afterauth?")
                && !url.contains("error");
    }

    /**
     * A SAXException yields null, and if parsing succeeds without any data element the model is
     * null too; handleAuthResult then does nothing.
     */
    private AccountAuthModel parseClientData(String xml) {
        AuthHandler authHandler = new AuthHandler();
        try {
            Xml.parse(xml, authHandler);
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        }
        return authHandler.model;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so that the next onPause can finish the activity again. Only RESULT_OK is
        // passed on to the caller; any other result leaves this page open, and onResume reloads
        // it.
        mAwaitingResult = false;
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 处理授权结果：1. 已绑定且已登录 -- 〉提示并重新显示授权页面 2. 已绑定未登录 -- 〉登录并检查激活状态
     * 3. 未绑定 -- 〉跳转到登录界面进行绑定
     */
    private void handleAuthResult(String resultHtml) {
        AccountAuthModel model = parseClientData(resultHtml);
        if (null == model) {
            return;
        }
        LogUtil.e(TAG, model.toString());
        // 判断该微博账号是否已绑定
        if (model.isBound()) {
            // Bound and already logged in: a tip asks for another account and the auth page is
            // reloaded with cookies cleared.
            if (LoginHelper.isLogin(this)) {
                showTip("该微博账号已绑定到其他帐号，请更换其他帐号");
                // 已经登录，仍然在accountauth界面，所以应该重新选择微博帐号登录
                showAccountAuthPage();
            } else {
                // 同步用户名
                SapiContext.getInstance(this).setUsername(model.getUserName());
                // 保存bduss
                SapiContext.getInstance(this).setBduss(model.getBduss());
                // Only username and bduss come from the model, so SapiContext.isLogon, which also
                // needs uid and password, can remain false after this.
                LoginHelper.loginSuccess(this);
                // 判断该用户是否处于激活状态
                ActivateController.getInstance(this).checkActivateStatus(
                        new ActivateController.IActivateListener() {

                            @Override
                            public void onEmailExists() {
                            }

                            @Override
                            public void onActivated(boolean isActivated) {
                                // Results go through mHandler, which was created on the UI thread
                                // with no Looper argument, so the activity switch runs there
                                // whichever thread calls back. Network or server failure does
                                // nothing and leaves the user on the page.
                                if (isActivated) {
                                    mHandler.sendEmptyMessage(ACTIVATED);
                                } else {
                                    mHandler.sendEmptyMessage(INACTIVATED);
                                }
                            }

                            @Override
                            public void onNetworkUnavailable() {
                            }

                            @Override
                            public void onServerFailure() {
                            }
                        });
            }
        } else {
            gotoLoginActivity(model);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTIVATED:
                    startActivity(new Intent(AccountAuthActivity.this, MainTabActivity.class));
                    AccountAuthActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case INACTIVATED:
                    // Set before ActivateActivity starts so that the onPause that follows does not
                    // finish this activity.
                    mAwaitingResult = true;
                    startActivityForResult(new Intent(AccountAuthActivity.this,
                            ActivateActivity.class), RESULT_ACTIVATE);
                    break;
            }
        }
    };

    /**
     * 跳转到登录 界面，然后引导用户重新登录并绑定该微博账号
     */
    private void gotoLoginActivity(AccountAuthModel model) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The model travels as an extra, so AccountAuthModel must be Serializable or Parcelable;
        // the login result comes back to onActivityResult with request code 0.
        intent.putExtra("auth_model", model);
        intent.putExtra("account_bind", true);
        mAwaitingResult = true;
        this.startActivityForResult(intent, 0);
    }

    class AccountAuthParserInterface {
        public void parseAccountAuthResult(String xml) {
            // Any page can call this bridge, so it acts only when the page last started or
            // finished is an auth result page.
            if (!isAuthResultPage(mCurrentPageUrl)) {
                return;
            }
            handleAuthResult(xml);
        }
    }

    private void showTip(String message) {
        if (!isFinishing()) {
            TipHelper.showTipByShortToast(this, message);
        }
    }

    /**
     * Collects text across SAX callbacks into builder and hands each leaf element's trimmed text
     * to the model when that element ends.
     */
    class AuthHandler extends DefaultHandler {

        public AccountAuthModel model;

        private StringBuilder builder = new StringBuilder();

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            builder.append(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, name, attributes);
            // Only this tag name is matched ignoring case, and each data element replaces the
            // model, so with several the last one wins.
            if (localName.equalsIgnoreCase("data")) {
                model = new AccountAuthModel();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // builder is not reset at start tags, so text before a tag is kept too. For "<data>\n
            // <bduss> abc </bduss>" the buffer holds the newline, the spaces and " abc ", and trim
            // leaves "abc".
            if (localName.equals("bduss")) {
                model.setBduss(builder.toString().trim());
            } else if (localName.equals("is_binded")) {
                model.setIsBound(builder.toString().trim());
            } else if (localName.equals("mkey")) {
                model.setMKey(builder.toString().trim());
            } else if (localName.equals("os_username")) {
                model.setUserName(builder.toString().trim());
            } else if (localName.equals("os_sex")) {
                model.setUserSex(builder.toString().trim());
            } else if (localName.equals("os_headurl")) {
                model.setUserAvatarUrl(builder.toString().trim());
            } else if (localName.equals("os_type")) {
                model.setOsType(builder.toString().trim());
            }
            // Cleared after every end tag, matched or not, so the next element starts from an
            // empty buffer.
            builder.setLength(0);
        }
    }

    class SinaAuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mCurrentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mCurrentPageUrl = url;
            TipHelper.dismiss();
            if (url.contains(ACCOUNT_AUTH_BASE_URL + "afterauth?")) {
                // 解析返回信息并处理
                if (url.contains("error")) {
                    // 授权失败，finish当前activity返回上一界面
                    AccountAuthActivity.this.finish();
                } else {
                    // API 8及以下使用JS接口方式，其余使用console方式
                    if (Build.VERSION.SDK_INT <= 8) {
                        mWebView.loadUrl("javascript:window.ACCOUNT_AUTH.parseAccountAuthResult(document.body.innerHTML);");
                    } else {
                        // The console line reaches AccountAuthChromeClient.onConsoleMessage, which
                        // passes it to handleAuthResult.
                        mWebView.loadUrl("javascript:console.log(document.body.innerHTML);");
                    }

                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            showTip("数据错误 : " + description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // URLs that start with the passport host have its first occurrence replaced by the
            // address from LoginHelper.getPassportIP before loading.
            if (url.startsWith("http://passport.baidu.com")) {
                url = url.replaceFirst("passport.baidu.com",
                        LoginHelper.getPassportIP(getApplicationContext()));
            }
            LogUtil.e(TAG, url);
            mWebView.loadUrl(url);
            // Every navigation is loaded here by hand and true is returned, so the WebView never
            // loads the original URL itself.
            return true;
        }
    }

    class AccountAuthChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Both the recorded URL and the WebView's own URL must be the auth result page; then
            // every console message on it is parsed as result XML. Returning true consumes the
            // message.
            if (isAuthResultPage(mCurrentPageUrl) && isAuthResultPage(mWebView.getUrl())) {
                handleAuthResult(consoleMessage.message());
            }
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // 关闭窗口时结束当前activity
            AccountAuthActivity.this.finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        TipHelper.dismiss();
        // Leaving this screen for anything other than a child activity started for a result, for
        // example pressing Home, finishes it.
        if (!mAwaitingResult) {
            finish();
        }
    }
}
