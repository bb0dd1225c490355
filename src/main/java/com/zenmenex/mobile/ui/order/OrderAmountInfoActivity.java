/*
 * Shows the cost breakdown of one order in four tables: total amount, service charges, extra
 * charges and other charges. The data arrives as a JSON string in the "order_info" intent extra,
 * is turned into a map, and each value is formatted before it is added. Money values are divided
 * by 100 and shown as yuan with two decimals. Distances are divided by 1000 and shown as
 * kilometres with one decimal.
 */
package com.zenmenex.mobile.ui.order;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.uitableview.UITableView;

import java.util.Map;

public class OrderAmountInfoActivity extends BaseActivity {
	
	private UITableView mAmountInfo;
	private UITableView mServiceInfo;
	private UITableView mAdditionInfo;
	private UITableView mOtherInfo;
	private Map<String, String> orderInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_amount_info);
		
		// The table fields must be bound before onLoadData fills them.
		onViewCreate();
		onLoadData();
	}
	private void onViewCreate() {
		mAmountInfo = (UITableView) findViewById(R.id.amount_info);
		mServiceInfo = (UITableView) findViewById(R.id.service_info);
		mAdditionInfo = (UITableView) findViewById(R.id.addition_info);
		mOtherInfo = (UITableView) findViewById(R.id.other_info);
	}
	private void onLoadData() {
		
		// Every key read below must be present and numeric. A missing key gives null to
		// Float.parseFloat, and non-numeric text makes it throw NumberFormatException, so the
		// screen fails to load.
		orderInfo = Jsons.trsnsformMap(getIntent().getStringExtra("order_info"));
		Log.i("order_info", orderInfo.toString());
		// Each table is cleared, filled and then committed, so repeated loads do not duplicate
		// rows.
		mAmountInfo.clear();
		// Divided by 100 and shown in yuan with two decimals: "2585" becomes "25.85元".
		String amount = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("amount"))/100);
		addViewItem("全部费用", amount, mAmountInfo, false);
		mAmountInfo.commit();
		
		mServiceInfo.clear();
		String base_price = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("base_price"))/100);
		// Travel time is shown as the raw map value with a minutes suffix, with no scaling.
		String  travel_time = String.format("%s分钟", orderInfo.get("travel_time"));
		String  exceed_time_fee = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("exceed_time_fee"))/100.0);
		// Metres to kilometres: "2500" becomes 2.5 and shows as "2.5公里".
		String  exceed_km = String.format("%1$.1f公里", Float.parseFloat(orderInfo.get("exceed_km"))/1000.0);
		String  exceed_km_fee = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("exceed_km_fee"))/100.0);
		String  kongshi_km = String.format("%1$.1f公里", Float.parseFloat(orderInfo.get("kongshi_km"))/1000.0);
		String  kongshi_fee = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("kongshi_fee"))/100.0);
		addViewItem("基本费用", base_price, mServiceInfo, false);	
		// These rows pass both the quantity and its fee to the five-argument addViewItem.
		addViewItem("行驶时间", travel_time, exceed_time_fee, mServiceInfo, false);	
		addViewItem("行驶里程", exceed_km, exceed_km_fee, mServiceInfo, false);		
		addViewItem("空驶里程", kongshi_km, kongshi_fee, mServiceInfo, false);		
		mServiceInfo.commit();
		
		mAdditionInfo.clear();
		String  night_service_charge = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("night_service_charge"))/100.0);
		String  air_service_charge = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("air_service_charge"))/100.0);
		String  park_charge = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("park_charge"))/100.0);
		String  high_speed_charge = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("high_speed_charge"))/100.0);
		addViewItem("夜间费用", night_service_charge, mAdditionInfo, false);		
		addViewItem("机场服务", air_service_charge, mAdditionInfo, false);		
		addViewItem("停车费用", park_charge, mAdditionInfo, false);		
		addViewItem("高速费用", high_speed_charge, mAdditionInfo, false);
		mAdditionInfo.commit();
		
		mOtherInfo.clear();
		String dispatch_charge = String.format("%1$.2f元", Float.parseFloat(orderInfo.get("dispatch_charge"))/100.0);
		addViewItem("调度费用", dispatch_charge, mOtherInfo, false);
		mOtherInfo.commit();
		
	}
	
	@Override
	public void titleBack(View v) {
		finish();
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Only the first back press finishes the screen; auto-repeated events are ignored.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) { 
	    	finish();
	    }
	    // Returns true for every back key event, so default back handling never runs here; all
	    // other keys go to the superclass.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
}
