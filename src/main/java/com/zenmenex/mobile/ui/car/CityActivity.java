/*
 * Shows a list of cities from the cached API client and lets the user pick one: a tap stores that
 * city's map on the application object and closes the screen. The list is reloaded on every
 * resume, and the table rows and the citys list are filled together, so a row index is also a list
 * index. The title back action and the back key both finish without changing the city.
 */
package com.zenmenex.mobile.ui.car;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;

import java.util.List;
import java.util.Map;

public class CityActivity extends BaseActivity{
	private UITableView uiTableView;
	/**
	 * City maps in row order. onClick indexes it with the tapped row's position, so it must stay
	 * in step with the table.
	 */
	private List<Map<String, String>> citys;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.city);
		onViewCreate();
	}
	
	private void onViewCreate(){
		uiTableView = (UITableView) findViewById(R.id.tableView);
		citys = MoreCollections.newArrayList();
		
		uiTableView.setClickListener(new UITableView.ClickListener() {
			
			@Override
			public void onClick(int index) {
				Map<String, String> map = citys.get(index);
				
				ZenmeNexApplication app = (ZenmeNexApplication)getApplication();
				app.setCity(map);
				
				finish();
			}
		});
	}
	
	private void loadCity(){
		uiTableView.clear();
		citys.clear();
		
		CacheBuilder<String, String> cacheBuilder = CacheBuilder.newCityCacheBuilder(CacheBuilder.default_values);
		// The query asks for the first ten cities (limit=10, offset=0); no later page is
		// requested.
		CacheableZenmeNexApiClient.get(this, "city/getCity?limit=10&offset=0", new CachableHandler(this, cacheBuilder){
			@Override
			public void handlerResponse(List<Map<String, String>> response) {
				for (Map<String, String> city : response) {
					citys.add(city);
					// Each row shows the "city_name" value, while the whole map is kept in citys
					// for the click handler.
					uiTableView.addBasicItem(new BasicItem(city.get("city_name"), null, true));
				}
				uiTableView.commit();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadCity();
	}

	@Override
	public void titleBack(View view) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
        }
        // Back is consumed; a repeated back event is swallowed without finishing. Other keys keep
        // their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
