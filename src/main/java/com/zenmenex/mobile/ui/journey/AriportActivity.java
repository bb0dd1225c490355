/*
 * Lists the airports of the city held by the application object and hands the tapped one back to
 * the calling activity as JSON under "airport", then finishes. The list is reloaded on each
 * resume. The back key and the cancel action finish without setting a result here.
 */
package com.zenmenex.mobile.ui.journey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;

import java.util.List;
import java.util.Map;

public class AriportActivity extends Activity {
	private UITableView uiTableView;
	/**
	 * Airport maps in row order, so a click index picks the airport of that row.
	 */
	private List<Map<String, String>> datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ariport);
		onCreateView();
	}

	private void onCreateView() {
		uiTableView = (UITableView) findViewById(R.id.tableView);
		datas = MoreCollections.newArrayList();
		uiTableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				Map<String, String> map = datas.get(index);
				
				Intent intent = Intents.createIntent();
				intent.putExtra("airport", Jsons.toJson(map));
				// The result code is Intents.INTENT_RESULT_AIRPORT_CODE rather than RESULT_OK, so
				// the caller has to test for that value.
				setResult(Intents.INTENT_RESULT_AIRPORT_CODE, intent);
				finish();
			}
		});
	}

	private void loadData() {
		// Clearing here empties the table before the request; the handler clears again before it
		// fills the rows.
		uiTableView.clear();
		datas.clear();

		ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
		// getCity() must already hold a map; if it returns null, this line throws.
		String cityId = app.getCity().get("city_id");
		CacheBuilder<String, String> builder = CacheBuilder
				.newAriportCacheBuilder(cityId);

		CacheableZenmeNexApiClient.get(this, Constant.getCityAirport(cityId),
				new CachableHandler(this, builder) {

					@Override
					public void handlerResponse(
							List<Map<String, String>> response) {
						// Rows are ordered by "id" compared as strings, ignoring case, so ids "10"
						// and "9" come out with "10" before "9".
						response = MoreCollections.sort(response, "id",
								String.CASE_INSENSITIVE_ORDER);

						// datas is filled in sorted order, so a click index maps to the same
						// airport as its row. Each response replaces the rows of the one before.
						uiTableView.clear();
						datas.clear();
						for (Map<String, String> airport : response) {
							datas.add(airport);
							uiTableView.addBasicItem(airport.get("airport_name"));
						}
						uiTableView.commit();
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        // Back, repeats included, is consumed; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	public void cancel(View v){
		finish();
	}
}
