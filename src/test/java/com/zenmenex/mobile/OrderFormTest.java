/*
 * Drives the order screens through Robolectric: each test logs in a rider, walks from a
 * main-screen tab to a service screen, fills its rows through dialogs and chooser activities, then
 * checks what the server stored for that rider with sent. The static helpers share one pattern:
 * find a row table by id, wait with Host.idleUntil until it has enough children, click a row, and
 * hand a chooser activity's result back to the form with receiveResult. setUp seeds three geocoder
 * places and a last known GPS fix, and computes tomorrow's date string that the time checks
 * expect. Each test appends its own digit to PHONE so sent finds only its own order.
 */
package com.zenmenex.mobile;

import static org.junit.Assert.*;
import static android.location.LocationManager.GPS_PROVIDER;
import static com.zenmenex.mobile.host.HostGeocoder.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.zenmenex.mobile.commons.Store;
import com.zenmenex.mobile.host.*;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.account.*;
import com.zenmenex.mobile.ui.journey.*;
import com.zenmenex.mobile.ui.map.*;
import com.zenmenex.mobile.ui.order.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The order form, its four services, airport pick-up and drop-off. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {
	/**
	 * Tests append one digit to PHONE to get a distinct rider; ORDER and NEXT are button labels
	 * that click matches by exact text.
	 */
	static final String PHONE = "1380013850", ORDER = "立即下单", NEXT = "下一步";
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The form's four row tables; tap, rows and table all take one of these ids.
	 */
	static final int USER = R.id.userView, SERVICE = R.id.serviceView, PLACES = R.id.locationView, TABLE = R.id.tableView;
	ZenmeNexApplication app = (ZenmeNexApplication) RuntimeEnvironment.getApplication();
	/**
	 * Moved one day ahead in setUp; the bad-input test moves it four days further.
	 */
	Calendar tomorrow = Calendar.getInstance();
	String day;

	@Before
	public void setUp() {
		Host.api();
		// Clearing first leaves exactly the three places below known to the geocoder.
		places.clear();
		// The first place sits at the fix set below, so it becomes the pick-up address; the tests
		// expect 王府井大街1号 as the first drop-off choice and 南池子大街3号 as the second entry of the
		// location chooser.
		place("天安门", "天安门广场", 39.9087, 116.3975);
		place("王府井大厦", "王府井大街1号", 39.9110, 116.4010);
		place("南池子大厦", "南池子大街3号", 39.9075, 116.4010);
		Location here = new Location(GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		// The forms take their pick-up coordinates from this fix, which the first test expects as
		// 39.908700,116.397500.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(GPS_PROVIDER, here);
		// Adding to DAY_OF_MONTH rolls over month and year ends, so day is always a valid date.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		day = DAY.format(tomorrow.getTime());
	}

	@Test
	public void orderNowFromTheMapOpensTheOrderTabAndKeepsTwentyPlaces() throws Exception {
		// Twenty saved places with createTime 0 to 19 and addresses 旧10 to 旧29, so the oldest two
		// are 旧10 and 旧11.
		Map<String, String> old = new HashMap<>();
		for (int i = 0; i < 20; i++)
			old.put("p" + i, "{'address':'旧" + (i + 10) + "','createTime':" + i + "}");
		Store.write(app, "location.josn", old);
		Host.login(PHONE + "1", "张三");
		tap(tab(R.id.img_journey), TABLE, 0);
		View call = Host.next(MapCalltaxActivity.class).findViewById(R.id.button);
		// The call button starts disabled; clicking before it is enabled would do nothing.
		assertTrue(Host.idleUntil(call::isEnabled));
		call.performClick();
		Activity form = Host.next(OrderCalltaxActivity.class);
		send(form);
		assertTrue(Host.next(ZenmeNexMainActivity.class).getCurrentActivity() instanceof TabOrderActivity);
		assertEquals("张三 3 1 39.908700,116.397500 天安门广场 王府井大街1号", sent(PHONE + "1",
				"uname service_type car_type train_address train_address_desc getoff_address_desc"));
		String saved = Store.read(app, "location.josn").values().toString();
		assertEquals(20, Store.read(app, "location.josn").size());
		// Two new addresses came in and the count stays 20, so the two oldest entries, 旧10 and
		// 旧11, must be gone.
		assertTrue(saved.contains("天安门广场") && saved.contains("王府井大街1号") && !saved.matches(".*旧1[01].*"));
	}

	@Test
	public void reserveACarForAContact() throws Exception {
		Host.login(PHONE + "2", "张三");
		Activity form = service(1, OrderRentfortimexActivity.class);
		// Answers only for contact id 7: a path containing "phones" gets the spaced phone number,
		// any other path gets the name, so one pick fills both user rows.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor found = new MatrixCursor(columns);
				if ("7".equals(args[0]))
					found.addRow(new Object[] { uri.getPath().contains("phones") ? "138 8600 8123" : "王小明" });
				return found;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String w, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
		});
		click(form, "通讯录");
		// Returns contact 7 to the form as the contacts picker would; the expected row shows the
		// number with its spaces removed.
		shadowOf(form).receiveResult(Host.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("乘车人 王小明 | 手机号码 13886008123", rows(form, USER));
		// The second car model; it is sent as car_type 2.
		pick(form, SERVICE, 0, ServiceCarActivity.class, 1, null);
		tap(form, SERVICE, 2);
		// Only hour and minute are fixed, so the regex below accepts any seconds.
		time(tomorrow, 10);
		// The second location entry, 南池子大街3号, becomes the pick-up description.
		pick(form, PLACES, 0, MapSelectLocationActivity.class, 1, null);
		tap(form, PLACES, 1);
		// The typed text is sent as address_supplemental.
		press("东门口");
		send(form);
		assertTrue(sent("13886008123", "service_type car_type uname address_supplemental train_address_desc "
				+ "getoff_address_desc car_time").matches("5 2 王小明 东门口 南池子大街3号 王府井大街1号 " + day + " 10:00:\\d\\d"));
	}

	@Test
	public void airportPickUpByFlight() throws Exception {
		Host.login(PHONE + "3", "张三");
		Activity plain = service(2, ServiceGetPlainActivity.class);
		// Date row set to tomorrow at 0:00, then 1501 typed into the flight chooser; the form
		// shows it with a CA prefix.
		flight(plain, "1501");
		assertEquals("用车日期 " + day + " | 航班号码 CA1501", rows(plain, TABLE));
		click(plain, NEXT);
		// The flight screen must finish before the order form it opens can be taken.
		assertTrue(Host.idleUntil(plain::isFinishing));
		Activity form = Host.next(OrderGetPlainActivity.class);
		// The pick-up time comes from the flight, 10:15, not from the 0:00 chosen in the date row.
		assertTrue(rows(form, SERVICE).endsWith("用车时间 CA1501 " + day + " 10:15"));
		send(form);
		assertEquals("1 北京首都国际机场T3", sent(PHONE + "3", "service_type train_address_desc"));
	}

	@Test
	public void airportDropOff() throws Exception {
		Host.login(PHONE + "4", "张三");
		Activity form = service(3, OrderSendPlainActivity.class);
		// Row 2 of the places table opens the airport chooser here; its first airport is sent as
		// getoff_address 40.080111,116.584556.
		pick(form, PLACES, 2, AriportActivity.class, 0, null);
		click(form, ORDER);
		assertTrue(Host.idleUntil(form::isFinishing));
		assertEquals("2 天安门广场 40.080111,116.584556", sent(PHONE + "4", "service_type train_address_desc getoff_address"));
	}

	@Test
	public void badInputIncompleteOrdersAndStaleLoginsAreRefused() throws Exception {
		// Every attempt below is refused, so this count must not change.
		int orders = Host.api().orders().size();
		Activity form = service(1, OrderRentfortimexActivity.class);
		click(form, ORDER);
		// Without a login the order button opens a dialog and, once confirmed, the account welcome
		// screen.
		assertEquals(AccountWelcomeActivity.class, confirm("请先登陆"));
		// With a token present the form goes on to check its input; the server refuses this token
		// only when the order is sent.
		app.setTokenString("expired");
		click(form, ORDER);
		assertEquals("请填写完整的乘车人的姓名和电话", ShadowToast.getTextOfLatestToast());
		tap(form, USER, 0);
		// A name with a digit is refused and its dialog stays open, so the next press types into
		// the same dialog.
		press("Tom2");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("乘车人只能有中文或者英文组成"));
		press("张三");
		tap(form, USER, 1);
		// A seven-digit number is refused: the dialog is still showing after its button is
		// pressed.
		assertTrue(press("1380013").isShowing());
		press(PHONE + "5");
		assertEquals("乘车人 张三 | 手机号码 " + PHONE + "5", rows(form, USER));
		// Tomorrow plus four is five days ahead, yet the row is expected to show the date three
		// days from now.
		tomorrow.add(Calendar.DAY_OF_MONTH, 4);
		tap(form, SERVICE, 2);
		time(tomorrow, 12);
		assertTrue(rows(form, SERVICE).contains(DAY.format(System.currentTimeMillis() + 3 * 86400000L) + " "));
		click(form, ORDER);
		assertEquals("请选择一个下车地点", ShadowToast.getTextOfLatestToast());
		// Picks the drop-off, so the form is complete and only the server's token check refuses
		// it.
		send(form);
		assertEquals(LoginActivity.class, confirm("你的帐号登陆异常"));
		assertEquals(orders, Host.api().orders().size());
	}

	@Test
	public void anUnknownFlightGoesOnToAnAirportChosenInTheForm() throws Exception {
		Activity plain = service(2, ServiceGetPlainActivity.class);
		flight(plain, "9999");
		click(plain, NEXT);
		// An unknown flight number is answered with a dialog titled 提示, and the order form opens
		// only after it is confirmed.
		assertTrue(Host.idleUntil(() -> "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		press(null);
		Activity form = Host.next(OrderGetPlainActivity.class);
		// The pick-up row is empty until an airport is chosen in the form itself.
		assertTrue(rows(form, PLACES).startsWith("上车地点 |"));
		pick(form, PLACES, 0, AriportActivity.class, 0, null);
		assertTrue(rows(form, PLACES).startsWith("上车地点 北京首都国际机场 |"));
	}

	@Test
	public void leavingTheFormBeforeAnyFixEndsItsLocationTimeout() throws Exception {
		// With no last known fix the form has to wait for one and starts its 30 s timeout.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(GPS_PROVIDER, null);
		tap(tab(R.id.img_car), TABLE, 0);
		tap(Host.next(ServiceTypeActivity.class), TABLE, 1);
		// The screen is built from the intent the service list started and taken through its whole
		// lifecycle to destroy before the clock moves.
		Robolectric.buildActivity(OrderRentfortimexActivity.class, Host.nextStarted()).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS); // the 30 s timeout is gone with the form
		// No toast after 31 s shows the timeout did not fire after the form was gone.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first launch shows the what's-new screen and the second reaches the main screen; the
	 * clicked icon's child activity is returned.
	 */
	static Activity tab(int icon) throws Exception {
		AppStart.launch("first start");
		TabActivity main = (TabActivity) AppStart.launch("later start");
		main.findViewById(icon).performClick();
		return main.getCurrentActivity();
	}

	/** Car tab, first model, service row: the screen it opens. */
	static Activity service(int row, Class<? extends Activity> type) throws Exception {
		tap(tab(R.id.img_car), TABLE, 0);
		tap(Host.next(ServiceTypeActivity.class), TABLE, row);
		return Host.next(type);
	}

	/**
	 * Fails the test when the table never reaches the wanted number of rows.
	 */
	static ViewGroup table(Activity screen, int id, int rows) throws Exception {
		ViewGroup table = screen.findViewById(id);
		assertTrue(Host.idleUntil(() -> table.getChildCount() >= rows));
		return table;
	}

	/**
	 * Row n needs n + 1 children before it can be clicked.
	 */
	static <T extends Activity> T tap(T screen, int id, int row) throws Exception {
		table(screen, id, row + 1).getChildAt(row).performClick();
		return screen;
	}

	/** The rows' texts, joined by " | ". */
	static String rows(Activity screen, int id) throws Exception {
		ViewGroup table = table(screen, id, 1);
		String text = "";
		for (View view : all(table))
			text += view.getParent() == table ? "| " : view instanceof TextView ? ((TextView) view).getText() + " " : "";
		return text.replace("> ", "").replaceAll(" +", " ").substring(2).trim();
	}

	/**
	 * Pre-order: the view itself first, then each child's subtree in order.
	 */
	static List<View> all(View view) {
		List<View> all = new ArrayList<>(Collections.singleton(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.addAll(all(((ViewGroup) view).getChildAt(i)));
		return all;
	}

	/**
	 * Takes the first TextView with exactly this text whose performClick reports a listener; null
	 * when there is none.
	 */
	static View click(Activity screen, String label) {
		for (View view : all(screen.getWindow().getDecorView()))
			if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.performClick())
				return view;
		return null;
	}

	/** A row opening a chooser: taps the chooser's row (types into its dialog), hands its answer back. */
	static void pick(Activity screen, int id, int row, Class<? extends Activity> type, int choice, String typed)
			throws Exception {
		tap(screen, id, row);
		// The map location chooser keeps its entries in R.id.locations, every other chooser in the
		// usual table.
		Activity chooser = tap(Host.next(type), type == MapSelectLocationActivity.class ? R.id.locations : TABLE, choice);
		if (typed != null)
			press(typed);
		// Hands the chooser's result back to the form with the intent that started it, as the
		// system would.
		shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	/** The first drop-off near the user, then order. */
	static void send(Activity form) throws Exception {
		// Row 2 of the places table is the drop-off; choice 0 is the first place near the user.
		pick(form, PLACES, 2, MapSelectLocationActivity.class, 0, null);
		View order = click(form, ORDER);
		// The form finishes when the order is accepted and re-enables the button when it is
		// refused; either ends the wait.
		assertTrue(Host.idleUntil(() -> form.isFinishing() || order.isEnabled()));
	}

	static Class<?> confirm(String title) throws Exception {
		// Confirms the latest dialog, checks its title, and returns the class of the activity that
		// confirming started.
		assertEquals(title, shadowOf(press(null)).getTitle());
		return Class.forName(Host.nextStarted().getComponent().getClassName());
	}

	/** Types into the open dialog and confirms it. */
	static AlertDialog press(String value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With null the dialog is only confirmed, nothing typed.
		if (value != null)
			((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before the caller looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static void time(Calendar day, int hour) {
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = dialog.findViewById(R.id.DatePicker);
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker clock = dialog.findViewById(R.id.TimePicker);
		clock.setHour(hour);
		// Minutes are always 0, so a chosen time reads as hour:00.
		clock.setMinute(0);
		press(null);
	}

	void flight(Activity plain, String number) throws Exception {
		tap(plain, TABLE, 0);
		time(tomorrow, 0);
		// Row 0 is the date, row 1 opens the flight chooser whose dialog takes the typed number.
		pick(plain, TABLE, 1, PlainActivity.class, 0, number);
	}

	/** The newest order the server received for this rider. */
	static String sent(String phone, String keys) {
		Map<String, Object> order = Host.api().orders().stream().filter(o -> phone.equals(o.get("user_phone")))
				.findFirst().get();
		// Values are joined with single spaces; a key the order lacks gives "null"; get() throws
		// when no order has this phone.
		return Arrays.stream(keys.split(" ")).map(key -> String.valueOf(order.get(key))).collect(Collectors.joining(" "));
	}
}
