/*
 * Robolectric tests that drive the app's answer flow through an AppDriver, which signs users in,
 * posts to the app's server, starts screens and waits on conditions. Each test gets a fresh driver
 * in setUp, which is closed in tearDown. Most tests seed questions from another account, start the
 * app on the Answer tab, then act on the current card and check both the screen text and the
 * server's view of the question. The unreachable helper makes requests fail by changing the
 * http.proxyPort system property, and switches it back again.
 */
package com.baidu.weiwenda.activity;

import static com.baidu.weiwenda.AppDriver.texts;
import static com.baidu.weiwenda.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.sapi.SapiContext;
import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.controller.QuestionCacheEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AnswerJobsTest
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

	/** Posts a question with a picture as the asker, the way the app's ask form does (multipart). */
	private void ask(AppDriver.Account a, String content, int cid) throws Exception
	{
		// The question carries a 40x30 JPEG, and the call fails the test unless the JSON reply
		// contains errNo 0.
		assertTrue(d.post("/appno/submit/ask", a, AppDriver.jpeg(40, 30), "content", content, "cid", "" + cid,
				"rec_sex", "3").contains("\"errNo\":0"));
	}

	private AppDriver.Account mAsker, mMe;
	private MainTabActivity mMain;
	private AnswerActivity mAnswer;

	/** Two questions with pictures from another user, then the app started as a signed-in user. */
	private void startWithQuestions() throws Exception
	{
		mAsker = d.user("asker", 2, 1);
		ask(mAsker, "Red or blue?", 1);
		ask(mAsker, "Long or short?", 2);
		// A second user answers question 102 ("Long or short?") first. When this account later
		// votes good, the question shows one support and one oppose, which gives the 50%/50% split
		// of two voters.
		d.call("/appno/submit/reply", d.user("other", 1, 1).bduss, "qid", "102", "opinion", "2", "content", "");
		start();
	}

	/** Signs in a new user and starts the app up to its tabs, on the Answer tab. */
	private void start() throws Exception
	{
		// mMe is assigned inline, so later checks can call the server as the signed-in user.
		mMain = d.start(mMe = d.user("me", 1, 1));
		// The cast holds only while the Answer tab is the selected one, which is the case right
		// after start.
		mAnswer = (AnswerActivity) mMain.getCurrentActivity();
	}

	private String screen()
	{
		return texts(mMain);
	}

	private ChildAnswerView card()
	{
		// The card is whichever child the flipper currently shows, so the result changes each time
		// the screen moves to the next question.
		return (ChildAnswerView) ((ViewFlipper) mAnswer.findViewById(R.id.answer_flipper_view)).getCurrentView();
	}

	private String question(String qid)
	{
		try {
			// Any failure becomes an AssertionError, so the helper needs no throws clause and can
			// be used inside the waitFor conditions.
			return d.call("/appno/view/question", mAsker.bduss, "qid", qid);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private File bigDir()
	{
		// getDir creates the directory if it is absent. The tests count its files as the
		// prefetched question pictures.
		return d.app.getDir("big", Context.MODE_PRIVATE);
	}

	private View home(int id)
	{
		return mAnswer.findViewById(id);
	}

	/** Cards with their prefetched pictures; a vote with a comment, its panel, the next card. */
	@Test
	public void answersPushedQuestions() throws Exception
	{
		startWithQuestions();
		d.waitFor("the first card", () -> screen().contains("Long or short?"));
		assertNotNull(((ImageView) card().findViewById(R.id.iv_answer_question_image)).getDrawable());
		d.waitFor("both pictures", () -> bigDir().list().length == 2);
		// The first tap on the foreground leaves the vote container hidden, and the second brings
		// up the form whose comment field is filled next.
		card().findViewById(R.id.answer_view_foreground).performClick();
		assertFalse(card().findViewById(R.id.iv_answer_question_vote_container).isShown());
		card().findViewById(R.id.answer_view_foreground).performClick();
		EditText comment = card().findViewById(R.id.et_answer_question_vote_message);
		comment.setText("S");
		// A one-character comment is enough to show the tip. The shared preference checked at the
		// end of the test counts that it was shown once.
		assertTrue(card().findViewById(R.id.iv_answer_tip).isShown());
		assertTrue(screen().contains("评论会随投票一起发出"));
		comment.setText("Short, surely");
		card().findViewById(R.id.bt_answer_question_vote_good).performClick();
		d.waitFor("the reply", () -> question("102").contains("Short, surely"));
		assertTrue(question("102").contains("\"support\":1,\"oppose\":1"));
		String s = screen();
		assertTrue(s, s.contains("我的选择：\n50%\n50%\n共2人投票"));
		// Running 2100 gives the app time to move from the result panel to the next card.
		d.run(2100);
		assertTrue(screen().contains("Red or blue?"));
		// Once the first question is answered, only one picture is left in the directory.
		assertEquals(1, bigDir().list().length);
		card().findViewById(R.id.bt_answer_question_vote_noidea).performClick();
		// Nobody else has voted on 101, so the panel shows 0% and 0% for a total of one voter.
		assertTrue(screen().contains("不知道\n0%\n0%\n共1人投票"));
		d.waitFor("the reply", () -> question("101").contains("\"noidea\":1"));
		d.run(2100);
		// With no questions left, the flipper is hidden and the empty view shows instead.
		assertFalse(home(R.id.answer_flipper_view).isShown());
		assertTrue(home(R.id.answer_home_empty).isShown());
		assertEquals(1, d.app.getSharedPreferences("com.no1.local", 0).getInt("tip_count", 0));
	}

	/** Card states: no questions (508), not logged in (200), no server, no network, and back on the network. */
	@Test
	public void showsEngineStates() throws Exception
	{
		start();
		d.waitFor("no questions", () -> home(R.id.answer_home_empty).isShown() && !home(R.id.loading_container).isShown());
		// An invalid bduss makes the next load come back as not logged in.
		SapiContext.getInstance(d.app).setBduss("expired");
		leaveAndReturn();
		d.waitFor("not logged in", () -> screen().contains("请先登录"));
		SapiContext.getInstance(d.app).setBduss(mMe.bduss);
		unreachable(true);
		leaveAndReturn();
		d.waitFor("the error", () -> screen().contains("抱歉，没有数据"));
		ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app report no connection, on top of the cut proxy port.
		shadowOf(cm).setActiveNetworkInfo(null);
		unreachable(true);
		leaveAndReturn();
		d.waitFor("no network", () -> screen().contains("网络连接失败"));
		// The question is posted through the driver while the app's requests are still cut.
		// Restoring the network and the port and then sending the connectivity broadcast makes the
		// app load it.
		mAsker = d.user("asker", 2, 1);
		ask(mAsker, "Red or blue?", 1);
		shadowOf(cm).setActiveNetworkInfo(net);
		unreachable(false);
		d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		d.waitFor("the card", () -> screen().contains("Red or blue?"));
	}

	/** A screen destroyed while it had no question takes none of the questions that the restarted app gets. */
	@Test
	public void aDestroyedScreenTakesNoQuestions() throws Exception
	{
		start();
		d.waitFor("no questions", () -> home(R.id.answer_home_empty).isShown() && !home(R.id.loading_container).isShown());
		destroy();
		// The flipper is taken from the destroyed screen so it can be checked after the relaunch.
		View oldCards = home(R.id.answer_flipper_view);
		mAsker = d.user("asker", 2, 1);
		ask(mAsker, "Red or blue?", 1);
		ask(mAsker, "Long or short?", 2);
		d.launch();
		mMain = d.next(MainTabActivity.class);
		mAnswer = (AnswerActivity) mMain.getCurrentActivity();
		d.waitFor("the card", () -> screen().contains("Long or short?"));
		d.waitFor("both pictures", () -> bigDir().list().length == 2);
		d.run(100);
		// After 100 more, the old flipper is still not visible, so the destroyed screen received
		// none of the new questions.
		assertFalse(oldCards.getVisibility() == View.VISIBLE);
	}

	/** Requests fail as without a route: the proxy setting points at a closed local port, or back at the server. */
	private void unreachable(boolean cut) throws Exception
	{
		int port = d.server.getPort();
		if (cut) {
			// Port 0 binds any free loopback port. The socket closes at the end of the try, so
			// connections to that port are refused.
			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = closed.getLocalPort();
			}
		}
		// With cut false, the port is the server's own, so proxied requests reach it again.
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Another tab and back: the Answer tab pauses and resumes. */
	private void leaveAndReturn()
	{
		// Switching to Ask and back pauses and then resumes the Answer tab, which makes it load
		// again.
		mMain.findViewById(R.id.tab_ask).performClick();
		mMain.findViewById(R.id.tab_answer).performClick();
		d.run(10);
	}

	/** Texts of the latest Toast's view, which the app builds itself. */
	private int icon(int id)
	{
		// Returns the resource id that the card's image drawable was created from, so the tests
		// can tell the followed icon from the unfollowed one.
		return shadowOf(((ImageView) card().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Follow and unfollow from the card's second info row, with the pop toast; a failed follow changes nothing. */
	@Test
	public void followsFromCard() throws Exception
	{
		startWithQuestions();
		d.waitFor("the first card", () -> screen().contains("Long or short?"));
		// Tapping the info text shows the second row, which holds the follow and report icons.
		card().findViewById(R.id.iv_answer_question_info_text).performClick();
		View follow = card().findViewById(R.id.iv_answer_question_icon_attention);
		assertTrue(follow.isShown());
		follow.performClick();
		d.waitFor("followed", () -> icon(R.id.iv_answer_question_icon_attention) == R.drawable.ic_attention);
		assertTrue(home(R.id.toast_container).isShown());
		assertTrue(d.call("/appno/view/myfollow", mMe.bduss).contains("Long or short?"));
		// After 1600 the pop toast has hidden itself.
		d.run(1600);
		assertFalse(home(R.id.toast_container).isShown());
		follow.performClick();
		d.waitFor("unfollowed", () -> icon(R.id.iv_answer_question_icon_attention) == R.drawable.ic_no_attention);
		assertTrue(d.call("/appno/view/myfollow", mMe.bduss).contains("\"totalcount\":0"));
		unreachable(true);
		follow.performClick();
		d.waitFor("the failure toast", () -> home(R.id.toast_container).isShown());
		// A failed follow leaves the icon on ic_no_attention.
		assertEquals(R.drawable.ic_no_attention, icon(R.id.iv_answer_question_icon_attention));
	}

	/** The card's report button opens the report screen; a category and text reach the server. */
	@Test
	public void reportsQuestion() throws Exception
	{
		startWithQuestions();
		d.waitFor("the first card", () -> screen().contains("Long or short?"));
		card().findViewById(R.id.iv_answer_question_info_text).performClick();
		card().findViewById(R.id.iv_answer_question_icon_report).performClick();
		ReportActivity report = d.next(ReportActivity.class);
		CheckedTextView sex = report.findViewById(R.id.report_category_sex);
		sex.performClick();
		assertTrue(sex.isChecked());
		// The categories are exclusive, so checking one leaves the others unchecked.
		assertFalse(((CheckedTextView) report.findViewById(R.id.report_category_nouse)).isChecked());
		((EditText) report.findViewById(R.id.report_extra_info)).setText("not a question");
		unreachable(true);
		report.findViewById(R.id.btn_report_commit).performClick();
		d.waitFor("the failure", () -> "提交失败".equals(toast()));
		// A failed submit keeps the report screen open, so it can be sent again.
		assertFalse(report.isFinishing());
		unreachable(false);
		report.findViewById(R.id.btn_report_commit).performClick();
		d.waitFor("the report", () -> report.isFinishing());
		assertEquals("提交成功", toast());
		// After the report, the question's status field reads 4 on the server.
		assertTrue(question("102").contains("\"status\":4"));
	}

	private FilterCategoryActivity openFilter()
	{
		mAnswer.findViewById(R.id.titlebar_answer_right).performClick();
		FilterCategoryActivity f = d.next(FilterCategoryActivity.class);
		d.run(10);
		return f;
	}

	private void tapRow(FilterCategoryActivity f, String name)
	{
		ListView list = f.findViewById(R.id.filter_content_list);
		// Only rows that are currently laid out as children are searched. A missing row fails the
		// test.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
				// performItemClick on a row toggles its checked state, as the filter test shows.
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Answer categories: the server's categories, a changed choice posted and stored, the card restarted on it; an empty choice. */
	@Test
	public void filtersCategories() throws Exception
	{
		startWithQuestions();
		d.waitFor("the first card", () -> screen().contains("Long or short?"));
		d.waitFor("no more questions", () -> QuestionCacheEngine.getInstance(d.app).getState() == 5);
		// These questions in categories 1 and 2 are posted after the card has run out, so the new
		// filter is what brings them in.
		ask(mAsker, "Tea or coffee?", 1);
		ask(mAsker, "Tie or no tie?", 2);
		FilterCategoryActivity f = openFilter();
		String s = texts(f);
		assertTrue(s, s.contains("美食\n服饰\n数码\n家居\n情感\n其它"));
		// All rows start checked, so this tap clears the second category and leaves the other
		// five.
		tapRow(f, "服饰");
		f.findViewById(R.id.title_layout_right).performClick();
		d.waitFor("the filter", () -> f.isFinishing());
		assertTrue(texts(f).contains("提交成功"));
		// The filter screen's result is handed back to the Answer screen, which then reloads its
		// card using the stored choice.
		d.deliverResult(mAnswer, f);
		d.waitFor("the card on the new filter", () -> screen().contains("Tea or coffee?"));
		FilterCategoryActivity f2 = openFilter();
		ListView list = f2.findViewById(R.id.filter_content_list);
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		for (String name : new String[] {"美食", "数码", "家居", "情感", "其它"}) {
			// Clearing the remaining five rows leaves nothing chosen, and the app then refuses to
			// submit.
			tapRow(f2, name);
		}
		f2.findViewById(R.id.title_layout_right).performClick();
		assertTrue(texts(f2).contains("请至少选择一个分类"));
		assertFalse(f2.isFinishing());
		tapRow(f2, "美食");
		unreachable(true);
		f2.findViewById(R.id.title_layout_right).performClick();
		d.waitFor("the failure", () -> texts(f2).contains("提交失败"));
		// After a failed submit, the filter closes on its own once 1100 has passed and returns
		// RESULT_CANCELED.
		d.run(1100);
		assertTrue(f2.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(f2).getResultCode());
	}

	/** Answer categories without a list: the fetch fails with its toast, and finish just closes. */
	@Test
	public void filterWithoutCategories() throws Exception
	{
		d.signIn(d.user("me", 1, 1));
		d.launch();
		d.waitFor("the main screen", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		// The port is cut after launch but before the tabs are taken, so the filter's category
		// fetch is what fails.
		unreachable(true);
		mMain = d.next(MainTabActivity.class);
		mAnswer = (AnswerActivity) mMain.getCurrentActivity();
		FilterCategoryActivity f = openFilter();
		d.waitFor("the failure", () -> texts(f).contains("获取数据失败"));
		assertEquals(0, ((ListView) f.findViewById(R.id.filter_content_list)).getCount());
		// With an empty list, the title button finishes the screen without submitting anything.
		f.findViewById(R.id.title_layout_right).performClick();
		assertTrue(f.isFinishing());
	}

	private void tab(int id, Class<?> cls)
	{
		mMain.findViewById(id).performClick();
		assertTrue(mMain.findViewById(id).isSelected());
		assertEquals(cls, mMain.getCurrentActivity().getClass());
		// The check requires the selected tab's window to be shown, and not merely its activity to
		// exist.
		assertTrue(mMain.getCurrentActivity().getWindow().getDecorView().isShown());
	}

	/** The four tabs and their screens; the last one opens again on the next start. */
	@Test
	public void switchesTabs() throws Exception
	{
		startWithQuestions();
		assertTrue(mMain.findViewById(R.id.tab_answer).isSelected());
		tab(R.id.tab_ask, AskActivity.class);
		assertFalse(mMain.findViewById(R.id.tab_answer).isSelected());
		tab(R.id.tab_result, ResultActivity.class);
		tab(R.id.tab_user, ProfileActivity.class);
		tab(R.id.tab_answer, AnswerActivity.class);
		assertTrue(screen().contains("Long or short?"));
		tab(R.id.tab_result, ResultActivity.class);
		// After destroy and relaunch, the Result tab is restored because it was the last one
		// selected.
		destroy();
		d.launch();
		mMain = d.next(MainTabActivity.class);
		assertTrue(mMain.findViewById(R.id.tab_result).isSelected());
		assertEquals(ResultActivity.class, mMain.getCurrentActivity().getClass());
	}

	/** Destroys the main screen as the system does after finish(). */
	private void destroy()
	{
		// A bare Instrumentation runs pause, stop and destroy in that order.
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(mMain);
		in.callActivityOnStop(mMain);
		in.callActivityOnDestroy(mMain);
	}

	/** Back on the current tab; the quit dialog is answered with the given button. */
	private void back(int button)
	{
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's message must be the quit question, so back on a tab cannot pass by showing
		// some other dialog.
		assertEquals("是否退出应用?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		d.run(10);
	}

	/** Back on a tab asks to quit; cancel stays, yes finishes the app and clears its caches. */
	@Test
	public void exitsApp() throws Exception
	{
		startWithQuestions();
		d.waitFor("both pictures", () -> bigDir().list().length == 2);
		// Cancel dismisses the dialog and leaves the app running.
		back(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(mMain.isFinishing());
		tab(R.id.tab_user, ProfileActivity.class);
		back(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mMain.isFinishing());
		destroy();
		// Once the main screen is destroyed after yes, the picture directory is empty and the
		// process has been killed.
		assertEquals(0, bigDir().list().length);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
