/*
 * Drives calling a car on the map, picking a place, shaking to order and the phone hotline against
 * the API replacement. Before each test, the static geocoder places are reset and a first GPS fix
 * is sent. fix advances five seconds, sends a location and idles so listeners receive it. drag
 * sends down, move and up from just above a view's centre, and a zero drag acts as a tap. The list
 * field holds the place list opened last, so openList must run before back, click or search use
 * it. The shake helper feeds accelerometer readings through the sensor shadow on Robolectric's
 * clock.
 */
package com.zenmenex.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.content.Context.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.MotionEvent.*;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.zenmenex.mobile.commons.*;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.host.*;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.journey.*;
import com.zenmenex.mobile.ui.map.*;
import com.zenmenex.mobile.ui.order.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Call a car on the map, choose a place, shake to order, call by phone. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Addresses the geocoder gives for the starting fix and for the far building; the pickup label
	 * shows them.
	 */
	private static final String HERE = "东城天安门", FAR = "北京朝阳远洋路";
	private MapSelectLocationActivity list; // the place list opened last

	@Before
	public void api() {
		Host.api();
		// places is static, so it is cleared here or it would carry entries into the next test.
		HostGeocoder.places.clear();
		HostGeocoder.place("天安门", HERE, 39.915, 116.404);
		HostGeocoder.place("东方大厦", "长安街1号", 39.917, 116.406);
		HostGeocoder.place("远洋大厦", FAR, 39.960, 116.470);
		// The first fix sits on the first place's coordinates, so the pickup starts at HERE.
		fix(39.915, 116.404);
	}

	@Test
	public void callACarOnTheMap() throws Exception {
		MapCalltaxActivity map = mapScreen();
		View order = map.findViewById(R.id.button), relocate = map.findViewById(R.id.right_btn);
		MapView view = map.findViewById(R.id.map_view);
		// Ordering stays off until the cars around the centre have been answered.
		assertTrue(Host.idleUntil(order::isEnabled));
		assertEquals("上车地点:" + HERE, text(map, R.id.location_info));
		assertCars(map, view);
		Instrumentation screen = ShadowInstrumentation.getInstrumentation();
		screen.callActivityOnPause(map); // the screen goes off and on
		screen.callActivityOnResume(map);
		// Resuming turns ordering off again until a fresh answer arrives.
		assertFalse(order.isEnabled());
		assertTrue(Host.idleUntil(order::isEnabled));

		drag(view, -769, 524); // to 远洋大厦; ordering waits for the cars there
		assertFalse(order.isEnabled());
		assertTrue(Host.idleUntil(order::isEnabled));
		assertEquals("上车地点:" + FAR, text(map, R.id.location_info));
		assertCars(map, view);

		fix(39.917, 116.406); // a fix alone does not pull the map back
		assertEquals("上车地点:" + FAR, text(map, R.id.location_info));
		// Only after the relocate button does the next fix move the map, and both buttons must
		// come back on.
		relocate.performClick();
		fix(39.917, 116.406);
		assertTrue(Host.idleUntil(() -> order.isEnabled() && relocate.isEnabled()));

		order.performClick();
		Intent form = Host.next(OrderCalltaxActivity.class).getIntent();
		// The pickup extra carries the location as latitude,longitude with six decimals each.
		assertEquals("39.917000,116.406000", Jsons.trsnsformMap(form.getStringExtra("location_up")).get("train_address"));
	}

	@Test
	public void chooseAPlace() throws Exception {
		// One recent place is stored before the form opens, so the drop-off list has something to
		// show.
		recent();
		OrderCalltaxActivity form = orderForm();
		UITableView rows = form.findViewById(R.id.locationView);

		UITableView places = openList(rows, 0);
		// The first content is the nearest place's name and address, followed by the row's
		// chevron.
		assertEquals("东方大厦长安街1号>", text(places));
		click(list, "地图选点");
		MapSelectActivity poi = Host.next(MapSelectActivity.class);
		MapView map = poi.findViewById(R.id.mapView);
		ShadowLooper.idleMainLooper(); // on the list's place, not on its first result
		// Latitude in E6 units: 39.915 gives 39915000.
		assertEquals(39915000, map.getMapCenter().getLatitudeE6());
		search(poi, "东方"); // found only outside the city
		// The progress dialog closing is the sign that the search has ended.
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		search(poi, "远洋");
		// Searching for the far building moves the centre there: 39.960 becomes 39960000.
		assertTrue(Host.idleUntil(() -> map.getMapCenter().getLatitudeE6() == 39960000));
		Address nowhere = new Address(Locale.CHINA); // a place known without coordinates
		nowhere.setFeatureName("无名小店");
		nowhere.setAddressLine(0, "北京市无名路");
		HostGeocoder.places.add(nowhere);
		search(poi, "无名");
		HostGeocoder.places.remove(nowhere);
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		drag(map, 0, 0); // nothing is marked now
		// No alert dialog at all means the tap had nothing marked to pick.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		search(poi, "远洋");
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		drag(map, 0, 0); // a tap on the place there
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前位置:" + FAR, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(poi::isFinishing));
		// The point extra uses plain, unpadded decimals, unlike the six-decimal form the map
		// screen sends.
		assertEquals("39.96,116.47", shadowOf(poi).getResultIntent().getStringExtra("point"));
		// back checks that the child finished with code 5 and hands its result to the caller.
		back(list, poi, 5);
		// The list takes over the picked place's search words.
		assertEquals("远洋", text(list, R.id.search));
		assertEquals("远洋大厦" + FAR + ">", text(places));
		back(form, list, 5);
		assertEquals("上车地点 " + FAR + ">", text(rows.getChildAt(0)));

		places = openList(rows, 2); // drop-off, from the recent places
		list.findViewById(R.id.commonButton).performClick();
		// The stored place shows by its address because its name is empty.
		assertEquals("中关村>", text(places));
		places.getChildAt(0).performClick();
		back(form, list, 4);
		assertEquals("下车地点 中关村>", text(rows.getChildAt(2)));
	}

	@Test
	public void searchResultsAreWhatATapPicks() throws Exception {
		recent();
		UITableView places = openList(orderForm().findViewById(R.id.locationView), 0);
		search(list, "火星");
		assertTrue(Host.idleUntil(() -> "未找到相关结果,更换关键词再试".equals(ShadowToast.getTextOfLatestToast())));
		// A search with no results leaves the previous list in place.
		assertEquals("东方大厦长安街1号>", text(places));
		// Resetting stops the next wait from passing on the earlier toast with the same text.
		ShadowToast.reset();
		search(list, "东方"); // found only outside the city
		assertTrue(Host.idleUntil(() -> "未找到相关结果,更换关键词再试".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		list.findViewById(R.id.commonButton).performClick(); // searched from the recent places
		search(list, "远洋");
		assertTrue(Host.idleUntil(() -> text(places).equals("远洋大厦" + FAR + ">")));
		places.getChildAt(0).performClick();
		// The list returns the tapped search result, not the place it showed first.
		assertTrue(shadowOf(list).getResultIntent().getStringExtra("location_up").contains("远洋大厦"));
	}

	@Test
	public void shakeToOrder() throws Exception {
		ShakeActivity shake = shakeScreen();
		// Swings of 40 read 100 ms apart count as a shake: the phone vibrates and the upper image
		// animates.
		shake(40, 100);
		assertTrue(vibrator().isVibrating());
		assertNotNull(shake.findViewById(R.id.shakeImgUp).getAnimation());
		// With a fix known, the shake screen finishes by itself and opens an order form.
		assertTrue(Host.idleUntil(shake::isFinishing));
		ViewGroup rows = Host.next(BaseOrderActivity.class).findViewById(R.id.locationView);
		assertEquals("上车地点 " + HERE + ">", text(rows.getChildAt(0)));
	}

	@Test
	public void onlyAStrongShakeCountsAndNoFixFailsAfterAMinute() throws Exception {
		// With no last known location, the shake has no pickup until a fix arrives.
		shadowOf((LocationManager) service(LOCATION_SERVICE)).setLastKnownLocation(GPS_PROVIDER, null);
		ShakeActivity shake = shakeScreen();
		shake(20, 100); // a sway
		shake(40, 50); // a jolt read faster than readings are compared
		assertFalse(vibrator().isVibrating());
		shake(40, 100);
		assertTrue(vibrator().isVibrating());
		// 59 seconds bring no toast and one more second does, so the failure falls one minute
		// after the shake.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("抱歉\n未找到相关车辆信息\n请稍候在尝试", ShadowToast.getTextOfLatestToast());
		assertFalse(vibrator().isVibrating());
		shake(40, 100); // it listens again
		assertTrue(vibrator().isVibrating());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(shake); // left before a fix
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		// Destroying the screen before a fix must leave no sensor listener, even after the minute
		// passes.
		assertTrue(shadowOf((SensorManager) service(SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void callByPhoneDialsTheHotline() throws Exception {
		click(journey(), "电话叫车");
		PhoneCallActivity phone = Host.next(PhoneCallActivity.class);
		// The hotline number must appear somewhere in the screen's text.
		assertTrue(text(phone.getWindow().getDecorView()).contains("4006001234"));
		click(phone, "拨打电话");
		Intent dial = Host.nextStarted();
		// ACTION_CALL dials at once, unlike ACTION_DIAL.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4006001234", dial.getDataString());
	}

	private static Activity journey() throws Exception {
		AppStart.launch("first start");
		ZenmeNexMainActivity main = (ZenmeNexMainActivity) AppStart.launch("later start");
		main.findViewById(R.id.img_journey).performClick();
		return main.getCurrentActivity();
	}

	private static MapCalltaxActivity mapScreen() throws Exception {
		ViewGroup services = journey().findViewById(R.id.tableView);
		// Four service rows means the journey list has loaded. Row 0 is the map call service.
		assertTrue(Host.idleUntil(() -> services.getChildCount() == 4));
		services.getChildAt(0).performClick();
		return Host.next(MapCalltaxActivity.class);
	}

	private static OrderCalltaxActivity orderForm() throws Exception {
		View order = mapScreen().findViewById(R.id.button);
		assertTrue(Host.idleUntil(order::isEnabled));
		order.performClick();
		return Host.next(OrderCalltaxActivity.class);
	}

	/**
	 * Sets list as a side effect and waits for at least one place row.
	 */
	private UITableView openList(UITableView rows, int row) throws Exception {
		rows.getChildAt(row).performClick();
		list = Host.next(MapSelectLocationActivity.class);
		UITableView places = list.findViewById(R.id.locations);
		assertTrue(Host.idleUntil(() -> places.getChildCount() > 0));
		return places;
	}

	private static ShakeActivity shakeScreen() throws Exception {
		// Robolectric has no accelerometer until one is added, so it is added before the shake
		// screen asks for the default sensor.
		shadowOf((SensorManager) service(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		click(journey(), "摇一摇叫车");
		return Host.next(ShakeActivity.class);
	}

	/** Six readings `ms` apart, swinging by `swing` m/s². */
	private static void shake(float swing, long ms) {
		SensorManager sensors = (SensorManager) service(SENSOR_SERVICE);
		for (int i = 0; i < 6; i++) {
			// Under Robolectric this sleep advances the clock, so ms is the gap between readings
			// that the screen compares.
			SystemClock.sleep(ms);
			// Readings alternate +swing/2 and -swing/2 on x and y, with gravity on z, so
			// consecutive readings differ by swing: 40 gives ±20.
			float v = i % 2 == 0 ? swing / 2 : -swing / 2;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
					sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { v, v, 9.8f }).build());
		}
	}

	private static Object service(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) service(VIBRATOR_SERVICE));
	}

	/**
	 * The child's own intent stands as the request when its result is delivered to the caller.
	 */
	private static void back(Activity caller, Activity child, int code) {
		assertEquals(code, shadowOf(child).getResultCode());
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), code, shadowOf(child).getResultIntent());
	}

	private static void search(Activity screen, String words) {
		EditText search = screen.findViewById(R.id.search);
		shadowOf(screen).setCurrentFocus(search); // Robolectric knows only a focus it is told
		search.setText(words);
		// The search runs on the keyboard's search action, not on text change.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static void recent() { // as an order stores it
		// One entry under key "1", holding a JSON place with an empty name.
		Store.write(RuntimeEnvironment.getApplication(), "location.josn", MoreCollections.newHashMap("1",
				"{\"name\":\"\",\"address\":\"中关村\",\"latitude\":3.9983E7,\"longitude\":1.16316E8}"));
	}

	/** The device's next fix, 5 s after the last. */
	private static void fix(double latitude, double longitude) {
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Location fix = new Location(GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the clock's current elapsed time, and the final idle delivers it
		// before returning.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) service(LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	private static void assertCars(MapCalltaxActivity map, MapView view) throws Exception {
		// Asks the replacement directly for the cars around the centre, converted from E6 to
		// degrees with six decimals. The answer is compared with the overlay and the info text.
		JSONObject data = new JSONObject(Host.get(String.format("car/getAroundCar?longitude=%.6f&latitude=%.6f&city_id=1",
				view.getMapCenter().getLongitudeE6() / 1e6, view.getMapCenter().getLatitudeE6() / 1e6))).getJSONObject("data");
		int cars = data.getJSONArray("location_list").length();
		assertEquals(cars, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());
		// Metres are divided by 1000 in integer division, so 2500 shows as 2.
		assertEquals(String.format("最近的车%d公里，大约%d分钟到达", data.getInt("recent_distance") / 1000,
				data.getInt("arrival_time")), text(map, R.id.map_info));
	}

	/** From just above the centre. */
	private static void drag(View view, int dx, int dy) {
		int x = view.getWidth() / 2, y = view.getHeight() / 2 - 4;
		// All three events share one timestamp, and a zero drag puts them at one point.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, ACTION_UP, x + dx, y + dy, 0));
	}

	private static void click(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches contained text regardless of case. The first match is clicked,
		// so the label must be present.
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	/**
	 * Returns a TextView's own text, or its descendants' texts joined with nothing between,
	 * depth-first. Chevrons are kept, hence the trailing '>' in the expected strings.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += text(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}
}
