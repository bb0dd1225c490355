/*
 * Runs a car-hire order form with three UITableView sections: the passenger (name, phone), the
 * service (car model, service type, use time) and the route (pickup, a free-text supplement,
 * drop-off). Each section is backed by its own string map. onCreate finds the views, wires the row
 * clicks and prepares the location client, then fills the maps from the launch intent and the
 * logged-in user. When no pickup is passed in, it takes a one-shot device location fix relayed
 * through a Handler. Row clicks open dialogs or picker activities whose results come back through
 * onActivityResult, are merged into the maps and redraw the matching section. mkOrder validates
 * the maps, sends the order and, on success, records the pickup and drop-off in a recent-locations
 * store capped at 20 entries.
 */
package com.zenmenex.mobile.ui.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.AdressBooks;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Store;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.cache.CachableHandler;
import com.zenmenex.mobile.core.cache.CacheBuilder;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.account.AccountWelcomeActivity;
import com.zenmenex.mobile.ui.account.LoginActivity;
import com.zenmenex.mobile.ui.journey.ServiceCarActivity;
import com.zenmenex.mobile.ui.map.MapLocation;
import com.zenmenex.mobile.ui.map.MapSelectLocationActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The protected on... step methods are the points a subclass can override to change one part of
 * the setup or one section's behaviour; onCreate fixes the order in which those steps run.
 */
public class BaseOrderActivity extends BaseActivity {

