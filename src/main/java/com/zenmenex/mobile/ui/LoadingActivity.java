/*
 * Activity that only runs the base creation step and sets no layout.
 */
package com.zenmenex.mobile.ui;

import android.app.Activity;
import android.os.Bundle;

public class LoadingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
