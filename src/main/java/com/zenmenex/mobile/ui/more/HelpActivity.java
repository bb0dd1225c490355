package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
		InputStream in = getResources().openRawResource(id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
