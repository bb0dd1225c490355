// Stand-in for the Baidu map SDK's BMapManager, the engine that the map and the searches share.
// There is no engine and no key here: it only holds the application context that MKSearch hands
// to Android's Geocoder, so init, start and stop have nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public void init() {
	}

	public void start() {
	}

	public void stop() {
	}
}
