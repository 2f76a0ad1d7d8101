package com.lanviro.MusicTimerWidget.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host configuration: the activities that the tabs start are never SDK sandbox activities, so
 * Android's own activity start path runs without the sandbox service.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false keeps every tab's start on the ordinary activity path, which needs no
		// sandbox service.
		return false;
	}
}
