/*
 * Answers GET calls from the SharedPreferences cache when it holds data, and otherwise sends the
 * request through ZenmeNexApiClient's shared AsyncHttpClient. On a network success, the handler
 * fills the cache under its builder's cache name for the next call.
 */
package com.zenmenex.mobile.core;

import android.app.Activity;

import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.SharedPreferencesCache;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;
import java.util.Map;

public final class CacheableZenmeNexApiClient {

	public static final String BASE_URL = ZenmeNexApiClient.BASE_URL;

	public static AsyncHttpClient getClient() {

		return ZenmeNexApiClient.getClient();
	}

	public static void get(Activity currentActivity, String relativeUrl,
			CachableHandler httpResponseHandler) {
		// On a cache hit, handlerResponse is called directly on the calling thread, so onStart,
		// the loading dialog and onFinish never run. An expired cache, or one that was never
		// written, reads as empty and goes to the network.
		List<Map<String, String>> cache = SharedPreferencesCache.readCacheAsList(
				currentActivity.getApplication(), httpResponseHandler
						.getBuilder().getCacheName());
		if (!cache.isEmpty()) {
			httpResponseHandler.handlerResponse(cache);
		} else {
			getClient().get(currentActivity, getAbsoluteUrl(relativeUrl),
					httpResponseHandler);
		}
	}

	public static void cancel(Activity current, boolean mayInterruptIfRunning) {

		getClient().cancelRequests(current, mayInterruptIfRunning);
	}

	/**
	 * Joins the two strings with no separator, so the slash between them must come from exactly
	 * one side.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {

		return String.format("%s%s", BASE_URL, relativeUrl);
	}
}
