/*
 * Drives the Ask tab of the main screen under Robolectric and checks what the app shows and what
 * the server later returns to other accounts. Most tests open the tab with openAsk, then attach a
 * picture, text, audience, category or friends through the helpers and press commit. Helpers that
 * open a child screen finish it and then pass its result back with deliver, so the child must have
 * set its result first. mMain and mAsk are set only by openAsk, so every helper that touches the
 * tab needs it to have run. The last tests read the stored category table to see when the list is
 * kept and when it is fetched again.
 */
package com.baidu.weiwenda.activity;

import static com.baidu.weiwenda.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.QuestionCatsController;
import com.baidu.weiwenda.provider.DBdata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInServer;

/** The Ask tab, its picture, audience, category and friend screens, the stored categories. */
@RunWith(RobolectricTestRunner.class)
public class AskJobsTest
{
	private AppDriver d;
	/**
	 * Set by openAsk(); mAsk is the Ask tab's child activity, looked up in mMain's local activity
	 * manager.
	 */
	private MainTabActivity mMain;
	private AskActivity mAsk;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
		// Every test starts with external storage mounted so the camera path can write its photo;
		// attachesPreviewsAndRemovesAPicture switches it to removed before opening the tab.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		// JUnit runs this after each test, including failing ones.
		d.close();
	}

	/** Starts the app for a, opens the Ask tab. */
	private void openAsk(AppDriver.Account a) throws Exception
	{
		// Sign-in comes before launch, in this order, and the tab is opened only afterwards.
		d.signIn(a);
		d.launch();
		openAsk();
	}

	private void openAsk()
	{
		mMain = d.next(MainTabActivity.class);
		mMain.findViewById(R.id.tab_ask).performClick();
		// The tab's child activity exists only after the tab click, so this lookup by TAB_TAG_ASK
		// must follow it.
		mAsk = (AskActivity) mMain.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_ASK);
		// Robolectric's getParent() answers only what a test sets; on Android it is the tab group
		shadowOf(mAsk).setParent(mMain);
	}

	/**
	 * Hands a result to the Ask tab as its ActivityGroup does on Android (child.onActivityResult):
	 * Robolectric logs a tab child's request without the child's id and dispatches past the group.
	 */
	private void deliver(Intent request, int resultCode, Intent data)
	{
		// Stays -1 if no logged request matches. The loop drains every logged request, so later
		// deliveries never see old ones, and the last match wins. filterEquals ignores extras, so
		// the camera intent is matched by its action, not by its EXTRA_OUTPUT.
		int code = -1;
		for (IntentForResult r; (r = shadowOf(mMain).getNextStartedActivityForResult()) != null;) {
			if (r.intent.filterEquals(request)) {
				code = r.requestCode;
			}
		}
		// The result goes straight to the Ask child, as the tab group would forward it; d.run(10)
		// is called before returning so callers inspect the tab afterwards.
		shadowOf(mAsk).callOnActivityResult(code, resultCode, data);
		d.run(10);
	}

	private void deliver(Activity child)
	{
		// Reads the child's own starting intent to find the request code, so call this only after
		// the child has set its result and finished.
		deliver(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void pickImage(int item)
	{
		// With no picture attached, the click opens a chooser; item 0 leads to
		// ACTION_IMAGE_CAPTURE and item 1 to ACTION_GET_CONTENT, as the asserts in camera() and
		// the gallery test show. With a picture attached the same click opens the preview instead.
		mAsk.findViewById(R.id.iv_ask_question_image).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** Takes a photo: the camera app writes a JPEG where EXTRA_OUTPUT says and answers RESULT_OK. */
	private void camera() throws Exception
	{
		pickImage(0);
		// The capture intent is read from the application's log of started activities, while its
		// request code comes from mMain's log inside deliver.
		Intent cam = shadowOf(d.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// Writes a 320x240 JPEG at the file path given in EXTRA_OUTPUT; the data intent handed
		// back is empty, so the app has to read the picture from that file.
		Files.write(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				AppDriver.jpeg(320, 240));
		deliver(cam, Activity.RESULT_OK, new Intent());
	}

	private boolean hasPicture()
	{
		// FIT_CENTER means a picture is attached; any other scale type counts as none, as after a
		// successful commit or a delete in the preview.
		return ((ImageView) mAsk.findViewById(R.id.iv_ask_question_image)).getScaleType() == ImageView.ScaleType.FIT_CENTER;
	}

	private void category(int position)
	{
		mAsk.findViewById(R.id.tv_send_question_category).performClick();
		Activity cat = d.next(QuestionCategoryActivity.class);
		ListView l = cat.findViewById(R.id.category_content_list);
		// The categories load asynchronously, so this waits until more than position rows are
		// shown. With the list 美食, 服饰, 数码, … position 1 gives 服饰 and position 2 gives 数码.
		d.waitFor("the categories", () -> l.getChildCount() > position);
		l.performItemClick(l.getChildAt(position), position, l.getItemIdAtPosition(position));
		deliver(cat);
	}

	/** Opens the audience screen, taps the given toggles and finishes. */
	private void audience(int... toggles)
	{
		mAsk.findViewById(R.id.btn_send_peoples).performClick();
		Activity people = d.next(PeopleCategoryActivity.class);
		// Each id toggles one checkbox on the current choice, so successive calls build on each
		// other, as namesWhatTheQuestionLacks relies on.
		for (int id : toggles) {
			people.findViewById(id).performClick();
		}
		// The title bar's right button confirms and finishes the screen, so its result can be
		// delivered.
		people.findViewById(R.id.title_layout_right).performClick();
		deliver(people);
	}

	private void text(String s)
	{
		((EditText) mAsk.findViewById(R.id.et_ask_message)).setText(s);
	}

	private String commit()
	{
		// Clearing the toast log first means a null return says no toast appeared during this
		// commit, as reportsAFailedOrStalledCommit checks.
		ShadowToast.reset();
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.run(10);
		return toast();
	}

	private String pushedTo(AppDriver.Account a) throws Exception
	{
		return d.call("/appno/view/getpushquestion", a.bduss);
	}

	@Test
	public void asksWomenAQuestionWithAPhoto() throws Exception
	{
		// Two receivers with different settings; after the male toggle is tapped, only she is
		// expected to get the question pushed.
		AppDriver.Account she = d.user("she", 2, 1), he = d.user("he", 1, 1);
		openAsk(d.user("asker", 1, 2));
		camera();
		assertTrue(hasPicture());
		text("Which colour suits me?");
		audience(R.id.send_people_sex_male);
		category(1);
		assertEquals("服饰", ((TextView) mAsk.findViewById(R.id.tv_send_question_category)).getText().toString());
		// Pressed directly rather than through commit() so the toast is awaited instead of read
		// after a fixed 10 ms.
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.waitFor("the success toast", () -> "问题提交成功".equals(toast()));

		// After success the main screen's foreground tip shows, and the form goes back to empty
		// text, the default category label and no picture.
		View tip = mMain.findViewById(R.id.tab_content_foreground);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("", ((EditText) mAsk.findViewById(R.id.et_ask_message)).getText().toString());
		assertEquals(mAsk.getString(R.string.question_category),
				((TextView) mAsk.findViewById(R.id.tv_send_question_category)).getText().toString());
		assertFalse(hasPicture());
		// The tip is still visible up to here and is gone after 5000 ms of run time.
		d.run(5000);
		assertEquals(View.GONE, tip.getVisibility());

		String pushed = pushedTo(she);
		assertTrue(pushed, pushed.contains("Which colour suits me?") && pushed.contains("服饰"));
		// For he, the test checks only that the push answer contains 508.
		assertTrue(pushedTo(he).contains("508"));
	}

	@Test
	public void namesWhatTheQuestionLacks() throws Exception
	{
		openAsk(d.user("asker", 1, 2));
		mAsk.findViewById(R.id.btn_send_friends).performClick();
		Activity select = d.next(FriendSelectActivity.class);
		View empty = select.findViewById(R.id.friend_select_layout_empty);
		d.waitFor("no friends", () -> empty.getVisibility() == View.VISIBLE);
		// With no friends, the confirm button stays invisible, so Back is the only way out.
		assertEquals(View.INVISIBLE, select.findViewById(R.id.title_layout_right).getVisibility());
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		deliver(select);
		// The friend badge stays hidden because no friend was chosen.
		assertEquals(View.GONE, mAsk.findViewById(R.id.tv_send_friends_tip).getVisibility());
		// Each commit names only the first thing it finds missing, so the steps below add one item
		// at a time in the order the checks run: sex, audience, age, picture, length, blank text,
		// category, network.
		assertEquals("你必须上传图片+描述问题哦", commit());
		// with no friends to ask, the audience must be chosen
		audience(R.id.send_people_sex_male, R.id.send_people_sex_female);
		// Both sex toggles tapped leaves no sex chosen.
		assertEquals("你必须选择性别哦", commit());
		audience(R.id.send_people_age_0, R.id.send_people_age_1, R.id.send_people_age_2, R.id.send_people_age_3);
		assertEquals("你必须选择回答问题的人哦", commit());
		audience(R.id.send_people_sex_female);
		assertEquals("你必须选择年龄段哦", commit());
		audience(R.id.send_people_age_3);
		text("Hi");
		// Audience now complete and text present, so the missing picture is reported next.
		assertEquals("你必须上传图片哦", commit());
		camera();
		// "Hi" has 2 characters, and the message asks for more than 2.
		assertEquals("不愿意写字的人伤不起啊，问题内容需要多于2个字!", commit());
		text("\n \n");
		// Only newlines and a space: long enough, but counted as no description.
		assertEquals("你必须描述问题哦", commit());
		text("Hi there");
		assertEquals("你必须选择问题类别哦", commit());
		category(0);
		// Clearing the active network turns the last check into the network message, before any
		// request is sent.
		shadowOf(d.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("哎呀，网络好象有问题", commit());
	}

	@Test
	public void reportsAFailedOrStalledCommit() throws Exception
	{
		openAsk(d.user("asker", 1, 2));
		camera();
		text("Hi there");
		category(0);
		// a service that no longer knows the session answers with an error number
		StandInServer other = StandInServer.start(0);
		// Routes the app's HTTP through a second server started with 0 and read back by getPort;
		// per the comment above it answers with an error number.
		System.setProperty("http.proxyPort", String.valueOf(other.getPort()));
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.waitFor("the failure toast", () -> "问题提交失败".equals(toast()));
		// A failed commit keeps the picture, unlike a successful one.
		assertTrue(hasPicture());

		// With that server stopped the next commit stalls, leaving the loading view up.
		other.stop();
		View loading = mAsk.findViewById(R.id.loading_container);
		commit();
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Counted so the Back press can be shown to open no new dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Back cancels the upload instead of asking to quit
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Back cancelled the first commit without a toast; this second commit also shows none at
		// once.
		assertEquals(null, commit());
		d.run(20000);
		// Only after 20000 ms of run time does the timeout message appear, and the loading view is
		// hidden again.
		assertEquals("网络超时，请重试", toast());
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void attachesPreviewsAndRemovesAPicture() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openAsk(d.user("asker", 1, 2));
		pickImage(0);
		// With storage removed the camera choice shows this toast instead of starting the camera.
		assertEquals("SDCARD卡不可用，不能拍照哦", toast());

		// the gallery app hands back a content Uri of a picture it holds
		pickImage(1);
		Intent gallery = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		File photo = new File(d.app.getCacheDir(), "gallery.jpg");
		Files.write(photo.toPath(), AppDriver.jpeg(320, 240));
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Lets the content resolver open the gallery Uri, backed by a JPEG written to the cache
		// directory.
		shadowOf(d.app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(photo);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		deliver(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(hasPicture());
		// The magnifier appears only while a picture is attached, and goes again after delete.
		assertEquals(View.VISIBLE, mAsk.findViewById(R.id.iv_ask_question_image_magnifier).getVisibility());

		// preview, cancel: the picture stays; preview, delete: it goes
		mAsk.findViewById(R.id.iv_ask_question_image).performClick();
		Activity preview = d.next(PreviewImageActivity.class);
		// 320 matches the width of the JPEG handed over, so the preview shows the same picture.
		assertEquals(320, ((ImageView) preview.findViewById(R.id.preview_image_content)).getDrawable().getIntrinsicWidth());
		preview.findViewById(R.id.preview_image_cancel).performClick();
		deliver(preview);
		assertTrue(hasPicture());
		mAsk.findViewById(R.id.iv_ask_question_image).performClick();
		preview = d.next(PreviewImageActivity.class);
		preview.findViewById(R.id.preview_image_delete).performClick();
		// Delete finishes the preview by itself; cancel is followed by deliver too, and the
		// picture must survive that.
		assertTrue(preview.isFinishing());
		deliver(preview);
		assertFalse(hasPicture());
		assertEquals(View.GONE, mAsk.findViewById(R.id.iv_ask_question_image_magnifier).getVisibility());
		text("Hi there");
		// Text alone now fails on the picture, which confirms the deletion reached the form.
		assertEquals("你必须上传图片哦", commit());
	}

	@Test
	public void choosesAStoredOrFetchedCategory() throws Exception
	{
		d.signIn(d.user("asker", 1, 2));
		d.launch();
		// the service is gone before the main screen asks for the version and the categories
		d.waitFor("the main screen", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		d.server.stop();
		openAsk();
		TextView label = mAsk.findViewById(R.id.tv_send_question_category);
		label.performClick();
		Activity cat = d.next(QuestionCategoryActivity.class);
		TextView loading = cat.findViewById(R.id.category_content_loading_text);
		// With no stored list and no server, the category screen shows this retry text instead of
		// rows.
		d.waitFor("the failure text", () -> "未获取到问题分类数据，请重试..".equals(loading.getText().toString()));
		cat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cat.isFinishing());
		deliver(cat);
		// Leaving with Back keeps the default category label.
		assertEquals(mAsk.getString(R.string.question_category), label.getText().toString());

		// back again: fetched once, then kept
		StandInServer other = StandInServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(other.getPort()));
		category(2);
		assertEquals("数码", label.getText().toString());
		// From here no server answers, so the six rows below must come from what the first fetch
		// stored.
		other.stop();
		label.performClick();
		cat = d.next(QuestionCategoryActivity.class);
		ListView l = cat.findViewById(R.id.category_content_list);
		assertEquals(6, l.getCount());
		assertTrue(AppDriver.texts(cat).contains("美食\n服饰\n数码\n家居\n情感\n其它"));
		// Row 2 carries the check because 数码 was chosen before.
		assertTrue(((CheckedTextView) l.getChildAt(2).findViewById(R.id.list_checked_text)).isChecked());
		// No loading indicator when the list is served from storage.
		assertEquals(View.INVISIBLE, cat.findViewById(R.id.category_content_loading_container).getVisibility());
	}

	@Test
	public void sendsAQuestionToChosenFriends() throws Exception
	{
		AppDriver.Account me = d.user("asker", 1, 2), amy = d.user("amy", 2, 1), bob = d.user("bob", 1, 1),
				ben = d.user("ben", 1, 3);
		// befriend is used in both orders; the badge still counts all three as friends.
		d.befriend(me, amy);
		d.befriend(me, bob);
		d.befriend(ben, me);
		openAsk(me);
		TextView badge = mAsk.findViewById(R.id.tv_send_friends_tip);
		// The badge fills in asynchronously with the number of friends.
		d.waitFor("the friend count", () -> "3".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		mAsk.findViewById(R.id.btn_send_friends).performClick();
		Activity select = d.next(FriendSelectActivity.class);
		ListView l = select.findViewById(R.id.friend_select_list);
		// Five rows: two letter headers (A, B) and three names.
		d.waitFor("the friends", () -> l.getChildCount() == 5);
		assertEquals("A\namy\nB\nbob\nben\n", AppDriver.texts(l));
		CheckBox all = select.findViewById(R.id.friend_select_checkbox);
		// Every friend starts selected, so the select-all box starts checked.
		assertTrue(all.isChecked());
		all.performClick();
		d.run(10);
		assertFalse(((CheckBox) l.getChildAt(1).findViewById(R.id.friend_select_checkbox)).isChecked());
		all.performClick();
		d.run(10);
		CheckBox amyBox = l.getChildAt(1).findViewById(R.id.friend_select_checkbox);
		// The row's select area reacts to a raw touch, hence tap; unselecting one friend also
		// clears the select-all box.
		FriendJobsTest.tap(l.getChildAt(1).findViewById(R.id.friend_select_layout_select));
		assertFalse(amyBox.isChecked());
		assertFalse(all.isChecked());
		FriendJobsTest.tap(l.getChildAt(1).findViewById(R.id.friend_select_layout_select));
		assertTrue(amyBox.isChecked());
		((CheckBox) l.getChildAt(3).findViewById(R.id.friend_select_checkbox)).performClick();
		assertFalse(all.isChecked());
		select.findViewById(R.id.title_layout_right).performClick();
		deliver(select);
		// The badge now counts the chosen friends, 2.
		assertEquals("2", badge.getText().toString());

		camera();
		text("Dinner at eight?");
		category(0);
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.waitFor("the success toast", () -> "问题提交成功".equals(toast()));
		// After a successful commit the badge shows all 3 friends again.
		assertEquals("3", badge.getText().toString());
		assertTrue(d.call("/appno/view/getfriendquestion", amy.bduss, "pn", "0", "rn", "20").contains("Dinner at eight?"));
		assertTrue(d.call("/appno/view/getfriendquestion", ben.bduss, "pn", "0", "rn", "20").contains("Dinner at eight?"));
		// bob was deselected, so his friend-question list must not carry the question.
		assertFalse(d.call("/appno/view/getfriendquestion", bob.bduss, "pn", "0", "rn", "20").contains("Dinner"));
	}

	/** The stored categories as "cat_id name filter version" lines, by cat_id. */
	private String storedCategories()
	{
		StringBuilder sb = new StringBuilder();
		// Passes no selection and no sort order, so rows come in the provider's order; filter and
		// version are read as ints, for example "2 服饰 1 1".
		try (Cursor c = d.app.getContentResolver().query(DBdata.QuestionCats.getContentUri(), new String[] {
				"cat_id", "cat_name", "filter", "cat_version" }, null, null, null)) {
			while (c.moveToNext()) {
				sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getInt(2)).append(' ')
						.append(c.getInt(3)).append('\n');
			}
		}
		return sb.toString();
	}

	/** Starts the app again and waits for its version check, which offers a newer app. */
	private void relaunch()
	{
		// The wait below ends only when a dialog other than this one is shown, so an earlier
		// version dialog cannot satisfy it.
		Dialog before = ShadowDialog.getLatestDialog();
		d.launch();
		d.next(MainTabActivity.class);
		d.waitFor("the version check", () -> ShadowDialog.getLatestDialog() != before);
	}

	@Test
	public void keepsTheCategoryListStored() throws Exception
	{
		String all = "1 美食 1 1\n2 服饰 1 1\n3 数码 1 1\n4 家居 1 1\n5 情感 1 1\n6 其它 1 1\n";
		// The last argument is what the test's own comments treat as the category version, here 1;
		// the version 2 offered makes the main screen show a dialog on each launch.
		d.server.setVersion(2, 0, "http://127.0.0.1/new.apk", "", "", 1);
		MainTabActivity main = d.start(d.user("asker", 1, 2));
		d.waitFor("the stored categories", () -> all.equals(storedCategories()));

		// the answer home's filter screen takes 服饰 out
		main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_ANSWER)
				.findViewById(R.id.titlebar_answer_right).performClick();
		Activity filter = d.next(FilterCategoryActivity.class);
		ListView l = filter.findViewById(R.id.filter_content_list);
		d.waitFor("the filter list", () -> l.getChildCount() == 6);
		l.performItemClick(l.getChildAt(1), 1, l.getItemIdAtPosition(1));
		filter.findViewById(R.id.title_layout_right).performClick();
		// Only the filter column of 服饰 changes, from 1 to 0.
		String filtered = all.replace("2 服饰 1", "2 服饰 0");
		d.waitFor("the filter stored", () -> filtered.equals(storedCategories()));

		// the same category version keeps the list; a newer one fetches it again
		relaunch();
		// Same category version, so no fetch is running and the filter choice survives.
		assertFalse(QuestionCatsController.newInstance(d.app).isWorking());
		assertEquals(filtered, storedCategories());
		d.server.setVersion(2, 0, "http://127.0.0.1/new.apk", "", "", 2);
		relaunch();
		// A newer category version fetches again, and the fetched rows carry filter 1, undoing the
		// earlier filter.
		d.waitFor("the categories fetched again", () -> all.equals(storedCategories()));
	}
}
