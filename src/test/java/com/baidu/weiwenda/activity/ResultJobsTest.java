/*
 * Robolectric tests that drive the Results tab of MainTabActivity against the AppDriver test
 * server. Questions, replies and follows are created through server calls, then the tab is opened
 * and its lists, detail level, delete mode and good-comment button are checked on screen and,
 * where it matters, read back from the server. Each test gets a new AppDriver in setUp and closes
 * it in tearDown, so no accounts or server data carry over. Rows are always read through child(),
 * which scrolls the row into view first. Every network action is followed by a waitFor on a
 * visible change before asserting.
 */
package com.baidu.weiwenda.activity;

import static com.baidu.weiwenda.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.helper.LoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** The Results tab (my questions, followed questions, delete, detail, good comment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultJobsTest
{
	/**
	 * Rebuilt before each test and closed after it; every helper below goes through it.
	 */
	private AppDriver d;
	private AppDriver.Account mMe;
	private AppDriver.Account mAnn;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
		// mMe owns the questions in most tests; mAnn is the usual replier and the asker of
		// followed questions.
		mMe = d.user("asker", 1, 2);
		mAnn = d.user("ann", 2, 2);
	}

	@After
	public void tearDown()
	{
		d.close();
	}

	@Test
	public void myQuestionsListWithVotesBadgesRefreshAndMore() throws Exception
	{
		// Twenty questions fill exactly one page, since the server calls here use rn 20. The 21st,
		// asked last and with a picture, comes first and pushes question 1 onto page 2.
		for (int i = 1; i <= 20; i++) {
			ask(mMe, "question " + i, false);
		}
		long q21 = ask(mMe, "question 21", true);
		reply(mAnn, q21, 1, "yes");
		reply(d.user("bob", 1, 2), q21, 2, "no");
		ResultActivity r = openResults();
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		assertEquals(21, list.getCount());
		// One opinion-1 and one opinion-2 reply make each side 50% of 2 votes. The trailing 2 is a
		// badge line that rows without replies, like row 1, lack.
		assertEquals("question 21\n50%\n50%\n共2票\n2\n", row(list, 0));
		assertEquals("question 20\n0%\n0%\n共0票\n", row(list, 1));
		// Position 20 is the footer that loads the next page, so the count is 20 rows plus 1.
		assertEquals("更多\n", row(list, 20));

		// Clicking the footer loads page 2. All 21 questions then fit and the footer is removed,
		// so the count stays 21 and question 1, the oldest, is last.
		list.performItemClick(null, 20, 0);
		d.waitFor("page 2", () -> list.getCount() == 21 && list.getFooterViewsCount() == 0);
		assertEquals("question 1\n0%\n0%\n共0票\n", row(list, 20));

		ask(mMe, "question 22", false);
		// The left title button reloads from page 1: question 22 now comes first and the list is
		// back to 20 rows plus the footer.
		r.findViewById(R.id.titlebar_result_left).performClick();
		d.waitFor("refresh", () -> row(list, 0).startsWith("question 22"));
		assertEquals(21, list.getCount());
		assertEquals("更多\n", row(list, 20));
	}

	@Test
	public void followedQuestionsListRefreshAndAskerProfile() throws Exception
	{
		AppDriver.Account bob = d.user("bob", 1, 2);
		long annQ = ask(mAnn, "ann asks", false);
		// bob's question is asked later than ann's and heads the follow list, although both are
		// followed in the order ann, bob.
		long bobQ = ask(bob, "bob asks", true);
		reply(mAnn, bobQ, 1, "");
		follow(mMe, annQ);
		follow(mMe, bobQ);
		ResultActivity r = openResults();
		r.findViewById(R.id.titlebar_result_follow).performClick();
		ListView list = (ListView) r.findViewById(R.id.result_follow_list);
		d.waitFor("follows", () -> list.isShown() && list.getCount() == 2);
		// ann's single opinion-1 reply gives 100% and 0% of 1 vote; follow rows start with the
		// asker's name, unlike ask rows.
		assertEquals("bob\nbob asks\n100%\n0%\n共1票\n", row(list, 0));
		assertEquals("ann\nann asks\n0%\n0%\n共0票\n", row(list, 1));

		follow(mMe, ask(mAnn, "ann asks again", false));
		r.findViewById(R.id.titlebar_result_left).performClick();
		// After refresh the newly followed question comes first, so bob's question moves to
		// position 1.
		d.waitFor("refresh", () -> list.getCount() == 3);
		assertEquals("ann\nann asks again\n0%\n0%\n共0票\n", row(list, 0));

		// Opening a followed question shows the asker header. The good button on a reply row is
		// GONE here, while on the viewer's own question it is shown.
		list.performItemClick(child(list, 1), 1, 0);
		ListView replies = detail(r);
		View user = r.findViewById(R.id.result_detail_user);
		assertTrue(user.isShown());
		assertTrue(AppDriver.texts(user).startsWith("bob\n"));
		assertEquals(View.GONE, child(replies, 1).findViewById(R.id.reply_item_user_commont_good).getVisibility());
		// The asker header opens ProfileUserActivity with bob's uid and an empty icon extra.
		user.performClick();
		Intent profile = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ProfileUserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob.uid, profile.getStringExtra("uid"));
		assertEquals("", profile.getStringExtra("icon"));
	}

	@Test
	public void deleteModeAndContextMenuRemoveRows() throws Exception
	{
		ask(mMe, "question 1", false);
		long q2 = ask(mMe, "question 2", false);
		ask(mMe, "question 3", false);
		follow(mMe, ask(mAnn, "ann asks", false));
		ResultActivity r = openResults();
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		Button confirm = (Button) r.findViewById(R.id.result_ask_delete_confirm);
		// A row only opened before is not picked.
		list.performItemClick(child(list, 1), 1, 0);
		detail(r);
		// Back leaves the detail level and returns to the ask list.
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The right title button enters delete mode; the confirm label counts picked rows and
		// starts at 0.
		r.findViewById(R.id.titlebar_result_right).performClick();
		assertTrue(confirm.isShown());
		assertEquals("删除(0)", confirm.getText().toString());
		list.performItemClick(child(list, 0), 0, 0);
		list.performItemClick(child(list, 2), 2, 0);
		assertEquals("删除(2)", confirm.getText().toString());
		// Back leaves delete mode and hides the confirm button; the rows are picked again below.
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(confirm.isShown());

		r.findViewById(R.id.titlebar_result_right).performClick();
		list.performItemClick(child(list, 0), 0, 0);
		list.performItemClick(child(list, 2), 2, 0);
		// Rows 0 and 2 are questions 3 and 1 (newest first). After confirming, only question 2
		// remains, both on screen and on the server.
		confirm.performClick();
		d.waitFor("deleted", () -> list.getCount() == 1 && !confirm.isShown());
		assertTrue(row(list, 0).startsWith("question 2\n"));
		assertEquals(1, mine().length());
		assertEquals(q2, mine().getJSONObject(0).getLong("qid"));

		r.findViewById(R.id.titlebar_result_follow).performClick();
		ListView follows = (ListView) r.findViewById(R.id.result_follow_list);
		d.waitFor("follows", () -> follows.isShown() && follows.getCount() == 1);
		// A long press on a followed row offers deletion, which unfollows it; the server's follow
		// totalcount then drops to 0.
		contextMenu(follows, 0, "删除该问题");
		d.waitFor("unfollowed", () -> follows.getCount() == 0);
		assertEquals(0, new JSONObject(d.call("/appno/view/myfollow", mMe.bduss, "pn", "0", "rn", "20"))
				.getJSONObject("data").getInt("totalcount"));
	}

	@Test
	public void resultDetailShowsQuestionVotesRepliesAndOpensProfiles() throws Exception
	{
		// A long text is built so that the head's two content views can be toggled below.
		StringBuilder text = new StringBuilder("a long question");
		for (int i = 0; i < 10; i++) {
			text.append(" that goes on");
		}
		long q = ask(mMe, text.toString(), true);
		reply(mAnn, q, 1, "ann says yes");
		reply(d.user("bob", 1, 2), q, 2, "bob says no");
		reply(mMe, q, 3, "my own note");
		// main is kept here because the last step checks its current tab activity.
		MainTabActivity main = d.start(mMe);
		ResultActivity r = results(main);
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		// Three votes, yet the badge line shows 2: one of the three replies is the asker's own.
		assertTrue(row(list, 0).endsWith("共3票\n2\n"));
		list.performItemClick(child(list, 0), 0, 0);
		ListView replies = detail(r);
		assertEquals("详情", ((TextView) r.findViewById(R.id.titlebar_result_detail)).getText().toString());
		// On the asker's own question, the detail hides the asker header that followed questions
		// show.
		assertFalse(r.findViewById(R.id.result_detail_user).isShown());
		String head = AppDriver.texts(r.findViewById(R.id.result_detail_question_context).getRootView());
		// One vote each for opinions 1 and 2 gives 50% and 50%. The opinion-3 reply is counted
		// apart as 没想法1, and all 3 replies are comments.
		assertTrue(head, head.contains("50%\n50%\n共3票 没想法1\n评论3\n"));
		View content = r.findViewById(R.id.result_detail_question_context);
		// Each click swaps content1 and content2, so two clicks return to the first.
		content.performClick();
		assertTrue(r.findViewById(R.id.result_detail_question_content2).isShown());
		assertFalse(r.findViewById(R.id.result_detail_question_content1).isShown());
		content.performClick();
		assertTrue(r.findViewById(R.id.result_detail_question_content1).isShown());
		// Replies follow the head at position 0 in reverse order of posting: own note, then bob,
		// then ann.
		assertEquals("my own note", replyText(replies, 1, R.id.reply_item_context));
		assertEquals("bob", replyText(replies, 2, R.id.reply_item_user_name));
		assertEquals("ann", replyText(replies, 3, R.id.reply_item_user_name));

		// The picture opens ImageActivity with the question's pidenc from the server as the icon
		// extra.
		r.findViewById(R.id.result_detail_question_image_container).performClick();
		Intent image = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(mine().getJSONObject(0).getString("pidenc"), image.getStringExtra("icon"));
		// ann's reply row opens her profile through ProfileUserActivity.
		replies.performItemClick(child(replies, 3), 3, 0);
		Intent profile = shadowOf(d.app).getNextStartedActivity();
		assertEquals(ProfileUserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(mAnn.uid, profile.getStringExtra("uid"));

		// After returning to the list, the row has lost its badge line now that the detail was
		// seen.
		r.findViewById(R.id.titlebar_result_left).performClick();
		d.run(500);
		assertTrue(list.isShown());
		assertTrue(row(list, 0).endsWith("共3票\n"));
		list.performItemClick(child(list, 0), 0, 0);
		replies = detail(r);
		// The asker's own reply does not start ProfileUserActivity; instead main's current tab
		// becomes ProfileActivity.
		replies.performItemClick(child(replies, 1), 1, 0);
		d.run(100);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ProfileActivity);
	}

	@Test
	public void markReplyGoodFromResultDetail() throws Exception
	{
		long q = ask(mMe, "which one", false);
		reply(mAnn, q, 1, "this one");
		ResultActivity r = openResults();
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		list.performItemClick(child(list, 0), 0, 0);
		ListView replies = detail(r);
		ImageView good = (ImageView) child(replies, 1).findViewById(R.id.reply_item_user_commont_good);
		// Before marking, the icon is the not-good drawable.
		assertEquals(R.drawable.ic_comment_good_no, shadowOf(good.getDrawable()).getCreatedFromResId());
		// The click shows a sending overlay and then a success toast. The icon switches, and the
		// server's isgood for the first reply becomes 1.
		good.performClick();
		assertEquals("正在发送...", ((TextView) r.findViewById(R.id.loading_textview)).getText().toString());
		d.waitFor("good", () -> "好评成功".equals(toast()));
		d.run(100);
		good = (ImageView) child(replies, 1).findViewById(R.id.reply_item_user_commont_good);
		assertEquals(R.drawable.ic_comment_good_yes, shadowOf(good.getDrawable()).getCreatedFromResId());
		assertEquals(1, goodFlag(mMe, q));
		// A second click leaves the server flag at 1.
		good.performClick();
		d.run(500);
		assertEquals(1, goodFlag(mMe, q));
	}

	@Test
	public void markReplyGoodFromFriendQuestionDetail() throws Exception
	{
		AppDriver.Account bob = d.user("bob", 1, 2);
		// ann asks with fri set to all after befriending mMe, and the answer tab's left button
		// lists the question among friend questions.
		d.befriend(mMe, mAnn);
		long q = new JSONObject(d.call("/appno/submit/ask", mAnn.bduss, "content", "ann asks friends", "cid", "1",
				"rec_sex", "3", "fri", "all")).getJSONObject("data").getLong("qid");
		reply(bob, q, 2, "bob says no");
		MainTabActivity main = d.start(mMe);
		AnswerActivity answer = (AnswerActivity) main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_ANSWER);
		answer.findViewById(R.id.titlebar_answer_left).performClick();
		ListView friends = (ListView) answer.findViewById(R.id.answer_friend_questions_list);
		d.waitFor("friend questions", () -> friends.isShown() && friends.getCount() >= 1);
		// The detail menu entry opens QuestionDetailActivity, whose reply list has the head at 0
		// and bob's reply at 1.
		contextMenu(friends, 0, "查看详情");
		QuestionDetailActivity detail = d.next(QuestionDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.result_detail_reply_list);
		d.waitFor("replies", () -> replies.getCount() >= 2);
		ImageView good = (ImageView) child(replies, 1).findViewById(R.id.reply_item_user_commont_good);
		good.performClick();
		d.waitFor("good", () -> "好评成功".equals(toast()));
		good = (ImageView) child(replies, 1).findViewById(R.id.reply_item_user_commont_good);
		assertEquals(R.drawable.ic_comment_good_yes, shadowOf(good.getDrawable()).getCreatedFromResId());
		// mMe marked the reply, but the flag is read with the asker ann's account.
		assertEquals(1, goodFlag(mAnn, q));
	}

	@Test
	public void emptyListsAndLoadFailures() throws Exception
	{
		// With no questions, the ask list shows its empty text and the right title button stays
		// disabled.
		ResultActivity r = openResults();
		TextView askEmpty = (TextView) r.findViewById(R.id.result_ask_empty_text);
		assertEquals("你还没有提过问题\n去提一个问题吧", askEmpty.getText().toString());
		assertFalse(r.findViewById(R.id.titlebar_result_right_btn).isEnabled());
		r.findViewById(R.id.titlebar_result_follow).performClick();
		TextView followEmpty = (TextView) r.findViewById(R.id.result_follow_empty_text);
		d.waitFor("follows", () -> followEmpty.getText().length() > 0);
		assertEquals("你还没有关注问题\n去答题页关注感兴趣的问题吧", followEmpty.getText().toString());

		r.findViewById(R.id.titlebar_result_ask).performClick();
		// The text depends on the cause: a stopped server gives one message, and with no active
		// network the network message replaces it.
		d.server.stop();
		refreshAsks(r);
		assertEquals("获取数据失败", askEmpty.getText().toString());
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refreshAsks(r);
		assertEquals("网络连接失败", askEmpty.getText().toString());
	}

	@Test
	public void rowsNeedNetworkLoginAndServer() throws Exception
	{
		// 21 questions put the footer at position 20.
		for (int i = 1; i <= 21; i++) {
			ask(mMe, "question " + i, false);
		}
		ResultActivity r = openResults();
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager net = shadowOf(cm);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Without an active network, opening a row only toasts and the list stays shown.
		net.setActiveNetworkInfo(null);
		list.performItemClick(child(list, 0), 0, 0);
		assertEquals("网络连接失败", toast());
		assertTrue(list.isShown());
		net.setActiveNetworkInfo(online);

		// With the server down, the footer turns into a failure text but stays, so the count
		// remains 21. Opening a row still reaches the detail level, which shows the failure text.
		d.server.stop();
		list.performItemClick(child(list, 20), 20, 0);
		d.waitFor("page failure", () -> "加载更多失败\n".equals(row(list, 20)));
		assertEquals(21, list.getCount());
		list.performItemClick(child(list, 0), 0, 0);
		d.waitFor("detail failure", () -> r.findViewById(R.id.result_detail_reply_empty_text).isShown());
		assertEquals("获取数据失败", ((TextView) r.findViewById(R.id.result_detail_reply_empty_text)).getText().toString());
		r.findViewById(R.id.titlebar_result_left).performClick();
		d.run(500);

		// After logout, row clicks toast a login prompt and the follow tab shows it as its empty
		// text.
		LoginHelper.logout(d.app);
		list.performItemClick(child(list, 0), 0, 0);
		assertEquals("请先登录", toast());
		r.findViewById(R.id.titlebar_result_follow).performClick();
		assertEquals("请先登录", ((TextView) r.findViewById(R.id.result_follow_empty_text)).getText().toString());
	}

	@Test
	public void goodCommentFailureKeepsTheReply() throws Exception
	{
		long q = ask(mMe, "which one", false);
		reply(mAnn, q, 1, "this one");
		ResultActivity r = openResults();
		ListView list = (ListView) r.findViewById(R.id.result_ask_list);
		list.performItemClick(child(list, 0), 0, 0);
		ListView replies = detail(r);
		// Stopping the server after the detail loaded makes the good request fail. The overlay
		// still goes away, the icon stays not-good and no toast appears.
		d.server.stop();
		child(replies, 1).findViewById(R.id.reply_item_user_commont_good).performClick();
		d.waitFor("answer", () -> r.findViewById(R.id.result_detail_loading_container).getVisibility() != View.VISIBLE);
		d.run(100);
		ImageView good = (ImageView) child(replies, 1).findViewById(R.id.reply_item_user_commont_good);
		assertEquals(R.drawable.ic_comment_good_no, shadowOf(good.getDrawable()).getCreatedFromResId());
		assertEquals(null, toast());
	}

	// ---------------------------------------------------------------- helpers

	private ResultActivity results(MainTabActivity main)
	{
		// Switches to the Results tab, then waits until the first load of my questions hides its
		// loading container.
		main.findViewById(R.id.tab_result).performClick();
		ResultActivity r = (ResultActivity) main.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_RESULT);
		// Robolectric's shadow answers getParent() from its own field, which LocalActivityManager does not set.
		shadowOf(r).setParent(main);
		d.waitFor("my questions", () -> r.findViewById(R.id.result_ask_loading_container).getVisibility() != View.VISIBLE);
		return r;
	}

	private ResultActivity openResults()
	{
		return results(d.start(mMe));
	}

	private void refreshAsks(ResultActivity r)
	{
		// Refreshes via the left title button, then waits for the reload to end, whether it
		// succeeds or fails.
		r.findViewById(R.id.titlebar_result_left).performClick();
		d.waitFor("refresh", () -> r.findViewById(R.id.result_ask_loading_container).getVisibility() != View.VISIBLE);
	}

	/** Waits for the detail level to load and returns its reply list (row 0 is the question head). */
	private ListView detail(ResultActivity r)
	{
		// The extra 100 ms lets the reply list settle before callers read its rows.
		d.waitFor("detail", () -> r.findViewById(R.id.result_detail_loading_container).getVisibility() != View.VISIBLE);
		d.run(100);
		return (ListView) r.findViewById(R.id.result_detail_reply_list);
	}

	private String replyText(ListView replies, int pos, int id)
	{
		return ((TextView) child(replies, pos).findViewById(id)).getText().toString();
	}

	/** Long-presses a row and picks an item of the context menu that the app shows. */
	private void contextMenu(ListView list, int pos, String item)
	{
		// The long press and 50 ms let the app show its menu. Labels are matched against each
		// adapter item's toString, and a missing label fails the test.
		child(list, pos).performLongClick();
		d.run(50);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	private JSONArray mine() throws Exception
	{
		// Reads page 0 of mMe's questions straight from the server, 20 per page, to compare with
		// the screen.
		return new JSONObject(d.call("/appno/view/myquestion", mMe.bduss, "pn", "0", "rn", "20"))
				.getJSONObject("data").getJSONArray("questions");
	}

	/** The isgood flag of the question's first reply, as the server keeps it. */
	private int goodFlag(AppDriver.Account a, long qid) throws Exception
	{
		// Takes data.reply.data[0]; the callers post one reply per question, so that is the reply
		// being marked.
		return new JSONObject(d.call("/appno/view/question", a.bduss, "qid", String.valueOf(qid), "pn", "0", "rn",
				"20")).getJSONObject("data").getJSONObject("reply").getJSONArray("data").getJSONObject(0)
				.getInt("isgood");
	}

	private void follow(AppDriver.Account a, long qid) throws Exception
	{
		d.call("/appno/submit/follow", a.bduss, "type", "add", "qid", String.valueOf(qid));
	}

	/** The texts a user sees on the list's row at position pos (scrolled into view). */
	private String row(ListView list, int pos)
	{
		return AppDriver.texts(child(list, pos));
	}

	private View child(ListView list, int pos)
	{
		// setSelection scrolls pos into view, but getChildAt counts only laid-out rows, so the
		// index is pos minus the first visible position. For example, pos 20 with row 11 first
		// gives child 9.
		list.setSelection(pos);
		d.run(50);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Asks as a user, with a picture or without; returns the qid. */
	private long ask(AppDriver.Account a, String content, boolean picture) throws Exception
	{
		// Both paths send content, cid 1 and rec_sex 3. With a picture an 8×8 JPEG is posted
		// along, and either way the qid is read from data.
		String[] kv = {"content", content, "cid", "1", "rec_sex", "3"};
		return new JSONObject(picture ? d.post("/appno/submit/ask", a, AppDriver.jpeg(8, 8), kv)
				: d.call("/appno/submit/ask", a.bduss, kv)).getJSONObject("data").getLong("qid");
	}

	private void reply(AppDriver.Account a, long qid, int opinion, String content) throws Exception
	{
		// opinion is sent as given (the tests use 1, 2 and 3), always with fri 0.
		d.call("/appno/submit/reply", a.bduss, "qid", String.valueOf(qid), "opinion", String.valueOf(opinion), "content",
				content, "fri", "0");
	}
}
