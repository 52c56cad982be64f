/*
 * Robolectric tests for the profile tab and the screens it opens: the profile summary, the avatar
 * preview, upload and delete flow, profile editing with its field checks, and the medal list. Data
 * is seeded by calling the test server directly as several accounts (ask, goods, befriend). The
 * app is then started as one of them, and its views are compared with what the server reports
 * through profile() and icon(). For actions that show nothing on screen, profileAnswered waits on
 * the profile controller's busy flag, read by reflection. One test sets the http.proxyPort system
 * property to send the app's requests to a closed port or to a local 502 server.
 */
package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.AppDriver.Account;
import com.baidu.weiwenda.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/** My profile, avatar, profile editing and medals. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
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

	// ---------------------------------------------------------------- seeding, as the users

	private String ask(Account a, int cid) throws Exception
	{
		// The cid is part of the content so that texts differ per category; get("qid").toString()
		// yields the qid whether the JSON holds it as a number or a string.
		return new JSONObject(d.call("/appno/submit/ask", a.bduss, "content", "Which one? " + cid, "cid", "" + cid))
				.getJSONObject("data").get("qid").toString();
	}

	/** asker asks n questions in cid; replier answers each and asker marks the answer good. */
	private void goods(Account asker, Account replier, int cid, int n) throws Exception
	{
		// Each round the asker asks, the replier answers with opinion 1, and the asker reads the
		// question for that single reply's rid and marks it good; so goods(bob, me, 3, 10) gives
		// me 10 answers and 10 good marks in cid 3.
		for (int i = 0; i < n; i++) {
			String qid = ask(asker, cid);
			d.call("/appno/submit/reply", replier.bduss, "qid", qid, "opinion", "1", "content", "This one");
			JSONArray replies = new JSONObject(d.call("/appno/view/question", asker.bduss, "qid", qid))
					.getJSONObject("data").getJSONObject("reply").getJSONArray("data");
			d.call("/appno/submit/goodcomment", asker.bduss, "qid", qid, "rid",
					replies.getJSONObject(0).get("rid").toString());
		}
	}

	private JSONObject profile(Account a) throws Exception
	{
		// Returns the data object of the user call made with the account's bduss.
		return new JSONObject(d.call("/appno/view/user", a.bduss)).getJSONObject("data");
	}

	private String icon(Account a)
	{
		// Checked exceptions are turned into AssertionError so callers need not declare them.
		try {
			return profile(a).getString("icon");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// ---------------------------------------------------------------- the screens

	private ProfileActivity profileTab(MainTabActivity main)
	{
		// Clicks the user tab and runs the looper so the tab switches before its child activity is
		// looked up.
		main.findViewById(R.id.tab_user).performClick();
		d.run(50);
		return (ProfileActivity) main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_USER);
	}

	private ProfileActivity openProfile(Account me)
	{
		ProfileActivity p = profileTab(d.start(me));
		// A non-empty nickname means the profile has arrived, since text() returns an empty string
		// while the view is hidden.
		d.waitFor("the profile", () -> text(p, R.id.profile_txt_nickname).length() > 0);
		return p;
	}

	private static String text(Activity a, int id)
	{
		View v = a.findViewById(id);
		// A hidden view reads as an empty string, so a field left hidden after a failed load
		// compares equal to a blank one.
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** True if a plain or an image toast with this text was shown. */
	private boolean toasted(int resId)
	{
		// Image toasts carry a custom view holding toast_text and are checked through it; plain
		// toasts are checked by ShadowToast.showedToast.
		String s = d.app.getString(resId);
		for (Toast t : shadowOf(d.app).getShownToasts()) {
			if (t.getView() != null && s.equals(text(t.getView(), R.id.toast_text))) {
				return true;
			}
		}
		return ShadowToast.showedToast(s);
	}

	/** Taps the field and types into it. */
	private static void type(Activity a, int id, String text)
	{
		TextView t = (TextView) a.findViewById(id);
		// Focus is requested first, so the field is focused as after a real tap.
		t.requestFocus();
		// Robolectric's activity answers getCurrentFocus from its own record.
		shadowOf(a).setCurrentFocus(t);
		t.setText(text);
	}

	/** Taps row pos of the list in the dialog on screen (app list dialog or menu). */
	private void pick(int listId, int pos)
	{
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		// listId 0 means an AlertDialog's list, otherwise the app's dialog with that list id; a
		// fresh row view from the adapter is passed, so the row need not be on screen.
		ListView list = listId == 0 ? ((AlertDialog) dlg).getListView() : (ListView) dlg.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		d.run(10);
	}

	private static int shownRes(ImageView v)
	{
		// The drawable shadow records the resource id it was made from, -1 when it was not made
		// from a resource.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** True if a picture (not a drawable resource of the app) shows. */
	private static boolean photoShown(ImageView v)
	{
		return v.getDrawable() instanceof BitmapDrawable && shownRes(v) == -1;
	}

	/** The delete shows nothing when answered, so this waits until the app has taken the answer. */
	private void deleted(Account me) throws Exception
	{
		// After the controller is idle, the server's icon must be empty.
		profileAnswered("the delete");
		assertEquals("", icon(me));
	}

	private void profileAnswered(String what) throws Exception
	{
		// isBusy is declared on NetController and not public, so it is opened by reflection and
		// called on the ProfileController instance; the wait ends when it returns false, and
		// reflection errors fail the test.
		java.lang.reflect.Method busy = com.baidu.weiwenda.controller.NetController.class.getDeclaredMethod("isBusy");
		busy.setAccessible(true);
		d.waitFor(what, () -> {
			try {
				return !(Boolean) busy.invoke(com.baidu.weiwenda.controller.ProfileController.getInstance(d.app));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	// ---------------------------------------------------------------- profile

	@Test
	public void profileShowsFieldsCountsBadgeMedalsAndCampaign() throws Exception
	{
		// me sets its own fields and asks once in cid 2, gets 10 good answers from bob in cid 3
		// and 5 from carol in cid 4, befriends carol, and receives dave's unanswered request.
		Account me = d.user("alice", 2, 1), bob = d.user("bob", 1, 1), carol = d.user("carol", 2, 2),
				dave = d.user("dave", 1, 3);
		d.call("/appno/submit/user", me.bduss, "nickname", "Alice W", "province", "北京", "city", "海淀区", "intro",
				"I like food", "email", "alice@mail.example");
		ask(me, 2);
		goods(bob, me, 3, 10);
		goods(carol, me, 4, 5);
		d.befriend(me, carol);
		d.call("/appno/submit/addfriend", dave.bduss, "uid", me.uid);

		ProfileActivity p = openProfile(me);
		// The campaign text is awaited on its own after the nickname.
		d.waitFor("the campaign", () -> text(p, R.id.profile_txt_activity_new).length() > 0);
		assertEquals("Alice W", text(p, R.id.profile_txt_nickname));
		assertEquals("女", text(p, R.id.profile_txt_gender));
		assertEquals("地址：北京 海淀区", text(p, R.id.profile_txt_address));
		assertEquals("I like food", text(p, R.id.profile_txt_intro));
		// The seeding gives 1 question, 15 answers (10 plus 5), 15 likes, 1 friend and 1 pending
		// request.
		assertEquals("提问 1", text(p, R.id.profile_txt_ask_num));
		assertEquals("回答 15", text(p, R.id.profile_txt_answer_num));
		assertEquals("获赞 15", text(p, R.id.profile_txt_comment_good_num));
		assertEquals("好友 1", text(p, R.id.profile_txt_friends));
		assertEquals("1", text(p, R.id.profile_txt_new_friend_apply));
		assertEquals("已获得0枚勋章，未获得1枚", text(p, R.id.profile_txt_medal));
		assertEquals("晒出你的美食", text(p, R.id.profile_txt_activity));
	}

	@Test
	public void loadFailuresShowTheirTipsAndTheNextVisitReloads() throws Exception
	{
		Account me = d.user("alice", 2, 1);
		// Binds a free port and closes it, leaving a port where nothing listens.
		ServerSocket s = new ServerSocket(0);
		String down = "" + s.getLocalPort();
		s.close();
		// A local server that answers every request with 502 and no body (length -1).
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", ex -> {
			ex.sendResponseHeaders(502, -1);
			ex.close();
		});
		gateway.start();
		try {
			// Started offline, the app opens from the stored sign-in; the server is then unreachable.
			ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo online = cm.getActiveNetworkInfo();
			// With the network off at start the app opens from the stored sign-in; the network
			// comes back before the tab loads, but the proxy port points at the dead port.
			shadowOf(cm).setActiveNetworkInfo(null);
			System.setProperty("http.proxyPort", down);
			MainTabActivity main = d.start(me);
			shadowOf(cm).setActiveNetworkInfo(online);
			// Cleared so that toasts from starting cannot satisfy the wait.
			ShadowToast.reset();
			ProfileActivity p = profileTab(main);
			d.waitFor("the network tip", () -> toasted(R.string.alert_network_unavailable));
			assertEquals("", text(p, R.id.profile_txt_nickname));

			// Through the 502 server the tip is server_error; leaving the tab and coming back
			// makes it reload.
			System.setProperty("http.proxyPort", "" + gateway.getAddress().getPort());
			main.findViewById(R.id.tab_ask).performClick();
			profileTab(main);
			d.waitFor("the server tip", () -> toasted(R.string.server_error));

			// The server is back, but the session has expired.
			System.setProperty("http.proxyPort", "" + d.server.getPort());
			// With an invalid bduss the unloaded tip shows and the nickname stays blank.
			com.baidu.sapi.SapiContext.getInstance(d.app).setBduss("expired");
			main.findViewById(R.id.tab_ask).performClick();
			profileTab(main);
			d.waitFor("the unloaded tip", () -> toasted(R.string.profile_tip_unloaded));
			assertEquals("", text(p, R.id.profile_txt_nickname));
		} finally {
			// Stops the 502 server even when an assertion fails.
			gateway.stop(0);
		}
	}

	// ---------------------------------------------------------------- avatar

	@Test
	public void avatarIsShownPreviewedDeletedAndReplacedFromCameraAndGallery() throws Exception
	{
		// Mounted storage lets the camera item go ahead; the next test shows the refusal without
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Account me = d.user("alice", 2, 1);
		// An avatar is uploaded before start, so the profile shows a real photo.
		d.post("/appno/submit/upportrait", me, AppDriver.jpeg(300, 200));
		ProfileActivity p = openProfile(me);
		ImageView photo = (ImageView) p.findViewById(R.id.profile_imgbtn_photo);
		d.waitFor("the photo from the picture host", () -> photoShown(photo));

		// A real photo opens the preview, which loads it from the picture host; delete removes it.
		photo.performClick();
		PreviewImageActivity pv = d.next(PreviewImageActivity.class);
		ImageView big = (ImageView) pv.findViewById(R.id.preview_image_content);
		d.waitFor("the preview", () -> photoShown(big));
		// The preview's delete reaches the profile through deliverResult: the default drawable
		// shows at once, and deleted() checks the server.
		pv.findViewById(R.id.preview_image_delete).performClick();
		d.deliverResult(p, pv);
		assertEquals(R.drawable.ic_profile_img_default, shownRes(photo));
		deleted(me);

		// The default photo offers the menu; the camera app writes its picture where asked.
		photo.performClick();
		// Menu row 0 is the camera; the test plays the camera app by writing a JPEG to the
		// EXTRA_OUTPUT path.
		pick(0, 0);
		Intent camera = shadowOf(d.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), AppDriver.jpeg(300, 200));
		ShadowToast.reset();
		// receiveResult returns the capture with RESULT_OK; the upload toast and a non-empty
		// server icon show it was sent.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, new Intent());
		d.waitFor("the upload", () -> toasted(R.string.profile_photo_uploaded));
		String first = icon(me);
		assertFalse(first.isEmpty());
		assertTrue(photoShown(photo));

		// The new photo is previewed from the local copy; after deleting it, the gallery is used.
		photo.performClick();
		pv = d.next(PreviewImageActivity.class);
		// No wait is needed here, unlike the first preview.
		assertTrue(photoShown((ImageView) pv.findViewById(R.id.preview_image_content)));
		pv.findViewById(R.id.preview_image_delete).performClick();
		d.deliverResult(p, pv);
		deleted(me);
		photo.performClick();
		// Row 1 is the gallery; the content URI is registered with the shadow resolver so the app
		// can read the JPEG from it.
		pick(0, 1);
		Intent gallery = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri pic = Uri.parse("content://media/external/images/media/7");
		shadowOf(d.app.getContentResolver()).registerInputStream(pic,
				new ByteArrayInputStream(AppDriver.jpeg(300, 200)));
		ShadowToast.reset();
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pic));
		d.waitFor("the upload", () -> toasted(R.string.profile_photo_uploaded));
		String second = icon(me);
		// The second upload must give a new, non-empty icon.
		assertFalse(second.isEmpty() || second.equals(first));
	}

	@Test
	public void cameraNeedsStorageAndAFailedUploadIsTold() throws Exception
	{
		Account me = d.user("alice", 2, 1);
		ProfileActivity p = openProfile(me);
		ShadowToast.reset();
		// Without mounted storage the camera item toasts and starts no activity.
		p.findViewById(R.id.profile_imgbtn_add_photo).performClick();
		pick(0, 0);
		assertEquals("没有SDCAR卡，拍照功能不可用哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(d.app).getNextStartedActivity());

		// The session has expired by the time the picture from the gallery is sent.
		com.baidu.sapi.SapiContext.getInstance(d.app).setBduss("expired");
		p.findViewById(R.id.profile_imgbtn_add_photo).performClick();
		pick(0, 1);
		Intent gallery = shadowOf(d.app).getNextStartedActivity();
		Uri pic = Uri.parse("content://media/external/images/media/8");
		shadowOf(d.app.getContentResolver()).registerInputStream(pic,
				new ByteArrayInputStream(AppDriver.jpeg(300, 200)));
		// The upload fails, the fail toast shows, and the server icon stays empty.
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pic));
		d.waitFor("the failure", () -> toasted(R.string.profile_photo_upload_fail));
		assertEquals("", icon(me));
	}

	// ---------------------------------------------------------------- profile editing

	private ProfileEditActivity openEdit(ProfileActivity p)
	{
		p.findViewById(R.id.profile_layout_edit).performClick();
		ProfileEditActivity e = d.next(ProfileEditActivity.class);
		// Waits until the username field shows alice, so callers must sign in as an account named
		// alice.
		d.waitFor("the form", () -> text(e, R.id.profile_edit_txt_username).equals("alice"));
		return e;
	}

	@Test
	public void editedProfileIsSavedAndShown() throws Exception
	{
		Account me = d.user("alice", 2, 1);
		ProfileActivity p = openProfile(me);
		ProfileEditActivity e = openEdit(p);
		assertEquals("18-25岁", text(e, R.id.profile_edit_btn_age_stage));
		// Surrounding spaces are typed on purpose; the server ends up with Ally.
		type(e, R.id.profile_edit_edttxt_name, " Ally ");
		e.findViewById(R.id.profile_edit_gender_male).performClick();
		e.findViewById(R.id.profile_edit_btn_age_stage).performClick();
		// Row 2 of the age dialog is saved as age 2.
		pick(R.id.dialog_list, 2);
		e.findViewById(R.id.profile_edit_btn_address).performClick();
		// The address takes province row 3 and then city row 1, shown together as 重庆 江北区.
		pick(R.id.dialog_list, 3);
		pick(R.id.dialog_list, 1);
		assertEquals("重庆 江北区", text(e, R.id.profile_edit_btn_address));
		type(e, R.id.profile_edit_edttxt_email, "ally@mail.example");
		type(e, R.id.profile_edit_edttxt_phone, "13800138000");
		// The blank line is collapsed on save, so the server stores Cooking\nand travel.
		type(e, R.id.profile_edit_edttxt_intro, "Cooking\n\nand travel");
		// the save is answered also when no profile is cached (as after a logout's clear)
		com.baidu.weiwenda.controller.ProfileController.getInstance(d.app).clear();
		// The right title button saves, and the activity finishes once the server has answered.
		e.findViewById(R.id.title_layout_right).performClick();
		d.waitFor("the save", e::isFinishing);

		JSONObject saved = profile(me);
		assertEquals("Ally", saved.getString("nickname"));
		assertEquals(1, saved.getInt("sex"));
		assertEquals(2, saved.getInt("age"));
		assertEquals("重庆", saved.getString("province"));
		assertEquals("江北区", saved.getString("city"));
		assertEquals("ally@mail.example", saved.getString("email"));
		assertEquals("13800138000", saved.getString("phone"));
		assertEquals("Cooking\nand travel", saved.getString("intro"));
		// Delivering the edit result makes the profile reload and show the new values.
		d.deliverResult(p, e);
		d.waitFor("the reload", () -> text(p, R.id.profile_txt_nickname).equals("Ally"));
		assertEquals("男", text(p, R.id.profile_txt_gender));
		assertEquals("地址：重庆 江北区", text(p, R.id.profile_txt_address));
		assertEquals("Cooking\nand travel", text(p, R.id.profile_txt_intro));
	}

	@Test
	public void eachFieldCheckShowsItsTipAndNothingIsSaved() throws Exception
	{
		Account me = d.user("alice", 2, 1);
		ProfileEditActivity e = openEdit(openProfile(me));
		// Each row holds name, email and phone, paired by index with the tip it must raise: empty
		// name, empty email, ' A ', email a@mail, phone 12ab.
		String[][] cases = {{"", "a@mail.example", ""}, {"Ally", "", ""}, {" A ", "a@mail.example", ""},
				{"Ally", "a@mail", ""}, {"Ally", "a@mail.example", "12ab"}};
		int[] tips = {R.string.profile_edit_alert_name, R.string.profile_edit_alert_email,
				R.string.profile_edit_alert_name_length, R.string.profile_edit_alert_email_format,
				R.string.profile_edit_alert_phone_format};
		for (int i = 0; i < cases.length; i++) {
			type(e, R.id.profile_edit_edttxt_name, cases[i][0]);
			type(e, R.id.profile_edit_edttxt_email, cases[i][1]);
			type(e, R.id.profile_edit_edttxt_phone, cases[i][2]);
			// Reset before each click, so the previous case's toast cannot match.
			ShadowToast.reset();
			e.findViewById(R.id.title_layout_right).performClick();
			d.run(100);
			assertTrue(cases[i][0] + "/" + cases[i][1] + "/" + cases[i][2], toasted(tips[i]));
			assertFalse(e.isFinishing());
		}
		d.user("bob", 1, 1);
		type(e, R.id.profile_edit_edttxt_name, "Ally");
		type(e, R.id.profile_edit_edttxt_email, "bob@mail.example");
		type(e, R.id.profile_edit_edttxt_phone, "");
		e.findViewById(R.id.title_layout_right).performClick();
		profileAnswered("the refused save");
		d.run(100);
		assertFalse(e.isFinishing());
		assertEquals("alice", profile(me).getString("nickname"));
	}

	// ---------------------------------------------------------------- medals

	@Test
	public void medalsShowReachedAndMissingPerCategory() throws Exception
	{
		Account me = d.user("alice", 2, 1), bob = d.user("bob", 1, 1);
		// 50 goods in cid 1, 12 in cid 3 and 5 in cid 4.
		goods(bob, me, 1, 50);
		goods(bob, me, 3, 12);
		goods(bob, me, 4, 5);
		ProfileActivity p = openProfile(me);
		p.findViewById(R.id.profile_layout_medal).performClick();
		MedalActivity m = d.next(MedalActivity.class);
		ListView list = (ListView) m.findViewById(R.id.medal_list);
		// Two rows: the reached medal with 50 likes, and the missing one 38 short (50 minus 12);
		// cid 4's 5 likes make no row.
		assertEquals(2, list.getChildCount());
		View got = list.getChildAt(0), need = list.getChildAt(1);
		assertEquals("美食勋章\n已获得50个赞\n", AppDriver.texts(got));
		assertEquals(R.drawable.ic_medal, shownRes((ImageView) got.findViewById(R.id.medal_img)));
		assertEquals("数码勋章\n还差38个赞获得下一枚勋章\n", AppDriver.texts(need));
		assertEquals(R.drawable.ic_medal_unable, shownRes((ImageView) need.findViewById(R.id.medal_img)));
		assertEquals(View.GONE, m.findViewById(R.id.medal_layout_empty).getVisibility());
	}

	@Test
	public void withoutMedalsTheEmptyStateShows() throws Exception
	{
		// With no likes the medal line has no missing part, and the medal screen shows its empty
		// layout instead of the scroll view.
		ProfileActivity p = openProfile(d.user("alice", 2, 1));
		assertEquals("已获得0枚勋章", text(p, R.id.profile_txt_medal));
		p.findViewById(R.id.profile_layout_medal).performClick();
		MedalActivity m = d.next(MedalActivity.class);
		assertTrue(m.findViewById(R.id.medal_layout_empty).isShown());
		assertFalse(m.findViewById(R.id.medal_scroll_view).isShown());
	}
}
