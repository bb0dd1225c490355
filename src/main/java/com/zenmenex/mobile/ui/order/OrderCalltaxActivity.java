/*
 * Order screen that adds nothing to BaseOrderActivity's onCreate.
 */
package com.zenmenex.mobile.ui.order;

import android.os.Bundle;

public class OrderCalltaxActivity extends BaseOrderActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
