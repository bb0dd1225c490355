/*
 * Overrides onCreate only to call the superclass, so the screen and the order logic all come from
 * BaseOrderActivity.
 */
package com.zenmenex.mobile.ui.order;

import android.os.Bundle;

/**
 * 预约用车 (sid 5). Adds nothing beyond BaseOrderActivity.
 */
public class OrderRentfortimexActivity extends BaseOrderActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
