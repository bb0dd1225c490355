/*
 * Shows the four bookable services for a car passed in as a JSON string extra named "car", above a
 * line stating its distance and hourly prices. Tapping a row opens that service's booking screen.
 * That screen gets a "service" extra holding a JSON object of sid and name, plus the car string
 * unchanged. The screen is registered with ActivityManager when created and removed from it when
 * destroyed.
 */
package com.zenmenex.mobile.ui.journey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.ui.map.MapCalltaxActivity;
import com.zenmenex.mobile.ui.order.OrderRentfortimexActivity;
import com.zenmenex.mobile.ui.order.OrderSendPlainActivity;

import java.util.Map;

public class ServiceTypeActivity extends Activity {
	private UITableView uiTableView;
	private TextView show;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_type);
		onViewCreate();
		// This registration is undone by the removeOrderChain call in onDestroy.
		ActivityManager.getInstance().addOrderActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen, and auto-repeat is ignored. Back is
		// consumed; other keys keep their default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 控件构造
	 */
	private void onViewCreate() {
		show=(TextView)findViewById(R.id.show);
		// The price text opens PirceInfoActivity with no extras.
		show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent=Intents.createIntent(ServiceTypeActivity.this,PirceInfoActivity.class);
				startActivity(intent);
			}
		});
		final TextView textView=(TextView)findViewById(R.id.car_info_text);
		// Kept as the raw string and final, so the row listener below can forward it unchanged to
		// every booking screen instead of re-serialising the parsed map.
		final String carJson=getIntent().getStringExtra("car");
		Map<String,String> car= Jsons.trsnsformMap(carJson);
		// Both price keys must hold integer strings, and each is divided by 100 with integer
		// division. For example, km_price "350" shows 3 and time_price "2550" shows 2550*2/100 =
		// 51, because the doubling happens before the division.
		String infos=String.format("说明:马上用车和时租服务1小时起租。超出服务的部分按照%s元/公里,%s元一小时计算.\n",
				Integer.parseInt(car.get("km_price"))/100,Integer.parseInt(car.get("time_price"))*2/100);
		textView.setText(infos);
		// The rows go in a fixed order, and that order is the index the click listener switches
		// on: 0 on-call, 1 booked car, 2 airport pickup, 3 airport drop-off.
		uiTableView=(UITableView)findViewById(R.id.tableView);
		uiTableView.clear();
		uiTableView.addBasicItem(R.drawable.service_calltax, "随叫随到","地图模式，叫辆最快的专车");
		uiTableView.addBasicItem(R.drawable.sercice_rentfortimex,"预约用车","随需随用，小时租车更划算");
		uiTableView.addBasicItem(R.drawable.service_getplain, "接机服务","无需排队，航班延误免费等");
		uiTableView.addBasicItem(R.drawable.service_sendplain, "送机服务","无论早晚，24小时随时出发");
		uiTableView.commit();
		uiTableView.setClickListener(new UITableView.ClickListener(){
			public void onClick(int index) {
				Intent intent;
				// Each row sends its own sid: row 0 sends 3, row 1 sends 5, row 2 sends 1 and row
				// 3 sends 2. TabJourneyActivity matches server entries against the same four
				// values. Any other index starts nothing.
				switch (index) {
				case 0:Map<String,String> serviceType=MoreCollections.newHashMap("sid","3","name","随叫随到");
					intent=Intents.createIntent(ServiceTypeActivity.this,MapCalltaxActivity.class);
					intent.putExtra("service",Jsons.toJson(serviceType));
					intent.putExtra("car",carJson);
					startActivity(intent);
				break;
				case 1:serviceType=MoreCollections.newHashMap("sid","5","name","预约用车");
					intent=Intents.createIntent(ServiceTypeActivity.this,OrderRentfortimexActivity.class);
					intent.putExtra("service",Jsons.toJson(serviceType));
					intent.putExtra("car",carJson);
					startActivity(intent);
				break;
				case 2:serviceType=MoreCollections.newHashMap("sid","1","name","接机服务");
					intent=Intents.createIntent(ServiceTypeActivity.this,ServiceGetPlainActivity.class);
					intent.putExtra("service",Jsons.toJson(serviceType));
					intent.putExtra("car",carJson);
					startActivity(intent);
				break;
				case 3:serviceType=MoreCollections.newHashMap("sid","2","name","送机服务");
					intent=Intents.createIntent(ServiceTypeActivity.this,OrderSendPlainActivity.class);
					intent.putExtra("service",Jsons.toJson(serviceType));
					intent.putExtra("car",carJson);
					startActivity(intent);
				break;
				}
			}
		});
		

	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute needs; it closes
	 * the screen just as back does.
	 */
	public void titleBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addOrderActivity call made in onCreate.
		ActivityManager.getInstance().removeOrderChain(this);
	}
}
