package com.baidu.weiwenda;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own shadow answers ActivityGroup.getCurrentActivity from a field that only a test
 * sets; the platform asks its LocalActivityManager, which MainTabActivity's tabs run in.
 */
@Implements(ActivityGroup.class)
public class ShadowTabGroup extends ShadowActivityGroup
{
	@RealObject
	private ActivityGroup mReal;

	@Implementation
	@Override
	protected Activity getCurrentActivity()
	{
		return mReal.getLocalActivityManager().getCurrentActivity();
	}
}
