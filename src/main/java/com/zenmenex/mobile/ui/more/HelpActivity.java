/*
 * Reads a raw resource into a string with BaseHelper.convertStreamToString and shows it in
 * help_text; without the extra it falls back to R.raw.register.
 */
package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.alipay.BaseHelper;

import java.io.IOException;

/**
 * Shows the raw text whose id comes in the int extra "help_extra" (e.g. R.raw.register).
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		int raw = getIntent().getIntExtra("help_extra", R.raw.register);
		((TextView) findViewById(R.id.help_text)).setText(readRaw(raw));
	}

	private String readRaw(int id) {
		try {
			return BaseHelper.convertStreamToString(getResources().openRawResource(id));
		} catch (IOException e) {
			return "";
		}
	}
}
