/*
 * Shows more_about and writes the value of app.getVersion into about_version after the 版本 label.
 */
package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;

/**
 * 关于: the app's name and version.
 */
public class MoreAboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		((TextView) findViewById(R.id.about_version)).setText(String.format("版本:%s", app.getVersion()));
	}
}
