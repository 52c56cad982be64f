package com.baidu.weiwenda;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MainTabActivity hosts its tabs with LocalActivityManager, whose ActivityThread.startActivityNow
 * asks this platform class about SDK sandbox intents through a package manager call that
 * Robolectric does not answer. No intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority
{
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
	{
		return false;
	}
}
