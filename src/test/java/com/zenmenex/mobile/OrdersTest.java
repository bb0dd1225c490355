/*
 * Tests the order tab's list and the screen for each order status. Each test logs in, creates
 * orders straight through the HTTP API with order, sometimes changes their status or fields on the
 * server, then opens the list (tab) or a screen (open) and compares the visible texts, flattened
 * by texts and table, with expected strings. Clock replaces the application's scheduled executor
 * by reflection, so the screen's periodic poll runs only when a test submits it. server reads the
 * stored order back by its number to check what cancelling and rating changed.
 */
package com.zenmenex.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.zenmenex.mobile.commons.scroll.PullDownView;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.host.Host;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.account.*;
import com.zenmenex.mobile.ui.order.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.*;

/** The order tab and the order screens. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private static final String FAR = "23.13,113.26"; // no driver within reach
	private ZenmeNexApplication app;
	/**
	 * Set by each test's login; order() needs it first.
	 */
	private String token;

	@Before
	public void api() {
		Host.api();
		app = (ZenmeNexApplication) RuntimeEnvironment.getApplication();
	}

	private String order(String at) throws Exception {
		// Every order is service type 3, car type 1, with the same pick-up description and
		// drop-off; only the pick-up coordinates vary. The new order number is read from
		// data.order_sn.
		return new JSONObject(Host.get("order/mkOrder?token=" + token + "&city_id=1&service_type=3&car_type=1&train_address="
				+ at + "&train_address_desc=" + URLEncoder.encode("广州市天河区体育西路103号", "UTF-8")
				+ "&getoff_address=23.13,113.76&uname=u&user_phone=13800138600")).getJSONObject("data").getString("order_sn");
	}

	private static Object server(String sn, String key) {
		// Throws when no stored order has this number.
		return Host.api().orders().stream().filter(o -> sn.equals(o.get("order_sn"))).findFirst().get().get(key);
	}

	private static void pull(PullDownView pull) {
		// Down at y 10, a move to y 300 and up: a 290 px drag down in 20 ms, which the tests
		// expect to start a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private ZenmeNexMainActivity main() throws Exception {
		AppStart.launch("first start");
		ZenmeNexMainActivity main = (ZenmeNexMainActivity) AppStart.launch("later start");
		main.findViewById(R.id.img_order).performClick();
		return main;
	}

	private ListView tab(int rows) throws Exception {
		ListView list = ((PullDownView) main().getCurrentActivity().findViewById(R.id.order_list)).getListView();
		// Waits for exactly this many rows; any other count keeps waiting until idleUntil gives
		// up.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
		return list;
	}

	private <T extends Activity> T open(Class<T> screen) throws Exception {
		// Only used with a single order, whose row opens the screen for its status.
		tab(1).performItemClick(null, 0, 0);
		return Host.next(screen);
	}

	/** The visible texts of a view, each followed by "|". */
	private static String texts(View view) {
		// Text is gathered before visibility is checked, so an invisible view drops its own text
		// and all of its children's.
		String all = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		// Example: a visible row holding visible "A" and invisible "B" gives "A|".
		return view.getVisibility() == View.VISIBLE ? all : "";
	}

	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	/** The rows of the tables, one a line. */
	private static String table(Activity screen, int... ids) {
		String all = "";
		for (int id : ids) {
			// Each direct child of a table is one row and one line of the result.
			ViewGroup table = (ViewGroup) screen.findViewById(id);
			for (int i = 0; i < table.getChildCount(); i++) {
				all += texts(table.getChildAt(i)) + "\n";
			}
		}
		return all;
	}

	private static void click(Activity screen, int row) {
		((UITableView) screen.findViewById(R.id.orderinfo)).getChildAt(row).performClick();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's executor; the poll runs when the test ticks instead of every 20 s. */
	private static class Clock extends ScheduledThreadPoolExecutor {
		Runnable poll;

		/**
		 * One worker thread; the constructor swaps itself into the application, so it must be
		 * built before the screen that polls opens.
		 */
		Clock(ZenmeNexApplication app) throws Exception {
			super(1);
			Field field = ZenmeNexApplication.class.getDeclaredField("scheduledExecutorService");
			field.setAccessible(true);
			field.set(app, this);
		}

		@Override
		public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
			poll = task;
			// Runs only after a day, so within a test the poll runs only through
			// submit(poll).get(), which waits for it to finish.
			return schedule(task, 1, TimeUnit.DAYS);
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void listShowsTheOrdersAndTheRatedIcon() throws Exception {
		token = Host.login("13800138601", "列表");
		String rated = order(FAR);
		// Status 5 with a score makes this the rated order; the fresh one is newer and therefore
		// row 0.
		Host.api().setOrderStatus(rated, 5);
		Host.get("order/orderScore?order_sn=" + rated + "&score=4&content=ok");
		String fresh = order(FAR);
		ListView list = tab(2);
		String pickUp = "|服务类型:|随叫随到|上车地点:|广州市天河区体育...|订单金额:|";
		assertEquals("订单状态:|订单初始|订单编号:|" + fresh + pickUp + "0.00元|", row(list, 0));
		// Both rows are the same service type and place; only status, number and amount differ.
		assertEquals("订单状态:|服务结束|订单编号:|" + rated + pickUp + "272.38元|", row(list, 1));
		for (int i = 0; i < 2; i++) { // only the rated order shows the rated icon
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.order_assess);
			assertEquals(i == 0 ? R.drawable.order_uassess : R.drawable.order_assess, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void pullDownAddsTheNewestOrderOnceAndLoadMoreAppendsTheNextPage() throws Exception {
		token = Host.login("13800138602", "下拉");
		String oldest = order(FAR);
		// Eleven orders in all; the first page shows the ten newest, leaving the oldest out.
		for (int i = 0; i < 10; i++) {
			order(FAR);
		}
		ListView list = tab(10);
		// Made after the list loaded, so only a refresh can show it.
		String newest = order(FAR);
		PullDownView pull = (PullDownView) list.getParent();
		// Pulling twice must still add the newest order only once: eleven rows, newest on top.
		for (int i = 0; i < 2; i++) {
			pull(pull);
			// Child 0 of the pull view is taken as the refresh header; it goes when the refresh
			// ends.
			assertTrue(Host.idleUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE));
			assertEquals(11, list.getAdapter().getCount());
			assertTrue(row(list, 0).contains(newest));
		}
		// Scrolling to the last row loads the next page, which holds only the oldest order, giving
		// 12 rows.
		list.setSelection(10);
		assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 11));
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(row(list, 11).contains(oldest));
		app.setTokenString("expired"); // a refused load-more still ends its loading
		list.setSelection(11);
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Child 2 is taken as the load-more footer; it must be gone even though the load was
		// refused.
		assertEquals(View.GONE, pull.getChildAt(2).getVisibility());
	}

	@Test
	public void anExpiredLoginIsClearedAndTheLoginScreenOffered() throws Exception {
		Host.login("13800138604", "失效");
		app.setTokenString("expired");
		PullDownView pull = (PullDownView) main().getCurrentActivity().findViewById(R.id.order_list);
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("您的帐号登陆已经失效,请重新登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused token has already cleared the login before the dialog is confirmed.
		assertTrue(app.isNotLogin());
		confirm();
		Host.next(LoginActivity.class);
		pull(pull); // no list yet: a refused refresh still ends
		assertTrue(Host.idleUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE));
	}

	@Test
	public void notLoggedInOpensTheAccountWelcome() throws Exception {
		main();
		Host.next(AccountWelcomeActivity.class);
	}

	@Test
	public void inProgressOrderPollsShowsTheCarDialsTheDriverAndCancels() throws Exception {
		token = Host.login("13800138605", "进行");
		// Driver 5 waits here, 0.04 degrees of latitude north of the rider set below.
		String sn = order("39.99,116.48"); // where driver 5 waits
		Location me = new Location("gps");
		me.setLatitude(39.95);
		me.setLongitude(116.48);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", me);
		Clock clock = new Clock(app);
		OrderBeginActivity screen = open(OrderBeginActivity.class);
		// Rows after the number: service type, driver with phone, car, and the cancel row.
		String rows = ",服务类型:随叫随到|\n司机信息:陈刚:13801001005|车辆信息:京B·T1005 奔驰S350|>|\n取消订单   《点击取消订单》|>|\n";
		assertEquals("订单状态:司机已接单|订单编号:" + sn + rows, table(screen, R.id.orderinfo));
		// Status 6 is expected to read 车辆已出发 after the next poll.
		Host.api().setOrderStatus(sn, 6);
		clock.submit(clock.poll).get();
		TextView info = (TextView) screen.findViewById(R.id.info);
		assertTrue(Host.idleUntil(() -> info.getText().length() > 0));
		assertEquals("订单状态:车辆已出发|订单编号:" + sn + rows, table(screen, R.id.orderinfo));
		// The expected texts imply about 35 km/h: 4.44 km in 7.61 minutes here and 0.777 km in
		// 1.33 minutes below.
		assertEquals("车辆距离您4.44公里,预计7.61分钟", info.getText().toString());
		List<Overlay> map = ((MapView) screen.findViewById(R.id.mapView)).getOverlays();
		assertEquals(1, map.size()); // the car, where driver 5 is
		// 39.99 degrees scaled by one million.
		assertEquals(39990000, ((ItemizedOverlay<?>) map.get(0)).getItem(0).getPoint().getLatitudeE6());
		// At 39.953 the car is about 0.003 degrees from the rider, under 500 m, so the text
		// switches to the board-now hint.
		for (String[] near : new String[][] { { "39.957", "车辆距离您777米,预计1.33分钟" }, { "39.953", "车辆距离您不足500米了,请准备上车" } }) {
			Host.api().setOrderField(sn, "chauffuer_latitude", near[0]); // the car comes nearer
			clock.submit(clock.poll).get();
			assertTrue(Host.idleUntil(() -> near[1].equals(info.getText().toString())));
		}
		click(screen, 1);
		confirm();
		// Confirming the driver row's dialog starts a dial intent for the driver's number.
		assertEquals("tel:13801001005", Host.nextStarted().getDataString());
		click(screen, 2); // cancelling also frees the driver for other tests
		assertEquals("确定要取消订单吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		assertTrue(Host.idleUntil(screen::isFinishing));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// The server holds status 2 for the cancelled order.
		assertEquals(2, server(sn, "status"));
	}

	@Test
	public void noDriverPhoneSaysTheCarLeavesSoonAndCancelIsRefusedOnceStarted() throws Exception {
		token = Host.login("13800138607", "拒绝");
		String sn = order(FAR);
		Clock clock = new Clock(app);
		OrderBeginActivity screen = open(OrderBeginActivity.class);
		// The driver row only toasts when the order has no driver phone.
		click(screen, 1);
		assertEquals("车辆马上就出发了,请稍候联系司机", ShadowToast.getTextOfLatestToast());
		// Status 4 is a started order; cancelling it must be refused and leave the status at 4.
		Host.api().setOrderStatus(sn, 4);
		click(screen, 2);
		confirm();
		assertTrue(Host.idleUntil(() -> "订单也结束,无法取消订单".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(4, server(sn, "status"));
		// Only after a poll does the screen show the new status and drop its cancel row.
		clock.submit(clock.poll).get();
		assertTrue(Host.idleUntil(() -> table(screen, R.id.orderinfo).startsWith("订单状态:服务开始")));
		assertFalse(table(screen, R.id.orderinfo).contains("取消")); // no cancel row once started
	}

	@Test
	public void finishedOrderShowsRowsAndFeesAndTakesARating() throws Exception {
		token = Host.login("13800138608", "完成");
		String sn = order(FAR);
		Host.api().setOrderStatus(sn, 5);
		Host.api().setOrderField(sn, "time_price", "1550"); // 15.50 yuan a half hour: 31 an hour
		OrderFinishedActivity screen = open(OrderFinishedActivity.class);
		// Fees add up as shown on the detail screen: 99.00 + 20.00 + 153.38 + 0.00 = 272.38 yuan.
		assertEquals("订单编号|" + sn + "|\n服务类型|随叫随到|\n司机服务|未评价|>|\n使用车型|经济型 <31元/小时,3元/公里>|\n使用时长|88.0分钟|\n"
				+ "行使公里|51.1公里|\n订单金额|272.38元|点击查看详情|>|\n优惠金额|0.0元|\n应付金额|272.38元|\n",
				table(screen, R.id.orderinfo, R.id.serviceInfo, R.id.amountInfo));
		((UITableView) screen.findViewById(R.id.amountInfo)).getChildAt(0).performClick();
		OrderAmountInfoActivity fees = Host.next(OrderAmountInfoActivity.class);
		assertEquals("全部费用|272.38元|\n基本费用|99.00元|\n行驶时间|88分钟|20.00元|\n行驶里程|51.1公里|153.38元|\n空驶里程|0.0公里|0.00元|\n",
				table(fees, R.id.amount_info, R.id.service_info));
		click(screen, 2);
		OrderFreebackActivity rate = Host.next(OrderFreebackActivity.class);
		EditText comment = (EditText) rate.findViewById(R.id.feedback_content);
		View send = rate.findViewById(R.id.feedback_publish);
		comment.setText("准时");
		// No rating yet: refused before anything is sent.
		send.performClick();
		assertEquals("亲,说好的分数呢(>_<)", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		// A comment of spaces counts as empty and is refused too.
		comment.setText(" ");
		send.performClick();
		assertEquals("亲,说好的意见和建议呢(>_<)", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first makes sure no refused attempt reached the server.
		assertEquals(0, server(sn, "score")); // nothing sent
		comment.setText("准时");
		send.performClick();
		assertTrue(Host.idleUntil(rate::isFinishing));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server(sn, "score"));
		assertEquals("准时", server(sn, "comment"));
		// Hands the rating screen's result back so the finished screen can show the new rating.
		shadowOf(screen).receiveResult(rate.getIntent(), shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
		assertTrue(table(screen, R.id.orderinfo).endsWith("司机服务|4星|\n"));
		click(screen, 2);
		// A rated order's driver row starts no activity.
		assertNull(Host.nextStarted()); // rated: the row opens nothing
	}

	@Test
	public void cancelledOrderShowsItsRows() throws Exception {
		token = Host.login("13800138611", "已取消");
		String sn = order(FAR);
		Host.api().setOrderStatus(sn, 2);
		Host.api().setOrderField(sn, "time_price", "1550");
		OrderCancelInfoActivity screen = open(OrderCancelInfoActivity.class);
		// A cancelled order shows all its amounts and durations as zero, even with a time price
		// set.
		assertEquals("订单编号|" + sn + "|\n服务类型|随叫随到|\n司机服务|未评价|\n使用车型|经济型 <31元/小时,3元/公里>|\n使用时长|0分钟|\n"
				+ "行使公里|0.0公里|\n订单金额|0.0元|\n优惠金额|0.0元|\n应付金额|0.0元|\n", table(screen, R.id.orderinfo,
				R.id.serviceInfo, R.id.amountInfo));
	}
}
