package com.baidu.weiwenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.weiwenda.AppDriver;
import com.baidu.weiwenda.R;
import com.baidu.weiwenda.helper.LoginHelper;
import com.baidu.weiwenda.widget.Workspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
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

	/** J1: fresh install → help; logged out → login index; activated → main tab; not activated → activate; unknown BDUSS → logout. */
	@Test
	public void launchRoutesByStoredState() throws Exception
	{
		assertEquals("HelpActivity", launchTo());
		LoginHelper.setNotFirst(d.app);
		assertEquals("LoginIndexActivity", launchTo());

		d.signIn(d.user("alice", 2, 1));
		assertEquals("MainTabActivity", launchTo());
		d.signIn(d.register("bob", 1));
		assertEquals("ActivateActivity", launchTo());

		AppDriver.Account stale = d.register("carol", 2);
		stale.bduss = "unknown";
		d.signIn(stale);
		assertEquals("LoginIndexActivity", launchTo());
		assertFalse(LoginHelper.isLogin(d.app));
	}

	/** J2: a fresh install shows four help pages; the page button or a swipe moves on, the dots follow; the blank page or back ends it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpTourPagesToLogin() throws Exception
	{
		d.launch();
		HelpActivity help = d.next(HelpActivity.class);
		Workspace pages = (Workspace) help.findViewById(R.id.help_workspace);
		View dots = help.findViewById(R.id.help_indicator);
		assertEquals(5, pages.getChildCount());
		assertEquals("0/4", dots(dots));

		pageButton(pages).performClick();
		d.run(1000);
		assertEquals(1, pages.getCurrentScreen());
		assertEquals("1/4", dots(dots));

		swipe(pages);
		assertEquals(2, pages.getCurrentScreen());
		assertEquals("2/4", dots(dots));
		pageButton(pages).performClick();
		d.run(1000);
		pageButton(pages).performClick();
		d.run(1000);
		assertEquals(4, pages.getCurrentScreen());
		assertTrue(help.isFinishing());
		d.next(LoginIndexActivity.class);

		d.launch();
		help = d.next(HelpActivity.class);
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
		d.next(LoginIndexActivity.class);
	}

	private static View pageButton(Workspace pages)
	{
		return pages.getChildAt(pages.getCurrentScreen()).findViewById(R.id.help_item_img_btn);
	}

	private void swipe(View v)
	{
		float[] xs = {300, 250, 200, 200};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++)
		{
			MotionEvent ev = MotionEvent.obtain(0, i * 20, actions[i], xs[i], 100, 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		d.run(1000);
	}

	/** "lit/total": the dots that the indicator draws (16dp slots) and the one drawn with the light image. */
	private static String dots(View v)
	{
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int light = BitmapFactory.decodeResource(v.getResources(), R.drawable.indicator_progress).getPixel(4, 4);
		int slot = (int) (16 * v.getResources().getDisplayMetrics().density);
		String lit = "";
		for (int i = 0; i < v.getWidth() / slot; i++)
		{
			if (b.getPixel(i * slot + slot / 2, v.getHeight() / 2) == light)
			{
				lit += i;
			}
		}
		return lit + "/" + v.getWidth() / slot;
	}

	/** Starts the app and returns the screen that the splash opens. */
	private String launchTo()
	{
		Activity splash = d.launch();
		d.waitFor("the splash to route", () -> shadowOf(d.app).peekNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
		return shadowOf(d.app).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
