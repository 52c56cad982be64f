package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sapi.LoginResponse;
import com.baidu.sapi.RegisterResponse;
import com.baidu.sapi.SapiContext;
import com.baidu.sapi.SapiJSONParser;
import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.widget.Workspace;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	private AppDriver d;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
	}

	@After
	public void tearDown()
	{
		d.close();
	}

	/** Start: fresh install → help; logged out → login index; activated → main tab; not activated → activate; unknown BDUSS → logout. */
	@Test
	public void launchRoutesByStoredState() throws Exception
	{
		assertEquals("HelpActivity", launchTo());
		LoginHelper.setNotFirst(d.app);
		assertEquals("LoginIndexActivity", launchTo());

		d.signIn(d.user("alice", 2, 1));
		assertEquals("MainTabActivity", launchTo());
		d.signIn(d.register("bob", 1));
		assertEquals("ActivateActivity", launchTo());

		AppDriver.Account stale = d.register("carol", 2);
		stale.bduss = "unknown";
		d.signIn(stale);
		assertEquals("LoginIndexActivity", launchTo());
		assertFalse(LoginHelper.isLogin(d.app));
	}

	/** A fresh install shows four help pages; the page button or a swipe moves on, the dots follow; the blank page or back ends it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpTourPagesToLogin() throws Exception
	{
		d.launch();
		HelpActivity help = d.next(HelpActivity.class);
		Workspace pages = (Workspace) help.findViewById(R.id.help_workspace);
		View dots = help.findViewById(R.id.help_indicator);
		assertEquals(5, pages.getChildCount());
		assertEquals("0/4", dots(dots));

		pageButton(pages).performClick();
		d.run(1000);
		assertEquals(1, pages.getCurrentScreen());
		assertEquals("1/4", dots(dots));

		swipe(pages);
		assertEquals(2, pages.getCurrentScreen());
		assertEquals("2/4", dots(dots));
		pageButton(pages).performClick();
		d.run(1000);
		pageButton(pages).performClick();
		d.run(1000);
		assertEquals(4, pages.getCurrentScreen());
		assertTrue(help.isFinishing());
		d.next(LoginIndexActivity.class);

		d.launch();
		help = d.next(HelpActivity.class);
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
		d.next(LoginIndexActivity.class);
	}

	private static View pageButton(Workspace pages)
	{
		return pages.getChildAt(pages.getCurrentScreen()).findViewById(R.id.help_item_img_btn);
	}

	private void swipe(View v)
	{
		float[] xs = {300, 250, 200, 200};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++)
		{
			MotionEvent ev = MotionEvent.obtain(0, i * 20, actions[i], xs[i], 100, 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		d.run(1000);
	}

	/** "lit/total": the dots that the indicator draws (16dp slots) and the one drawn with the light image. */
	private static String dots(View v)
	{
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int light = BitmapFactory.decodeResource(v.getResources(), R.drawable.indicator_progress).getPixel(4, 4);
		int slot = (int) (16 * v.getResources().getDisplayMetrics().density);
		String lit = "";
		for (int i = 0; i < v.getWidth() / slot; i++)
		{
			if (b.getPixel(i * slot + slot / 2, v.getHeight() / 2) == light)
			{
				lit += i;
			}
		}
		return lit + "/" + v.getWidth() / slot;
	}

	/** A passport login checks the activation and opens MainTab (closing the chooser) or ActivateActivity. */
	@Test
	public void loginOpensMainTabOrActivate() throws Exception
	{
		d.user("alice", 2, 1);
		d.register("bob", 1);
		LoginIndexActivity index = loginIndex();
		LoginActivity login = logIn(index, "bob", AppDriver.PASSWORD);
		assertEquals("ActivateActivity", started());
		assertTrue(login.isFinishing());

		login = logIn(index, "alice", AppDriver.PASSWORD);
		assertEquals("MainTabActivity", started());
		assertEquals("alice", d.prefs().getString("user_name", ""));
		d.deliverResult(index, login);
		assertTrue(index.isFinishing());
	}

	/** Login errors: wrong (here short) password, unknown user, no network and a stopped server show their tips. */
	@Test
	public void loginErrorsShowTips() throws Exception
	{
		d.user("alice", 2, 1);
		LoginIndexActivity index = loginIndex();
		assertEquals(str(R.string.alert_password_error), loginTip(logIn(index, "alice", "abc")));
		assertEquals(str(R.string.alert_username_not_exists), loginTip(logIn(index, "nobody", "secret12")));
		d.server.stop();
		assertEquals(str(R.string.alert_network_unavailable), loginTip(logIn(index, "alice", "secret12")));
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(str(R.string.alert_network_unavailable), loginTip(logIn(index, "alice", "secret12")));
	}

	/** A new passport account is registered, the chooser closes and ActivateActivity opens. */
	@Test
	public void registerOpensActivate() throws Exception
	{
		LoginIndexActivity index = loginIndex();
		RegisterActivity reg = register(index, "dave", AppDriver.PASSWORD, AppDriver.PASSWORD);
		assertEquals("ActivateActivity", started());
		assertTrue(reg.isFinishing());
		d.deliverResult(index, reg);
		assertTrue(index.isFinishing());
		assertTrue(d.call("/sapi/login", null, "username", "dave", "crypttype", "1", "password",
				Base64.getEncoder().encodeToString(AppDriver.PASSWORD.getBytes())).contains("\"errno\":0"));
	}

	/** Registration errors: different passwords are not sent; the server's answer to a short one and no network show their tips. */
	@Test
	public void registerErrorsShowTips() throws Exception
	{
		LoginIndexActivity index = loginIndex();
		RegisterActivity reg = register(index, "dave", AppDriver.PASSWORD, "secret13");
		assertEquals(str(R.string.alert_password_confirm_different), tip(reg, R.id.reg_tip));
		type(reg, R.id.password, "abc");
		type(reg, R.id.password_confirm, "abc");
		reg.findViewById(R.id.next).performClick();
		assertEquals(str(R.string.alert_password_format_error), tip(reg, R.id.reg_tip));
		type(reg, R.id.password, AppDriver.PASSWORD);
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(reg, R.id.password_confirm, AppDriver.PASSWORD);
		reg.findViewById(R.id.next).performClick();
		assertEquals(str(R.string.alert_network_unavailable), tip(reg, R.id.reg_tip));
		assertTrue(d.call("/sapi/login", null, "username", "dave").contains("\"errno\":2"));
	}

	/** A login or registration answer that carries both tokens keeps each in its own field. */
	@Test
	public void passportAnswersKeepBothTokens() throws Exception
	{
		String answer = "{\"errno\":0,\"ptoken\":\"p1\",\"stoken\":\"s1\"}";
		LoginResponse login = SapiJSONParser.parseLoginResponse(answer);
		RegisterResponse reg = SapiJSONParser.parseRegistResponse(answer);
		assertEquals("p1 s1", login.mPtoken + " " + login.mStoken);
		assertEquals("p1 s1", reg.mPtoken + " " + reg.mStoken);
	}

	/** Captcha on login: after a wrong password the captcha picture shows; a wrong code, a new picture, then the right code logs in. */
	@Test
	public void loginCaptchaSolved() throws Exception
	{
		d.user("alice", 2, 1);
		LoginIndexActivity index = loginIndex();
		loginTip(logIn(index, "alice", "wrong12"));
		LoginActivity login = logIn(index, "alice", AppDriver.PASSWORD);
		VerifyCodeActivity verify = d.next(VerifyCodeActivity.class);
		View picture = verify.findViewById(R.id.verfycode_img);
		Drawable first = picture.getBackground();
		assertTrue(first.getIntrinsicWidth() > 0);

		enterCode(verify, "0000");
		assertEquals(str(R.string.alert_verifycode_error), tip(verify, R.id.tip));
		String vcodestr = vcodestr("mLoginModel");
		verify.findViewById(R.id.change_picture_btn).performClick();
		assertEquals(str(R.string.alert_verifycode_need), tip(verify, R.id.tip));
		assertTrue(picture.getBackground() != first);

		enterCode(verify, d.server.captchaCode(vcodestr));
		d.waitFor("the captcha screen to close", verify::isFinishing);
		assertEquals(null, d.server.captchaCode(vcodestr));
		d.deliverResult(login, verify);
		assertEquals("MainTabActivity", started());
	}

	/**
	 * Captcha on register: a taken name shows its tip, the next try from the device needs the captcha; a wrong code
	 * brings a new picture, the right one opens ActivateActivity.
	 */
	@Test
	public void registerCaptchaSolved() throws Exception
	{
		d.register("alice", 2);
		LoginIndexActivity index = loginIndex();
		RegisterActivity reg = register(index, "alice", AppDriver.PASSWORD, AppDriver.PASSWORD);
		assertEquals(str(R.string.alert_username_exists), tip(reg, R.id.reg_tip));
		type(reg, R.id.username, "dave");
		reg.findViewById(R.id.next).performClick();
		VerifyCodeActivity verify = d.next(VerifyCodeActivity.class);
		String first = vcodestr("mRegistModel");
		enterCode(verify, "0000");
		assertEquals(str(R.string.alert_verifycode_need), tip(verify, R.id.tip));
		assertFalse(verify.isFinishing());
		assertFalse(first.equals(vcodestr("mRegistModel")));
		enterCode(verify, d.server.captchaCode(vcodestr("mRegistModel")));
		d.waitFor("the captcha screen to close", verify::isFinishing);
		d.deliverResult(reg, verify);
		assertEquals("ActivateActivity", started());
	}

	/** Login and captcha errors: Back on the captcha fails the login; three wrong codes get the login rejected. */
	@Test
	public void captchaCancelAndRejection() throws Exception
	{
		d.user("alice", 2, 1);
		LoginIndexActivity index = loginIndex();
		loginTip(logIn(index, "alice", "wrong12"));
		LoginActivity login = logIn(index, "alice", AppDriver.PASSWORD);
		VerifyCodeActivity verify = d.next(VerifyCodeActivity.class);
		verify.onBackPressed();
		d.deliverResult(login, verify);
		assertEquals(str(R.string.alert_login_fail), loginTip(login));

		login = logIn(index, "alice", AppDriver.PASSWORD);
		verify = d.next(VerifyCodeActivity.class);
		enterCode(verify, "0000");
		enterCode(verify, "0000");
		assertEquals(str(R.string.alert_verifycode_error), tip(verify, R.id.tip));
		enterCode(verify, "0000");
		d.waitFor("the captcha screen to close", verify::isFinishing);
		d.deliverResult(login, verify);
		assertEquals(str(R.string.alert_login_rejected), loginTip(login));
		assertTrue(d.call("/sapi/login", null, "username", "alice").contains("\"errno\":16"));
	}

	/** Activation: name, e-mail and an age picked from the list reach the server, and MainTab opens. */
	@Test
	public void activateOpensMainTab() throws Exception
	{
		AppDriver.Account bob = d.register("bob", 1);
		ActivateActivity act = activate(bob);
		fillIn(act, "Bobby", "bob@mail.example", 2);
		assertEquals("26-35岁", ((TextView) act.findViewById(R.id.activate_text_age)).getText().toString());
		act.findViewById(R.id.activate_btn_finish).performClick();
		d.waitFor("MainTab", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		assertEquals("activate", shadowOf(d.app).getNextStartedActivity().getStringExtra("from"));
		assertTrue(act.isFinishing());
		JSONObject me = new JSONObject(d.call("/appno/view/user", bob.bduss)).getJSONObject("data");
		assertEquals("Bobby bob@mail.example 2", me.getString("nickname") + " " + me.getString("email") + " " + me.getInt("age"));
	}

	/** Activation errors: each empty, short or malformed field shows its tip without a request; an e-mail in use and a stopped server show theirs. */
	@Test
	public void activateErrorsShowTips() throws Exception
	{
		d.user("alice", 2, 1);
		ActivateActivity act = activate(d.register("bob", 1));
		View finish = act.findViewById(R.id.activate_btn_finish);
		Object[][] cases = {{"", "bob@mail.example", R.string.activate_alert_realname}, {"B", "bob@mail.example",
				R.string.activate_alert_realname_short}, {"Bobby", "", R.string.activate_alert_email}};
		for (Object[] c : cases)
		{
			type(act, R.id.activate_input_realname, (String) c[0]);
			type(act, R.id.activate_input_email, (String) c[1]);
			finish.performClick();
			assertEquals(str((Integer) c[2]), tip(act, R.id.tip));
		}
		type(act, R.id.activate_input_email, "bob@mail");
		finish.performClick();
		assertEquals(str(R.string.activate_alert_age), tip(act, R.id.tip));
		fillIn(act, "Bobby", "bob@mail", 1);
		finish.performClick();
		assertEquals(str(R.string.activate_alert_email_format), tip(act, R.id.tip));
		fillIn(act, "Bobby", "alice@mail.example", 1);
		finish.performClick();
		assertEquals(str(R.string.alert_activate_email_exists), tip(act, R.id.tip));
		d.server.stop();
		fillIn(act, "Bobby", "bob@mail.example", 1);
		finish.performClick();
		assertEquals(str(R.string.alert_network_unavailable), tip(act, R.id.tip));
		assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
	}

	/** A third-party account bound to a passport user signs in; an unbound one logs in through the passport and binds. */
	@Test
	public void thirdPartySignInAndBind() throws Exception
	{
		AppDriver.Account alice = d.user("alice", 2, 1);
		bindExternal(2, "weibo_alice", alice);
		d.user("bob", 1, 1);
		LoginIndexActivity index = loginIndex();
		index.findViewById(R.id.login_index_btn_sina).performClick();
		AccountAuthActivity auth = d.next(AccountAuthActivity.class);
		assertEquals(passport() + "startlogin?type=2&tpl=mk&u=no&display=mobile&memlogin=1",
				shadowOf((WebView) auth.findViewById(R.id.webview)).getLastLoadedUrl());
		browse(auth, passport() + "afterauth?type=2&name=weibo_alice");
		assertEquals("MainTabActivity", started());
		assertEquals("weibo_alice", d.prefs().getString("user_name", ""));
		d.deliverResult(index, auth);
		assertTrue(index.isFinishing());

		LoginHelper.logout(d.app);
		index = loginIndex();
		index.findViewById(R.id.login_index_btn_renren).performClick();
		browse(d.next(AccountAuthActivity.class), passport() + "afterauth?type=1&name=renren_bob");
		LoginActivity login = d.next(LoginActivity.class);
		assertTrue(AppDriver.texts(login).contains("renren_bob" + str(R.string.login_bind_welcome)));
		type(login, R.id.username, "bob");
		type(login, R.id.password, AppDriver.PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertEquals("MainTabActivity", started());
		assertEquals(str(R.string.login_bind_success), ShadowToast.getTextOfLatestToast());
		assertTrue(d.call("/phoenix/account/afterauth?type=1&name=renren_bob", null).contains("<is_binded>1<"));
	}

	/** Third-party sign-in errors: a failed authorisation closes the screen, a page error shows a toast, an account bound meanwhile is not bound again. */
	@Test
	public void thirdPartyErrors() throws Exception
	{
		d.user("bob", 1, 1);
		LoginIndexActivity index = loginIndex();
		index.findViewById(R.id.login_index_btn_sina).performClick();
		AccountAuthActivity auth = d.next(AccountAuthActivity.class);
		WebView web = (WebView) auth.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", passport());
		assertEquals("数据错误 : refused", ShadowToast.getTextOfLatestToast());
		browse(auth, passport() + "afterauth?type=2&name=");
		assertTrue(auth.isFinishing());

		index.findViewById(R.id.login_index_btn_sina).performClick();
		browse(d.next(AccountAuthActivity.class), passport() + "afterauth?type=2&name=weibo_x");
		LoginActivity login = d.next(LoginActivity.class);
		bindExternal(2, "weibo_x", d.user("carol", 2, 1));
		type(login, R.id.username, "bob");
		type(login, R.id.password, AppDriver.PASSWORD);
		login.findViewById(R.id.login).performClick();
		d.waitFor("the bind answer", () -> str(R.string.login_bind_already_binded).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
	}

	private String passport()
	{
		return "http://127.0.0.1:" + d.server.getPort() + "/phoenix/account/";
	}

	/** Binds a third-party account to a passport user, as another device would. */
	private void bindExternal(int type, String name, AppDriver.Account owner) throws Exception
	{
		String page = d.call("/phoenix/account/afterauth?type=" + type + "&name=" + name, null);
		String mkey = page.replaceAll("(?s).*<mkey>(.*)</mkey>.*", "$1");
		assertTrue(d.call("/phoenix/account/finishbind?mkey=" + mkey, owner.bduss).contains("<err_no>0<"));
	}

	/**
	 * Plays the browser of Robolectric's WebView: the page asks to go to url, the client lets the app
	 * load it; the page is fetched (redirects followed) and its load reported to the WebViewClient; the
	 * app's "javascript:console.log(document.body.innerHTML)" runs in the page (which keeps its URL) and
	 * the body reaches the WebChromeClient.
	 */
	private void browse(AccountAuthActivity auth, String url) throws Exception
	{
		WebView web = (WebView) auth.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url));
		HttpURLConnection c = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		String page = c.getURL().toString();
		shadow.getWebViewClient().onPageStarted(web, page, null);
		shadow.getWebViewClient().onPageFinished(web, page);
		if ("javascript:console.log(document.body.innerHTML);".equals(shadow.getLastLoadedUrl()))
		{
			ReflectionHelpers.setField(shadow, "originalUrl", page);
			String inner = body.replaceAll("(?s).*<body>(.*)</body>.*", "$1");
			shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage(inner, page, 1,
					ConsoleMessage.MessageLevel.LOG));
		}
		d.run(10);
	}

	/** Signs the account in and starts the app, which opens the activation screen for it. */
	private ActivateActivity activate(AppDriver.Account a)
	{
		d.signIn(a);
		LoginHelper.saveActivateStatus(d.app, 0);
		d.launch();
		return d.next(ActivateActivity.class);
	}

	/** Types name and e-mail, and picks the age stage from the list dialog. */
	private void fillIn(ActivateActivity act, String name, String email, int age)
	{
		type(act, R.id.activate_input_realname, name);
		type(act, R.id.activate_input_email, email);
		act.findViewById(R.id.activate_text_age).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		assertEquals(4, list.getCount());
		list.performItemClick(list.getChildAt(age), age, age);
		assertFalse(dialog.isShowing());
	}

	private LoginIndexActivity loginIndex()
	{
		LoginHelper.setNotFirst(d.app);
		d.launch();
		return d.next(LoginIndexActivity.class);
	}

	/** Opens the passport login from the chooser, types the account and presses Login. */
	private LoginActivity logIn(LoginIndexActivity index, String name, String password)
	{
		index.findViewById(R.id.login_index_btn_baidu).performClick();
		LoginActivity login = d.next(LoginActivity.class);
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	private RegisterActivity register(LoginIndexActivity index, String name, String password, String confirm)
	{
		index.findViewById(R.id.login_index_btn_reg).performClick();
		RegisterActivity reg = d.next(RegisterActivity.class);
		type(reg, R.id.username, name);
		type(reg, R.id.password, password);
		type(reg, R.id.password_confirm, confirm);
		reg.findViewById(R.id.male).performClick();
		reg.findViewById(R.id.next).performClick();
		return reg;
	}

	private void enterCode(VerifyCodeActivity verify, String code)
	{
		type(verify, R.id.verfycode_txt, code);
		verify.findViewById(R.id.finish_button).performClick();
		answer(verify);
	}

	/** The vcodestr that the passport helper holds (name of its request field), as the picture shows it. */
	private String vcodestr(String field) throws Exception
	{
		SapiContext sapi = SapiContext.getInstance(d.app);
		Object helper = "mLoginModel".equals(field) ? sapi.getLoginHelper() : sapi.getRegistHelper();
		Field f = helper.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Object request = f.get(helper);
		return (String) request.getClass().getField("mVCodeStr").get(request);
	}

	private String loginTip(Activity a)
	{
		return tip(a, R.id.tip);
	}

	private void answer(Activity a)
	{
		View loading = a.findViewById(R.id.login_panel_loading);
		d.waitFor("the answer", () -> loading.getVisibility() != View.VISIBLE);
	}

	/** The tip that a screen shows once its loading panel is gone. */
	private String tip(Activity a, int tipId)
	{
		answer(a);
		TextView tip = (TextView) a.findViewById(tipId);
		return tip.isShown() ? tip.getText().toString() : "";
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private String str(int id)
	{
		return d.app.getString(id);
	}

	/** Waits for the next screen that the app opens and returns its name. */
	private String started()
	{
		d.waitFor("a screen to open", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		return shadowOf(d.app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Starts the app and returns the screen that the splash opens. */
	private String launchTo()
	{
		Activity splash = d.launch();
		String next = started();
		assertTrue(splash.isFinishing());
		return next;
	}
}
