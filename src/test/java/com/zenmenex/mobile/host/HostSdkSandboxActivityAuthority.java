/*
 * Robolectric shadow that answers false for every intent, so no started activity is treated as an
 * SDK sandbox activity. The shadowed class is named by string because it is not in the public
 * Android SDK.
 */
package com.zenmenex.mobile.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host part: no activity started here is an SDK sandbox activity. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
