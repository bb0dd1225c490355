/*
 * Shows a fixed service price information layout; the title back action closes it.
 */
package com.zenmenex.mobile.ui.journey;

import android.os.Bundle;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;

public class PirceInfoActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.service_price_info);
	}

	@Override
	public void titleBack(View view) {
		finish();
	}
}
