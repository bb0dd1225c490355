package com.zenmenex.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/**
 * Helpers of the tests and the start: the API replacement (one per run, on 127.0.0.1, the app's
 * API setting pointed at it), the main looper, and the activities the app starts.
 */
public final class Host {
	private static ApiServer api;

	private Host() {
	}

	public static synchronized ApiServer api() {
		if (api == null) {
			api = ApiServer.start(0);
			System.setProperty("zenmenex.api.url", api.baseUrl());
		}
		return api;
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** The intent of the activity the app started last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and resumes the activity the app started last, checking its class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
