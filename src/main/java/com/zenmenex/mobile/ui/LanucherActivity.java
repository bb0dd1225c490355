/*
 * Shows a splash layout for two seconds, then opens WhatsNewActicity on a first start or
 * ZenmeNexMainActivity otherwise, and finishes itself so it leaves the back stack.
 */
package com.zenmenex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Intents;

import java.util.concurrent.TimeUnit;

public class LanucherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanucher);

		final ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
		app.setReload(true);
		// The Handler is created on the UI thread, so run() executes there after the delay and can
		// start activities.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent start;
				if (app.isFirstStart()) {
					// 第一次启动.启动欢迎界面
					start = Intents.createIntent(LanucherActivity.this, WhatsNewActicity.class);
					// The flag is cleared only after the welcome intent is built, so this launch
					// still opens the welcome screen.
					app.setFirstStart(false);
				} else {
					start = Intents.createIntent(LanucherActivity.this, ZenmeNexMainActivity.class);
				}
				startActivity(start);
				finish();
			}

		}, TimeUnit.SECONDS.toMillis(2));
	}

}
