/*
 * Shows the whats_new layout; enter(View), which has the signature of a layout click handler,
 * opens ZenmeNexMainActivity through Intents.startActivityAndFinished.
 */
package com.zenmenex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Intents;

/**
 * Welcome screen, shown on the first start only (LanucherActivity decides).
 */
public class WhatsNewActicity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);
	}

	public void enter(View view) {
		Intents.startActivityAndFinished(this, ZenmeNexMainActivity.class);
	}
}
