/*
 * Shows a read-only summary of a cancelled order, parsed from the JSON string in the "order_info"
 * intent extra. onCreate sets the layout, binds the three tables in onViewCreate, then fills them
 * in onLoadData, and this order matters because onLoadData writes into the bound table fields.
 * Duration, distance and the three amount rows are fixed zero texts, and the driver row always
 * reads "未评价". Only the order number, service type and vehicle come from the order data.
 */
package com.zenmenex.mobile.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;

import java.util.Map;

/**
 * 订单取消页面
 */
public class OrderCancelInfoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_cancel_info);
		onViewCreate();
		onLoadData(getIntent());
	}

	// ====================onCreate==============

	private UITableView orderinfo;
	private UITableView amountInfo;
	private UITableView serviceInfo;

	private void onViewCreate() {
		orderinfo = (UITableView) findViewById(R.id.orderinfo);
		amountInfo = (UITableView) findViewById(R.id.amountInfo);
		serviceInfo = (UITableView) findViewById(R.id.serviceInfo);
	}

	// ====================onLoadData==============

	Map<String, String> info;

	/**
	 * Integer.parseInt on lid (used only when car_name is blank), time_price and km_price throws
	 * NumberFormatException if a value is absent or not a whole number. Each table is filled
	 * through the inherited addViewItem and shown after its commit.
	 */
	private void onLoadData(Intent data) {
		info = Jsons.trsnsformMap(data.getStringExtra("order_info"));

		// 重置订单信息
		orderinfo.clear();
		addViewItem("订单编号", info.get("order_sn"), orderinfo, false);
		addViewItem("服务类型", info.get("s_name"), orderinfo, false);
		addViewItem("司机服务", "未评价", orderinfo, false);
		orderinfo.commit();

		// 重置服务信息
		addViewItem("使用车型", String.format("%s <%d元/小时,%d元/公里>", Strings.isBlank(info
				.get("car_name")) ? Constant.carModuleName(Integer
				.parseInt(info.get("lid"))) : info.get("car_name"), Integer.parseInt(info.get("time_price")) * 2 / 100,
				Integer.parseInt(info.get("km_price")) / 100), serviceInfo,
				false);
		// The vehicle row above doubles time_price before dividing, so 4550 gives 9100 / 100 =
		// 91, and km_price 399 gives 3.
		addViewItem("使用时长", "0分钟", serviceInfo, false);
		addViewItem("行使公里", "0.0公里", serviceInfo, false);
		serviceInfo.commit();

		// 金额信息
		addViewItem("订单金额", "0.0元", amountInfo, false);
		addViewItem("优惠金额", "0.0元", amountInfo, false);
		addViewItem("应付金额", "0.0元", amountInfo, false);
		amountInfo.commit();

	}

	// ====================onClick==============

	// 返回
	@Override
	public void titleBack(View v) {
		finish();
	}

	/**
	 * Empties the table first and then adds one BasicItem per map entry, using the key and the
	 * value as its two texts. Rows follow the map's iteration order, and repeated calls never
	 * stack up rows.
	 */
	@Override
	protected void resetUiTable(UITableView table, Map<String, String> result) {
		table.clear();
		for (Map.Entry<String, String> entry : result.entrySet()) {
			table.addBasicItem(new BasicItem(entry.getKey(), entry.getValue(),
					false));
		}
		table.commit();
	}

}
