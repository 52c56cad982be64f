package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

/** Issue 9, section F: my friends, friend requests, other users' profiles, finding people, pictures. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest
{
	private AppDriver d;
	private AppDriver.Account mMe;
	private MainTabActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
		mMe = d.user("me", 1, 2);
	}

	@After
	public void tearDown()
	{
		d.close();
	}

	/** Signs in, starts the app and opens the Profile tab. */
	private ProfileActivity profile()
	{
		d.signIn(mMe);
		d.launch();
		mMain = d.next(MainTabActivity.class);
		mMain.findViewById(R.id.tab_user).performClick();
		d.run(100);
		ProfileActivity p = (ProfileActivity) mMain.getLocalActivityManager().getActivity(
				MainTabActivity.TAB_TAG_USER);
		d.waitFor("the profile", () -> texts(p).contains(p.getString(R.string.profile_txt_friends, 0).substring(0, 2)));
		d.run(1500);
		return p;
	}

	private void asks(AppDriver.Account from, AppDriver.Account to) throws Exception
	{
		d.call("/appno/submit/addfriend", from.bduss, "uid", to.uid);
	}

	private void befriend(AppDriver.Account a) throws Exception
	{
		asks(a, mMe);
		d.call("/appno/submit/approvefriend", mMe.bduss, "uid", a.uid, "type", "1");
	}

	/** Nicknames of my friends (type 0) or of those asking me (type 1), as the server has them. */
	private String serverList(AppDriver.Account who, int type) throws Exception
	{
		JSONObject o = new JSONObject(d.call("/appno/view/myfriend", who.bduss, "type", "" + type, "pn", "0", "rn",
				"100"));
		JSONArray a = o.getJSONObject("data").optJSONArray("friends");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.length(); i++)
			sb.append(a.getJSONObject(i).getString("nickname")).append(' ');
		return sb.toString().trim();
	}

	private static String texts(Activity a)
	{
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	private static String toast()
	{
		return ShadowToast.getLatestToast() == null ? "" : ShadowToast.getLatestToast().getView() == null
				? ShadowToast.getTextOfLatestToast() : AppDriver.texts(ShadowToast.getLatestToast().getView());
	}

	private void back(Activity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d.run(10);
	}

	/** The shown row of a list whose text contains what. */
	private View row(ListView list, String what)
	{
		d.run(50);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(what))
				return list.getChildAt(i);
		throw new AssertionError("no row " + what + " in " + AppDriver.texts(list));
	}

	private void clickRow(ListView list, String what)
	{
		View v = row(list, what);
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	private static void tap(View v)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void myFriendsAreGroupedByLetterAndDeleted() throws Exception
	{
		befriend(d.user("bob", 1, 2));
		befriend(d.user("amy", 2, 2));
		ProfileActivity p = profile();
		assertTrue(texts(p).contains(p.getString(R.string.profile_txt_friends, 2)));
		p.findViewById(R.id.profile_layout_friends).performClick();
		FriendListActivity f = d.next(FriendListActivity.class);
		ListView list = f.findViewById(R.id.friend_list_list_friend);
		d.waitFor("friends", () -> list.getChildCount() >= 4);
		assertEquals("A\namy\nB\nbob\n", AppDriver.texts(list));
		TextView letter = row(list, "A").findViewById(R.id.friend_list_item_split);
		assertTrue(letter.getHeight() > letter.getTextSize());

		f.findViewById(R.id.title_layout_right).performClick();
		tap(row(list, "bob").findViewById(R.id.friend_list_layout_delete));
		Button ok = f.findViewById(R.id.friend_list_btn_delete_ok);
		assertEquals(f.getString(R.string.friend_list_delete, 1), ok.getText().toString());
		ok.performClick();
		d.waitFor("the delete", () -> !AppDriver.texts(list).contains("bob"));
		assertEquals("amy", serverList(mMe, 0));

		back(f);
		d.deliverResult(p, f);
		assertTrue(texts(p).contains(p.getString(R.string.profile_txt_friends, 1)));
	}
}
