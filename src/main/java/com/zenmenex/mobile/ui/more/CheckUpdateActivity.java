/*
 * Shows check_update and fills update_text with the outcome of app.checkNewUpdate. A null result
 * reads as already up to date; any URL reads as a new version and is handed to
 * ZenmeNexMainActivity.offerUpdate with this screen.
 */
package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;

/**
 * 检测新版本: asks off the main thread, then offers the update as the main screen does, or says
 * the app is up to date.
 */
public class CheckUpdateActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
		final TextView text = (TextView) findViewById(R.id.update_text);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = app.checkNewUpdate();
				// The worker thread may not touch views, so the result is posted back to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url == null) {
							text.setText("当前已是最新版本");
						} else {
							text.setText("发现新版本");
							ZenmeNexMainActivity.offerUpdate(CheckUpdateActivity.this, url);
						}
					}
				});
			}
		}).start();
	}
}
