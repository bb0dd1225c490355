/*
 * Main tab that lists the four services fetched from "car/getService" through the cacheable API
 * client. Every resume reloads the list. The response handler picks one entry per sid, rebuilds
 * the table rows in a fixed order and stores the same four maps in services, which the click
 * listener indexes by row. Row 0 opens the map screen and the others open ServiceCarActivity, each
 * with its entry as a "service" JSON extra. Back presses count toward quitting the whole app.
 */
package com.zenmenex.mobile.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;
import com.zenmenex.mobile.ui.map.MapCalltaxActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TabJourneyActivity extends BaseActivity{
	private UITableView uiTableView;
	/**
	 * Row-ordered list of the four service entries. It is null until the first response arrives,
	 * and row taps read from it.
	 */
	private List<Map<String, String>> services;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_journey);
		onViewCreate();
		ActivityManager.getInstance().addTabActivity(this);
	}

	private void loadData() {
		CacheBuilder<String, String> builder = CacheBuilder.newServiceCacheBuilder(Collections.emptyList());
		CachableHandler handler = new CachableHandler(this, builder) {
			@Override
			public void handlerResponse(List<Map<String, String>> response) {
				// The response must hold at least four entries. These position defaults stand for
				// any of sids 3, 5, 1 and 2 that no entry carries, and when a sid appears twice
				// the later entry wins. A sid that is not an integer string stops the loop with a
				// NumberFormatException.
				Map<String, String> calltax = response.get(1);
				Map<String, String> rentfortimex = response.get(3);
				Map<String, String> getplain = response.get(0);
				Map<String, String> sendplain = response.get(2);
				for (Map<String, String> service : response) {
					switch (Integer.parseInt(service.get("sid"))) {
					case 3:
						calltax = service;
						break;
					case 5:
						rentfortimex = service;
						break;
					case 1:
						getplain = service;
						break;
					case 2:
						sendplain = service;
						break;
					}
				}
				// loadData runs on every resume, and the table is cleared each time before the
				// four rows go in again.
				uiTableView.clear();

				// Same order as the rows below, so a row index picks its own entry.
				services = MoreCollections.newArrayList(calltax, rentfortimex,
						getplain, sendplain);
				uiTableView.addBasicItem(R.drawable.service_calltax,
						calltax.get("name"), calltax.get("descr"));
				uiTableView.addBasicItem(R.drawable.sercice_rentfortimex,
						rentfortimex.get("name"), rentfortimex.get("descr"));
				uiTableView.addBasicItem(R.drawable.service_getplain,
						getplain.get("name"), getplain.get("descr"));
				uiTableView.addBasicItem(R.drawable.service_sendplain,
						sendplain.get("name"), sendplain.get("descr"));

				uiTableView.commit();
			}
		};
		CacheableZenmeNexApiClient.get(this, "car/getService", handler);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only on creation.
		loadData();
	}
	private void onViewCreate() {
		uiTableView = (UITableView) findViewById(R.id.tableView);
		uiTableView.setImageSize(105);
		uiTableView.setFontSize(34);
		uiTableView.setClickListener(new UITableView.ClickListener(){
			public void onClick(int index) {
				// Only row 0 goes to the map screen. The index also selects which stored entry is
				// sent.
				switch (index) {
				case 0:
					Intent intent=Intents.createIntent(TabJourneyActivity.this, MapCalltaxActivity.class);
					intent.putExtra("service", Jsons.toJson(services.get(index)));
					startActivity(intent);
					break;
				default:
					intent=Intents.createIntent(TabJourneyActivity.this,ServiceCarActivity.class);
					intent.putExtra("service", Jsons.toJson(services.get(index)));
					startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Takes a View, like the other public click methods here, and opens PhoneCallActivity.
	 */
	public void call(View view) {
		Intent intent=Intents.createIntent(this, PhoneCallActivity.class);
		startActivity(intent);
	}
	public void shock(View view) {
		Intent intent=Intents.createIntent(this,ShakeActivity.class);
		startActivity(intent);
	}

	/**
	 * This counter goes up only for a back press (not its repeats). The first shows the exit hint,
	 * and the second exits.
	 */
	int count = 0;

	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
				count++;
				if (count == 1) {
					app.mkMessage("再按一次退出程序");
				}
				if (count == 2) {
					// count is never reset, so after the hint the next back press exits at any
					// later time. Both ActivityManager groups are finished before System.exit ends
					// the process.
					ActivityManager.getInstance().finishedOrderChain();
					ActivityManager.getInstance().finishedTabMain();
					System.exit(0);
				}
			}
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
}
