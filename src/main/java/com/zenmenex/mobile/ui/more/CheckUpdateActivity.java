package com.zenmenex.mobile.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;

/**
 * 检测新版本: asks off the main thread, then offers the update as the main screen does, or says
 * the app is up to date.
 */
public class CheckUpdateActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
		final TextView text = (TextView) findViewById(R.id.update_text);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = app.checkNewUpdate();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url == null) {
							text.setText("当前已是最新版本");
						} else {
							text.setText("发现新版本");
							offerUpdate(url);
						}
					}
				});
			}
		}).start();
	}

	private void offerUpdate(final String url) {
		new AlertDialog.Builder(this).setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = Intents.createIntent(CheckUpdateActivity.this, UpdateService.class);
						updateIntent.putExtra("update", url);
						updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
						startService(updateIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
