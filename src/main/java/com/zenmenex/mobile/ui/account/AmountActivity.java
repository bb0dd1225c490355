/*
 * Lets the user pick a top-up amount from a fixed list and returns it to the caller. The table
 * rows are rebuilt from datas on every onResume in the same order, so a clicked row index maps
 * straight back to its amount. That amount is returned in an "amount" extra with
 * Intents.PAY_TYPE_RESULT_AMOUNT_CODE.
 */
package com.zenmenex.mobile.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.UITableView;

import java.util.List;

public class AmountActivity extends Activity {
	private UITableView uiTableView;
	private List<Integer> datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amount);
		onCreateView();
	}

	private void onCreateView() {
		// Amounts in yuan. Each row label appends 元, so 50 becomes "50元".
		datas = MoreCollections.newArrayList(20, 30, 50, 100, 300, 500, 800,
				1000, 2000);
		uiTableView = (UITableView) findViewById(R.id.tableView);
		uiTableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				Integer amount = datas.get(index);
				Intent intent = Intents.createIntent();
				intent.putExtra("amount", amount);
				setResult(Intents.PAY_TYPE_RESULT_AMOUNT_CODE, intent);
				finish();
			}
		});
	}

	private void loadData() {
		// Clearing first keeps repeated resumes from stacking duplicate rows. commit runs only
		// after all items are added.
		uiTableView.clear();
		for (Integer integer : datas) {
			uiTableView.addBasicItem(String.format("%s元", integer));
		}
		uiTableView.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes without setting a result; every back event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
