/*
 * Exercises the friend screens reached from the Profile tab: the friend list with letter headers
 * and deletion, incoming requests, another user's profile, searching with paging, the full-size
 * picture, and what happens when the server or network is gone. Tests first set up accounts,
 * requests and friendships through server calls, then open the screens through profile(). They
 * check both the shown rows, via texts and row, and the server's own lists via serverList, so each
 * action is matched by stored state. tap sends a raw touch pair for views that react to touches;
 * AskJobsTest reuses it.
 */
package com.baidu.weiwenda.activity;

import static com.baidu.weiwenda.AppDriver.texts;
import static com.baidu.weiwenda.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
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

import java.util.TreeSet;

/** Issue 9, section F: my friends, friend requests, other users' profiles, finding people, pictures. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest
{
	private AppDriver d;
	/**
	 * Created in setUp for every test; it is the account signed in by profile() and the target of
	 * asks.
	 */
	private AppDriver.Account mMe;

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
		MainTabActivity main = d.start(mMe);
		main.findViewById(R.id.tab_user).performClick();
		d.run(100);
		ProfileActivity p = (ProfileActivity) main.getLocalActivityManager().getActivity(
				MainTabActivity.TAB_TAG_USER);
		TextView nickname = p.findViewById(R.id.profile_txt_nickname);
		// Waiting for the nickname makes sure the profile data has loaded before callers read
		// counts or badges.
		d.waitFor("my profile", () -> "me".contentEquals(nickname.getText()));
		return p;
	}

	/** a asks me to be friends. */
	private void asks(AppDriver.Account a) throws Exception
	{
		// Sends a friend request from a to mMe's uid.
		d.call("/appno/submit/addfriend", a.bduss, "uid", mMe.uid);
	}

	/** Nicknames of my friends (type 0) or of those asking me (type 1), as the server has them. */
	private String serverList(AppDriver.Account who, int type)
	{
		// A TreeSet sorts and drops duplicates, so the result is alphabetical whatever order the
		// server uses, for example "amy bob"; no friends array gives "".
		TreeSet<String> names = new TreeSet<>();
		try
		{
			JSONArray a = new JSONObject(d.call("/appno/view/myfriend", who.bduss, "type", "" + type, "pn", "0", "rn",
					"100")).getJSONObject("data").optJSONArray("friends");
			for (int i = 0; a != null && i < a.length(); i++)
				names.add(a.getJSONObject(i).getString("nickname"));
		}
		catch (Exception e)
		{
			// Checked exceptions become an AssertionError so this can be called inside waitFor
			// lambdas, as findPeopleMoreAddAndConfirm does.
			throw new AssertionError(e);
		}
		return String.join(" ", names);
	}

	/** The shown row of a list whose text contains what. */
	private View row(ListView list, String what)
	{
		// Matches on a substring, so the first row containing what wins: row(list, "A") finds the
		// A header, which comes before the names.
		d.run(50);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(what))
				return list.getChildAt(i);
		throw new AssertionError("no row " + what + " in " + texts(list));
	}

	private void clickRow(ListView list, String what)
	{
		View v = row(list, what);
		// The position comes from the view itself so the item id passed matches the row clicked.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	static void tap(View v)
	{
		// Down and up 50 ms apart at (5, 5) inside the view, for rows whose areas respond to touch
		// rather than performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Good comments for a's replies in the first category, as many as a medal needs; returns its name. */
	private String talent(AppDriver.Account a) throws Exception
	{
		AppDriver.Account asker = d.user("asker", 2, 2);
		// Fifty rounds, each asking a question in category 1, having a reply to it, reading back
		// the reply id and giving that reply a good comment.
		for (int i = 0; i < 50; i++)
		{
			String qid = new JSONObject(d.call("/appno/submit/ask", asker.bduss, "content", "q" + i, "cid", "1"))
					.getJSONObject("data").get("qid").toString();
			d.call("/appno/submit/reply", a.bduss, "qid", qid, "opinion", "1", "content", "r");
			String rid = new JSONObject(d.call("/appno/view/question", asker.bduss, "qid", qid, "pn", "0", "rn", "10"))
					.getJSONObject("data").getJSONObject("reply").getJSONArray("data").getJSONObject(0).get("rid")
					.toString();
			d.call("/appno/submit/goodcomment", asker.bduss, "qid", qid, "rid", rid);
		}
		// Returns the name of a's first category, which the profile shows with the talent text.
		return new JSONObject(d.call("/appno/view/cate", a.bduss)).getJSONObject("data").getJSONArray("cate")
				.getJSONObject(0).getString("cname");
	}

	/** From the profile, my friend list with at least the friend named. */
	private FriendListActivity friendList(ProfileActivity p, String friend)
	{
		p.findViewById(R.id.profile_layout_friends).performClick();
		FriendListActivity f = d.next(FriendListActivity.class);
		ListView list = f.findViewById(R.id.friend_list_list_friend);
		// Waits for the named friend because the list loads asynchronously.
		d.waitFor("friends", () -> texts(list).contains(friend));
		return f;
	}

	@Test
	public void myFriendsAreGroupedByLetterAndDeleted() throws Exception
	{
		d.befriend(d.user("bob", 1, 2), mMe);
		d.befriend(d.user("amy", 2, 2), mMe);
		ProfileActivity p = profile();
		assertTrue(texts(p).contains(p.getString(R.string.profile_txt_friends, 2)));
		p.findViewById(R.id.profile_layout_friends).performClick();
		FriendListActivity f = d.next(FriendListActivity.class);
		ListView list = f.findViewById(R.id.friend_list_list_friend);
		// At least four rows: the A and B headers and two names.
		d.waitFor("friends", () -> list.getChildCount() >= 4);
		assertEquals("A\namy\nB\nbob\n", texts(list));
		TextView letter = row(list, "A").findViewById(R.id.friend_list_item_split);
		// The header row is taller than its text, so the letter has room around it.
		assertTrue(letter.getHeight() > letter.getTextSize());

		// The right title button switches the list into delete mode before the per-row delete area
		// is tapped.
		f.findViewById(R.id.title_layout_right).performClick();
		tap(row(list, "bob").findViewById(R.id.friend_list_layout_delete));
		Button ok = f.findViewById(R.id.friend_list_btn_delete_ok);
		// The confirm button counts the rows marked for deletion, here 1.
		assertEquals(f.getString(R.string.friend_list_delete, 1), ok.getText().toString());
		ok.performClick();
		d.waitFor("the delete", () -> !texts(list).contains("bob"));
		assertEquals("amy", serverList(mMe, 0));

		d.back(f);
		// The profile updates its friend count only from the result delivered after Back.
		d.deliverResult(p, f);
		assertTrue(texts(p).contains(p.getString(R.string.profile_txt_friends, 1)));
	}

	@Test
	public void friendRequestsAreAcceptedOrIgnored() throws Exception
	{
		d.befriend(d.user("bob", 1, 2), mMe);
		AppDriver.Account amy = d.user("amy", 2, 2);
		asks(amy);
		asks(d.user("carl", 1, 2));
		ProfileActivity p = profile();
		TextView badge = p.findViewById(R.id.profile_txt_new_friend_apply);
		// Two requests, from amy and carl, give the badge 2.
		assertEquals("2", badge.getText().toString());
		badge.performClick();
		FriendListActivity f = d.next(FriendListActivity.class);
		ListView applies = f.findViewById(R.id.friend_list_list_apply);
		d.waitFor("requests", () -> texts(applies).contains("amy"));
		assertTrue(texts(applies).contains("carl"));
		row(applies, "carl").findViewById(R.id.apply_list_layout_ignore).performClick();
		d.waitFor("ignored", () -> !texts(applies).contains("carl"));

		// Left and right title buttons switch between the friends list and the requests list.
		f.findViewById(R.id.title_friend_txt_left).performClick();
		ListView friends = f.findViewById(R.id.friend_list_list_friend);
		d.waitFor("friends", () -> texts(friends).contains("bob"));
		f.findViewById(R.id.title_friend_txt_right).performClick();
		row(applies, "amy").findViewById(R.id.apply_list_layout_receive).performClick();
		d.waitFor("no requests", () -> texts(f).contains(f.getString(R.string.friend_list_apply_empty)));
		f.findViewById(R.id.title_friend_txt_left).performClick();
		d.run(50);
		assertEquals("A\namy\nB\nbob\n", texts(friends));
		assertEquals("amy bob", serverList(mMe, 0));
		// Accepting amy moves her into friends and empties the server's request list.
		assertEquals("", serverList(mMe, 1));

		d.back(f);
		d.deliverResult(p, f);
		assertTrue(texts(p).contains(p.getString(R.string.profile_txt_friends, 2)));
		// With no requests left the badge is hidden.
		assertFalse(badge.isShown());
	}

	@Test
	public void anotherUsersProfileCancelsAddsAndConfirms() throws Exception
	{
		AppDriver.Account bob = d.user("bob", 1, 2);
		d.befriend(bob, mMe);
		String cate = talent(bob);
		asks(d.user("amy", 2, 2));
		ProfileActivity p = profile();
		FriendListActivity f = friendList(p, "bob");
		ListView friends = f.findViewById(R.id.friend_list_list_friend);
		clickRow(friends, "bob");
		ProfileUserActivity u = d.next(ProfileUserActivity.class);
		Button cancel = u.findViewById(R.id.profile_user_btn_cancel_friend);
		d.waitFor("bob's profile", cancel::isShown);
		assertTrue(texts(u).contains(cate + u.getString(R.string.profile_user_txt_talent)));
		cancel.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling first asks for confirmation with bob's name in the message.
		assertEquals(u.getString(R.string.profile_user_tip_friend_canceled, "bob"), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button add = u.findViewById(R.id.profile_user_btn_add_friend);
		d.waitFor("the add button", add::isShown);
		assertEquals(u.getString(R.string.profile_user_alert_friend_canceled), toast());
		assertEquals(u.getString(R.string.profile_user_txt_friends_add), add.getText().toString());
		add.performClick();
		TextView waiting = u.findViewById(R.id.profile_user_txt_add_friend);
		d.waitFor("the request", waiting::isShown);
		assertEquals(u.getString(R.string.profile_user_txt_friends_to_be_confirmed), waiting.getText().toString());
		// The add button sends a request that bob's request list shows as me.
		assertEquals("me", serverList(bob, 1));
		d.back(u);
		d.deliverResult(f, u);
		// bob was the only friend, so the list shows its empty text after the result comes back.
		assertTrue(texts(f).contains(f.getString(R.string.friend_list_friend_empty)));

		f.findViewById(R.id.title_friend_txt_right).performClick();
		ListView applies = f.findViewById(R.id.friend_list_list_apply);
		d.waitFor("requests", () -> texts(applies).contains("amy"));
		clickRow(applies, "amy");
		ProfileUserActivity u2 = d.next(ProfileUserActivity.class);
		Button confirm = u2.findViewById(R.id.profile_user_btn_add_friend);
		d.waitFor("amy's profile", confirm::isShown);
		// amy asked me, so her profile's add button offers to confirm instead of send.
		assertEquals(u2.getString(R.string.profile_user_txt_friends_to_confirm), confirm.getText().toString());
		confirm.performClick();
		d.waitFor("the friendship", u2.findViewById(R.id.profile_user_btn_cancel_friend)::isShown);
		assertEquals(u2.getString(R.string.profile_user_alert_friend_confirmed), toast());
		d.back(u2);
		d.deliverResult(f, u2);
		assertTrue(texts(f).contains(f.getString(R.string.friend_list_apply_empty)));
		f.findViewById(R.id.title_friend_txt_left).performClick();
		d.waitFor("amy among friends", () -> texts(friends).contains("amy"));
		assertEquals("amy", serverList(mMe, 0));
	}

	@Test
	public void findPeopleMoreAddAndConfirm() throws Exception
	{
		// Twenty-one accounts zoe01 to zoe21; zoe02 asks me, so her row offers confirm.
		AppDriver.Account[] zoe = new AppDriver.Account[21];
		for (int i = 0; i < zoe.length; i++)
			zoe[i] = d.user(String.format("zoe%02d", i + 1), 2, 2);
		asks(zoe[1]);
		ProfileActivity p = profile();
		p.findViewById(R.id.profile_layout_friends_add).performClick();
		FriendAddActivity a = d.next(FriendAddActivity.class);
		Button search = a.findViewById(R.id.friend_add_btn_search);
		search.performClick();
		// Searching with an empty field only shows a toast.
		assertEquals(a.getString(R.string.friend_add_alert_input_empty), toast());

		EditText name = a.findViewById(R.id.friend_add_edt_btn_search);
		shadowOf(a).setCurrentFocus(name);
		name.setText(" zoe ");
		search.performClick();
		ListView list = a.findViewById(R.id.friend_add_list_result);
		d.waitFor("results", () -> texts(list).contains("zoe01"));
		// The search trims the typed text, " zoe " becoming "zoe".
		assertEquals("zoe", name.getText().toString());
		assertTrue(texts(row(list, "zoe01")).contains(a.getString(R.string.friend_add_txt_id, "zoe01")));
		row(list, "zoe01").findViewById(R.id.friend_add_list_btn_add).performClick();
		d.waitFor("the request", () -> !serverList(zoe[0], 1).isEmpty());
		assertEquals("me", serverList(zoe[0], 1));
		assertEquals(a.getString(R.string.friend_add_btn_sent),
				((TextView) row(list, "zoe01").findViewById(R.id.friend_add_list_txt_added)).getText().toString());
		TextView confirm = row(list, "zoe02").findViewById(R.id.friend_add_list_btn_add);
		assertEquals(a.getString(R.string.friend_add_btn_receive), confirm.getText().toString());
		confirm.performClick();
		// Confirming zoe02 makes her my only friend on the server.
		d.waitFor("the friendship", () -> "zoe02".equals(serverList(mMe, 0)));
		assertTrue(texts(row(list, "zoe02")).contains(a.getString(R.string.friend_add_btn_is_friend)));

		// The "更多" row sits at the list's end, so the list is scrolled there first.
		list.setSelection(list.getCount() - 1);
		row(list, "更多").performClick();
		// Each try scrolls to the end again, because the list grows as the next page arrives,
		// which is where zoe21 appears.
		d.waitFor("the next page", () -> {
			list.setSelection(list.getCount() - 1);
			return texts(list).contains("zoe21");
		});
	}

	@Test
	public void pictureFullSizeThenFromMemory() throws Exception
	{
		AppDriver.Account bob = d.user("bob", 1, 2);
		d.befriend(bob, mMe);
		// A 60x40 JPEG is uploaded as bob's portrait; errNo 0 means the server took it.
		assertTrue(d.post("/appno/submit/upportrait", bob, AppDriver.jpeg(60, 40)).contains("\"errNo\":0"));
		ProfileActivity p = profile();
		FriendListActivity f = friendList(p, "bob");
		clickRow((ListView) f.findViewById(R.id.friend_list_list_friend), "bob");
		ProfileUserActivity u = d.next(ProfileUserActivity.class);
		d.waitFor("bob's profile", u.findViewById(R.id.profile_user_btn_cancel_friend)::isShown);
		u.findViewById(R.id.profile_user_imgbtn_photo).performClick();
		ImageActivity i = d.next(ImageActivity.class);
		ImageView img = i.findViewById(R.id.image_img);
		d.waitFor("the picture", () -> img.getDrawable() instanceof BitmapDrawable);
		assertTrue(texts(i).contains(i.getString(R.string.picture)));
		d.back(i);

		// With the server stopped, the second opening must show the picture at once, with no wait,
		// so it comes from memory.
		d.server.stop();
		u.findViewById(R.id.profile_user_imgbtn_photo).performClick();
		ImageActivity again = d.next(ImageActivity.class);
		ImageView img2 = again.findViewById(R.id.image_img);
		assertTrue(img2.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void serverGoneOrNoNetwork() throws Exception
	{
		d.befriend(d.user("bob", 1, 2), mMe);
		ProfileActivity p = profile();
		FriendListActivity f = friendList(p, "bob");
		// Stopped after the list loaded, so only bob's profile request fails.
		d.server.stop();
		clickRow((ListView) f.findViewById(R.id.friend_list_list_friend), "bob");
		ProfileUserActivity u = d.next(ProfileUserActivity.class);
		d.waitFor("the error", () -> u.getString(R.string.alert_network_unavailable)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The failed load leaves the friendship buttons hidden.
		assertFalse(u.findViewById(R.id.profile_user_btn_cancel_friend).isShown());
		d.back(u);
		d.back(f);

		// Reset so the next wait cannot be met by the earlier toast.
		ShadowToast.reset();
		p.findViewById(R.id.profile_layout_friends).performClick();
		FriendListActivity f2 = d.next(FriendListActivity.class);
		d.waitFor("the error", () -> f2.getString(R.string.alert_network_unavailable)
				.equals(ShadowToast.getTextOfLatestToast()));
		d.back(f2);

		p.findViewById(R.id.profile_layout_friends_add).performClick();
		FriendAddActivity a = d.next(FriendAddActivity.class);
		// Clearing the active network makes the search fail before any request, which d.run(10) is
		// enough to show.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		EditText name = a.findViewById(R.id.friend_add_edt_btn_search);
		shadowOf(a).setCurrentFocus(name);
		name.setText("bob");
		ShadowToast.reset();
		a.findViewById(R.id.friend_add_btn_search).performClick();
		d.run(10);
		assertEquals(a.getString(R.string.alert_network_unavailable), ShadowToast.getTextOfLatestToast());
	}
}
