package com.zenmenex.mobile.commons;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.commons.uitableview.ViewItem;

import java.util.Map;

/**
 * 类 <code>BaseActivity</code> 所有界面的基类
 */
public class BaseActivity extends Activity {

	protected ZenmeNexApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ZenmeNexApplication) getApplication();
	}

	/**
	 * 标题栏返回:有返回的class时打开它,然后关闭当前界面
	 */
	public void titleBack(View view) {
		Class<?> back = returnClass();
		if (back != null) {
			Intents.startActivityAndFinished(this, back);
		} else {
			finish();
		}
	}

	/**
	 * 返回时要打开的界面,默认没有
	 */
	protected Class<?> returnClass() {
		return null;
	}

	public View createView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}

	protected void addViewItem(String title, String value, UITableView table, boolean clickable) {
		addViewItem(title, value, null, table, clickable);
	}

	/**
	 * 添加一行:左边标题,右边值,值下面可选的小字说明,可点击时显示箭头
	 */
	protected void addViewItem(String title, String value, String subtitle, UITableView table,
			boolean clickable) {
		int padding = dp(10);
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextColor(Color.DKGRAY);
		row.addView(titleView);
		LinearLayout right = new LinearLayout(this);
		right.setOrientation(LinearLayout.VERTICAL);
		right.setGravity(Gravity.RIGHT);
		TextView valueView = new TextView(this);
		valueView.setText(value);
		valueView.setTextColor(Color.BLACK);
		valueView.setGravity(Gravity.RIGHT);
		right.addView(valueView);
		if (subtitle != null) {
			TextView subView = new TextView(this);
			subView.setText(subtitle);
			subView.setTextColor(Color.GRAY);
			subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subView.setGravity(Gravity.RIGHT);
			right.addView(subView);
		}
		row.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (clickable) {
			TextView chevron = new TextView(this);
			chevron.setText(">");
			chevron.setPadding(padding, 0, 0, 0);
			row.addView(chevron);
		}
		table.addViewItem(new ViewItem(row, clickable));
	}

	/**
	 * 用map的每一项重建表格,每项一行不可点击
	 */
	protected void resetUiTable(UITableView table, Map<String, String> result) {
		table.clear();
		for (Map.Entry<String, String> entry : result.entrySet()) {
			table.addBasicItem(new BasicItem(entry.getKey(), entry.getValue(), false));
		}
		table.commit();
	}

	/**
	 * 记下用户自己的位置(微度)
	 */
	protected void updateSelfLocation(int latitudeE6, int longitudeE6) {
		app.setSelfLocation(new GeoPoint(latitudeE6, longitudeE6));
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