    /**
     * Use time in the order_car_time resource format, the form sent as car_time with the order. It
     * is set to now in onCreate and replaced whenever the time dialog is confirmed.
     */
    protected String carTime;
    /**
     * Scratch calendar shared by the date and time pickers and their listeners; showDateAndTime
     * resets it to now before each dialog.
     */
    Calendar time = Calendar.getInstance();
    protected LocationClient client;
    /**
     * Pickup coordinates of the latest fix as "lat,lng," with a trailing comma. It stays null
     * until a fix arrives, which is what the 30-second timeout tests.
     */
    private String locationPoit;
    /**
     * Street-address text of the latest fix, later stored as the pickup description.
     */
    private String locationAdress;
    /**
     * Service and chosen car merged into one map. Keys such as sid, lid, car_model_name,
     * base_price, name and service_use_time are read from it, and a later merge overwrites earlier
     * values for the same key.
     */
    protected Map<String, String> serviceInfo;
    protected Map<String, String> locationInfo;
    protected Map<String, String> userInfo;
    /**
     * Loading dialog shown while waiting for the first location fix; both handler branches dismiss
     * it.
     */
    private Dialog dialog;
    protected UITableView serviceView;
    protected UITableView locationView;
    protected UITableView userView;
    /**
     * Time the form was opened, in epoch milliseconds. The time dialog clamps the chosen use time
     * to lie between this and three days after it.
     */
    private long currentTime;
    /**
     * Handler message codes: 2 means no fix arrived in time, 3 means a fix was stored in the
     * fields.
     */
    private static final int LOCATION_ERROR = 2;
    private static final int LOCATION_RECEIVE = 3;
    /**
     * Stores each fix in fields and posts LOCATION_RECEIVE, so the dialog, the client and the
     * views are handled through the handler rather than on whatever thread the SDK calls back on.
     * A null location is ignored, which leaves the timeout to report failure.
     */
    final BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceivePoi(BDLocation location) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Example: latitude 39.9 and longitude 116.4 give "39.9,116.4,". String.split in
                // mkOrder drops the trailing empty field, leaving two parts.
                locationPoit = String.format("%s,%s,", location
                        .getLatitude(), location.getLongitude());
                locationAdress = location.getAddrStr();
                // mPoint is kept only to hand this fix to updateSelfLocation from the handler,
                // which then clears it.
                mPoint = Constant
                        .createGeoPoint(location.getLatitude(),
                                location.getLongitude());
                handler.sendEmptyMessage(LOCATION_RECEIVE);
            }
        }
    };
    private GeoPoint mPoint;
    /**
     * Created during activity construction, so its messages run on the main thread's looper. It
     * receives both location outcomes and the delayed timeout runnable.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_RECEIVE:
                    // Unregistering the listener and stopping the client first makes the fix
                    // one-shot: later callbacks from the client no longer reach this activity.
                    client.unRegisterLocationListener(locationListener);
                    client.stop();
                    dialog.dismiss();
                    // The fix overwrites the pickup point and its description; train_name_up keeps
                    // whatever value it had.
                    locationInfo.put("train_address", locationPoit);
                    locationInfo.put("train_address_desc", locationAdress);
                    onRefreshLocationView();
                    // The point is passed as integer microdegrees and then cleared, so a repeated
                    // LOCATION_RECEIVE message does not call updateSelfLocation twice with the
                    // same point.
                    if (mPoint != null) {
                        BaseOrderActivity.this.updateSelfLocation(
                                mPoint.getLatitudeE6(), mPoint.getLongitudeE6());
                        mPoint = null;
                    }
                    break;
                // Sent only by the timeout. The form stays usable, and the pickup row remains
                // empty until the user picks a point on the map.
                case LOCATION_ERROR:
                    app.mkMessage("抱歉\n未能定位到你的信息\n请在上车地点中选择");
                    client.stop();
                    dialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };





    /**
     * The step order matters. The views must be found before listeners are set and sections
     * refreshed. The location client and loading dialog must exist before onStepData, because
     * initLocationInfos may start the client and show the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_take_order);
        onViewCreate();
        onStepListenter();
        onLocationClientStep();
        onStepData();
        // carTime starts as the current time and changes only when the time dialog is confirmed,
        // so an order sent without touching it uses the moment the form was created.
        carTime = new SimpleDateFormat(
                getResources().getString(R.string.order_car_time))
                .format(new Date());
    }


    /**
     * The listener is registered here, but the client is started only in initLocationInfos, and
     * only when no pickup came with the intent.
     */
    protected void onLocationClientStep() {
        client = app.crateLocationClient(this);
        client.registerLocationListener(locationListener);
        dialog = Dialogs.createLoadingDialog(this, "正在查询请稍候");
    }

    /**
     * Records the opening time used as the lower bound for the use time, and initialises the map
     * engine if the application has none yet.
     */
    protected void onViewCreate() {
        currentTime = System.currentTimeMillis();
        if (app.mBMapManager == null) {
            app.initEngineManager(this);
        }
        userView = (UITableView) findViewById(R.id.userView);
        serviceView = (UITableView) findViewById(R.id.serviceView);
        locationView = (UITableView) findViewById(R.id.locationView);
    }

    protected void onStepListenter() {
        onStepUserViewListenter();
        onStepServiceViewListenter();
        onStepLocationViewListenter();
    }

    /**
     * Row 0 edits the passenger name and row 1 the phone number, matching the row order in
     * onRefreshUserView. Each click builds a fresh EditText dialog prefilled with the current
     * value.
     */
    protected void onStepUserViewListenter() {
        userView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(final int index) {
                final EditText editText = new EditText(BaseOrderActivity.this);
                editText.setTextColor(getResources().getColor(R.color.qqblue));
                editText.setMaxLines(11);
                editText.setFocusable(true);
                String title = "";
                int length = 0;
                // Any other index leaves the title empty and the input type at its default; the
                // dialog still opens.
                switch (index) {
                    case 0: {
                        String uname = userInfo.get("uname");
                        if (Strings.isBlank(uname)) {
                            editText.setHint(getString(R.string.alert_user_edittext_hint));
                        } else {
                            editText.setText(uname);
                            length = uname.length();
                        }
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        title = getString(R.string.alert_user_title);
                    }
                    break;
                    case 1: {
                        String phone = userInfo.get("phone");
                        if (Strings.isBlank(phone)) {
                            editText.setHint(getString(R.string.alert_user_edittext_hint));
                        } else {
                            editText.setText(phone);
                            length = phone.length();
                        }
                        title = getString(R.string.alert_user_phone_title);
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    break;
                }
                final AlertDialog dialog = new AlertDialog.Builder(BaseOrderActivity.this)
                        .setTitle(title)
                        .setView(editText)
                        .setIcon(R.drawable.info)
                        .setNegativeButton(getString(R.string.alert_button_cancel), Constant.DO_NOTHING_LISTENTER)
                        .create();
                // The positive button gets a do-nothing listener here and a real
                // View.OnClickListener after show. A listener set on the button view replaces the
                // dialog's own dismissing handler, so invalid input keeps the dialog open.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", Constant.DO_NOTHING_LISTENTER);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                // getButton returns the button only after the dialog has been shown, which is why
                // this call follows show().
                Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank input is ignored, and the dialog stays open.
                        if (Strings.isBlank(editText.getText())) {
                            return;
                        }
                        // An invalid phone number leaves the dialog open with no message. A valid
                        // one is stored as typed, and the user section is redrawn.
                        if (index == 1) {
                            if (Strings.isPhone(editText.getText())) {
                                userInfo.put("phone", editText.getText().toString());
                                dialog.dismiss();
                                onRefreshUserView();
                            }
                        } else {
                            // Accepts 1 to 6 characters from the CJK range, or 1 to 12 Latin
                            // letters, with nothing mixed. "张三" and "Tom" pass; "Tom Li" fails
                            // because of the space.
                            String namePattern = "[\\u4e00-\\u9fa5]{1,6}|(^[a-zA-Z]{1,12}$)";
                            if (editText.getText().toString().matches(namePattern)) {
                                userInfo.put("uname", editText
                                        .getText().toString());
                                dialog.dismiss();
                                onRefreshUserView();
                            } else {
                                // Invalid names get an explanatory message and the dialog stays
                                // open for correction.
                                app.mkMessage("乘车人只能有中文或者英文组成，中文长度不能超过6个字，英文不能超过12个字母");
                            }
                        }
                    }
                });
                // Puts the cursor after the prefilled text; length is 0 when the field started
                // blank.
                editText.setSelection(length);
            }
        });
    }

    /**
     * Row indexes follow onRefreshSerciceView: 0 is the car model, 1 the service type and 2 the
     * use time, and row 1 has no action. The car picker receives the current serviceInfo as JSON
     * and answers through onCarType.
     */
    protected void onStepServiceViewListenter() {
        serviceView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0: {
                        Intent intent = Intents.createIntent(
                                BaseOrderActivity.this, ServiceCarActivity.class);
                        intent.putExtra("car", "car");
                        intent.putExtra("service", Jsons.toJson(serviceInfo));
                        startActivityForResult(intent, Intents.CAR_TYPE_RESULT_ADRESS_CODE);
                    }
                    break;
                    case 2:
                        showDateAndTime();
                        break;
                }
            }
        });
    }

    /**
     * Row indexes follow onRefreshLocationView: 0 is the pickup, 1 the supplement and 2 the
     * drop-off. Both map picks go to MapSelectLocationActivity and return through onLocationUp or
     * onLocationDown, chosen by request code.
     */
    protected void onStepLocationViewListenter() {
        locationView.setClickListener(new UITableView.ClickListener() {

            @Override
            public void onClick(int index) {
                Intent intent = Intents.createIntent(BaseOrderActivity.this,
                        MapSelectLocationActivity.class);
                switch (index) {
                    case 0: {
                        // The pickup picker always receives the current point and description,
                        // which may still be the empty strings seeded in initLocationInfos.
                        intent.putExtra("location_up", "上车地点");
                        intent.putExtra("location_point", locationInfo.get("train_address"));
                        intent.putExtra("location_point_des", locationInfo.get("train_address_desc"));
                        startActivityForResult(intent, Intents.LOCATION_UP_RESULT_ADRESS_CODE);
                    }
                    break;
                    case 1: {
                        final EditText editText = new EditText(BaseOrderActivity.this);
                        editText.setTextColor(getResources().getColor(R.color.qqblue));
                        editText.setFocusable(true);
                        String address_supplemental = locationInfo.get("address_supplemental");
                        if (Strings.isBlank(address_supplemental)) {
                            editText.setHint("请输入地点信息");
                        } else {
                            editText.setText(address_supplemental);
                        }
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        AlertDialog dialog = new AlertDialog.Builder(BaseOrderActivity.this)
                                .setTitle("补充地点信息")
                                .setView(editText)
                                .setIcon(R.drawable.info)
                                .setPositiveButton(getString(R.string.alert_button_setting),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // A blank entry leaves the previous supplement in
                                                // place; the dialog closes either way.
                                                if (!Strings.isBlank(editText.getText())) {
                                                    locationInfo.put("address_supplemental", editText.getText().toString());
                                                    onRefreshLocationView();
                                                }
                                                dialogInterface.dismiss();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.alert_button_cancel), Constant.DO_NOTHING_LISTENTER)
                                .create();
                        dialog.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    }
                    break;
                    // The point is passed only once a drop-off has been chosen, so the first pick
                    // starts without a preset.
                    case 2: {
                        intent = Intents.createIntent(BaseOrderActivity.this,
                                MapSelectLocationActivity.class);
                        intent.putExtra("location_dow", "下车地点");
                        String getoff_address = locationInfo.get("getoff_address");
                        if (!Strings.isBlank(getoff_address)) {
                            intent.putExtra("location_point",
                                    locationInfo.get("getoff_address"));
                            intent.putExtra("location_point_des",
                                    locationInfo.get("getoff_address_desc"));
                        }
                        startActivityForResult(intent, Intents.LOCATION_DOW_RESULT_ADRESS_CODE);
                    }
                    break;
                }
            }
        });
    }

    /**
     * The logged-in user's map is merged into a new map. A null map from app.getUserInfo leaves
     * name and phone empty, and checkOrder then asks for them.
     */
    protected void initUserInfos() {
        userInfo = MoreCollections.newLinkHashMap();
        Map<String, String> user = app.getUserInfo();
        merger(userInfo, user);
        onRefreshUserView();
    }

    /**
     * Every key the views and checkOrder read is seeded with "" first, so String.format in
     * onRefreshLocationView prints an empty part rather than "null" before a place is chosen.
     */
    protected void initLocationInfos() {
        locationInfo = MoreCollections.newLinkHashMap(
                "train_address", "",
                "train_address_desc", "",
                "getoff_address", "");
        locationInfo.put("getoff_address_desc", "");
        locationInfo.put("train_name_up", "");
        locationInfo.put("train_name_dow", "");
        // A pickup passed as JSON in the launch intent is merged over the seeds, and in that case
        // the client is never started.
        String locationJson = getIntent()
                .getStringExtra("location_up");
        if (!Strings.isBlank(locationJson)) {
            Map<String, String> location = Jsons.trsnsformMap(locationJson);
            merger(locationInfo, location);
        } else {
            // requestLocation asks the running client for a fix; the result arrives through
            // locationListener.
            client.start();
            client.requestLocation();
            dialog.show();
            // This is the timeout for the first fix. If locationPoit is still null after 30
            // seconds, LOCATION_ERROR closes the loading dialog and asks the user to pick the
            // pickup point by hand. onDestroy removes it, so it never runs after the screen is gone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationPoit == null) {
                        handler.sendEmptyMessage(LOCATION_ERROR);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(30));
        }
        // Runs after the merge, so any supplement in the passed JSON is replaced by an empty one.
        locationInfo.put("address_supplemental", "");
        onRefreshLocationView();
    }

    /**
     * The service JSON is merged first and the car JSON second, so a key present in both keeps the
     * car's value.
     */
    protected void initServiceInfo() {
        Intent intent = getIntent();
        serviceInfo = MoreCollections.newLinkHashMap();
        String serviceJson = intent.getStringExtra("service");
        String carJson = intent.getStringExtra("car");
        if (!Strings.isBlank(serviceJson)) {
            Map<String, String> service = Jsons.trsnsformMap(serviceJson);
            BaseOrderActivity.merger(serviceInfo, service);
        }
        if (!Strings.isBlank(carJson)) {
            Map<String, String> car = Jsons.trsnsformMap(carJson);
            BaseOrderActivity.merger(serviceInfo, car);
        }
        // The default use time is now, formatted "yyyy-MM-dd HH:mm"; it is used only when neither
        // extra supplied one.
        if (!serviceInfo.containsKey("service_use_time")) {
            serviceInfo.put("service_use_time", new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm").format(new Date()));
        }
        onRefreshSerciceView();
    }

    /**
     * Order is user, then location, then service; each init method redraws its own section once
     * its map is ready.
     */
    protected void onStepData() {
        initUserInfos();
        initLocationInfos();
        initServiceInfo();
    }

    /**
     * Copies every entry of source into target, overwriting equal keys; a null source leaves
     * target unchanged.
     */
    protected static <K, V> void merger(Map<K, V> target, Map<K, V> source) {
        if (source != null) {
            target.putAll(source);
        }
    }

    /**
     * This row order fixes the indexes used by the user click listener: 0 for the name, 1 for the
     * phone.
     */
    protected void onRefreshUserView() {
        userView.clear();
        userView.addBasicItem(R.drawable.order_persion_icon, "乘车人",
                userInfo.get("uname"));
        userView.addBasicItem(R.drawable.order_phone_icon, "手机号码",
                userInfo.get("phone"));
        userView.commit();
    }

    /**
     * Without a chosen car, the section is filled asynchronously. The car list for the current
     * city and service is fetched through the cache-backed client, and the first entry after
     * sorting by lid becomes the default car. Until the response arrives, the section stays empty.
     */
    protected void onRefreshSerciceView() {
        serviceView.clear();
        if (!serviceInfo.containsKey("car_model_name")) {
            String url = Constant.carService(app.getCity().get("city_id"),
                    serviceInfo.get("sid"));
            CacheBuilder<String, String> builder = CacheBuilder.newCarsCacheBuilder(
                    app.getCity().get("city_id"), serviceInfo.get("sid"), CacheBuilder.default_values);
            CacheableZenmeNexApiClient.get(BaseOrderActivity.this, url,
                    new CachableHandler(BaseOrderActivity.this, builder) {
                        @Override
                        public void handlerResponse(List<Map<String, String>> response) {
                            // An empty list shows only a prompt row, and checkOrder still rejects
                            // the form because car_model_name is missing.
                            if (MoreCollections.isBlank(response)) {
                                serviceView.addBasicItem(new BasicItem("请选择一款车型", null, false));
                                serviceView.commit();
                            } else {
                                // Only the first map after sorting is used; every key it carries
                                // is merged into serviceInfo, including car_model_name and
                                // base_price.
                                Map<String, String> car = MoreCollections.sort(response,
                                        "lid", MoreCollections.
                                        stringComparator()).get(0);
                                BaseOrderActivity.merger(
                                        serviceInfo, car);
                                // base_price is shown divided by 100 with integer division: "1550"
                                // shows 15 and "99" shows 0. A missing or non-numeric base_price
                                // throws NumberFormatException here.
                                String title = String.format("%s          %s元",
                                        serviceInfo.get("car_model_name"), Integer
                                                .parseInt(serviceInfo
                                                        .get("base_price")) / 100);
                                String subTitle = Constant.createPiceBySercice(
                                        serviceInfo, Integer.parseInt(serviceInfo
                                                .get("sid")));
                                serviceView.addBasicItem(new BasicItem(title, subTitle,
                                        true));
                                serviceView.addBasicItem(new BasicItem("服务类型",
                                        serviceInfo.get("name"), false));
                                serviceView.addBasicItem(new BasicItem("用车时间",
                                        serviceInfo.get("service_use_time"), true));
                                serviceView.commit();
                            }
                        }
                    });

        } else {
            // Same rows, in the same order, as the network branch, so row 2 remains the use-time
            // row that opens the time dialog.
            String title = String.format("%s          %s元", serviceInfo
                    .get("car_model_name"), Integer.parseInt(serviceInfo
                    .get("base_price")) / 100);
            String subTitle = Constant.createPiceBySercice(serviceInfo,
                    Integer.parseInt(serviceInfo.get("sid")));
            serviceView.addBasicItem(new BasicItem(title, subTitle, true));
            serviceView.addBasicItem(new BasicItem("服务类型",
                    serviceInfo.get("name"), false));
            serviceView.addBasicItem(new BasicItem("用车时间",
                    serviceInfo.get("service_use_time"), true));

            serviceView.commit();
        }
    }

    /**
     * Row order 0 pickup, 1 supplement, 2 drop-off must match the location click listener. The
     * pickup and drop-off rows join the place name with its address description.
     */
    protected void onRefreshLocationView() {
        locationView.clear();
        locationView.addBasicItem(new BasicItem("上车地点", String.format(
                "%s %s",
                locationInfo.get("train_name_up"),
                locationInfo.get("train_address_desc")),
                true));
        // A blank supplement shows a hint for the driver instead of an empty value.
        locationView.addBasicItem(new BasicItem("地点补充", Strings
                .isBlank(locationInfo.get("address_supplemental")) ? "方便司机查找" : locationInfo
                .get("address_supplemental"), true));
        locationView.addBasicItem(new BasicItem("下车地点", String.format(
                "%s %s",
                locationInfo.get("train_name_dow"),
                Strings
                        .isBlank(locationInfo.get("getoff_address_desc")) ? ""
                        : locationInfo.get("getoff_address_desc")), true));
        locationView.commit();
    }

    /**
     * The pickers start at the current time, and their change listeners keep time in step while
     * the dialog is open. The positive button reads both pickers again before storing the result.
     */
    protected void showDateAndTime() {
        time = Calendar.getInstance();
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.service_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) dateTimeLayout
                .findViewById(R.id.DatePicker);
        final TimePicker timePicker = (TimePicker) dateTimeLayout
                .findViewById(R.id.TimePicker);
        timePicker.setIs24HourView(true);
        TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
            }
        };
        timePicker.setOnTimeChangedListener(timeListener);
        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                time.set(Calendar.YEAR, year);
                time.set(Calendar.MONTH, monthOfYear);
                time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
        datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time
                .get(Calendar.DAY_OF_MONTH), dateListener);
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        new AlertDialog.Builder(this).setTitle(
                String.format("设置用车时间\n当前时间%s", new SimpleDateFormat(
                        getString(R.string.time_format)).format(time
                        .getTime())))
                .setView(dateTimeLayout).setPositiveButton(
                getResources().getString(R.string.alert_button_setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Focus is cleared before reading, so a value still being typed into a
                        // picker field is taken in.
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        time.set(Calendar.YEAR, datePicker
                                .getYear());
                        time.set(Calendar.MONTH,
                                datePicker.getMonth());
                        time.set(Calendar.DAY_OF_MONTH,
                                datePicker.getDayOfMonth());
                        time.set(Calendar.HOUR_OF_DAY,
                                timePicker.getCurrentHour());
                        time.set(Calendar.MINUTE,
                                timePicker.getCurrentMinute());
                        // The chosen moment is clamped against currentTime. Example: form opened
                        // Monday 10:00; Monday 09:00 becomes Monday 10:00, and Friday 12:00 (4
                        // whole days ahead) becomes Thursday 10:00. toDays truncates, so 3 days 23
                        // hours ahead is kept as chosen.
                        long chosenMillis = time.getTime().getTime();
                        if (chosenMillis < currentTime) {
                            chosenMillis = currentTime;
                        } else if (TimeUnit.MILLISECONDS.toDays(chosenMillis - currentTime) > 3) {
                            chosenMillis = currentTime + TimeUnit.DAYS.toMillis(3);
                        }
                        // The clamped moment is written twice: as display text in
                        // service_use_time, and as carTime in the format sent with the order.
                        serviceInfo.put("service_use_time", new SimpleDateFormat(
                                getString(R.string.time_format)).format(new Date(chosenMillis)));
                        BaseOrderActivity.this.carTime = new SimpleDateFormat(
                                getString(R.string.order_car_time))
                                .format(new Date(chosenMillis));
                        onRefreshSerciceView();
                    }
                })
                .setNegativeButton(
                        getResources().getString(R.string.alert_button_cancel),
                        Constant.DO_NOTHING_LISTENTER).show();
    }

    /**
     * Each handler checks its own request code, so at most one of them acts. They act whenever
     * data is not null, without checking resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onAddressResult(requestCode, resultCode, data);
        onLocationDown(requestCode, resultCode, data);
        onLocationUp(requestCode, resultCode, data);
        onCarType(requestCode, requestCode, data);
    }


    protected void onAddressResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Intents.INTENT_RESULT_ADRESS_CODE && data != null) {
            Uri result = data.getData();
            if (result != null) {

                // The contact URI's last path segment is looked up into an array holding the name
                // at index 0 and the phone at index 1. A missing part shows a message and keeps
                // the old value, while the other part is still taken.
                String adress[] = AdressBooks.getPhoneAndName(result
                        .getLastPathSegment(), this);
                if (Strings.isBlank(adress[0])) {
                    app.mkMessage(getString(R.string.address_user_not_find));
                } else {
                    userInfo.put("uname", adress[0]);
                }
                if (Strings.isBlank(adress[1])) {
                    app.mkMessage(getString(R.string.address_phone_not_find));
                } else {
                    // The number is converted by Strings.toPhone before storing; checkOrder strips
                    // spaces again before validating it.
                    String phone = Strings.toPhone(adress[1]);
                    userInfo.put("phone", phone);
                }
                onRefreshUserView();
                Log.i("adress>>>>>>>>>>>>", adress == null ? "adress is null " : Arrays.toString(adress));
            }

        }
    }

    /**
     * Once the merged car carries car_model_name, the refresh takes the local branch without a
     * network call.
     */
    protected void onCarType(int requestCode, int resultCode, Intent data) {
        if (requestCode == Intents.CAR_TYPE_RESULT_ADRESS_CODE && data != null) {
            String carJson = data.getStringExtra("car");
            Map<String, String> car = Jsons.fromJson(carJson,
                    new TypeToken<Map<String, String>>() {
                    });
            BaseOrderActivity.merger(serviceInfo, car);
            onRefreshSerciceView();
        }
    }

    /**
     * Clearing the handler drops the pending timeout and any queued location message. The client
     * is stopped if the screen closes while it is still running, for example before a fix arrives.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (client != null && client.isStarted()){
            client.stop();
            client = null;
        }
    }

    /**
     * Whatever keys the returned JSON carries overwrite locationInfo. checkOrder later needs
     * getoff_address and getoff_address_desc among them.
     */
    protected void onLocationDown(int requestCode, int resultCode, Intent data) {
        if (requestCode == Intents.LOCATION_DOW_RESULT_ADRESS_CODE && data != null) {
            String locationJson = data.getStringExtra("location_dow");
            Log.i("onLocationDown>>>>>>>>>", locationJson);
            Map<String, String> location = Jsons.fromJson(locationJson, new TypeToken<Map<String, String>>() {
            });
            BaseOrderActivity.merger(locationInfo, location);
            Log.i("onLocationDown>>>>>>>>>", locationInfo.toString());
            onRefreshLocationView();
        }
    }

    /**
     * The pickup counterpart of onLocationDown; the result overwrites a device fix merged earlier.
     */
    protected void onLocationUp(int requestCode, int resultCode, Intent data) {
        if (requestCode == Intents.LOCATION_UP_RESULT_ADRESS_CODE && data != null) {
            String locationJson = data.getStringExtra("location_up");
            Log.i("onLocationUp>>>>>>>>>", locationJson);
            Map<String, String> location = Jsons.fromJson(locationJson, new TypeToken<Map<String, String>>() {
            });
            BaseOrderActivity.merger(locationInfo, location);
            Log.i("onLocationUp>>>>>>>>>", locationInfo.toString());
            onRefreshLocationView();
        }

    }

    /**
     * Opens the address book picker; the chosen contact comes back to onAddressResult.
     */
    public void address(View view) {
        Intent intent = Intents.createAdressBook();
        startActivityForResult(intent, Intents.INTENT_RESULT_ADRESS_CODE);
    }

    @Override
    public void titleBack(View view) {
        finish();
    }

    /**
     * The button is disabled for the whole request, so repeated taps cannot send duplicate orders.
     * Every path re-enables it: a failed check, a parsed response of any code, bad JSON or a
     * network failure.
     */
    public void mkOrder(final View view) {
        view.setEnabled(false);
        boolean pass = checkOrder(view);
        if (pass) {
            final MKOrder order = new MKOrder();
            order.city_id = app.getCity().get("city_id");
            // Free-text fields are URL-encoded for the request; coordinates and ids are sent as
            // stored. URLEncoder.encode fails on null, so these fields rely on checkOrder and the
            // seeded empty strings.
            order.uname = URLEncoder.encode(userInfo.get("uname"));
            order.user_phone = URLEncoder.encode(userInfo.get("phone"));
            order.token = app.getUserInfo().get("token");
            order.car_time = URLEncoder.encode(carTime);
            order.car_type = serviceInfo.get("lid");
            order.service_type = serviceInfo.get("sid");
            order.address_supplemental = URLEncoder.encode(Strings.isBlank(locationInfo.get("address_supplemental")) ? "" :
                    locationInfo.get("address_supplemental"));
            order.train_address = locationInfo.get("train_address");
            order.train_address_desc = URLEncoder.encode(locationInfo.get("train_address_desc"));
            order.getoff_address = locationInfo.get("getoff_address");
            order.getoff_address_desc = URLEncoder.encode(locationInfo
                    .get("getoff_address_desc"));
            ZenmeNexApiClient.get(this, Constant.mkOrder(order),
                    new BaseAsyncJsonHttpResponseHandler(BaseOrderActivity.this) {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                Log.i("js>>>>>>>>>>>>>>>>>", json.toString());
                                int code = json.getInt("code");
                                if (code == 0) {
                                    // The store holds recent locations as a string map, each value
                                    // a MapLocation in JSON. The pickup and drop-off are added
                                    // keyed by the hash of their coordinate string, so choosing
                                    // the same point again overwrites its old entry.
                                    Map<String, String> recentLocations = Store.read(BaseOrderActivity.this, "location.josn");
                                    MapLocation pickup = new MapLocation();
                                    pickup.address = locationInfo.get("train_address_desc");
                                    pickup.setCreateTime(System.currentTimeMillis());
                                    String[] points = order.train_address.split(",");
                                    // Coordinates are stored as degrees times 1e6: "39.9,116.4,"
                                    // yields roughly 39900000 and 116400000.
                                    pickup.latitude = Double.parseDouble(points[0]) * 1e6;
                                    pickup.longitude = Double.parseDouble(points[1]) * 1e6;
                                    pickup.name = "";
                                    recentLocations.put(String.valueOf(order.train_address.hashCode()),
                                            Jsons.toJson(pickup));
                                    MapLocation dropOff = new MapLocation();
                                    dropOff.address = locationInfo.get("getoff_address_desc");
                                    points = order.getoff_address.split(",");
                                    dropOff.latitude = Double.parseDouble(points[0]) * 1e6;
                                    dropOff.longitude = Double.parseDouble(points[1]) * 1e6;
                                    dropOff.setCreateTime(System.currentTimeMillis());
                                    dropOff.name = "";
                                    recentLocations.put(String.valueOf(order.getoff_address.hashCode()),
                                            Jsons.toJson(dropOff));
                                    // Above 20 entries, the map is rebuilt from the 20 newest by
                                    // create time. The rebuilt keys are hashes of the address text
                                    // rather than of the coordinates, so kept entries with the
                                    // same address collapse into one.
                                    if (recentLocations.size() > 20) {
                                        List<MapLocation> locationList = MoreCollections.newArrayList();
                                        for (Map.Entry<String, String> entry : recentLocations.entrySet()) {
                                            locationList.add(Jsons.fromJson(entry.getValue(), new TypeToken<MapLocation>() {
                                            }));
                                        }
                                        // The arguments are reversed so the list sorts by create
                                        // time, newest first, before the first 20 are taken.
                                        Collections.sort(locationList, new Comparator<MapLocation>() {
                                            @Override
                                            public int compare(MapLocation mapLocation, MapLocation mapLocation2) {
                                                return new Date(mapLocation2.getCreateTime()).compareTo(new
                                                        Date(mapLocation.getCreateTime()));
                                            }
                                        });
                                        recentLocations.clear();
                                        for (MapLocation location : locationList.subList(0, 20)) {
                                            recentLocations.put(String.valueOf(location.address.hashCode()), Jsons.toJson(location));
                                        }
                                    }
                                    // The stored file is deleted and then written again with the
                                    // whole map.
                                    Store.delete(BaseOrderActivity.this, "location.josn");
                                    Store.write(BaseOrderActivity.this, "location.josn", recentLocations);
                                    // After saving, ActivityManager's finishedTabMain and
                                    // finishedOrderChain run and the application's reload flag is
                                    // set. The main activity is then started with order=true, and
                                    // this one finishes.
                                    ActivityManager.getInstance().finishedTabMain();
                                    ActivityManager.getInstance().finishedOrderChain();
                                    app.setReload(true);
                                    Intent intent = Intents.createIntent(BaseOrderActivity.this,
                                            ZenmeNexMainActivity.class);
                                    intent.putExtra("order", true);
                                    startActivity(intent);
                                    finish();
                                } else if (code == 10016) {
                                    app.mkMessage(getString(R.string.order_error));
                                    Log.e("order failure >>>>>", "code is 10016");
                                } else if (MoreCollections.newArrayList(10011, 10009, 10007, 10008, 10010).contains(code)) {
                                    new AlertDialog.Builder(BaseOrderActivity.this)
                                            .setIcon(R.drawable.info)
                                            .setTitle("你的帐号登陆异常")
                                            .setMessage("您的帐户出现登陆异常,请重新登陆")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent intent = Intents.createIntent(BaseOrderActivity.this,
                                                            LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                                // Runs after every parsed response, including code 0 after
                                // finish() has been called.
                                view.setEnabled(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.setEnabled(true);
                                Log.e("order failure >>>>>", "json error");
                                app.mkMessage(getString(R.string.order_error));
                            }
                        }

                        // A failed request logs the response content and shows the generic order
                        // error.
                        @Override
                        public void onFailure(Throwable throwable, String content) {
                            Log.e("order failure >>>>>", content);
                            app.mkMessage(getString(R.string.order_error));
                            view.setEnabled(true);
                        }
                    });
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * Returns true only for a logged-in user with a name, a valid phone, a chosen car, and both
     * pickup and drop-off points with descriptions. The first failing check shows its own message.
     * When no user is logged in, a dialog offers to open AccountWelcomeActivity.
     */
    protected boolean checkOrder(final View view) {
        if (app.isNotLogin()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("请先登陆")
                    .setMessage("您还没有登陆\n请先登陆后在下订单")
                    .setIcon(R.drawable.info)
                    .setPositiveButton("登陆", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = Intents.createIntent(BaseOrderActivity.this,
                                    AccountWelcomeActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    view.setEnabled(true);
                                }
                            })
                    .create();
            dialog.show();
            view.setEnabled(true);
            return false;
        } else {
            // Spaces are removed and stored back before validation, so "138 0000 0000" becomes
            // "13800000000". A missing phone (the form was opened before logging in, or the login
            // stored only the token) is left to the check below.
            if (userInfo.get("phone") != null) {
                userInfo.put("phone", userInfo.get("phone").replace(" ", ""));
            }
            if (Strings.isBlank(userInfo.get("uname"))) {
                app.mkMessage("请填写完整的乘车人的姓名和电话");
                return false;
            } else if (!Strings.isPhone(userInfo.get("phone"))) {
                app.mkMessage("请填写完整的乘车人的姓名和电话");
                return false;
            } else if (!serviceInfo.containsKey("car_model_name")) {
                app.mkMessage("请选择一种车型");
                return false;
            } else if (Strings.isBlank(locationInfo.get("train_address")) || Strings.isBlank(locationInfo
                    .get("train_address_desc"))) {
                app.mkMessage("请选择一个上车地点");
                return false;
            } else if (Strings.isBlank(locationInfo
                    .get("getoff_address_desc")) || Strings.isBlank(locationInfo.get("getoff_address"))) {
                app.mkMessage("请选择一个下车地点");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity only on the first key-down, not on repeats. Back key-downs
        // are consumed; other keys go to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }
}
