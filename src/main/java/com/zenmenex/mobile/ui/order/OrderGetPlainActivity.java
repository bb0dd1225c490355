/*
 * Builds the airport pickup order page on top of BaseOrderActivity by adjusting its location and
 * service tables. The boarding point comes from an airport JSON, first from the "airport" launch
 * extra and later from the airport picker result. It is stored in locationInfo as a
 * "latitude,longitude" string plus the airport name. Tapping the first location row opens the
 * picker, and other rows fall back to the inherited listener, which is captured before it is
 * replaced. The service table shows the car model and price, service type and use time, and
 * fetches a default car through a cached request when none is in serviceInfo yet.
 */
package com.zenmenex.mobile.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;
import com.zenmenex.mobile.ui.journey.AriportActivity;

import java.util.List;
import java.util.Map;

/**
 * 接机
 */
public class OrderGetPlainActivity extends BaseOrderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStepLocationViewListenter() {// 重写父类方法
        super.onStepLocationViewListenter();
        // The inherited listener is read after super has installed it and before it is replaced,
        // so the wrapper can delegate to it. Reading it after setClickListener would return the
        // wrapper itself.
        final UITableView.ClickListener parentListener = locationView.getmClickListener();
        locationView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                Log.i("index>>>>>", index + "");
                if (index == 0) {
                    Intent intent = Intents.createIntent(OrderGetPlainActivity.this, AriportActivity.class);
                    startActivityForResult(intent, Intents.INTENT_RESULT_AIRPORT_CODE);
                } else {
                    parentListener.onClick(index);
                }

            }
        });
    }

    @Override
    protected void onRefreshSerciceView() {
        serviceView.clear();
        // A car_model_name key in serviceInfo marks that a car has already been merged in. Without
        // it, the car list for the current city id and service sid is requested first.
        boolean isCarInfo = serviceInfo.containsKey("car_model_name");
        if (!isCarInfo) {
            String request = Constant.carService(app.getCity().get(
                            "city_id"), serviceInfo.get("sid")
            );
            // The cache builder uses the same city id and sid as the request URL built above.
            CacheBuilder<String, String> builder = CacheBuilder
                    .newCarsCacheBuilder(app.getCity().get("city_id"),
                            serviceInfo.get("sid"),
                            CacheBuilder.default_values
                    );

            CacheableZenmeNexApiClient.get(this, request,
                    new CachableHandler(this, builder) {

                        @Override
                        public void handlerResponse(List<Map<String, String>> results) {
                            // An empty or missing list adds only a prompt row asking the user to
                            // choose a car model, and serviceInfo is left unchanged.
                            if (MoreCollections.isBlank(results)) {
                                serviceView.addBasicItem(new BasicItem(
                                                "请选择一款车型", null, false
                                        )
                                );
                                serviceView.commit();
                            } else {
                                // The list is sorted on lid with MoreCollections.stringComparator,
                                // and the first car after sorting becomes the default.
                                Map<String, String> car = MoreCollections.sort(
                                        results,
                                        "lid",
                                        MoreCollections
                                                .stringComparator())
                                        .get(0);
                                // The title and subtitle below read car_model_name, base_price and
                                // sid from serviceInfo, so they depend on this merge with the
                                // chosen car.
                                OrderGetPlainActivity.merger(serviceInfo,
                                        car);
                                // base_price is integer-divided by 100, so 15050 shows as "150元"
                                // and the remainder is dropped. The model name and price share one
                                // title string.
                                String title = String
                                        .format("%s          %s元",
                                                serviceInfo
                                                        .get("car_model_name"),
                                                Integer.parseInt(serviceInfo
                                                        .get("base_price"))
                                                        / 100
                                        );
                                String subTitle = Constant
                                        .createPiceBySercice(
                                                serviceInfo,
                                                Integer.parseInt(serviceInfo
                                                        .get("sid"))
                                        );
                                serviceView.addBasicItem(new BasicItem(title,
                                                subTitle, true
                                        )
                                );
                                serviceView.addBasicItem(new BasicItem(
                                                "服务类型", serviceInfo.get("name"),
                                                false
                                        )
                                );
                                // When plain is blank, the time row shows only service_use_time
                                // and is added with true. Otherwise plain and the time are joined
                                // with a space and the flag is false.
                                if (Strings.isBlank(serviceInfo.get("plain"))) {
                                    serviceView
                                            .addBasicItem(new BasicItem(
                                                            "用车时间",
                                                            serviceInfo
                                                                    .get("service_use_time"),
                                                            true
                                                    )
                                            );
                                } else {
                                    serviceView
                                            .addBasicItem(new BasicItem(
                                                            "用车时间",
                                                            serviceInfo
                                                                    .get("plain")
                                                                    + " "
                                                                    + serviceInfo
                                                                    .get("service_use_time"),
                                                            false
                                                    )
                                            );
                                }
                                serviceView.commit();
                            }
                        }
                    }
            );
        } else {
            // Builds the same three rows as the fetched branch, but directly from the car already
            // in serviceInfo and without any request.
            String title = String.format("%s          %s元",
                    serviceInfo.get("car_model_name"),
                    Integer.parseInt(serviceInfo.get("base_price")) / 100
            );
            String subTitle = Constant.createPiceBySercice(
                    serviceInfo, Integer.parseInt(serviceInfo.get("sid"))
            );
            serviceView.addBasicItem(new BasicItem(title, subTitle, true));
            serviceView.addBasicItem(new BasicItem("服务类型", serviceInfo.get("name"),
                            false
                    )
            );
            if (Strings.isBlank(serviceInfo.get("plain"))) {
                serviceView.addBasicItem(new BasicItem("用车时间",
                                serviceInfo.get("service_use_time"), true
                        )
                );
            } else {
                serviceView.addBasicItem(new BasicItem("用车时间",
                                serviceInfo.get("plain") + " "
                                        + serviceInfo.get("service_use_time"),
                                false
                        )
                );
            }
            serviceView.commit();
        }
    }

    @Override
    protected void initLocationInfos() {
        // Every location key starts as an empty string. setAriport then fills the boarding pair
        // train_address and train_address_desc when the launch extra holds an airport.
        locationInfo = MoreCollections.newLinkHashMap("train_address", "",
                "train_address_desc", "", "getoff_address", ""
        );
        locationInfo.put("train_name_up", "");
        locationInfo.put("train_name_dow", "");
        locationInfo.put("getoff_address_desc", "");
        String json = getIntent().getStringExtra("airport");
        setAriport(json);
    }

    @Override
    protected void onStepServiceViewListenter() {
        super.onStepServiceViewListenter();
        // Only taps on the first service row, the car row, reach the inherited handler. The
        // service type and time rows ignore taps.
        final UITableView.ClickListener parentListener = serviceView.getmClickListener();
        serviceView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                if (index == 0)
                    parentListener.onClick(index);
            }
        });
    }

    private void setAriport(String json) {
        Log.i("plain>>>>>", String.valueOf(json));
        // A blank string, or JSON that parses to null, leaves the location fields as they are and
        // skips the redraw.
        if (!Strings.isBlank(json)) {
            Map<String, String> air = Jsons.trsnsformMap(json);
            if (air != null) {
                // The coordinates are stored as one string, so latitude 31.19 and longitude 121.33
                // become "31.19,121.33".
                locationInfo.put("train_address", String.format("%s,%s", air.get("latitude"), air.get("longitude")
                        )
                );
                locationInfo.put("train_address_desc", air.get("airport_name"));
                onRefreshLocationView();
            }
        }
    }

    @Override
    protected void onLocationUp(int requestCode, int resultCode, Intent data) {
        // A picker result updates the boarding point only when the result code matches and an
        // intent came back. requestCode is not compared.
        if (Intents.INTENT_RESULT_AIRPORT_CODE == resultCode && data != null)
            setAriport(data.getStringExtra("airport"));
    }

    /**
     * The back key is consumed; other keys go to the system. Back finishes the page only on
     * its first event, not on auto-repeat.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            this.finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
