/*
 * Shows a completed order's details and lets the user rate the driver or open the fare breakdown.
 * The order arrives as a JSON string in the "order_info" extra, and onLoadData parses it and
 * rebuilds the order, service and amount tables. Tapping the driver row starts the rating page for
 * a result, passing the same order string. When that page returns ORDER_TYPE_RESULT_CODE with an
 * intent, onLoadData runs again on the returned JSON so the row shows the new star count. Tapping
 * the first amount row opens the fare detail page.
 */
package com.zenmenex.mobile.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.commons.uitableview.ViewItem;

import java.util.Map;

/**
 * 订单完成页面
 */
public class OrderFinishedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_finished);
        onViewCreate();
    }

    // ====================onCreate==============

    private UITableView orderinfo;
    private UITableView amountInfo;
    private UITableView serviceInfo;

    private void onViewCreate() {
        orderinfo = (UITableView) findViewById(R.id.orderinfo);
        amountInfo = (UITableView) findViewById(R.id.amountInfo);
        serviceInfo = (UITableView) findViewById(R.id.serviceInfo);

        orderinfo.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                // Index 2 is the third row that onLoadData adds to this table, the driver-service
                // row. The order string is always read from the launch intent, not from a result
                // returned earlier.
                if (index == 2) {
                    Intent intent = Intents.createIntent(
                            OrderFinishedActivity.this,
                            OrderFreebackActivity.class);
                    intent.putExtra("order_info", getIntent()
                            .getStringExtra("order_info"));
                    startActivityForResult(intent, Intents.ORDER_TYPE_RESULT_CODE);
                }

            }
        });

        amountInfo.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                if (index == 0) {
                    Intent intent = Intents.createIntent(OrderFinishedActivity.this, OrderAmountInfoActivity.class);
                    intent.putExtra("order_info", getIntent().getStringExtra("order_info"));
                    startActivity(intent);
                }
            }
        });
        // Runs only after all three table fields are bound and both listeners are set, because
        // onLoadData writes into those tables.
        onLoadData(getIntent());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Any result that carries this result code and a non-null
        // intent redraws the whole page from the returned order JSON.
        if (resultCode == Intents.ORDER_TYPE_RESULT_CODE && data != null)
            onLoadData(data);
    }

    // ====================onLoadData==============

    private void onLoadData(Intent data) {
        Map<String, String> info = Jsons.trsnsformMap(data.getStringExtra("order_info"));
        Log.i("onLoadData>>>>>>", info.toString());

        // 重置订单信息
        orderinfo.clear();
        addViewItem("订单编号", info.get("order_sn"), orderinfo, false);
        addViewItem("服务类型", info.get("s_name"), orderinfo, false);
        // A blank or absent score counts as 0, meaning not rated yet. A non-numeric score makes
        // parseInt throw.
        int score = Strings.isBlank(info.get("score")) ? 0 : Integer.parseInt(info
                .get("score"));
        View view = createView(R.layout.list_item_sub_title_top);
        // The flag passed here is true only for an unrated order, the same case in which the
        // chevron is made visible. A rated order shows "N星" in blue, and an unrated one shows
        // "未评价" in red.
        ViewItem item = new ViewItem(view, score == 0);
        ((TextView) view.findViewById(R.id.title)).setText("司机服务");
        TextView subtitle = (TextView) view.findViewById(
                R.id.subtitle);
        subtitle.setText(score == 0 ? "未评价" : String.format("%d星", score));
        subtitle.setTextColor(getResources().getColor(score == 0 ? R.color.red : R.color.qqblue));
        if (score == 0)
            view.findViewById(R.id.chevron).setVisibility(View.VISIBLE);
        orderinfo.addViewItem(item);
        orderinfo.commit();

        // 重置服务信息
        serviceInfo.clear();
        // time_price is doubled before the integer division, so 4550 gives 91; km_price 399
        // gives 3.
        addViewItem("使用车型", String.format("%s <%d元/小时,%d元/公里>", Strings.isBlank(info
                .get("car_name")) ? Constant.carModuleName(Integer
                .parseInt(info.get("lid"))) : info.get("car_name"), Integer.parseInt(info.get("time_price")) * 2 / 100,
                Integer.parseInt(info.get("km_price")) / 100), serviceInfo,
                false);
        // travel_time is shown as minutes with one decimal and its value is unchanged. exceed_km
        // is divided by 1000, so 12500 shows as "12.5公里".
        addViewItem("使用时长", String.format("%1$.1f分钟", Float.parseFloat(info.get("travel_time"))), serviceInfo, false);
        addViewItem("行使公里", String.format("%1$.1f公里", Float.parseFloat(info.get("exceed_km")) / 1000.0), serviceInfo, false);
        serviceInfo.commit();

        // 金额信息
        amountInfo.clear();
        // amount is divided by 100 for display: 12345 shows as "123.45元".
        addViewItem("订单金额", String.format("%1$.2f元", Float.parseFloat(info.get("amount")) / 100.0), "点击查看详情", amountInfo, true);
        addViewItem("优惠金额", "0.0元", amountInfo, false);
        // The payable row repeats the order amount and the discount row is fixed at zero, so the
        // two amount rows always show the same figure. Only the first row carries the extra hint
        // text and the true flag, which matches the click listener's index 0.
        addViewItem("应付金额", String.format("%1$.2f元", Float.parseFloat(info.get("amount")) / 100.0), amountInfo, false);
        amountInfo.commit();
    }

    // ====================onClick==============

    // 返回
    @Override
    public void titleBack(View v) {
        finish();
    }

    /**
     * Each call clears the table before adding one BasicItem per entry, so rows from an earlier
     * call never remain.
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

    /**
     * The back key is consumed; other keys go to the system. Back finishes the page only on
     * its first event, not on auto-repeat.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
