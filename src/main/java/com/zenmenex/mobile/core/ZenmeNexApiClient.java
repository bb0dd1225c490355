/*
 * Thin static wrapper around one AsyncHttpClient that every caller shares, including the caching
 * client. It prefixes relative paths with a base URL read once, at class load, from the
 * zenmenex.api.url system property. Requests started with an Activity can be cancelled per
 * Activity, but the overload without one does not register the request under any Activity.
 */
package com.zenmenex.mobile.core;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public final class ZenmeNexApiClient {

	public static final String BASE_URL = System.getProperty("zenmenex.api.url", "http://rides.example/api/");

	private static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {

		return ASYNC_HTTP_CLIENT;
	}

	public static void get(Activity currentActivity, String relativeUrl,
			AsyncHttpResponseHandler httpResponseHandler) {

		getClient().get(currentActivity, getAbsoluteUrl(relativeUrl),
				httpResponseHandler);
	}

	public static void cancel(Activity current, boolean mayInterruptIfRunning) {

		getClient().cancelRequests(current, mayInterruptIfRunning);
	}

	public static void get(String relativeUrl,
			AsyncHttpResponseHandler httpResponseHandler) {

		getClient().get(getAbsoluteUrl(relativeUrl), httpResponseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {

		return String.format("%s%s", BASE_URL, relativeUrl);
	}
}
