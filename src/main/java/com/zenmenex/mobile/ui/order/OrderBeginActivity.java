/*
 * Shows an order that is under way: a table with the order and driver details, and a map with the
 * user's position, the car's position and a text giving the driving distance and time between
 * them. A task on the application's scheduled executor polls the order endpoint on a background
 * thread. It writes the results into the shared order map and carPoint, then posts messages to the
 * main-thread handler. The handler redraws the table, draws the car marker and starts a driving
 * search; that search's callback posts the distance message. onCreate must run onInitBaseView
 * before onInitMapView, because the map adds the selfView marker that onInitBaseView creates.
 */
package com.zenmenex.mobile.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.DefaultMKSearchListener;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.alipay.BaseHelper;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class  OrderBeginActivity extends BaseActivity {
	/**
	 * Message codes for handler: refresh the table, redraw the car and search a route, and show
	 * the route distance.
	 */
	private static final int MESSAGE_STATUS_UPDATE = 0x1;
	private static final int MESSAGE_CAR_UPDATE = 0x2;
	private static final int MESSAGE_CAR_DISTANCE = 0x3;

	ZenmeNexApplication app;
	TextView infoView;
	Map<String, String> order;
	private UITableView orderInfo;
	private MapView mMapView;
	private MapController mapController;
	private BMapManager mapManager;
	private GeoPoint selfPoint;
	private LocationClient client;
	private ImageView selfView;
	/**
	 * True until the first location fix; that fix alone centres the map on the user and moves the
	 * self marker.
	 */
	private boolean isShowSelf;
	private MKSearch mkSearch;
	private GeoPoint carPoint;
	/**
	 * True while the latest polled car point is the first one. Only then does the distance message
	 * animate the map to the car, so later polls don't pull the view away from where the user
	 * moved it.
	 */
	private boolean isFirst= true;
	/**
	 * Handle of the polling task, kept so that onDestroy can cancel it.
	 */
	private ScheduledFuture<?> searchCarInfo;// 获取到任务的结果
	/**
	 * Last driving route that had at least one plan. A later search with no plan leaves this
	 * unchanged, so the distance text is rebuilt from the previous route.
	 */
	private MKDrivingRouteResult routeResult;
	/**
	 * Runs on the main thread. The polling task and the route search callback only post messages
	 * here, so every view change happens on the UI thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATUS_UPDATE:
				// String.format prints a null value as "null", so blank driver fields are set to
				// "" before showOrderInfo formats them.
				if (Strings.isBlank(order.get("chauffeur_login_name"))) {
					order.put("chauffeur_login_name", "");
				}
				if (Strings.isBlank(order.get("chauffeur_phone"))) {
					order.put("chauffeur_phone", "");
				}
				if (Strings.isBlank(order.get("chauffeur_name"))) {
					order.put("chauffeur_name", "");
				}
				showOrderInfo(order);
				break;
			case MESSAGE_CAR_UPDATE: {
				MKPlanNode start = new MKPlanNode();
				start.pt = selfPoint;
				MKPlanNode end = new MKPlanNode();
				end.pt = carPoint;
				// Overlays are cleared on each update, so only one car marker is on the map at a
				// time.
				mMapView.getOverlays().clear();
				CarOverlay carOverlay = new CarOverlay(getResources().getDrawable(R.drawable.car), mMapView);
				OverlayItem item = new OverlayItem(carPoint, order.get("chauffeur_name"), order.get("car_name"));
				carOverlay.addItem(item);
				mMapView.getOverlays().add(carOverlay);
				mkSearch.setDrivingPolicy(1);
				mMapView.refresh();
				// The result arrives in onGetDrivingRouteResult, which posts MESSAGE_CAR_DISTANCE.
				mkSearch.drivingSearch(null, start, null, end);
			}
				break;
			case MESSAGE_CAR_DISTANCE:
				if (routeResult != null) {
					// Distance is in metres, taken from the first route of the first plan.
					MKRoute route = routeResult.getPlan(0).getRoute(0);
					double km = route.getDistance() / 1000.0;
					// Minutes at an assumed 35 km/h: 7000 m gives 7.00 km and 7 / 35 * 60 = 12.00
					// minutes.
					double time = (km / 35) * 60;
					String timeText = String.format("预计%1$.2f分钟", time);
					// One km or more is shown in km. Below that it is shown in metres, and below
					// 500 m the text is replaced with a get-ready message; for example, 420 m
					// shows only that message.
					if (km >= 1) {
						String kmText = String.format("%1$.2f公里", km);
						infoView.setText(String.format("车辆距离您%s,%s", kmText, timeText));
					} else {
						String metresText = String.format("%d米", route.getDistance());
						infoView.setText(String.format("车辆距离您%s,%s", metresText, timeText));
						if (route.getDistance() < 500) {
							infoView.setText("车辆距离您不足500米了,请准备上车");
						}
					}
					if (isFirst) {
						mapController.animateTo(carPoint);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_begin);
		app = (ZenmeNexApplication) getApplication();
		onInitBaseView();
		onInitMapView();
		mapManager = app.mBMapManager;
		isShowSelf = true;
		scheduleCar();
		showOrderInfo(order);
	}

	/**
	 * Maps status codes 0 to 8 to display labels; any other value gives an empty string.
	 */
	String statusName(int status) {
		String result = "";
		switch (status) {
		case 0:
			result = "订单初始,(等待司机接单,正在派车)";
			break;
		case 1:
			result = "订单成功";
			break;
		case 2:
			result = "订单取消";
			break;
		case 3:
			result = "司机已接单";
			break;
		case 4:
			result = "服务开始";
			break;
		case 5:
			result = "服务结束";
			break;
		case 6:
			result = "车辆已出发";
			break;
		case 7:
			result = "车辆已到，等待上车";
			break;
		case 8:
			result = "服务已结束";
			break;
		}
		return result;
	}

	private void scheduleCar() {
		// Runs first after 10 s and then every 20 s on an executor thread, not the UI thread. It
		// touches only the order map and the fields, and passes display work to handler.
		searchCarInfo = app.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Stays null when the request throws IOException, so the parsing below is skipped
				// for that round.
				String strResponse = null;
				HttpURLConnection httpConnect = null;
				try {
					URL url = new URL(ZenmeNexApiClient.BASE_URL + Constant.orderInfo(order.get("order_sn")));
					Log.i("scheduleCar", url.toString());
					httpConnect = (HttpURLConnection) url.openConnection();
					httpConnect.setConnectTimeout(30 * 1000); // 连接超时
					httpConnect.setReadTimeout(60 * 1000); // 等待数据返回超时
					httpConnect.connect();
		            InputStream content = httpConnect.getInputStream();
					strResponse = BaseHelper.convertStreamToString(content);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpConnect.disconnect();
				}
				if (strResponse != null) {
					try {
						JSONObject jsonObject = new JSONObject(strResponse);
						// Only code 0 updates the order. Other codes are logged and the order map
						// keeps its old values.
						int code = jsonObject.getInt("code");
						if (code == 0) {
							JSONObject orderInfo = jsonObject.getJSONObject("data");
							Log.i("orderInfo>>>>>>", orderInfo.toString());
							order.put("chauffeur_login_name", orderInfo.getString("chauffeur_login_name"));
							order.put("chauffeur_phone", orderInfo.getString("chauffeur_phone"));
							order.put("status_name", statusName(orderInfo.getInt("status")));
							order.put("car_name", orderInfo.getString("car_name"));
							order.put("status", orderInfo.getString("status"));
							// A JSON null driver name is stored as an empty string rather than
							// read with getString.
							order.put("chauffeur_name", orderInfo.isNull("chauffeur_name") ? "" : orderInfo.getString("chauffeur_name"));
							// The table refresh is posted before the coordinates are read, so
							// status updates still appear when the car has no position.
							handler.sendEmptyMessage(MESSAGE_STATUS_UPDATE);
							// The coordinate keys are matched exactly as spelled here; showOrderInfo
							// reads the same keys from the intent data.
							if (!orderInfo.isNull("chauffuer_longitude") && !orderInfo.isNull("chauffuer_latitude")) {
								if (!Strings.isBlank(orderInfo.getString("chauffuer_longitude")) && !Strings.isBlank(orderInfo.getString("chauffuer_latitude"))) {
									GeoPoint polledCarPoint = Constant.createGeoPoint(orderInfo.getDouble("chauffuer_latitude"), orderInfo.getDouble("chauffuer_longitude"));
									// carPoint can already be set from the intent data by
									// showOrderInfo. In that case the first polled point counts as
									// a later one and does not animate the map.
									if (carPoint == null) {
										isFirst = true;
									} else {
										isFirst = false;
									}

									carPoint = polledCarPoint;
									handler.sendEmptyMessage(MESSAGE_CAR_UPDATE);
								}
							}
						} else {
							Log.i("scheduleCar->code not equal", orderInfo.toString());
						}
					} catch (JSONException e) {
						Log.i("Get order info error ", strResponse);
					}
				}
			}
		}, 10, 20, TimeUnit.SECONDS);
	}

	/**
	 * Blocks a second cancel dialog while one is open; both buttons reset it.
	 */
	private boolean cancelPending;

	private void handlerCancelOrder() {
		if (!cancelPending) {
			cancelPending = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.info);
			builder.setTitle("确定要取消订单吗?");
			builder.setMessage("当车辆已经在接您的路上，此时退订会产生10元的司机服务费;车辆已经到达，此时退订会产生20元的司机服务费。");

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelPending = false;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelPending = false;
					// Fetches the order again so that the cancel decision uses the server's
					// current status, not the last polled one.
					ZenmeNexApiClient.get(OrderBeginActivity.this, Constant.orderInfo(order.get("order_sn")), new BaseAsyncJsonHttpResponseHandler(OrderBeginActivity.this) {
						@Override
						public void onSuccess(String responseString) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									JSONObject orderInfo = jsonObject.getJSONObject("data");
									// Statuses 4, 5 and 8 (service started or ended) block
									// cancelling. In that case only a message is shown.
									if (!MoreCollections.newArrayList(new Integer[]{4, 5, 8}).contains(orderInfo.getInt("status"))) {
										ZenmeNexApiClient.get(OrderBeginActivity.this,
												Constant.cancelOrder(order.get("order_sn"), app.getUserInfo().get("token")), new BaseAsyncJsonHttpResponseHandler(
														OrderBeginActivity.this) {
													@Override
													public void onSuccess(String responseString) {
														Map<String, String> resultMap = Jsons.trsnsformMap(responseString);
														Log.i("order", resultMap.toString());
														if (resultMap != null && resultMap.get("code") != null) {
															// Only code "0" closes the screen. Any other code, or
															// no code, is reported as a failure.
															if ("0".equals(resultMap.get("code"))) {
																order.put("s_name", "订单已取消2");
																app.mkMessage("订单取消成功");
																OrderBeginActivity.this.finish();
															} else {
																app.mkMessage("订单取消失败");
															}
														} else {
															app.mkMessage("订单取消失败");
														}
													}

													@Override
													public void onFailure(Throwable error, String responseString) {
														Log.e("error", responseString);
														error.printStackTrace();
													}
												});
									} else {
										app.mkMessage("订单也结束,无法取消订单");
									}
								}
							} catch (JSONException e1) {
							}

						}
					});

				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void onInitBaseView() {
		// A new map, filled from the JSON in the launching intent; the polling task and the
		// handlers update this same map later.
		order = MoreCollections.newLinkHashMap();
		infoView = (TextView) findViewById(R.id.info);
		// The intent extra "order_info" must hold a "status" that parses as an int, because
		// showOrderInfo and the row click handler call parseInt on it.
		order.putAll(Jsons.trsnsformMap(getIntent().getStringExtra("order_info")));
		orderInfo = (UITableView) findViewById(R.id.orderinfo);
		orderInfo.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Row 0 is the order summary, 1 is the driver and 2 is the cancel row. These
				// indices depend on the order in which showOrderInfo adds the rows.
				if (index == 1) {
					handlerCall();
				} else if (index == 2) {
					if (MoreCollections.newArrayList(new Integer[]{4, 5, 8}).contains(Integer.parseInt(order.get("status")))) {
						app.mkMessage("服务已经开始不能取消订单。");
					} else {
						handlerCancelOrder();
					}
				}
			}
		});
		// Marker for the user's own position; onInitMapView adds it to the map.
		selfView = new ImageView(this);
		selfView.setImageResource(R.drawable.user_pic);
		LinearLayout line = (LinearLayout) findViewById(R.id.line);
		line.removeView(selfView);
	}

	private void handlerCall() {
		// A blank phone shows a wait message instead of the call dialog.
		if (Strings.isBlank(order.get("chauffeur_phone"))) {
			app.mkMessage("车辆马上就出发了,请稍候联系司机");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.info);
			builder.setTitle("联系司机");
			builder.setMessage("拨打电话联系司机师傅");
			builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = Intents.createPhoneCall(order.get("chauffeur_phone"));
					startActivity(i);
				}
			});
			builder.setNegativeButton("取消", Constant.DO_NOTHING_LISTENTER);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void showOrderInfo(Map<String, String> data) {
		// The rows are rebuilt from scratch on each call. Their insertion order fixes the click
		// indices used in onInitBaseView.
		orderInfo.clear();
		BasicItem orderInfoItem = new BasicItem(String.format("订单状态:%s", data.get("status_name")), String.format("订单编号:%s,服务类型:%s", data.get("order_sn"), data.get("s_name")),
				false);
		orderInfo.addBasicItem(orderInfoItem);
		BasicItem driverInfo = new BasicItem(String.format("司机信息:%s", String.format("%s:%s", data.get("chauffeur_name") == null ? "" : data.get("chauffeur_name"), data.get("chauffeur_phone"))),
				String.format("车辆信息:%s", data.get("car_name") == null ? "未知" : data.get("car_name")), true);
		orderInfo.addBasicItem(driverInfo);
		// Reads status from order rather than data; every caller passes order, so the two are the
		// same map. The cancel row is left out for statuses 4, 5 and 8, so row index 2 exists only
		// for other statuses.
		if (!MoreCollections.newArrayList(new Integer[]{4, 5, 8}).contains(Integer.parseInt(order.get("status")))) {
			BasicItem cancelItem = new BasicItem("取消订单   《点击取消订单》", null, true);
			orderInfo.addBasicItem(cancelItem);
		}
		orderInfo.commit();
		// The stored coordinates seed carPoint only when no car point exists yet; after that,
		// positions come from polling.
		if(carPoint==null&&!Strings.isBlank(order.get("chauffuer_longitude")) && !Strings.isBlank(order.get("chauffuer_latitude"))){
			carPoint = Constant.createGeoPoint(Double.parseDouble(order.get("chauffuer_latitude")), Double.parseDouble(order.get("chauffuer_longitude")));
			handler.sendEmptyMessage(MESSAGE_CAR_UPDATE);
		}
	}

	private void onInitMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mapController = mMapView.getController();
		mapController.setZoomGesturesEnabled(true);
		mapController.setZoom(16);
		mMapView.getController().enableClick(true);
		mMapView.setDoubleClickZooming(true);
		mMapView.setTraffic(true);
		// Delivers fixes to the listener below; onResume starts it, and onPause and onDestroy stop
		// it.
		client = app.crateLocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation != null) {
					// selfPoint is refreshed on every fix and is the start of each route search,
					// while recentring happens only once.
					selfPoint = Constant.createGeoPoint(bdLocation.getLatitude(), bdLocation.getLongitude());
					if (isShowSelf) {
						updateLocation(selfView, selfPoint);
						mapController.animateTo(selfPoint);
						isShowSelf = false;
					}
				}
			}
			@Override
			public void onReceivePoi(BDLocation bdLocation) {
			}
		});

		mapController = mMapView.getController();
		// The self marker starts anchored at (0,0) until the first fix moves it through
		// updateLocation.
		mMapView.addView(selfView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, Constant.createGeoPoint(0, 0), 1));
		mMapView.refresh();
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager, new DefaultMKSearchListener() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
				// The result is kept only if it has a first plan. The distance message is posted
				// in every case, and the handler then uses whatever route was last kept, or does
				// nothing if none was.
				if (result != null) {
					if (result.getNumPlan() > 0) {
						if (result.getPlan(0) != null) {
							OrderBeginActivity.this.routeResult = result;
						}
					}
				}
				handler.sendEmptyMessage(MESSAGE_CAR_DISTANCE);
			}
		});

	}

	/**
	 * Recentres the map on point and re-anchors view to that geo position, so the marker follows
	 * the point.
	 */
	private void updateLocation(ImageView view, GeoPoint point) {
		mapController.animateTo(point);
		mapController.setCenter(point);
		mMapView.updateViewLayout(view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, 1));
	}

	/**
	 * Car marker layer. A tap shows the driver name and car name, but only once the distance text
	 * is non-empty.
	 */
	class CarOverlay extends ItemizedOverlay<OverlayItem> {
		public CarOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			if (!Strings.isBlank(infoView.getText().toString())) {
				app.mkMessage(String.format("%s:%s", order.get("chauffeur_name"), order.get("car_name")));
			}
			return super.onTap(index);
		}
	}

	@Override
	public void titleBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapManager.stop();
		mMapView.destroy();
		if (searchCarInfo != null) {
			searchCarInfo.cancel(true);
		}
		client.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapManager.stop();
		mMapView.onPause();
		client.stop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapManager.start();
		client.start();
		client.requestLocation();
		mMapView.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed; other keys go to the system. Back without repeat closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
