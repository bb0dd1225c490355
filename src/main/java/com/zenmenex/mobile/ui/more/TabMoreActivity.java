/*
 * Builds the "more" tab as a six-row table; each row index opens its own screen. The scroll view
 * is sized from the screen height after the content is laid out. The activity also registers
 * itself with ActivityManager as a tab activity.
 */
package com.zenmenex.mobile.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;

/**
 * more
 * 
 */
public class TabMoreActivity extends BaseActivity {
	private UITableView tableView; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_more);

		onViewCreate();
		// Registration happens after the views are built, so the manager receives a fully set up
		// tab.
		ActivityManager.getInstance().addTabActivity(this);
		
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		//窗口的高度  
		int screenHeight = dm.heightPixels;
		
		ViewGroup.LayoutParams lp;
		
		lp = sv.getLayoutParams();
		// Leaves 180 pixels of the screen for the content around the scroll view; on an
		// 800-pixel-high screen the scroll view gets 620 pixels.
		lp.height = screenHeight - 180;
		sv.setLayoutParams(lp);
	}
	private void onViewCreate() {

		tableView = (UITableView) findViewById(R.id.tableView);
		
		tableView.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				// The indices follow the order of the addBasicItem calls below: 0 share, 1
				// feedback, 2 update check, 3 more apps, 4 about, 5 help. Adding or reordering
				// rows requires matching changes here.
				switch (index) {
				case 0:
					Intent sharewelcome = Intents.createIntent(TabMoreActivity.this, MoreShareWelcomeActivity.class);
					startActivity(sharewelcome);
					break;
				case 1:
					Intent feedback = Intents.createIntent(TabMoreActivity.this, FeedbackActivity.class);
					startActivity(feedback);
					break;
				case 2:
					Intent checkupdate = Intents.createIntent(TabMoreActivity.this, CheckUpdateActivity.class);
					startActivity(checkupdate);
					break;
				case 3:
					Intent moreapps = Intents.createIntent(TabMoreActivity.this, MoreAppsActivity.class);
					startActivity(moreapps);
					break;
				case 4:
					Intent about = Intents.createIntent(TabMoreActivity.this, MoreAboutActivity.class);
					startActivity(about);
					break;
				case 5:
					Intent gethelp = Intents.createIntent(TabMoreActivity.this, HelpWelcomeActivity.class);
					startActivity(gethelp);
					break;
				default:
					break;
				}
			}
		});
		
		tableView.addBasicItem(new BasicItem(R.drawable.more_share_over, "分享", null));
		tableView.addBasicItem(new BasicItem(R.drawable.more_comment, "意见反馈", null));
		// Only this row has a subtitle, the version string taken from app.getVersion().
		tableView.addBasicItem(new BasicItem(R.drawable.more_version, "检测新版本", app.getVersion()));
		tableView.addBasicItem(new BasicItem(R.drawable.more_apps, "更多应用", null));
		tableView.addBasicItem(new BasicItem(R.drawable.more_about, "关于", null));
		tableView.addBasicItem(new BasicItem(R.drawable.more_help, "帮助与条款说明", null));
		// commit() comes after all six rows are added, so the table is built from the complete
		// list.
		tableView.commit();
	}
}
