/*
 * Drives the app through AppDriver against a local server to check picture loading. Seed uploads a
 * portrait and two question pictures for one user, then signs in and launches. One test opens the
 * profile and result tabs, waits for the avatar and thumbnails to show at their view sizes, and
 * checks the cached files keep the uploaded widths. It then confirms exit and checks that both
 * caches are emptied and the process is killed. The other stops the server first, then expects a
 * network toast, a placeholder and no cached avatar.
 */
package com.baidu.weiwenda.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.activity.MainTabActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics decodes real pixels, which the colour and width checks in shown and width need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest
{
	/**
	 * A fresh driver for each test, closed in tearDown.
	 */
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

	/** POSTs a multipart form with one picture, as the app's uploads do; returns the answer. */
	private JSONObject upload(String path, AppDriver.Account a, byte[] image, String... keyValues) throws Exception
	{
		JSONObject o = new JSONObject(d.post(path, a, image, keyValues));
		// An errNo other than 0 fails the test here, so a broken seed stops before any UI check.
		assertEquals(0, o.getInt("errNo"));
		return o;
	}

	private ActivityController<MainTabActivity> startMain()
	{
		// The launch starts the next activity asynchronously, so this polls until one is queued
		// before taking it.
		d.waitFor("the tab host", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(d.app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume on the tab host with the launch intent.
		return Robolectric.buildActivity(MainTabActivity.class, intent).setup();
	}

	/** Whether the ImageView shows a loaded (red) picture w pixels wide rather than a placeholder. */
	private static boolean shown(ImageView v, int w)
	{
		// A null view or a drawable that is not a bitmap gives null, so shown returns false.
		Bitmap b = v == null || !(v.getDrawable() instanceof BitmapDrawable) ? null
				: ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The width must equal the view size w, so an unscaled picture or a placeholder of another
		// size fails; the centre pixel must be strongly red (red above 200, green below 60), which
		// leaves room for JPEG error.
		return b != null && b.getWidth() == w && Color.red(b.getPixel(w / 2, b.getHeight() / 2)) > 200
				&& Color.green(b.getPixel(w / 2, b.getHeight() / 2)) < 60;
	}

	/** The width of a picture file (read as bytes: native decoding of a file needs java.io opened). */
	private static int width(File f) throws Exception
	{
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
	}

	/** A signed-in user with a portrait and two questions with pictures; returns the picture ids. */
	private String[] seed() throws Exception
	{
		AppDriver.Account a = d.user("carol", 2, 2);
		upload("/appno/submit/upportrait", a, AppDriver.jpeg(200, 200));
		// pids[0] and pids[1] are the question pictures, and pids[2] is the portrait's icon id.
		String[] pids = new String[3];
		// The portrait's id is read back from the user view's icon field.
		pids[2] = new JSONObject(d.call("/appno/view/user", a.bduss)).getJSONObject("data").getString("icon");
		for (int i = 0; i < 2; i++) {
			int qid = upload("/appno/submit/ask", a, AppDriver.jpeg(320, 240), "content", "q" + i, "cid", "1", "rec_sex",
					"3").getJSONObject("data").getInt("qid");
			// Each asked question is read back by its qid to get its picture id, pidenc.
			pids[i] = new JSONObject(d.call("/appno/view/question", a.bduss, "qid", String.valueOf(qid), "pn", "0",
					"rn", "20")).getJSONObject("data").getJSONObject("question").getString("pidenc");
		}
		// Sign-in comes before launch, so the app starts with this account.
		d.signIn(a);
		d.launch();
		return pids;
	}

	private static String avatarUrl(String icon)
	{
		// The test expects the avatar cache to name its file by the MD5 of this address plus
		// ".jpg".
		return "http://imgsrc.example:80/appno/abpic/item/" + icon + ".jpg";
	}

	@Test
	public void j42_avatarAndThumbnailsAreLoadedCachedAndClearedOnExit() throws Exception
	{
		String[] pids = seed();
		ActivityController<MainTabActivity> controller = startMain();
		MainTabActivity main = controller.get();

		// ImageController: the avatar on the Profile tab, kept in ImageCacheManager's files
		main.findViewById(R.id.tab_user).performClick();
		// Each tab is a child activity kept by the LocalActivityManager under its tag.
		Activity profile = main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_USER);
		ImageView avatar = (ImageView) profile.findViewById(R.id.profile_imgbtn_photo);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		int size = (int) profile.getResources().getDimension(R.dimen.profile_img_size);
		d.waitFor("the avatar", () -> shown(avatar, size));
		// The view shows a scaled bitmap, but the cached file keeps the uploaded 200-pixel width.
		assertEquals(200, width(new File(main.getCacheDir(), Utils.md5Encode(avatarUrl(pids[2])) + ".jpg")));

		// ImageManager: the thumbnails of my questions' rows, kept in the small-picture folder
		main.findViewById(R.id.tab_result).performClick();
		View rows = main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_RESULT).getWindow()
				.getDecorView();
		int thumb = (int) main.getResources().getDimension(R.dimen.dimen_result_item_width);
		File small = main.getDir("small", 0);
		for (String pid : new String[] {pids[0], pids[1]}) {
			// Each row's ImageView is tagged with its picture id, so the rows are found by tag.
			d.waitFor("the thumbnail " + pid, () -> shown((ImageView) rows.findViewWithTag(pid), thumb));
			// The small-picture folder keeps each thumbnail at its uploaded 320-pixel width, named
			// by its picture id.
			assertEquals(320, width(new File(small, pid + ".jpg")));
		}

		// exit: both caches are emptied and the process ends
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key shows a quit dialog; its positive button confirms the exit.
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(10);
		assertTrue(main.isFinishing());
		// Robolectric does not run the lifecycle on finish, so pause, stop and destroy are driven
		// here before the caches are checked.
		controller.pause().stop().destroy();
		assertEquals(0, small.list().length);
		// Only plain files are counted, so subfolders of the cache dir may remain.
		assertEquals(0, main.getCacheDir().listFiles(File::isFile).length);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void j42_unreachableAvatarLeavesThePlaceholderAndNothingCached() throws Exception
	{
		String[] pids = seed();
		MainTabActivity main = startMain().get();
		// Stopping the server before the profile opens makes the avatar request fail.
		d.server.stop();
		main.findViewById(R.id.tab_user).performClick();
		Activity profile = main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_USER);
		String unavailable = main.getString(R.string.alert_network_unavailable);
		// The toast is the sign that the failed request has ended.
		d.waitFor("the failed avatar", () -> unavailable.equals(ShadowToast.getTextOfLatestToast()));
		int size = (int) profile.getResources().getDimension(R.dimen.profile_img_size);
		assertFalse(shown((ImageView) profile.findViewById(R.id.profile_imgbtn_photo), size));
		// The failed fetch leaves no file under the avatar's MD5 name.
		assertFalse(new File(main.getCacheDir(), Utils.md5Encode(avatarUrl(pids[2])) + ".jpg").exists());
	}
}
