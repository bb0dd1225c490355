/*
 * Lists two sharing targets with logos in a UITableView and opens ShareActivity with a share_type
 * taken from the clicked row.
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
 * 分享: Tencent weibo (share_type 1) and Sina weibo (share_type 2), each opening ShareActivity.
 */
public class MoreShareWelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_share_welcome);
		UITableView tableView = (UITableView) findViewById(R.id.tableView);
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				Intent intent = Intents.createIntent(MoreShareWelcomeActivity.this, ShareActivity.class);
				// share_type is the row index plus one, so row 0 sends 1; reordering the
				// addBasicItem calls changes which type each logo sends.
				intent.putExtra("share_type", index + 1);
				startActivity(intent);
			}
		});
		// The image constructor makes both rows clickable, which lets their clicks reach the
		// listener.
		tableView.addBasicItem(new BasicItem(R.drawable.logo_tencentweibo, "腾讯微博", null));
		tableView.addBasicItem(new BasicItem(R.drawable.logo_sinaweibo, "新浪微博", null));
		tableView.commit();
	}
}
