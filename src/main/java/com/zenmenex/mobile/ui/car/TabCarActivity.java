/*
 * Lists the car types offered in the city held by the application object, each row with an icon,
 * model name, whole-yuan price and description. Tapping a row opens ServiceTypeActivity with that
 * car as JSON. loadData runs on every resume, so after the city button opens CityActivity and the
 * user picks a city, coming back reloads the list for that city. Cars arrive through the cached
 * API client, are put in a fixed type order, and are kept in cars in the same order as the rows,
 * so a click index finds its car.
 */
package com.zenmenex.mobile.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;
import com.zenmenex.mobile.ui.journey.ServiceTypeActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TabCarActivity extends BaseActivity {
	private UITableView uiTableView;
	private LinkedList<Map<String, String>> cars;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_car);
		onViewCreate();
		ActivityManager.getInstance().addTabActivity(this);
		ActivityManager.getInstance().addTabActivity(this);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams lp = sv.getLayoutParams();
		// The scroll view gets the screen height less a fixed 180 pixels; on a 1280-pixel-tall
		// screen that is 1100.
		lp.height = screenHeight - 180;// 需要根据布局内容调整
		sv.setLayoutParams(lp);
	}

	private void onViewCreate() {
		uiTableView = (UITableView) findViewById(R.id.tableView);
		cars = new LinkedList<Map<String, String>>();

		uiTableView.setClickListener(new UITableView.ClickListener() {

			@Override
			public void onClick(int index) {
				Intent intent = Intents.createIntent(TabCarActivity.this,
						ServiceTypeActivity.class);

				intent.putExtra("car", Jsons.toJson(cars.get(index)));
				startActivity(intent);
			}
		});
	}

	public void city(View view) {
		Intent intent = Intents.createIntent(this, CityActivity.class);
		startActivity(intent);
	}

	private void loadData() {
		final ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
		// getCity() must already return a map here; calling toString on null would throw before
		// any request is made.
		Log.i("current_city", app.getCity().toString());
		((Button) findViewById(R.id.city_name)).setText(app.getCity().get(
				"city_name"));
		// 车型服务参数固定为 "3"
		String url = Constant.carService(app.getCity().get(
				"city_id"), "3");
		// The cache builder takes the same city id and service value as the URL.
		CacheBuilder<String, String> cacheBuilder = CacheBuilder
				.newCarsCacheBuilder(app.getCity().get(
						"city_id"), "3", CacheBuilder.default_values);
		uiTableView.clear();
		cars.clear();

		CacheableZenmeNexApiClient.get(this, url, new CachableHandler(this,
				cacheBuilder) {

			@Override
			public void handlerResponse(List<Map<String, String>> response) {
				if (!MoreCollections.isBlank(response)) {
					Map<Integer, Map<String, String>> maps = MoreCollections
							.newHashMap();
					// Keyed by the numeric "lid". A later car with the same lid replaces an
					// earlier one, and a non-numeric lid throws NumberFormatException.
					for (Map<String, String> car : response) {
						int carType = Integer.parseInt(car.get("lid"));
						maps.put(carType, car);
					}

					// 按固定顺序排列车型，跳过当前城市没有的车型
					for (int lid : new int[] { 1, 2, 4, 3, 5 }) {
						// For lids 3, 1 and 5 in the response, the rows come out in the order 1,
						// 3, 5. A lid that is not in the list never reaches cars.
						if (maps.get(lid) != null) {
							cars.add(maps.get(lid));
						}
					}

					for (Map<String, String> car : cars) {
						// Fallback icon, kept if the lid matches no case below.
						int drawable = R.drawable.car_middle_pic;
						int carType = Integer.parseInt(car.get("lid"));
						Log.i("car>>>>", car.toString());
						switch (carType) {
						case 1:
							drawable = R.drawable.car_economy;
							break;
						case 2:
							drawable = R.drawable.car_middle_pic;
							break;
						case 3:
							drawable = R.drawable.car_high_pic;
							break;
						case 4:
							drawable = R.drawable.car_business_pic;
							break;
						case 5:
							drawable = R.drawable.car_deluxe_pic;
							break;
						}

						// base_price is divided by 100 with integer division, so "12950" shows as
						// "129元".
						String title = String.format("%s    %s元", car
								.get("car_model_name"),
								Integer.parseInt(car.get("base_price")) / 100);
						String subTitle = car.get("descr");
						uiTableView.addBasicItem(drawable, title, subTitle,
								R.color.qqblue);
					}

					uiTableView.setImageSize(90);
					uiTableView.commit();
				} else {
					app.mkMessage(String.format("未在%s找到相关车型", app.getCity()
							.get("city_name")));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
}
