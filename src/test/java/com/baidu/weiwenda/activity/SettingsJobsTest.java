/*
 * Robolectric tests for the version check shown at app start and from Settings, for logout, and
 * for the rate, about and help entries. Each test builds a fresh AppDriver, sets the server's
 * version answer, starts the app as alice, then works the resulting AlertDialog through the
 * dialog(), click() and back() helpers. Tests that reach Settings with an update on the server
 * first dismiss the startup dialog with its negative button.
 */
package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.helper.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	/**
	 * Download location given to the fake server; the started view intent must carry exactly this
	 * value.
	 */
	private static final String APK = "http://127.0.0.1/dl/app.apk";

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

	private MainTabActivity startMain() throws Exception
	{
		return d.start(d.user("alice", 2, 2));
	}

	private AlertDialog dialog()
	{
		// The check can answer asynchronously, so this waits until the latest alert dialog exists
		// and is showing.
		d.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int which)
	{
		// After the button click, 10 ms lets the dialog's handler run.
		dialog.getButton(which).performClick();
		d.run(10);
	}

	private void back(AlertDialog dialog)
	{
		// Back goes to the dialog itself, so a dialog that ignores it stays showing, as the forced
		// update test checks.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.run(10);
	}

	private SettingsActivity openSettings(MainTabActivity main)
	{
		// Settings opens from the user tab's right title button as a newly started activity.
		main.findViewById(R.id.tab_user).performClick();
		d.run(10);
		Activity profile = main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_USER);
		profile.findViewById(R.id.title_layout_right).performClick();
		return d.next(SettingsActivity.class);
	}

	@Test
	public void j37_newVersionAtStartHandsTheDownloadToAnotherApp() throws Exception
	{
		// The first_boot preference is already false once the dialog shows. The positive button
		// starts an ACTION_VIEW intent for APK while main keeps running.
		d.server.setVersion(2, 0, APK, "新版本", "更快更稳", 1);
		MainTabActivity main = startMain();
		AlertDialog dlg = dialog();
		assertEquals("新版本", shadowOf(dlg).getTitle().toString());
		assertEquals("更快更稳", shadowOf(dlg).getMessage().toString());
		assertFalse(d.app.getSharedPreferences("com.no1.local", 0).getBoolean("first_boot", true));
		click(dlg, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void j37_forcedUpdateAtStartFinishesTheAppOnEitherChoice() throws Exception
	{
		// Only the second argument differs from the non-forced case, and the dialog then uses
		// string resources instead of the server's title and message.
		d.server.setVersion(2, 1, APK, "", "", 1);
		MainTabActivity main = startMain();
		AlertDialog dlg = dialog();
		assertEquals(d.app.getString(R.string.remind), shadowOf(dlg).getTitle().toString());
		assertEquals(d.app.getString(R.string.update_tip_force), shadowOf(dlg).getMessage().toString());
		// Back leaves the forced dialog open; the exit button finishes main and starts nothing.
		back(dlg);
		assertTrue(dlg.isShowing());
		assertEquals(d.app.getString(R.string.exit), dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(d.app).getNextStartedActivity());

		// After a relaunch, the positive button starts the download and still finishes main.
		d.launch();
		main = d.next(MainTabActivity.class);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(APK, shadowOf(d.app).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void j37_settingsCheckFindsANewVersion() throws Exception
	{
		d.server.setVersion(2, 0, APK, "", "", 1);
		MainTabActivity main = startMain();
		// The negative button closes the non-forced startup dialog and keeps main running.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		SettingsActivity settings = openSettings(main);
		// Raising the server version makes the Settings check find an update. Its positive button
		// starts the download and finishes only Settings.
		d.server.setVersion(3, 1, APK, "", "修复问题", 1);
		settings.findViewById(R.id.settings_check_version).performClick();
		AlertDialog dlg = dialog();
		assertEquals(d.app.getString(R.string.settings_check_version), shadowOf(dlg).getTitle().toString());
		assertEquals("修复问题", shadowOf(dlg).getMessage().toString());
		click(dlg, DialogInterface.BUTTON_POSITIVE);
		assertEquals(APK, shadowOf(d.app).getNextStartedActivity().getDataString());
		assertTrue(settings.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void j37_settingsCheckWithoutNewVersionOrNetwork() throws Exception
	{
		d.server.setVersion(2, 0, APK, "", "", 1);
		MainTabActivity main = startMain();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		SettingsActivity settings = openSettings(main);
		ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the check toasts at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		View check = settings.findViewById(R.id.settings_check_version);
		check.performClick();
		assertEquals(d.app.getString(R.string.alert_network_unavailable), AppDriver.toast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// A server version of 1 gives no update. The first check only toasts that it finished; the
		// next one shows the newest-version dialog.
		d.server.setVersion(1, 0, APK, "", "", 1);
		check.performClick();
		d.waitFor("the check", () -> "版本检测完毕".equals(ShadowToast.getTextOfLatestToast()));
		check.performClick();
		AlertDialog newest = dialog();
		assertEquals(d.app.getString(R.string.settings_is_new_version), shadowOf(newest).getMessage().toString());
		click(newest, DialogInterface.BUTTON_POSITIVE);
		// a second check shows its own dialog, which Back closes
		check.performClick();
		AlertDialog again = dialog();
		back(again);
		assertFalse(again.isShowing());
	}

	@Test
	public void j37_settingsCheckWithoutAnswerTimesOut() throws Exception
	{
		d.server.setVersion(2, 0, APK, "", "", 1);
		MainTabActivity main = startMain();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		SettingsActivity settings = openSettings(main);
		d.server.stop();
		settings.findViewById(R.id.settings_check_version).performClick();
		// With no server answer, 15 s pass before the time-out toast.
		d.run(15000);
		assertEquals(d.app.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j38_logoutClosesTheTabsAndKeepsTheUsernameForTheNextLogin() throws Exception
	{
		MainTabActivity main = startMain();
		SettingsActivity settings = openSettings(main);
		Activity profile = main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_USER);
		// The logout row names the logged-in user.
		assertEquals(d.app.getString(R.string.settings_logout_txt, "alice"),
				((TextView) settings.findViewById(R.id.settings_txt_logout)).getText().toString());
		View logout = settings.findViewById(R.id.settings_logout);
		logout.performClick();
		AlertDialog dlg = dialog();
		assertEquals(d.app.getString(R.string.logout), shadowOf(dlg).getTitle().toString());
		assertEquals(d.app.getString(R.string.settings_logout_tip, "alice"), shadowOf(dlg).getMessage().toString());
		// The negative button and Back both close the dialog and keep the login.
		click(dlg, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dlg.isShowing());
		logout.performClick();
		dlg = dialog();
		back(dlg);
		assertFalse(dlg.isShowing());
		assertTrue(LoginHelper.isLogin(d.app));

		logout.performClick();
		// The positive button logs out: the bduss getter returns null, the stored preference
		// becomes an empty string, and Settings finishes.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(LoginHelper.isLogin(d.app));
		assertNull(LoginHelper.getBduss(d.app));
		assertEquals("", d.prefs().getString("user_login_bduss", null));
		assertTrue(settings.isFinishing());
		// Android hands a tab child's finish to its parent (finishFromChild); Robolectric's finish only marks it.
		assertTrue(profile.isFinishing());
		assertSame(main, ReflectionHelpers.getField(profile, "mParent"));
		// The login screens then show alice again, so the username is kept.
		LoginIndexActivity index = d.next(LoginIndexActivity.class);
		index.findViewById(R.id.login_index_btn_baidu).performClick();
		LoginActivity login = d.next(LoginActivity.class);
		assertTrue(AppDriver.texts(login).contains("alice"));
	}

	@Test
	public void j39_rateTheAppAboutAndHelp() throws Exception
	{
		SettingsActivity settings = openSettings(startMain());
		// Rating starts a market view intent for the app's own package. About and help open their
		// activities without finishing Settings.
		settings.findViewById(R.id.settings_comment).performClick();
		Intent market = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + d.app.getPackageName(), market.getDataString());
		settings.findViewById(R.id.settings_about).performClick();
		AboutActivity about = d.next(AboutActivity.class);
		assertEquals(d.app.getString(R.string.about_title),
				((TextView) about.findViewById(R.id.title)).getText().toString());
		settings.findViewById(R.id.settings_help).performClick();
		d.next(HelpActivity.class);
		assertFalse(settings.isFinishing());
	}
}
