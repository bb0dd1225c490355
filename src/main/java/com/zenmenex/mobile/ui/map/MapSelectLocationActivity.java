/*
 * Lets the user pick a pickup or drop-off place, and returns it to the calling screen as a JSON
 * map in the result Intent. On start it takes a "lat,lng" point from the Intent, or gets a device
 * fix first. It then runs a map SDK place search, either near that point or across the app's
 * current city. Results fill `infos`, which the "vicinity" tab shows, while the other tab shows
 * `commonLocations` read from local storage. Each search or fix is watched by a 30-second timer
 * that posts to `handler`, and `listener` clears `needStop` when results arrive.
 */
package com.zenmenex.mobile.ui.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.DefaultMKSearchListener;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Store;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 地图选址
 */
public class MapSelectLocationActivity extends BaseActivity {

    /**
     * Message codes for `handler`: the two timeouts, and the nearby search to run once a fix
     * arrives.
     */
    private static final int MESSAGE_STOP = 1;
    private static final int MESSAGE_STOP_LOCATION = 2;
    private static final int MESSAGE_SEARCH_LOCATION = 3;

    private List<MapLocation> infos;
    private List<MapLocation> commonLocations;
    private MKSearch mkSearch;
    private BMapManager bMapManager;
    private LocationClient mLocClient;
    private GeoPoint centerPoint;

    private EditText search;
    private UITableView locations;
    private Button vicinity;
    private Button commonButton;
    /**
     * True while the table shows `infos`, and false while it shows `commonLocations`; the row
     * click reads from the list this names.
     */
    boolean isLeft = true;

    String title;


    /**
     * Set true when a search starts and false when any result arrives; the 30-second timer reports
     * a timeout only while it is still true.
     */
    private boolean needStop;
    private Dialog dialog;

