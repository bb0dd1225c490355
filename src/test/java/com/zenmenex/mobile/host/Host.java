/*
 * Static helpers for Robolectric tests. The first api() call starts the API replacement and writes
 * its base URL to the zenmenex.api.url system property, so anything that reads that property
 * earlier does not see it. get and login go through that same instance. The other helpers run the
 * main looper until a condition holds, build the activity the application last started, walk a
 * window's views to click a button by its text, and register a user whose token they keep on the
 * application.
 */
package com.zenmenex.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.commons.MoreCollections;

import stubs.api.ApiServer;

/**
 * Helpers of the tests and the start: the API replacement (one per run, on 127.0.0.1, the app's
 * API setting pointed at it), the main looper, and the activities the app starts.
 */
public final class Host {
	/**
	 * Shared by every test in the run; it is set on the first api() call and never replaced or
	 * stopped here.
	 */
	private static ApiServer api;

	private Host() {
	}

	/**
	 * Synchronized so that two concurrent first calls start only one server and set the property
	 * once.
	 */
	public static synchronized ApiServer api() {
		if (api == null) {
			api = ApiServer.start(0);
			System.setProperty("zenmenex.api.url", api.baseUrl());
		}
		return api;
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		// The condition is tested after each pass, before the deadline is, so it is checked at
		// least once even if running the looper takes longer than ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives work on other threads time to post to the looper before the next pass.
			Thread.sleep(20);
		}
	}

	/** The intent of the activity the app started last, or null. */
	public static Intent nextStarted() {
		// Robolectric takes the intent off its record of started activities, so two calls do not
		// return the same intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and resumes the activity the app started last, checking its class. */
	public static <T extends Activity> T next(Class<T> type) {
		// With no started activity this is null, and the next line throws NullPointerException
		// instead of failing the assertion.
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() creates, starts, resumes and shows the activity, so its views exist when click
		// searches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view and every view below it, in order. */
	public static List<View> views(View view) {
		// Preorder: a parent comes before its children, which keep their child order. A layout
		// holding buttons A and B gives [layout, A, B].
		List<View> all = new ArrayList<View>();
		all.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return all;
	}

	/** Clicks the button showing the text. */
	public static View click(Activity activity, String text) {
		// Starts at the decor view so the whole window is searched. When two buttons show the same
		// text, the first in tree order is clicked.
		for (View view : views(activity.getWindow().getDecorView())) {
			if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
				view.performClick();
				return view;
			}
		}
		// fail throws with the missing text as its message; the return after it only satisfies the
		// compiler.
		fail(text);
		return null;
	}

	/** Registers a user through the API replacement and keeps it on the application as logged in. */
	public static String login(String phone, String name) throws Exception {
		get("user/registerCode?phone=" + phone + "&uname=");
		// Reads back the code that the previous request had the replacement issue for this phone,
		// so these two steps must stay in this order.
		String code = api().issuedCode(phone);
		// Only the name is URL-encoded; the phone and code go in as given, so they must already be
		// URL-safe. The token is the data field of the JSON reply.
		String token = new JSONObject(get("user/register?uname=" + URLEncoder.encode(name, "UTF-8") + "&code=" + code
				+ "&phone=" + phone)).getString("data");
		ZenmeNexApplication app = (ZenmeNexApplication) RuntimeEnvironment.getApplication();
		app.setUser(MoreCollections.newHashMap("uname", name, "phone", phone, "token", token));
		return token;
	}

	/** A GET of the API replacement, as text. */
	public static String get(String path) throws Exception {
		InputStream in = new URL(api().baseUrl() + path).openStream();
		try {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token. An empty body makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
