/*
 * Shows the phone_call layout; call(View), shaped as a layout click handler, starts the intent
 * that Intents.createPhoneCall builds from the hotline string resource.
 */
package com.zenmenex.mobile.ui.journey;

import android.os.Bundle;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;

/**
 * 电话叫车: shows the service hotline and dials it.
 */
public class PhoneCallActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_call);
	}

	public void call(View view) {
		startActivity(Intents.createPhoneCall(getString(R.string.hotline)));
	}
}
