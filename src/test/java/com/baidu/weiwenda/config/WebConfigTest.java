/*
 * Checks that WebConfig.getNewUrl appends channel and versioncode after "?" or after "&" when a
 * query already exists, and that appendFirstParam with true adds first=1.
 */
package com.baidu.weiwenda.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The common query parameters join a URL with or without its own query; "" stays "". */
@RunWith(RobolectricTestRunner.class)
public class WebConfigTest
{
	@Test
	public void addsChannelAndVersionAsQueryParameters()
	{
		WebConfig.CHANNEL = "1413b";
		WebConfig.VERSION_CODE = "7";
		assertEquals("http://h/a?channel=1413b&versioncode=7", WebConfig.getNewUrl("http://h/a"));
		assertEquals("http://h/a?time=5&channel=1413b&versioncode=7", WebConfig.getNewUrl("http://h/a?time=5"));
		// An empty URL gets no parameters at all.
		assertEquals("", WebConfig.getNewUrl(""));
		assertEquals("http://h/a?x=1&first=1", WebConfig.appendFirstParam("http://h/a?x=1", true));
	}
}
