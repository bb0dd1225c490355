/*
 * Shows a Baidu map on which the user picks a pickup point for a taxi order, shows nearby cars on
 * it, and passes the chosen point on to the order screen. A location fix is used only while
 * isLocation is set. It becomes centerPoint and posts MESSAGE_GPRS_LOCATION, whose handler moves
 * the self marker there and requests cars around it. The car response fills carOverlays and posts
 * MESSAGE_UPDATE_MAP_VIEW, which redraws the car overlay and enables ordering. Dragging the map
 * moves centerPoint to the map center and disables ordering. On finger lift it reverse-geocodes
 * the point, and the address result posts MESSAGE_GPRS_LOCATION again.
 */
package com.zenmenex.mobile.ui.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.DefaultMKSearchListener;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.ui.order.OrderCalltaxActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapCalltaxActivity extends BaseActivity {
	private MapView mMapView;
	private BMapManager bMapManager;
	private Button submitButton;
	MKMapViewListener mMapListener;
	private TextView mapInfo;
	private TextView locationInfo;
	private LocationClient mLocClient;
	/**
	 * What codes for mHandler: a new center point is ready, or the car list has been loaded.
	 */
	private static final int MESSAGE_GPRS_LOCATION = 1;
	private static final int MESSAGE_UPDATE_MAP_VIEW = 2;
	/**
	 * Chosen pickup point, set by a location fix or by a map touch. It is null until the first of
	 * these, so the submit click checks it.
	 */
	private GeoPoint centerPoint;
	/**
	 * Starts true, so the first fix after creation is acted on.
	 */
	private volatile boolean isLocation = true;
	ImageView selfView;
	Drawable car;

	// 车辆覆盖物列表
	private final List<OverlayItem> carOverlays = MoreCollections
			.newArrayList();
	private MKSearch mkSearch;
	MapController mMapController;
	private Dialog dialog;
	/**
	 * Lets the coordinate overload of updateSelfLocation run on only the first
	 * MESSAGE_GPRS_LOCATION.
	 */
	private boolean mUpdate = true;
	Button relocateButton;

	/**
	 * Pans the map to centerPoint and moves the selfView marker there. Callers assign centerPoint
	 * first.
	 */
	private void updateSelfLocation() {
		mMapController.animateTo(centerPoint);
		mMapController.setCenter(centerPoint);
		mMapView.updateViewLayout(selfView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				centerPoint, 1));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_calltax);
		// This dialog is dismissed only in MESSAGE_UPDATE_MAP_VIEW, so it covers the screen until
		// the first car request completes.
		dialog = Dialogs.createLoadingDialog(this, "请稍候");
		onViewCreate();
		initMapView();
		dialog.show();
		// Paired with removeOrderChain in onDestroy.
		ActivityManager.getInstance().addOrderActivity(this);
	}

	private void onViewCreate() {
		mapInfo = (TextView) findViewById(R.id.map_info);
		locationInfo = (TextView) findViewById(R.id.location_info);
		submitButton = (Button) findViewById(R.id.button);
		LinearLayout line = (LinearLayout) findViewById(R.id.line);

		// The marker is a child view of the map rather than an overlay, so clearing overlays in
		// mHandler leaves it in place.
		selfView = new ImageView(this);
		selfView.setImageDrawable(getResources().getDrawable(R.drawable.user_pic));
		line.removeView(selfView);
		car = getResources().getDrawable(R.drawable.car);
		relocateButton = (Button) findViewById(R.id.right_btn);

		// 立刻叫车事件
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Forwards the car and service extras unchanged and adds the pickup point only
				// when one exists.
				Intent intent = Intents.createIntent(MapCalltaxActivity.this,
						OrderCalltaxActivity.class);
				Intent fromIntent = getIntent();
				intent.putExtra("car", fromIntent.getStringExtra("car"));
				intent.putExtra("service",
						fromIntent.getStringExtra("service"));

				Map<String, Object> location = MoreCollections.newHashMap();
				if (centerPoint != null) {
					// E6 integers become six-decimal degrees, e.g. 39915000 gives "39.915000", so
					// train_address reads like "39.915000,116.404000".
					String latitude = String.format("%1$.6f", centerPoint
							.getLatitudeE6() / 1e6);
					String longitude = String.format("%1$.6f", centerPoint
							.getLongitudeE6() / 1e6);
					location.put("train_address", String.format("%s,%s",
							latitude, longitude));
					// Strips the prefix that the location and address callbacks put in front of
					// the address.
					location.put("train_address_desc", locationInfo.getText()
							.toString().replace("上车地点:", ""));
					intent.putExtra("location_up", Jsons.toJson(location));
				}
				startActivity(intent);
				// Finishing keeps this map screen off the back stack once the order screen opens.
				finish();
			}
		});

	}

	/**
	 * 初始化地图控件
	 */
	private void initMapView() {

		// This app is a field, not the local declared two lines below, which shadows it from there
		// on.
		app.initEngineManager(this);

		ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
		bMapManager = app.mBMapManager;

		mMapView = (MapView) findViewById(R.id.map_view);

		mMapController = mMapView.getController();

		mMapView.setLongClickable(true);
		// 设置缩放比例
		mMapView.getController().setZoom(14);
		// 打开支持点击操作
		mMapView.getController().enableClick(true);
		// 显示缩放控件
		mMapView.setBuiltInZoomControls(true);

		// GPS定位
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// Fixes keep arriving about every 5000 ms, but the listener ignores them while isLocation
		// is false.
		option.setScanSpan(5000);
		mLocClient = new LocationClient(this);
		mLocClient.setLocOption(option);

		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// This runs on every touch event, including each move, so the marker tracks the
				// map center while dragging and ordering stays off until a new car load finishes.
				submitButton.setEnabled(false);
				centerPoint = mMapView.getMapCenter();
				updateSelfLocation();
				// The address is looked up once per gesture, when the finger lifts, not on every
				// move.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					mkSearch.reverseGeocode(centerPoint);// 根据经纬度定位具体地址
				}
				mMapView.refresh();
				// Returning false leaves the event to the map view, so panning and zooming still
				// work.
				return false;
			}
		});

		mLocClient.registerLocationListener(new MyBDLocationListener());

		// 添加我的位置标记
		mMapView.addView(selfView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				Constant.createGeoPoint(0, 0),
				1));

		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager, new DefaultMKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {
				// The error code is not checked. A null result leaves ordering disabled until
				// another lookup or fix succeeds.
				if (mkAddrInfo != null) {
					locationInfo.setText(String.format("上车地点:%s",
							mkAddrInfo.strAddr));
					// Recenters on the touched point and reloads the cars around it.
					mHandler.sendEmptyMessage(MESSAGE_GPRS_LOCATION);
				}
			}
		});
		mMapView.refresh();
	}

	@Override
	public void titleBack(View view) {
		finish();
	}

	/**
	 * 重新定位自己位置
	 */
	public void location(View view) {
		// The relocate button comes back in onReceiveLocation once the next fix is taken. The
		// submit button comes back after the cars around that fix load.
		view.setEnabled(false);
		submitButton.setEnabled(false);
		isLocation = true;
	}

	/**
	 * 查找附近车辆
	 * 
	 * @param point
	 *            中心坐标
	 */
	private void loadCar(final GeoPoint point) {
		ZenmeNexApiClient.cancel(this, false);

		String latitude = String.format("%1$.6f", point.getLatitudeE6() / 1e6);
		String longitude = String.format("%1$.6f", point.getLongitudeE6() / 1e6);

		String cityId = app.getCity().get("city_id");
		ZenmeNexApiClient.get(this, Constant.getAroundCar(longitude, latitude,
				cityId), new BaseAsyncJsonHttpResponseHandler(this, null) {
			@Override
			public void onSuccess(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						Log.i("data_info", data.toString());
						JSONArray locationList = data
								.getJSONArray("location_list");
						// Integer division truncates the distance to whole kilometres: 2500 m
						// shows 2, and anything under 1000 m shows 0.
						mapInfo.setText(String.format(
								"最近的车%d公里，大约%d分钟到达",
								data.getInt("recent_distance") / 1000,
								data.getInt("arrival_time")));

						// The list is replaced only when code is 0. On another code the previous
						// cars are drawn again. On a parse error, the cars read so far are kept.
						carOverlays.clear();
						if (locationList != null) {
							for (int i = 0; i < locationList.length(); i++) {
								Log.i("Location_list>>>>>>>>>>>>>>",
										locationList.getJSONObject(i)
												.toString());
								double latitude = locationList.getJSONObject(i)
										.getDouble("latitude");
								double longitude = locationList
										.getJSONObject(i).getDouble("longitude");
								GeoPoint carPoint = Constant.createGeoPoint(
										latitude, longitude);
								// The distance value is shown as returned, with a metre suffix
								// appended.
								String distance = String.format("%s米",locationList
												.getJSONObject(i)
												.get("distance"));
								OverlayItem carItem = new OverlayItem(
										carPoint, "距离",distance);
								carItem.setMarker(car);
								carOverlays.add(carItem);
							}
						}
					}
				} catch (JSONException e) {
					// 解析失败时仍刷新地图
				}
				// Sent even after a parse error, so the dialog is dismissed and ordering is
				// re-enabled in every case.
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_MAP_VIEW);
			}
		});
	}

	/**
	 * Created as a field of the activity, so it is bound to the main looper and its cases may
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GPRS_LOCATION:
				updateSelfLocation();
				loadCar(centerPoint);
				if(mUpdate) {
					// This needs centerPoint set, which both senders of this message ensure.
					updateSelfLocation(centerPoint.getLatitudeE6(), centerPoint.getLongitudeE6());
					mUpdate = false;
				}
				break;
			case MESSAGE_UPDATE_MAP_VIEW:
				dialog.dismiss();
				// All overlays are dropped and one new car overlay is added, so cars from earlier
				// loads do not pile up.
				mMapView.getOverlays().clear();
				final CarListOverlay carListOverlay = new CarListOverlay(car, mMapView);
				carListOverlay.addItem(carOverlays);
				mMapView.getOverlays().add(carListOverlay);
				submitButton.setEnabled(true);
				break;
			}
			// Runs after either message, so the view always redraws once the state has changed.
			mMapView.refresh();
		}
	};

	/*
	 * 定位SDK监听函数
	 */
	private class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the first fix after a reset is used. isLocation is cleared below and set again
			// only by location() and onResume, so the periodic fixes do not pull the map back while
			// the user is choosing a point.
			if (location == null || !isLocation) {
				return;
			}
			centerPoint = Constant.createGeoPoint(location.getLatitude(),
					location.getLongitude());
			// Undoes the disabling done in location().
			relocateButton.setEnabled(true);
			locationInfo.setText(String.format("上车地点:%s", location.getAddrStr()));
			isLocation = false;
			// 更新地图
			mHandler.sendEmptyMessage(MESSAGE_GPRS_LOCATION);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	protected void onDestroy() {
		// The map view, location client and map manager are stopped before the superclass call.
		// The activity leaves the order chain last.
		mMapView.destroy();
		mLocClient.stop();
		bMapManager.stop();
		super.onDestroy();
		ActivityManager.getInstance().removeOrderChain(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Stopped here and restarted in onResume, which also asks for an immediate fix instead of
		// waiting a full scan span.
		bMapManager.stop();
		mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		bMapManager.start();
		mLocClient.start();
		mLocClient.requestLocation();
		// After resuming, ordering stays off until cars around the next fix have been loaded, so
		// that fix is acted on.
		submitButton.setEnabled(false);
		isLocation = true;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves and restores its own state through the same bundle as the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held Back key finishes the screen. Back is consumed; other
		// keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		// Back always returns true, even on repeats, so holding it does not also fall through to
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Only supplies the car marker and the map view to ItemizedOverlay. Items are added through
	 * the inherited addItem with the list from loadCar.
	 */
	private static class CarListOverlay extends ItemizedOverlay<OverlayItem> {

		public CarListOverlay(Drawable mark, MapView view) {
			super(mark, view);
		}
	}

}
