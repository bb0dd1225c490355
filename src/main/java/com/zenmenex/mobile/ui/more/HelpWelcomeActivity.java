/*
 * Builds a two-row UITableView of terms titles and, when a row is clicked, opens HelpActivity with
 * the matching raw text id.
 */
package com.zenmenex.mobile.ui.more;

import android.content.Intent;
import android.os.Bundle;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;

/**
 * 帮助与条款说明: one row per terms text, each opening HelpActivity.
 */
public class HelpWelcomeActivity extends BaseActivity {
	/**
	 * Row order of the table below.
	 */
	private final int[] texts = new int[] { R.raw.register, R.raw.use_car };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_welcome);
		UITableView tableView = (UITableView) findViewById(R.id.tableView);
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				Intent intent = Intents.createIntent(HelpWelcomeActivity.this, HelpActivity.class);
				// The click index follows add order, so texts must keep the order of the
				// addBasicItem calls below: row 0 opens register and row 1 opens use_car.
				intent.putExtra("help_extra", texts[index]);
				startActivity(intent);
			}
		});
		tableView.addBasicItem(new BasicItem("注册条款", null, true));
		tableView.addBasicItem(new BasicItem("用车条款", null, true));
		// Rows appear only after commit().
		tableView.commit();
	}
}
