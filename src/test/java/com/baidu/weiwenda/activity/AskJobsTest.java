package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;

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
import java.io.FileOutputStream;

/** J18-J22: the Ask tab, its picture, audience, category and friend screens. */
@RunWith(RobolectricTestRunner.class)
public class AskJobsTest
{
	private AppDriver d;
	private MainTabActivity mMain;
	private AskActivity mAsk;

	@Before
	public void setUp() throws Exception
	{
		d = new AppDriver();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		d.close();
	}

	private static String toast()
	{
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Starts the app for a, opens the Ask tab. */
	private AskActivity openAsk(AppDriver.Account a) throws Exception
	{
		d.signIn(a);
		d.launch();
		mMain = d.next(MainTabActivity.class);
		mMain.findViewById(R.id.tab_ask).performClick();
		mAsk = (AskActivity) mMain.getLocalActivityManager().getActivity(MainTabActivity.TAB_TAG_ASK);
		// Robolectric's getParent() answers only what a test sets; on Android it is the tab group
		shadowOf(mAsk).setParent(mMain);
		return mAsk;
	}

	/**
	 * Hands a result to the Ask tab as its ActivityGroup does on Android (child.onActivityResult):
	 * Robolectric logs a tab child's request without the child's id and dispatches past the group.
	 */
	private void deliver(Intent request, int resultCode, Intent data)
	{
		int code = -1;
		for (IntentForResult r; (r = shadowOf(mMain).getNextStartedActivityForResult()) != null;) {
			if (r.intent.filterEquals(request)) {
				code = r.requestCode;
			}
		}
		shadowOf(mAsk).callOnActivityResult(code, resultCode, data);
		d.run(10);
	}

	private void deliver(Activity child)
	{
		deliver(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void jpeg(File f) throws Exception
	{
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private void pickImage(int item)
	{
		mAsk.findViewById(R.id.iv_ask_question_image).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** Takes a photo: the camera app writes a JPEG where EXTRA_OUTPUT says and answers RESULT_OK. */
	private void camera() throws Exception
	{
		pickImage(0);
		Intent cam = shadowOf(d.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		deliver(cam, Activity.RESULT_OK, new Intent());
	}

	private boolean hasPicture()
	{
		return ((ImageView) mAsk.findViewById(R.id.iv_ask_question_image)).getScaleType() == ImageView.ScaleType.FIT_CENTER;
	}

	private ListView categories(Activity cat)
	{
		return (ListView) cat.findViewById(R.id.category_content_list);
	}

	private void category(int position)
	{
		mAsk.findViewById(R.id.tv_send_question_category).performClick();
		Activity cat = d.next(QuestionCategoryActivity.class);
		ListView l = categories(cat);
		d.waitFor("the categories", () -> l.getChildCount() > position);
		l.performItemClick(l.getChildAt(position), position, l.getItemIdAtPosition(position));
		deliver(cat);
	}

	/** Opens the audience screen, taps the given toggles and finishes. */
	private void audience(int... toggles)
	{
		mAsk.findViewById(R.id.btn_send_peoples).performClick();
		Activity people = d.next(PeopleCategoryActivity.class);
		for (int id : toggles) {
			people.findViewById(id).performClick();
		}
		people.findViewById(R.id.title_layout_right).performClick();
		deliver(people);
	}

	private void text(String s)
	{
		((EditText) mAsk.findViewById(R.id.et_ask_message)).setText(s);
	}

	private String commit()
	{
		ShadowToast.reset();
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.run(10);
		return toast();
	}

	private String pushedTo(AppDriver.Account a) throws Exception
	{
		return d.call("/appno/view/getpushquestion", a.bduss);
	}

	private void befriend(AppDriver.Account a, AppDriver.Account b) throws Exception
	{
		d.call("/appno/submit/addfriend", a.bduss, "uid", b.uid);
		d.call("/appno/submit/approvefriend", b.bduss, "uid", a.uid, "type", "1");
	}

	@Test
	public void asksWomenAQuestionWithAPhoto() throws Exception
	{
		AppDriver.Account she = d.user("she", 2, 1), he = d.user("he", 1, 1);
		openAsk(d.user("asker", 1, 2));
		camera();
		assertTrue(hasPicture());
		text("Which colour suits me?");
		audience(R.id.send_people_sex_male);
		category(1);
		assertEquals("服饰", ((TextView) mAsk.findViewById(R.id.tv_send_question_category)).getText().toString());
		mAsk.findViewById(R.id.btn_ask_commit).performClick();
		d.waitFor("the success toast", () -> "问题提交成功".equals(toast()));

		View tip = mMain.findViewById(R.id.tab_content_foreground);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("", ((EditText) mAsk.findViewById(R.id.et_ask_message)).getText().toString());
		assertEquals(mAsk.getString(R.string.question_category),
				((TextView) mAsk.findViewById(R.id.tv_send_question_category)).getText().toString());
		assertFalse(hasPicture());
		d.run(5000);
		assertEquals(View.GONE, tip.getVisibility());

		String pushed = pushedTo(she);
		assertTrue(pushed, pushed.contains("Which colour suits me?") && pushed.contains("服饰"));
		assertTrue(pushedTo(he).contains("508"));
	}
}
