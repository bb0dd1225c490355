/*
 * Builds the airport drop-off order page on BaseOrderActivity, changing only how the drop-off
 * point is chosen. Tapping the third location row opens the airport picker, and any other row goes
 * to the listener the parent installed, captured just before it is replaced. The picked airport is
 * written into the getoff fields as a "latitude,longitude" string plus the airport name, and the
 * location table is then redrawn.
 */
package com.zenmenex.mobile.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.ui.journey.AriportActivity;

import java.util.Map;

/**
 * 送机
 */
public class OrderSendPlainActivity extends BaseOrderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStepLocationViewListenter() {// 重写父类方法
        super.onStepLocationViewListenter();
        final UITableView.ClickListener parentListener = locationView.getmClickListener();
        locationView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                // Index 2 is the drop-off row here, whereas the pickup page hooks index 0 for the
                // boarding point.
                if (index == 2) {
                    Log.i("index>>>>", index + "");
                    Intent intent = Intents.createIntent(OrderSendPlainActivity.this, AriportActivity.class);
                    startActivityForResult(intent, Intents.INTENT_RESULT_AIRPORT_CODE);
                } else {
                    parentListener.onClick(index);
                }

            }
        });
    }

    @Override
    protected void onLocationDown(int requestCode, int resultCode, Intent data) {
        // Only the result code selects this branch, and requestCode is not compared. The
        // coordinates are joined as "latitude,longitude", so 31.19 and 121.33 become
        // "31.19,121.33".
        if (Intents.INTENT_RESULT_AIRPORT_CODE == resultCode) {
            Map<String, String> airport = Jsons.trsnsformMap(data.getStringExtra("airport"));
            locationInfo.put("getoff_address", String.format("%s,%s", airport.get("latitude"), airport.get("longitude"))
            );
            locationInfo.put("getoff_address_desc", airport.get("airport_name"));
            onRefreshLocationView();
        }
    }

    /**
     * The back key is consumed; other keys go to the system. Back finishes the page only on
     * its first event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            this.finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
