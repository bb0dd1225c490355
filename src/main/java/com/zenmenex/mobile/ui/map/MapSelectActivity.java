/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling screen. The place can
 * come from a device location fix, a point passed in the launching intent, a keyword search in the
 * app's city, or dragging the map. Listener callbacks, 30-second watchdog timers and touches all
 * reach the UI through message codes on one shared handler. The fields currentPoint,
 * locationAddress and infos hold the current choice and the last search results. handlerIntentData
 * packs them into the result using the same extras initIntentData reads, so a later launch can
 * restore them.
 */
package com.zenmenex.mobile.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.DefaultMKSearchListener;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.Strings;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MapSelectActivity extends BaseActivity {

    /**
     * Codes for the shared handler. The STOP codes come from the 30-second timers; the RECEIVED
     * codes come from the search and location callbacks, the passed-in point and the end of a map
     * drag.
     */
    private static final int MESSAGE_STOP_SEARCH = 1;
    private static final int MESSAGE_STOP_LOCATION = 2;
    private static final int MESSAGE_RECEIVED_SEARCH = 3;
    private static final int MESSAGE_RECEIVED_LOCATION = 4;
    private static final int MESSAGE_RECEIVED_MOVE = 5;

    /**
     * Taken from the application, started in onCreate and onResume, and stopped in onPause and
     * onDestroy.
     */
    private BMapManager bMapManager;
    MapView mapView;
    private Dialog dialog;
    private EditText search;
    private TextView locationInfo;
    private Button locationButton;
    /**
     * Created only when no "point" extra was passed, and null otherwise; that is why the lifecycle
     * methods check it.
     */
    LocationClient client;
    private MapController controller;
    ImageView selfView;
    String locationAddress;
    /**
     * True while a keyword search is awaiting an answer. onGetPoiResult or the timeout clears it,
     * so the timer reports a timeout only when no answer came.
     */
    private boolean needStop;
    /**
     * Sent back as the "finished" extra. It is true when the location button or a POI dialog
     * confirms, and false when the title's back action returns.
     */
    private boolean mfinished;

    MKSearch mkSearch;
    /**
     * Search results, seeded from the "infos" extra. Only a successful search answer refills it,
     * and it is serialized back into the result intent.
     */
    private ArrayList<MapLocation> infos;
    /**
     * Null until a fix, a passed-in point, a search result or a drag sets it; the location
     * watchdog reads null as no fix having arrived.
     */
    GeoPoint currentPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
        bMapManager = app.mBMapManager;
        setContentView(R.layout.map_select);
        // initBaseView must run before initIntentData, which writes into the search box, the label
        // and the button. initMkSearch and initMapView must also run before it, because its posted
        // message draws with both.
        initBaseView();
        initMkSearch();
        initMapView();
        initIntentData();
        bMapManager.start();
    }

    @Override
    public void titleBack(View view) {
        // Returns the current state like the location button does, but marks it not finished.
        mfinished = false;
        handlerIntentData();
    }

    @Override
    protected void onDestroy() {
        bMapManager.stop();
        if (client != null)
            client.stop();
        mapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (client != null)
            client.stop();
        mapView.onPause();
        bMapManager.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        bMapManager.start();
        // onPause stopped the client; a fix still awaited comes only from a started one.
        if (client != null)
            client.start();
        mapView.onResume();
        super.onResume();
    }

    private void updateSelfLocation() {
        // Animates to the current point and centers on it, then moves the selfView marker there so
        // the marker sits at the map center.
        controller.animateTo(currentPoint);
        controller.setCenter(currentPoint);
        mapView.updateViewLayout(selfView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, currentPoint, 1));
    }

    private void initBaseView() {
        search = (EditText) findViewById(R.id.search);
        locationInfo = (TextView) findViewById(R.id.location_info);
        locationButton = (Button) findViewById(R.id.location_button);
        // One loading dialog shared by the search path; the search answer, a failed search or the
        // timeout dismisses it.
        dialog = Dialogs.createLoadingDialog(this, "请稍候");
        // Keeps the keyboard hidden on entry, and resizes the layout when it is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank query returns false, which leaves the editor action to default handling
                // and starts no search.
                if (Strings.isBlank(search.getText()))
                    return false;

                mkSearch.poiSearchInCity(app.getCity().get("city_name"), search.getText().toString());
                hide();
                dialog.show();
                needStop = true;
                // Each search starts its own timer on the UI thread. After 30 seconds it posts
                // STOP_SEARCH only if needStop is still set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (needStop) {
                            handler.sendEmptyMessage(MESSAGE_STOP_SEARCH);
                            Log.i("stop search>>>>>>>", "now");
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(30));
                return true;
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms the current point and address as the selection, with finished set to
                // true.
                mfinished = true;
                handlerIntentData();
            }
        });
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initMkSearch() {
        mkSearch = new MKSearch();
        // With a page capacity of 50 and page 0, one answer holds at most 50 POIs.
        MKSearch.setPoiPageCapacity(50);
        mkSearch.goToPoiPage(0);
        mkSearch.init(bMapManager, new DefaultMKSearchListener() {
            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {
                needStop = false;
                // An answer without a place list (the key found only in other cities) is handled
                // as one that found nothing.
                if (error == 0 && res != null && res.getAllPoi() != null) {
                    // infos is cleared only on a successful answer, so a failed search leaves the
                    // earlier results and overlay in place.
                    infos.clear();
                    for (MKPoiInfo info : res.getAllPoi()) {
                        // POIs without coordinates are skipped, because the overlay and a
                        // confirmed choice both use pt.
                        if (info.pt != null)
                            infos.add(new MapLocation(info));
                    }
                    // Drawing is handed to the handler instead of being done inside the callback.
                    handler.sendEmptyMessage(MESSAGE_RECEIVED_SEARCH);
                } else {
                    // On failure only the dialog is dismissed; no message is shown and needStop
                    // was already cleared above.
                    dialog.dismiss();
                }
            }

            @Override
            public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {
                // This is the answer to the reverse-geocode sent at the end of a drag. Any
                // non-null answer replaces the label, the address and the point.
                if (mkAddrInfo != null) {
                    locationInfo.setText(String.format("上车地点:%s", mkAddrInfo.strAddr));
                    locationAddress = mkAddrInfo.strAddr;
                    currentPoint = mkAddrInfo.geoPt;
                }
            }
        });
    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setLongClickable(true);
        mapView.getController().setZoom(16);
        mapView.getController().enableClick(true);
        mapView.setBuiltInZoomControls(true);
        controller = mapView.getController();
        // Placeholder center until a fix or a passed-in point arrives and the handler recenters.
        controller.setCenter(Constant.createGeoPoint(0d, 0d));
        selfView = new ImageView(this);
        LinearLayout line = (LinearLayout) findViewById(R.id.line);
        selfView.setImageDrawable(getResources().getDrawable(R.drawable.user_pic));
        line.removeView(selfView);
        // The marker starts at the same placeholder point, and updateSelfLocation moves it later.
        mapView.addView(selfView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, Constant.createGeoPoint(0d, 0d), 1));
        mapView.refresh();
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event disables the button and snaps the marker to the map center.
                // During a drag the button stays disabled until the finger lifts and
                // MESSAGE_RECEIVED_MOVE re-enables it. The address label updates later, when the
                // reverse-geocode answer arrives.
                locationButton.setEnabled(false);
                currentPoint = mapView.getMapCenter();
                updateSelfLocation();
                mapView.refresh();
                controller.animateTo(currentPoint);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mkSearch.reverseGeocode(currentPoint);
                    handler.sendEmptyMessage(MESSAGE_RECEIVED_MOVE);
                }
                // Returning false lets the MapView still handle the gesture, so the map pans.
                return false;
            }
        });
    }

    private void initIntentData() {
        String title = getIntent().getStringExtra("title");
        // This label later titles the POI dialogs and, by its text, chooses the result code.
        locationButton.setText(String.format("设为%s", title));
        String keyword = getIntent().getStringExtra("keyword");
        if (!Strings.isBlank(keyword)) {
            search.setText(keyword);
            search.setSelection(keyword.length());
        }
        // Reads the same "infos" JSON that handlerIntentData writes, so reopening the screen
        // restores the previous results.
        String infosJson = getIntent().getStringExtra("infos");
        if (Strings.isBlank(infosJson)) {
            infos = new ArrayList<MapLocation>();
        } else {
            TypeToken<ArrayList<MapLocation>> token = new TypeToken<ArrayList<MapLocation>>() {
            };
            infos = Jsons.fromJson(infosJson, token);
        }

        String point = getIntent().getStringExtra("point");
        // Without a point in the same format geoPointToString writes, a location fix is requested
        // instead.
        if (Strings.isBlank(point)) {
            client = app.crateLocationClient(this);
            client.registerLocationListener(new BDLocationListener() {

                @Override
                public void onReceivePoi(BDLocation poiLocation) {
                }

                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    Log.d("onEditorAction>>>>>>>>>>>>>", "MyBDLocationListener");
                    if (bdLocation != null) {
                        currentPoint = Constant.createGeoPoint(bdLocation.getLatitude(), bdLocation.getLongitude());
                        locationAddress = bdLocation.getAddrStr();
                        // The listener removes itself after the first non-null fix, so later fixes
                        // cannot overwrite a point the user has since moved to.
                        client.unRegisterLocationListener(this);
                        handler.sendEmptyMessage(MESSAGE_RECEIVED_LOCATION);
                    }
                }
            });
            client.start();
            client.requestLocation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any earlier write to currentPoint, a drag included, also keeps this timeout
                    // from firing.
                    if (currentPoint == null)
                        handler.sendEmptyMessage(MESSAGE_STOP_LOCATION);
                }
            }, TimeUnit.SECONDS.toMillis(30));
        } else {
            // The point is read as "latitude,longitude"; for example "30.5,114.3" gives latitude
            // 30.5 and longitude 114.3.
            String[] points = point.split(",");
            Log.i("ponit>>>>>>>>>", Arrays.toString(points));
            double latitude = Double.parseDouble(points[0]);
            double longitude = Double.parseDouble(points[1]);
            currentPoint = Constant.createGeoPoint(latitude, longitude);
            locationAddress = getIntent().getStringExtra("location");
            locationInfo.setText(locationAddress);
            // Posting the message centers the map on the passed-in point and redraws any restored
            // results.
            handler.sendEmptyMessage(MESSAGE_RECEIVED_LOCATION);
        }
    }

    /**
     * Created during field initialization on the UI thread. Callbacks and timers post here so that
     * UI changes run on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STOP_SEARCH:
                    dialog.dismiss();
                    app.mkMessage("网络不稳定,请稍后再试");
                    needStop = false;
                    break;
                case MESSAGE_STOP_LOCATION:
                    dialog.dismiss();
                    // Only the fix path sends this message, and that path always creates client.
                    client.stop();
                    app.mkMessage("网络不稳定,定位失败");
                    break;
                case MESSAGE_RECEIVED_SEARCH:
                    // handlerSearch makes the first result current, so the marker and center then
                    // move to it.
                    handlerSearch();
                    dialog.dismiss();
                    updateSelfLocation();
                    break;
                case MESSAGE_RECEIVED_LOCATION:
                    locationButton.setEnabled(true);
                    // The fix or the passed-in point stays the current one; only a search makes the
                    // first result current.
                    GeoPoint located = currentPoint;
                    handlerSearch();
                    currentPoint = located;
                    controller.setCenter(currentPoint);
                    updateSelfLocation();
                    break;
                case MESSAGE_RECEIVED_MOVE:
                    locationButton.setEnabled(true);
                    updateSelfLocation();
                    mapView.refresh();
                    break;
            }
        }
    };

    private void handlerSearch() {
        Log.i("infos>>>>>>>", infos.toString());
        // With no POIs the old overlay is removed (its taps would index the emptied infos) and
        // currentPoint stays as it is.
        if (!infos.isEmpty()) {
            PoiOverlay poiOverlay = new PoiOverlay(this, mapView) {
                @Override
                protected boolean onTap(final int index) {
                    // The dialog shows the tapped result's address. Confirming makes that result
                    // the selection and returns with finished set to true.
                    new AlertDialog.Builder(MapSelectActivity.this).setTitle(locationButton.getText()).setIcon(R.drawable.info)
                            .setMessage(String.format("当前位置:%s", infos.get(index).address))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Index i in infos matches index i in the overlay data,
                                    // because poiInfos below is built from infos in the same order.
                                    currentPoint = infos.get(index).getInfo().pt;
                                    locationAddress = infos.get(index).address;
                                    mfinished = true;
                                    handlerIntentData();
                                }
                            }).setNegativeButton("取消", Constant.DO_NOTHING_LISTENTER).create().show();
                    // Falls through to PoiOverlay's own tap handling after showing the dialog.
                    return super.onTap(index);
                }
            };
            ArrayList<MKPoiInfo> poiInfos = new ArrayList<MKPoiInfo>();
            for (MapLocation location : infos) {
                poiInfos.add(location.getInfo());
            }
            poiOverlay.setData(poiInfos);
            // Existing overlays are cleared first, so only one POI overlay is shown at a time.
            mapView.getOverlays().clear();
            mapView.getOverlays().add(poiOverlay);
            currentPoint = poiInfos.get(0).pt;
            mapView.refresh();
        } else {
            mapView.getOverlays().clear();
            mapView.refresh();
        }
    }

    private void handlerIntentData() {
        Intent intent = Intents.createIntent();
        // These are the same extras initIntentData reads back, so passing them to a later launch
        // restores this screen's state.
        intent.putExtra("point", Constant.geoPointToString(currentPoint));
        intent.putExtra("location", locationAddress);
        intent.putExtra("keyword", search.getText().toString());
        intent.putExtra("infos", Jsons.toJson(infos));
        intent.putExtra("finished", mfinished);
        // pick-up selections answer with result code 5, others with 4
        int resultCode = Intents.LOCATION_DOW_RESULT_ADRESS_CODE;
        // The button text comes from the title extra through "设为%s", so the title decides which
        // result code is used.
        if (locationButton.getText().toString().contains("上车")){
            resultCode = Intents.LOCATION_UP_RESULT_ADRESS_CODE;
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so no selection is returned. The repeat-count
        // check makes a held key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        // Back is consumed; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