    /**
     * Current point as "latitude,longitude" text, and its address description; both are passed on
     * by `getLocation`.
     */
    String point;
    String location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_select_location);
        // The dialog and the empty list are created before the view and map setup, because
        // `initMapView` may already show the dialog and start a search whose results go into
        // `infos`.
        this.dialog = Dialogs.createLoadingDialog(this, "请稍候");
        this.infos = MoreCollections.newArrayList();
        initView();
        initMapView();
        ActivityManager.getInstance().addOrderActivity(this);
    }


    /**
     * Starts the location client and waits for a fix. The timeout here tests `centerPoint` rather
     * than `needStop`, so any fix received within 30 seconds cancels the "location failed"
     * message.
     */
    private void initLocation() {
        // 注册定位监听
        mLocClient.registerLocationListener(new MyBDLocationListener());
        mLocClient.start();
        mLocClient.requestLocation();
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (centerPoint == null) handler.sendEmptyMessage(MESSAGE_STOP_LOCATION);
            }
        }, TimeUnit.SECONDS.toMillis(30));
    }

    private class MyBDLocationListener implements BDLocationListener {
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d("onEditorAction>>>>>>>>>>>>>","MyBDLocationListener");
            if (bdLocation != null) {
                // Stores the fix as "lat,lng" text, in the same form `initMkSearch` parses. The
                // listener removes itself, so only the first non-null fix starts a search. A null
                // fix is ignored and left to the timeout.
                point = String.format("%s,%s", bdLocation.getLatitude(), bdLocation.getLongitude());
                centerPoint = Constant.createGeoPoint(bdLocation.getLatitude(), bdLocation.getLongitude());
                location=bdLocation.getAddrStr();
                mLocClient.unRegisterLocationListener(this);
                handler.sendEmptyMessage(MESSAGE_SEARCH_LOCATION);
            }
        }

        public void onReceivePoi(BDLocation bdLocation) {
        }
    }

    /**
     * Parses `point` by splitting at the comma, so "39.9,116.4" gives latitude 39.9 and longitude
     * 116.4. Text without a comma fails at `points[1]`.
     */
    private void initMkSearch(String point) {
        // Asks for up to 50 places, starting from the first page.
        MKSearch.setPoiPageCapacity(50);
        mkSearch.goToPoiPage(0);
        String[] points = point.split(",");
        double latitude = Double.parseDouble(points[0]);
        double longitude = Double.parseDouble(points[1]);
        centerPoint = Constant.createGeoPoint(latitude, longitude);
        // With no "location_dow" extra it searches for 大厦 within radius 500 of the point.
        // Otherwise it searches the app's city by name, and the point is not used.
        if (Strings.isBlank(getIntent().getStringExtra("location_dow"))) {
            mkSearch.poiSearchNearBy("大厦", centerPoint, 500);
        } else {
            mkSearch.poiSearchInCity(app.getCity().get("city_name"), "大厦");
        }
        dialog.show();
        needStop = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needStop) handler.sendEmptyMessage(MESSAGE_STOP);
            }
        }, TimeUnit.SECONDS.toMillis(30));
    }

    private void initMapView() {
        ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
        bMapManager = app.mBMapManager;

        // The search must be bound to the map manager and `listener` before either branch below
        // starts a search.
        mLocClient = app.crateLocationClient(this);
        mkSearch = new MKSearch();
        mkSearch.init(bMapManager, listener);

        point = getIntent().getStringExtra("location_point");
        location=getIntent().getStringExtra("location_point_des");
        if (Strings.isBlank(point)) {
            initLocation();
        } else initMkSearch(point);
    }

    private void initListenter() {
        locations.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                MapLocation info = null;
                // In the vicinity list the index is checked against `infos`, and an index past the
                // end leads to the error message.
                if (isLeft) {
                    if (index < infos.size()) {
                        info = infos.get(index);
                    }
                } else info = commonLocations.get(index);
                if (info == null) {
                    app.mkMessage("您选择的地点有误");
                } else {
                    Intent intent = Intents.createIntent();
                    // The stored coordinates are scaled down by 1E6 to six decimals, so a latitude
                    // of 39915000 becomes "39.915000".
                    String latitude = String.format("%1$.6f", info.latitude / 1E6);
                    String longitude = String.format("%1$.6f", info.longitude / 1E6);
                    Intent currentIntent = getIntent();
                    Map<String, String> data = MoreCollections.newHashMap(
                            "train_address", String.format("%s,%s", latitude, longitude),
                            "train_name_up", info.name,
                            "train_address_desc", info.address);
                    String type = currentIntent.getStringExtra("location_dow");
                    // The same "location_dow" extra decides which keys and result code are used:
                    // "train_*" keys with the UP code when it is blank, and "getoff_*" keys with
                    // the DOW code otherwise.
                    if (Strings.isBlank(type)) {
                        intent.putExtra("location_up", Jsons.toJson(data));
                        setResult(Intents.LOCATION_UP_RESULT_ADRESS_CODE, intent);
                        finish();
                    } else {
                        intent.putExtra("location_dow", Jsons.toJson(MoreCollections.newHashMap(
                                "getoff_address", String.format("%s,%s", latitude, longitude),
                                "train_name_dow", info.name,
                                "getoff_address_desc", info.address)));
                        setResult(Intents.LOCATION_DOW_RESULT_ADRESS_CODE, intent);
                        finish();
                    }
                }
            }
        });
        // The two buttons act as tabs. The active one is disabled, the table is reloaded from its
        // list, and `isLeft` records which list is shown.
        vicinity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vicinity.setEnabled(false);
                commonButton.setEnabled(true);
                loadData(infos);
                isLeft = true;
            }
        });

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vicinity.setEnabled(true);
                commonButton.setEnabled(false);
                loadData(commonLocations);
                isLeft = false;
            }
        });
    }


    private void initView() {
        // The title is the "location_dow" extra itself, or "上车地点" when that is blank.
        // `getLocation` compares against this default to choose its request code.
        title = getIntent().getStringExtra("location_dow");
        if (Strings.isBlank(title)) title = "上车地点";
        // Each stored value is one MapLocation in JSON. The order of the common list follows the
        // entry order of the map that was read.
        Map<String, String> locs = Store.read(this, "location.josn");
        commonLocations = MoreCollections.newArrayList();
        for (Map.Entry<String, String> entry : locs.entrySet()) {
            commonLocations.add(Jsons.<MapLocation>fromJson(entry.getValue(),
                    new TypeToken<MapLocation>() {
                    }));
        }
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(title);
        locations = (UITableView) findViewById(R.id.locations);
        vicinity = (Button) findViewById(R.id.vicinity);
        commonButton = (Button) findViewById(R.id.commonButton);
        search = (EditText) findViewById(R.id.search);
        // The keyboard stays hidden on entry, and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                // A blank query returns false and leaves the key to its default handling.
                // Otherwise the text is searched across the current city, with the same 30-second
                // timeout as `initMkSearch`.
                if (Strings.isBlank(search.getText())) return false;
                mkSearch.poiSearchInCity(app.getCity().get("city_name"), search.getText().toString());
                hide();
                dialog.show();
                needStop = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (needStop) handler.sendEmptyMessage(MESSAGE_STOP);
                    }
                }, TimeUnit.SECONDS.toMillis(30));
                return true;
            }
        });
        initListenter();
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears the table and adds one row per place: the address alone when the name is blank,
     * otherwise the name with the address. `commit` applies the rows.
     */
    private void loadData(List<MapLocation> infos) {
        locations.clear();
        for (MapLocation info : infos) {
            if (Strings.isBlank(info.name)) {
                locations.addBasicItem(info.address);
            } else {
                locations.addBasicItem(info.name, info.address);
            }
        }
        locations.commit();
    }

    /**
     * Opens MapSelectActivity with the current list, point, address and keyword. The request code
     * is UP only when the title is the pickup default, and `onActivityResult` uses it to pick the
     * result keys.
     */
    public void getLocation(View view) {
        Intent intent = Intents.createIntent(this, MapSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("infos", Jsons.toJson(infos));
        intent.putExtra("point", point == null ? "" : point);
        intent.putExtra("location",location);
        intent.putExtra("keyword", search.getText().toString());
        int requestCode = Intents.LOCATION_DOW_RESULT_ADRESS_CODE;
        if ("上车地点".equals(title)) requestCode = Intents.LOCATION_UP_RESULT_ADRESS_CODE;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void titleBack(View view) {
        finish();
    }

    private final DefaultMKSearchListener listener = new DefaultMKSearchListener() {
        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            // Cleared first, so the pending timer stays silent whichever branch follows.
            needStop = false;
            Log.i("onGetPoiResult>>>>>", String.format("%s-%s", type, error));
            // An answer without a place list (the key found only in other cities) found nothing
            // here either.
            if (error != 0 || res == null || res.getAllPoi() == null) {
                app.mkMessage("未找到相关结果,更换关键词再试");
                dialog.dismiss();
            } else {
                if (res != null) {
                    infos.clear();
                    // Places without a point are skipped, since a row click needs their
                    // coordinates.
                    for (MKPoiInfo info : res.getAllPoi()) {// 遍历搜索结果
                        if (info.pt != null)
                            infos.add(new MapLocation(info));
                    }
                    // 搜索结果显示在附近的列表,点中时从 infos 读取
                    vicinity.performClick();
                }
                dialog.dismiss();
            }
        }

    };
    /**
     * Created with the activity, so its messages are handled on the main thread. The nearby search
     * after a fix is started through it rather than from inside the location callback.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STOP:
                    app.mkMessage("无法获得查询结果");
                    if (dialog != null) dialog.dismiss();
                    break;
                case MESSAGE_STOP_LOCATION:
                    app.mkMessage("定位失败");
                    if (dialog != null) dialog.dismiss();
                    break;
                case MESSAGE_SEARCH_LOCATION:
                    // Searches around the fix that `MyBDLocationListener` stored, with the same
                    // keyword and radius as `initMkSearch`.
                    mkSearch.poiSearchNearBy("大厦", centerPoint, 500);
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Stops the shared map manager and the location client, then leaves the activity order
        // chain that `onCreate` joined.
        app.mBMapManager.stop();
        if (mLocClient != null) mLocClient.stop();
        super.onDestroy();
        ActivityManager.getInstance().removeOrderChain(this);
    }

    @Override
    protected void onPause() {
        // Location and map services stop while the screen is in the background, and onResume
        // starts them again.
        if (mLocClient != null) mLocClient.stop();
        bMapManager.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The map manager is restarted on every resume, to match the stop in `onPause`.
        bMapManager.start();
        // Only a fix still awaited (no centerPoint yet) needs the location client.
        if (centerPoint == null) mLocClient.start();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // A non-empty keyword from the map screen restores the search text and that screen's
            // result list, then shows the list in the vicinity tab.
            String keyword = data.getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                search.setText(keyword);
                infos = Jsons.fromJson(data.getStringExtra("infos"),
                        new TypeToken<List<MapLocation>>() {
                        });
                vicinity.performClick();
            }
            // "finished" defaults to true, so this screen closes unless the returned data asks it
            // to stay.
            boolean isFinished = data.getBooleanExtra("finished", true);
            super.onActivityResult(requestCode, resultCode, data);
            Intent intent = Intents.createIntent();
            // Only the UP and DOW request codes set a result, built from the returned "point" and
            // "location" extras under the same keys the row click uses for coordinates and
            // description.
            switch (requestCode) {
                case Intents.LOCATION_DOW_RESULT_ADRESS_CODE:
                    intent.putExtra("location_dow", Jsons.toJson(MoreCollections.newHashMap(
                            "getoff_address", data.getStringExtra("point"),
                            "getoff_address_desc", data.getStringExtra("location"))));
                    setResult(Intents.LOCATION_DOW_RESULT_ADRESS_CODE, intent);
                    break;
                case Intents.LOCATION_UP_RESULT_ADRESS_CODE:
                    intent.putExtra("location_up", Jsons.toJson(MoreCollections.newHashMap(
                            "train_address", data.getStringExtra("point"),
                            "train_address_desc", data.getStringExtra("location"))));
                    setResult(Intents.LOCATION_UP_RESULT_ADRESS_CODE, intent);
                    break;
            }
            if (isFinished) finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        // Back is consumed and closes the screen only on its first press, not on auto-repeat;
        // other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
