/*
 * Hosts the app's five tab screens in a TabHost, selected through five image buttons. On creation
 * it wires the buttons and starts a background update check. The check's result comes back through
 * a main-thread Handler and may raise an upgrade dialog. It then adds the tabs, putting the order
 * tab first when the launching intent carries the "order" flag. Clicks, setJourney and setOrder
 * all switch tabs the same way: reset every button to its normal image, select the tab by tag,
 * mark the chosen button pressed and record it in currentTab.
 */
package com.zenmenex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.ui.account.TabAccountActivity;
import com.zenmenex.mobile.ui.car.TabCarActivity;
import com.zenmenex.mobile.ui.journey.TabJourneyActivity;
import com.zenmenex.mobile.ui.more.TabMoreActivity;
import com.zenmenex.mobile.ui.more.UpdateService;
import com.zenmenex.mobile.ui.order.TabOrderActivity;

@SuppressWarnings("deprecation")
public class ZenmeNexMainActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Static so setCurrentTag can reach it without an instance; it holds the TabHost of the most
	 * recently created main screen and is null until onViewCreate runs.
	 */
	public static TabHost mTabHost;
	public ImageView mCarTab;
	public ImageView mOrderTab;
	public ImageView mJourneyTab;
	public ImageView mAccountTab;
	public ImageView mMoreTab;

	private ZenmeNexApplication app;
	private Intent mCarIntent;
	private Intent mOrderIntent;
	private Intent mJourneyIntent;
	private Intent mAccountIntent;
	private Intent mMoreIntent;
	// 是否以订单页作为初始页
	private boolean isOrder;
	/**
	 * View id of the button shown as selected; it starts at the journey button because the journey
	 * tab is normally added first, and TabHost makes its first added tab current.
	 */
	private int currentTab = R.id.img_journey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZenmeNexApplication) getApplication();
		setContentView(R.layout.main_zenmenex);
		// Must run before onIntentCreate, which adds tabs through mTabHost and, in the order case,
		// changes the button images assigned here.
		onViewCreate();
		// The update check runs off the UI thread; its result, a URL or null, is posted to handler
		// so any dialog is shown on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = app.checkNewUpdate();
				Message msg = new Message();
				msg.obj = url;
				handler.sendMessage(msg);
			}
		}).start();
		// Read before onIntentCreate because it decides which tab is added first.
		isOrder = getIntent().getBooleanExtra("order", false);
		onIntentCreate();
	}

	private void onViewCreate() {
		ActivityManager.getInstance().addTabActivity(this);
		mTabHost = getTabHost();
		mCarTab = (ImageView) findViewById(R.id.img_car);
		mOrderTab = (ImageView) findViewById(R.id.img_order);
		mJourneyTab = (ImageView) findViewById(R.id.img_journey);
		mAccountTab = (ImageView) findViewById(R.id.img_account);
		mMoreTab = (ImageView) findViewById(R.id.img_more);

		mCarTab.setOnClickListener(this);
		mOrderTab.setOnClickListener(this);
		mJourneyTab.setOnClickListener(this);
		mAccountTab.setOnClickListener(this);
		mMoreTab.setOnClickListener(this);
	}

	private void onIntentCreate() {
		mCarIntent = Intents.createIntent(this, TabCarActivity.class);
		mOrderIntent = Intents.createIntent(this, TabOrderActivity.class);
		mJourneyIntent = Intents.createIntent(this, TabJourneyActivity.class);
		mAccountIntent = Intents.createIntent(this, TabAccountActivity.class);
		mMoreIntent = Intents.createIntent(this, TabMoreActivity.class);
		// With the order flag, the order tab goes first and setOrder selects it and marks its
		// button; otherwise the journey tab is first and stays current, matching the initial
		// currentTab.
		if (isOrder) {
			mTabHost.addTab(buildTabSpec("TAB_TAG_ORDER", R.string.tab_order, R.drawable.tab_order_normal, mOrderIntent));
			mTabHost.addTab(buildTabSpec("TAB_TAG_JOURNEY", R.string.tab_journey, R.drawable.tab_journey_pressed,
					mJourneyIntent));
			currentTab = R.id.img_order;
			setOrder();
		} else {
			mTabHost.addTab(buildTabSpec("TAB_TAG_JOURNEY", R.string.tab_journey, R.drawable.tab_journey_pressed,
					mJourneyIntent));
			mTabHost.addTab(buildTabSpec("TAB_TAG_ORDER", R.string.tab_order, R.drawable.tab_order_normal, mOrderIntent));
		}
		mTabHost.addTab(buildTabSpec("TAB_TAG_CAR", R.string.tab_car, R.drawable.tab_car_normal, mCarIntent));
		mTabHost.addTab(buildTabSpec("TAB_TAG_ACCOUNT", R.string.tab_account, R.drawable.tab_account_normal, mAccountIntent));
		mTabHost.addTab(buildTabSpec("TAB_TAG_MORE", R.string.tab_more, R.drawable.tab_more_normal, mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is swallowed, so a single back tap never closes this screen;
		// repeated events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so it handles
	 * messages on that thread's looper.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null)
				;// 不需要更新则不提示
			else {
				offerUpdate(ZenmeNexMainActivity.this, (String) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View view) {
		int clickId = view.getId();
		Log.i("MainActivity-onClick", String.format("clickId(%s)-currentId(%s)", clickId, currentTab));
		// A tap on the already selected button does nothing, so the tab is not reselected and the
		// reload flag is not set.
		if (currentTab != clickId) {
			app.setReload(true);
			// Every button is set to its normal image first, so after the switch only the chosen
			// one shows the pressed image.
			reset();
			switch (clickId) {
			case R.id.img_car:
				setCurrentTag("TAB_TAG_CAR", R.drawable.tab_car_pressed, mCarTab);
				break;
			case R.id.img_order:
				setCurrentTag("TAB_TAG_ORDER", R.drawable.tab_order_pressed, mOrderTab);
				break;
			case R.id.img_journey:
				setCurrentTag("TAB_TAG_JOURNEY", R.drawable.tab_journey_pressed, mJourneyTab);
				break;
			case R.id.img_account:
				setCurrentTag("TAB_TAG_ACCOUNT", R.drawable.tab_account_pressed, mAccountTab);
				break;
			case R.id.img_more:
				setCurrentTag("TAB_TAG_MORE", R.drawable.tab_more_pressed, mMoreTab);
				break;
			}
			currentTab = clickId;
		}
	}

	/**
	 * Offers the update at url; 更新 hands it to UpdateService. CheckUpdateActivity offers it too.
	 * A screen already finished has no window left for the offer, so it is not shown there.
	 */
	public static void offerUpdate(final Activity activity, final String url) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = Intents.createIntent(activity,
								UpdateService.class);
						// The service receives the download URL under "update" and the app name
						// under "app_name".
						updateIntent.putExtra("update", url);
						updateIntent.putExtra("app_name", activity.getResources().getString(R.string.app_name));
						activity.startService(updateIntent);
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		alert.create().show();
	}

	/**
	 * Only selects the tab and swaps one image; callers must reset the other buttons and update
	 * currentTab themselves.
	 */
	public static void setCurrentTag(String tagName, int res, ImageView imageView) {
		mTabHost.setCurrentTabByTag(tagName);
		imageView.setImageResource(res);
	}

	public void setJourney() {
		reset();
		setCurrentTag("TAB_TAG_JOURNEY", R.drawable.tab_journey_pressed, mJourneyTab);
		currentTab = R.id.img_journey;
	}

	public void setOrder() {
		reset();
		setCurrentTag("TAB_TAG_ORDER", R.drawable.tab_order_pressed, mOrderTab);
		currentTab = R.id.img_order;
	}

	public void reset() {
		mCarTab.setImageResource(R.drawable.tab_car_normal);
		mOrderTab.setImageResource(R.drawable.tab_order_normal);
		mJourneyTab.setImageResource(R.drawable.tab_journey_normal);
		mAccountTab.setImageResource(R.drawable.tab_account_normal);
		mMoreTab.setImageResource(R.drawable.tab_more_normal);
	}

}
