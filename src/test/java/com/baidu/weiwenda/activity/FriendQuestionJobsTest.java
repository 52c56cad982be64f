/*
 * Robolectric tests of the app's Answer tab against the test server held by an AppDriver. A friend
 * account posts questions over HTTP, and then the signed-in reader works through them in the app:
 * it opens and pages the friends' question list, deletes rows, answers questions on the card,
 * opens a question's detail and follows a campaign banner into its web page. setUp creates a fresh
 * driver and the reader for each test, and friend() links every new account to that reader.
 * Helpers come in two kinds: server-side seeding and reads (friend, ask, json,
 * friendQuestionTotal) and screen actions (answerTab, openFriendQuestions, row, click, menu, card,
 * network). The tests mix them to check both what the screens show and what the server holds
 * afterwards.
 */
package com.baidu.weiwenda.activity;

import static com.baidu.weiwenda.AppDriver.texts;
import static com.baidu.weiwenda.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Friends' questions, answering them, a question's detail, the campaign. */
@RunWith(RobolectricTestRunner.class)
public class FriendQuestionJobsTest
{
	/**
	 * Drives the app and holds the test server; the tests call d.server.stop() on it to make loads
	 * fail.
	 */
	private AppDriver d;
	/**
	 * The signed-in reader; its bduss and uid serve both to start the app and to call the server
	 * directly.
	 */
	private AppDriver.Account mMe;
	/**
	 * Set by answerTab; d.back(mMain) needs this tab host, so answerTab must run first.
	 */
	private MainTabActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
		// Created for every test so that friend() has an account to link new users to.
		mMe = d.user("reader", 1, 1);
	}

	@After
	public void tearDown()
	{
		// @After runs after each test, pass or fail, so the driver is released either way.
		d.close();
	}

	// ---------------------------------------------------------------- the service, as other users

	/** A friend of mine: requested and approved over HTTP as the two users. */
	private AppDriver.Account friend(String name) throws Exception
	{
		// Made with the same helper as mMe, then linked to it through befriend; the returned
		// account carries the bduss that ask() posts with.
		AppDriver.Account f = d.user(name, 2, 1);
		d.befriend(f, mMe);
		return f;
	}

	/** Asks as a user with a picture, to all friends (recUids null) or to the given friends; returns the qid. */
	private String ask(AppDriver.Account a, String content, String recUids) throws Exception
	{
		// With recUids null the post sends an empty rec_uids and fri=all; with a uid list it sends
		// that list and an empty fri. The qid is read from the response's data object, and
		// getString throws if it is missing.
		return json(d.post("/appno/submit/ask", a, AppDriver.jpeg(60, 40), "content", content, "cid", "1", "rec_sex",
				"3", "rec_age", "0,1,2,3", "rec_uids", recUids == null ? "" : recUids, "fri",
				recUids == null ? "all" : "")).getString("qid");
	}

	private static JSONObject json(String answer) throws Exception
	{
		// Unwraps the server's envelope: parses the body and returns its data object, throwing
		// JSONException if data is absent.
		return new JSONObject(answer).getJSONObject("data");
	}

	private int friendQuestionTotal() throws Exception
	{
		// Makes the friend-question call as the reader and reads totalcount; the tests compare it
		// with the list after deletes to check that the server changed too.
		return json(d.call("/appno/view/getfriendquestion", mMe.bduss, "pn", "0", "rn", "1")).getInt("totalcount");
	}

	// ---------------------------------------------------------------- the app's screens

	/** Signed in, from the launcher to the Answer tab. */
	private AnswerActivity answerTab()
	{
		mMain = d.start(mMe);
		// The tab host runs each tab as a child activity, so the Answer tab is looked up in its
		// LocalActivityManager by tag.
		return (AnswerActivity) mMain.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_ANSWER);
	}

	private static String text(Activity a, int id)
	{
		// Throws ClassCastException if the view is not a TextView and NullPointerException if the
		// id is not in the layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The title's left button: friends' questions, loaded. */
	private ListView openFriendQuestions(AnswerActivity a)
	{
		a.findViewById(R.id.titlebar_answer_left).performClick();
		// The wait ends once the loading container hides, which happens for a loaded list, for the
		// empty state and for the failure tips alike, so callers check which one appeared.
		d.waitFor("the friend questions", () -> !a.findViewById(R.id.answer_friend_questions_loading_container).isShown());
		return (ListView) a.findViewById(R.id.answer_friend_questions_list);
	}

	private View row(ListView list, int pos)
	{
		// A ListView only has child views for visible rows, so the row is scrolled into view and
		// the looper run before the lookup; the child index is relative, e.g. pos 20 with first
		// visible 15 gives child 5.
		list.setSelection(pos);
		d.run(10);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private void click(ListView list, int pos)
	{
		// Passes the row view, its position and its adapter id as a real tap would, so the
		// activity's item listener sees the same arguments; footer rows are clicked the same way.
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
		d.run(10);
	}

	/** Long-presses a row and picks an item of its context menu. */
	private void menu(ListView list, int pos, String item)
	{
		// showContextMenuForChild returns false when nothing handled the long press, and the test
		// then fails here.
		assertTrue(list.showContextMenuForChild(row(list, pos)));
		d.run(10);
		// The context menu is an AlertDialog titled 功能; the latest dialog is taken so that an
		// earlier one is not picked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("功能", shadowOf(dialog).getTitle().toString());
		ListView items = dialog.getListView();
		// Items are matched by the string form of their adapter item, and the first match is
		// clicked.
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(items.getChildAt(i), i, i);
				d.run(10);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** The answer card on screen. */
	private static View card(AnswerActivity a)
	{
		// Ids are looked up inside the flipper's current card, so a matching view on a card off
		// screen is not hit.
		return ((ViewFlipper) a.findViewById(R.id.answer_flipper_view)).getCurrentView();
	}

	/** Takes the network away (null) or gives it back. */
	private void network(NetworkInfo info)
	{
		// The ConnectivityManager shadow returns whatever active NetworkInfo is set, so null makes
		// the app see no network.
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	// ---------------------------------------------------------------- friend questions

	@Test
	public void friendQuestionsListMoreMenuAndDeleteMode() throws Exception
	{
		// 20 questions go to all friends and the 21st to the reader alone, so the badge counts 21
		// and the list, newest first, starts with 问题21.
		AppDriver.Account f = friend("friend1");
		for (int i = 1; i <= 20; i++) {
			ask(f, "问题" + i, null);
		}
		ask(f, "问题21", mMe.uid);
		AnswerActivity a = answerTab();
		assertEquals("21", text(a, R.id.titlebar_answer_tip));

		ListView list = openFriendQuestions(a);
		// texts() gives the screen's text line by line: back button, title, then author and
		// content pairs.
		assertTrue(texts(a).startsWith("返回\n好友问题\nfriend1\n问题21\nfriend1\n问题20\n"));
		// 20 rows of the first page plus the 更多 footer at position 20 make 21.
		assertEquals(21, list.getCount());
		assertEquals("更多", ((TextView) row(list, 20).findViewById(R.id.footer_more_text)).getText().toString());
		// The footer loads the next page and goes away, so the count stays 21 and 问题1 takes the
		// footer's slot.
		click(list, 20);
		d.waitFor("the next page", () -> list.getFooterViewsCount() == 0);
		assertEquals(21, list.getCount());
		assertTrue(AppDriver.texts(row(list, 20)).contains("问题1"));

		// The right title button enters delete mode, and the confirm button counts ticked rows
		// starting from 0.
		a.findViewById(R.id.titlebar_answer_right).performClick();
		TextView confirm = (TextView) a.findViewById(R.id.answer_friend_questions_delete_confirm);
		assertTrue(confirm.isShown());
		assertEquals("删除(0)", confirm.getText().toString());
		// In delete mode a row click ticks the row instead of opening it.
		click(list, 0);
		click(list, 1);
		assertEquals("删除(2)", confirm.getText().toString());
		// Deleting the two ticked rows leaves 19, ends delete mode and lowers the server's total
		// to match.
		confirm.performClick();
		d.waitFor("the deleted rows", () -> list.getCount() == 19);
		assertFalse(confirm.isShown());
		assertTrue(AppDriver.texts(row(list, 0)).contains("问题19"));
		assertEquals(19, friendQuestionTotal());

		// The profile item starts ProfileUserActivity with the author's uid as an extra.
		menu(list, 0, "查看个人资料");
		Intent profile = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ProfileUserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(f.uid, profile.getStringExtra("uid"));
		menu(list, 0, "删除该问题");
		d.waitFor("the deleted row", () -> list.getCount() == 18);
		assertTrue(AppDriver.texts(row(list, 0)).contains("问题18"));
		assertEquals(18, friendQuestionTotal());

		// Back leaves delete mode first, then the level.
		a.findViewById(R.id.titlebar_answer_right).performClick();
		// After the deletes the badge shows the 18 that remain.
		assertTrue(confirm.isShown());
		d.back(mMain);
		assertFalse(confirm.isShown());
		assertEquals("好友问题", text(a, R.id.titlebar_answer_text));
		assertTrue(a.findViewById(R.id.titlebar_answer_right_btn).isEnabled());
		d.back(mMain);
		assertEquals("答题", text(a, R.id.titlebar_answer_text));
		assertEquals("18", text(a, R.id.titlebar_answer_tip));
	}

	@Test
	public void friendQuestionsEmptyOfflineAndFailing() throws Exception
	{
		// With a friend but no questions the list shows its empty state, and its button returns to
		// the 答题 level.
		AppDriver.Account f = friend("friend1");
		AnswerActivity a = answerTab();
		openFriendQuestions(a);
		assertTrue(texts(a).contains("暂无好友的问题\n去回答别人的问题吧\n"));
		a.findViewById(R.id.answer_friend_questions_begin_answer).performClick();
		assertEquals("答题", text(a, R.id.titlebar_answer_text));

		ask(f, "问题1", null);
		ListView list = openFriendQuestions(a);
		// The current network info is kept so it can be restored later.
		NetworkInfo net = ((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no network, tapping a row just toasts 网络不可用 and the screen stays on the list.
		network(null);
		click(list, 0);
		assertEquals("网络不可用", toast());
		assertEquals("好友问题", text(a, R.id.titlebar_answer_text));
		d.back(mMain);

		// The network is still off here as well as the server, so reopening shows 网络连接失败; after
		// the network comes back with the server still stopped, the tip is 获取数据失败.
		d.server.stop();
		openFriendQuestions(a);
		assertTrue(texts(a).contains("网络连接失败"));
		d.back(mMain);
		network(net);
		openFriendQuestions(a);
		assertTrue(texts(a).contains("获取数据失败"));
	}

	// ---------------------------------------------------------------- answering

	/** The question on the answer card, once it is up (its picture loaded). */
	private String cardQuestion(AnswerActivity a)
	{
		// Matches the author prefix with its full-width colon; returns null while no card is
		// shown, which lets the waits tell one card from the next.
		Matcher m = Pattern.compile("friend1：(问题\\d+)").matcher(texts(a));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void answerFriendQuestionsOneByOne() throws Exception
	{
		// 35 questions, newest first: 问题35 (to me alone) on row 0 down to 问题1 on row 34; the list loads 20,
		// the card fetches the other 15 in two pages.
		AppDriver.Account f = friend("friend1");
		// Maps each content to the server's qid so that single questions can be checked on the
		// server afterwards.
		Map<String, String> qids = new HashMap<>();
		for (int i = 1; i <= 35; i++) {
			qids.put("问题" + i, ask(f, "问题" + i, i == 35 ? mMe.uid : null));
		}
		AnswerActivity a = answerTab();
		ListView list = openFriendQuestions(a);
		// Row 18 is 问题17 (35 minus 18); tapping it opens the answering level on that card, and the
		// badge counts all 35.
		click(list, 18);
		assertEquals("回答好友问题", text(a, R.id.titlebar_answer_text));
		d.waitFor("the tapped question", () -> "问题17".equals(cardQuestion(a)));
		assertEquals("35", text(a, R.id.titlebar_answer_tip));

		// Rows 18, 19, then from row 0 on, then the 15 past the loaded page; each once.
		List<String> seen = new ArrayList<>();
		// Through Math.min(i, 2) the first answer votes good, the second bad and every later one
		// no idea.
		int[] buttons = { R.id.bt_answer_question_vote_good, R.id.bt_answer_question_vote_bad,
				R.id.bt_answer_question_vote_noidea };
		for (int i = 0; i < 35; i++) {
			String q = cardQuestion(a);
			seen.add(q);
			// The message is typed for the first answer alone, so the reply content can be checked
			// on the server.
			if (i == 0) {
				((EditText) card(a).findViewById(R.id.et_answer_question_vote_message)).setText("好看");
			}
			card(a).findViewById(buttons[Math.min(i, 2)]).performClick();
			d.run(100);
			// After a single vote the result shows 100% for it and one voter in all.
			if (i == 0) {
				assertTrue(texts(a).contains("我的选择：\n100%\n0%\n共1人投票"));
			}
			// The badge drops by one per answer, e.g. 34 after the first; the 35th answer has no
			// next card, so it is not waited on.
			if (i < 34) {
				assertEquals(String.valueOf(34 - i), text(a, R.id.titlebar_answer_tip));
				d.waitFor("the next question", () -> cardQuestion(a) != null && !q.equals(cardQuestion(a)));
			}
		}
		// Expected order: 问题17 and 问题16 (rows 18 and 19), then 问题35 down to 问题1 without those two;
		// a question shown twice or skipped breaks equality.
		List<String> order = new ArrayList<>(Arrays.asList("问题17", "问题16"));
		for (int i = 35; i >= 1; i--) {
			if (i != 17 && i != 16) {
				order.add("问题" + i);
			}
		}
		assertEquals(order, seen);
		// After the last answer the badge hides and the app goes back to the list.
		assertFalse(a.findViewById(R.id.titlebar_answer_tip).isShown());
		d.waitFor("the list again", () -> "好友问题".equals(text(a, R.id.titlebar_answer_text)));

		// The asker's view shows the first answer stored with its message and opinion 1, the
		// second counted as oppose and the last as noidea.
		JSONObject reply = json(d.call("/appno/view/question", f.bduss, "qid", qids.get("问题17"))).getJSONObject("reply")
				.getJSONArray("data").getJSONObject(0);
		assertEquals(mMe.uid, reply.getString("uid"));
		assertEquals("好看", reply.getString("content"));
		assertEquals(1, reply.getInt("opinion"));
		assertEquals(1, json(d.call("/appno/view/question", f.bduss, "qid", qids.get("问题16"))).getJSONObject("question")
				.getInt("oppose"));
		assertEquals(1, json(d.call("/appno/view/question", f.bduss, "qid", qids.get("问题1"))).getJSONObject("question")
				.getInt("noidea"));
	}

	// ---------------------------------------------------------------- question detail

	@Test
	public void friendQuestionDetailRepliesAndTaps() throws Exception
	{
		// 21 voters reply with opinion by i % 3 (i=1 gives 1, i=2 gives 2, i=3 gives 3), 7 of
		// each, so the detail shows 50%/50% and 没想法7; first keeps voter1, whose reply is the
		// oldest.
		AppDriver.Account f = friend("friend1");
		String qid = ask(f, "问题1", null);
		AppDriver.Account first = null;
		for (int i = 1; i <= 21; i++) {
			AppDriver.Account u = d.user("voter" + i, 1, 1);
			first = first == null ? u : first;
			d.call("/appno/submit/reply", u.bduss, "qid", qid, "opinion", i % 3 == 0 ? "3" : i % 3 == 1 ? "1" : "2",
					"content", "评论" + i);
		}
		AnswerActivity a = answerTab();
		menu(openFriendQuestions(a), 0, "查看详情");
		QuestionDetailActivity q = d.next(QuestionDetailActivity.class);
		ListView replies = (ListView) q.findViewById(R.id.result_detail_reply_list);
		d.waitFor("the replies", () -> replies.getCount() > 2);
		assertTrue(texts(q).startsWith("详情\nfriend1\n女\n问题1\n50%\n50%\n共21票 没想法7\n评论21\nvoter21\n"));
		// The footer is at position 21 of 22 rows; after the next page loads, position 21 holds
		// voter1's reply.
		assertEquals(22, replies.getCount());
		assertEquals("更多", ((TextView) row(replies, 21).findViewById(R.id.footer_more_text)).getText().toString());
		click(replies, 21);
		d.waitFor("the next page", () -> replies.getFooterViewsCount() == 0);
		assertTrue(AppDriver.texts(row(replies, 21)).contains("voter1"));

		// Position 21 is now a reply row, and clicking it opens that replier's profile.
		click(replies, 21);
		Intent replier = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ProfileUserActivity.class.getName(), replier.getComponent().getClassName());
		assertEquals(first.uid, replier.getStringExtra("uid"));
		// The author header and the picture start activities whose extras must equal the
		// question's icon and pidenc from the server.
		JSONObject question = json(d.call("/appno/view/question", f.bduss, "qid", qid)).getJSONObject("question");
		q.findViewById(R.id.result_detail_user).performClick();
		Intent author = shadowOf(d.app).getNextStartedActivity();
		assertEquals(f.uid, author.getStringExtra("uid"));
		assertEquals(question.getString("icon"), author.getStringExtra("icon"));
		q.findViewById(R.id.result_detail_question_image_container).performClick();
		Intent picture = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(question.getString("pidenc"), picture.getStringExtra("icon"));
	}

	@Test
	public void questionDetailWithoutRepliesAndFailing() throws Exception
	{
		// A question without replies shows 暂无回答 in the empty text and zero counts.
		ask(friend("friend1"), "问题1", null);
		AnswerActivity a = answerTab();
		menu(openFriendQuestions(a), 0, "查看详情");
		QuestionDetailActivity q = d.next(QuestionDetailActivity.class);
		TextView empty = (TextView) q.findViewById(R.id.result_detail_reply_empty_text);
		d.waitFor("the detail", () -> empty.isShown());
		assertEquals("暂无回答", empty.getText().toString());
		assertTrue(texts(q).contains("共0票 没想法0\n评论0\n"));

		// With the server stopped, the refresh button shows 正在刷新… at once and then puts 获取数据失败 in
		// the same empty text view.
		d.server.stop();
		q.findViewById(R.id.titlebar_result_right_btn).performClick();
		assertTrue(texts(q).contains("正在刷新…"));
		d.waitFor("the failure", () -> "获取数据失败".equals(empty.getText().toString()));
	}

	// ---------------------------------------------------------------- campaign

	/** A campaign banner shows on the next pushed card after a vote; tapping it opens the campaign. */
	private OpActivityActivity campaignFromCard() throws Exception
	{
		// Two questions, so that after voting on the first card (问题2, the newest) a next card
		// exists to carry the banner.
		AppDriver.Account f = friend("friend1");
		ask(f, "问题1", null);
		ask(f, "问题2", null);
		AnswerActivity a = answerTab();
		d.waitFor("the first card", () -> texts(a).contains("问题2"));
		card(a).findViewById(R.id.bt_answer_question_vote_good).performClick();
		// The banner belongs to the card after the vote, so the wait needs both 问题1 and the banner
		// image shown.
		d.waitFor("the banner on the next card", () -> texts(a).contains("问题1")
				&& card(a).findViewById(R.id.iv_answer_act_image).isShown());
		card(a).findViewById(R.id.iv_answer_act_image).performClick();
		// Tapping the banner hides it before the campaign activity opens.
		assertFalse(card(a).findViewById(R.id.iv_answer_act_image).isShown());
		return d.next(OpActivityActivity.class);
	}

	@Test
	public void campaignBannerPageAndJoining() throws Exception
	{
		OpActivityActivity op = campaignFromCard();
		WebView web = (WebView) op.findViewById(R.id.webview);
		// The server's event_url is the page the WebView must load; optString keeps the wait from
		// throwing if it is missing.
		JSONObject act = json(d.call("/appno/view/act", mMe.bduss));
		d.waitFor("the page", () -> act.optString("event_url").equals(shadowOf(web).getLastLoadedUrl()));
		// The page loads and the user taps its join link.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric runs no page, so onPageFinished is called by hand, and the activity answers
		// by loading showButton(1).
		client.onPageFinished(web, act.getString("event_url"));
		assertEquals("javascript:showButton(1);", shadowOf(web).getLastLoadedUrl());
		// The enroll link is intercepted; once the server accepts, the page gets showButton(2), a
		// toast confirms, and the server reports isjoin 1.
		assertTrue(client.shouldOverrideUrlLoading(web, "no1app://enroll"));
		d.waitFor("the enrolment", () -> "javascript:showButton(2);".equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("活动报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, json(d.call("/appno/view/act", mMe.bduss)).getInt("isjoin"));

		// Back finishes the activity with isjoin true in its result intent.
		op.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(op.isFinishing());
		assertTrue(shadowOf(op).getResultIntent().getBooleanExtra("isjoin", false));
	}

	@Test
	public void campaignJoinWithoutServerShowsNoNetwork() throws Exception
	{
		OpActivityActivity op = campaignFromCard();
		WebView web = (WebView) op.findViewById(R.id.webview);
		d.waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

		// With the server stopped the enroll link toasts the no-network tip; after d.run(15000)
		// the page is still on showButton(1), so no late success switched it.
		d.server.stop();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "no1app://enroll");
		d.waitFor("the failure", () -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		d.run(15000);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:showButton(1);", shadowOf(web).getLastLoadedUrl());
	}
}
