package com.baidu.weiwenda.activity;

import static org.junit.Assert.*;
import android.app.Activity;
import com.baidu.weiwenda.AppDriver;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	AppDriver d;
	@Before public void up() throws Exception { d = new AppDriver(); }
	@After public void down() { d.close(); }
	@Test public void firstLaunch() throws Exception {
		d.launch();
		Activity a = d.next();
		System.out.println("NEXT " + a.getClass());
	}
	@Test public void loggedIn() throws Exception {
		AppDriver.Account u = d.user("alice", 2, 1);
		d.signIn(u);
		d.launch();
		Activity a = d.next();
		System.out.println("NEXT2 " + a.getClass());
	}
}
