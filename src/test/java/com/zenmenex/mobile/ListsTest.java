/*
 * Checks the lists the app fills from the API replacement: the journey services, the car models
 * per city, the city picker, a service's models, and the airport and flight pickers that return to
 * the pick-up form. Screens are reached by launching twice and clicking tabs or rows. loaded then
 * idles until a table has an exact row count, and on failure reports the latest toast. Row labels
 * are read by walking each row depth-first and taking the n-th label, with chevrons skipped.
 * Started screens come from Host.next or Host.nextStarted, or are built by hand from a recorded
 * intent when a result must flow back.
 */
package com.zenmenex.mobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.CacheableZenmeNexApiClient;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.host.Host;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.car.CityActivity;
import com.zenmenex.mobile.ui.journey.AriportActivity;
import com.zenmenex.mobile.ui.journey.PirceInfoActivity;
import com.zenmenex.mobile.ui.journey.PlainActivity;
import com.zenmenex.mobile.ui.journey.ServiceCarActivity;
import com.zenmenex.mobile.ui.journey.ServiceGetPlainActivity;
import com.zenmenex.mobile.ui.journey.ServiceTypeActivity;
import com.zenmenex.mobile.ui.map.MapCalltaxActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The lists from the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * Order the journey table must show. Index 0 opens the map screen; the others open the service
	 * car screen.
	 */
	private static final List<String> SERVICES = asList("随叫随到", "预约用车", "接机服务", "送机服务");

	@Before
	public void api() {
		// As AppStart does before launching, the replacement is obtained before any screen
		// requests data.
		Host.api();
	}

	@Test
	public void journeyTabListsTheServicesFromTheReplacementOnceAndOpensEach() throws Exception {
		assertEquals(Host.api().baseUrl(), ZenmeNexApiClient.BASE_URL); // the app talks to the replacement
		// The cached client is checked too, since either client could serve a list.
		assertEquals(Host.api().baseUrl(), CacheableZenmeNexApiClient.BASE_URL);
		ZenmeNexMainActivity main = main();
		// Four rows means the answer has arrived and been laid out; any other count makes loaded
		// time out.
		UITableView table = loaded(tab(main, R.id.img_journey), R.id.tableView, 4);
		assertEquals(SERVICES, texts(table, 0));
		// Expected drawables by row. getCreatedFromResId compares resource ids, not bitmaps.
		int[] icons = { R.drawable.service_calltax, R.drawable.sercice_rentfortimex, R.drawable.service_getplain,
				R.drawable.service_sendplain };
		for (int i = 0; i < 4; i++) {
			// The icon is taken as the row's first child, so the row layout must keep its
			// ImageView first.
			ImageView icon = (ImageView) ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// The started intent is read straight after each click so it pairs with that row.
			table.getChildAt(i).performClick();
			Intent started = Host.nextStarted();
			Class<?> opens = i == 0 ? MapCalltaxActivity.class : ServiceCarActivity.class;
			assertEquals(opens.getName(), started.getComponent().getClassName());
			// The service extra is a JSON string, and its name must match the tapped row; for
			// example, row 2 carries the third service name.
			assertEquals(SERVICES.get(i), new JSONObject(started.getStringExtra("service")).getString("name"));
		}
		// cached: coming back rebuilds the rows at once, with no answer awaited
		View before = table.getChildAt(0);
		// No idle runs between these clicks and the asserts, so only rows rebuilt synchronously
		// can pass.
		main.findViewById(R.id.img_car).performClick();
		main.findViewById(R.id.img_journey).performClick();
		assertNotSame(before, table.getChildAt(0));
		assertEquals(SERVICES, texts(table, 0));
	}

	@Test
	public void carTabListsModelsInLidOrderAndFollowsTheChosenCity() throws Exception {
		ZenmeNexMainActivity main = main();
		Activity tab = tab(main, R.id.img_car);
		// Five models for the default city. Each label is the name, four spaces and the price.
		UITableView cars = loaded(tab, R.id.tableView, 5);
		assertEquals(asList("经济型    99元", "舒适型    129元", "商务型    169元", "高级型    199元", "豪华型    399元"),
				texts(cars, 0));
		assertEquals("北京", text(tab, R.id.city_name));

		// choose pauses and resumes the main activity around the picker. The car tab then reloads,
		// and two rows belong to the new city.
		choose(main, tab, "广州");
		loaded(tab, R.id.tableView, 2);
		assertEquals(asList("经济型    89元", "商务型    159元"), texts(cars, 0));
		assertEquals("广州", text(tab, R.id.city_name));

		cars.getChildAt(1).performClick();
		// The info text is compared exactly, including its trailing newline.
		ServiceTypeActivity type = Host.next(ServiceTypeActivity.class);
		assertEquals("说明:马上用车和时租服务1小时起租。超出服务的部分按照5元/公里,60元一小时计算.\n", text(type, R.id.car_info_text));
		type.findViewById(R.id.show).performClick();
		// Reaching the price info screen from the show button is the whole check.
		Host.next(PirceInfoActivity.class);
	}

	@Test
	public void theChosenCityOutlivesTheCityListBeingLoaded() throws Exception {
		ZenmeNexMainActivity main = main();
		Activity tab = tab(main, R.id.img_car);
		loaded(tab, R.id.tableView, 5);
		// Backing out with no pick must keep the default city even after the city list has loaded.
		choose(main, tab, null);
		loaded(tab, R.id.tableView, 5);
		assertEquals("北京", text(tab, R.id.city_name));
		choose(main, tab, "成都");
		loaded(tab, R.id.tableView, 1);
		choose(main, tab, "广州");
		// An empty pick after a real one must not reset the last real choice.
		choose(main, tab, null);
		loaded(tab, R.id.tableView, 2);
		assertEquals("广州", text(tab, R.id.city_name));
	}

	@Test
	public void carTabInACityWithoutModelsShowsTheMessageAndNoRows() throws Exception {
		ZenmeNexMainActivity main = main();
		Activity tab = tab(main, R.id.img_car);
		UITableView cars = loaded(tab, R.id.tableView, 5);
		choose(main, tab, "拉萨");
		// For a city without models, the message names that city.
		toast("未在拉萨找到相关车型");
		assertEquals(1, ShadowToast.shownToastCount()); // the empty list is answered once
		// The table is emptied rather than left holding the previous city's rows.
		assertEquals(0, cars.getChildCount());
		assertEquals("拉萨", text(tab, R.id.city_name));
	}

	@Test
	public void serviceCarListsTheServicesModelsOfTheCityOrSaysThereAreNone() throws Exception {
		// The controller is kept so the test can pause and resume this screen around the city
		// picker.
		ActivityController<ServiceCarActivity> screen = serviceCar(3);
		ServiceCarActivity serviceCar = screen.get();
		UITableView cars = loaded(serviceCar, R.id.tableView, 5);
		UITableView city = (UITableView) serviceCar.findViewById(R.id.cityView);
		// The city table has one row, showing the current city.
		assertEquals(asList("北京"), texts(city, 0));
		assertEquals(asList("经济型        99元", "舒适型        129元", "商务型        169元", "高级型        199元",
				"豪华型        399元"), texts(cars, 0));
		// The second label of each model row is the service's pricing line.
		assertEquals("送机服务,超出部分3元/公里,40元/小时", texts(cars.getChildAt(0)).get(1));

		city.getChildAt(0).performClick();
		screen.pause();
		CityActivity cities = Host.next(CityActivity.class);
		// Row 5 is the sixth city, the one the car tab test shows has no models.
		loaded(cities, R.id.tableView, 6).getChildAt(5).performClick();
		// The pick reaches this screen through its resume alone; no activity result is fed back.
		assertTrue(cities.isFinishing());
		screen.resume();
		toast("未在拉萨找到相关车型");
		assertEquals(0, cars.getChildCount());
		assertEquals(asList("拉萨"), texts(city, 0));
	}

	@Test
	public void airportListReturnsTheAirportPicked() throws Exception {
		ServiceGetPlainActivity pickUp = pickUp();
		// The common button makes row 1 ask for an airport. The flight test skips it, and the same
		// row opens the flight picker.
		pickUp.findViewById(R.id.commonButton).performClick();
		UITableView form = (UITableView) pickUp.findViewById(R.id.tableView);
		IntentForResult asked = ask(pickUp, form);
		// Robolectric records the start instead of launching it, so the picker is built from the
		// recorded intent.
		AriportActivity airports = Robolectric.buildActivity(AriportActivity.class, asked.intent).setup().get();
		UITableView list = loaded(airports, R.id.tableView, 2);
		assertEquals(asList("北京首都国际机场", "北京南苑机场"), texts(list, 0));
		list.getChildAt(1).performClick();
		assertTrue(airports.isFinishing());
		Intent picked = shadowOf(airports).getResultIntent();
		// receiveResult matches the recorded intent to its request code and calls the form's
		// onActivityResult.
		shadowOf(pickUp).receiveResult(asked.intent, shadowOf(airports).getResultCode(), picked);
		assertEquals(asList("到达机场", "北京南苑机场"), texts(form.getChildAt(1)));
	}

	@Test
	public void flightListReturnsAirlineAndNumberAndKeepsOpenOnBlank() throws Exception {
		ServiceGetPlainActivity pickUp = pickUp();
		UITableView form = (UITableView) pickUp.findViewById(R.id.tableView);
		IntentForResult asked = ask(pickUp, form);
		PlainActivity plain = Robolectric.buildActivity(PlainActivity.class, asked.intent).setup().get();
		UITableView airlines = (UITableView) plain.findViewById(R.id.tableView);
		// The 27 airline rows are present right after setup, with no idle.
		assertEquals(27, airlines.getChildCount());
		assertEquals("MU", texts(airlines.getChildAt(18)).get(0));

		airlines.getChildAt(18).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true); // the dialog's button
		// Confirming with an empty number leaves the picker open.
		assertFalse(plain.isFinishing());

		airlines.getChildAt(18).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("5101");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true);
		assertTrue(plain.isFinishing());
		Intent picked = shadowOf(plain).getResultIntent();
		assertEquals("MU5101", picked.getStringExtra("plain"));
		shadowOf(pickUp).receiveResult(asked.intent, shadowOf(plain).getResultCode(), picked);
		assertEquals(asList("航班号码", "MU5101"), texts(form.getChildAt(1)));
	}

	/**
	 * The second launch's last screen must be the main activity on a later start.
	 */
	private static ZenmeNexMainActivity main() throws Exception {
		AppStart.launch("first start");
		return (ZenmeNexMainActivity) AppStart.launch("later start");
	}

	/**
	 * A tab icon click swaps the TabActivity's current child, which is returned as the tab screen.
	 */
	private static Activity tab(ZenmeNexMainActivity main, int icon) {
		main.findViewById(icon).performClick();
		return main.getCurrentActivity();
	}

	private static ActivityController<ServiceCarActivity> serviceCar(int row) throws Exception {
		loaded(tab(main(), R.id.img_journey), R.id.tableView, 4).getChildAt(row).performClick();
		// Building from the started intent keeps its service extra.
		return Robolectric.buildActivity(ServiceCarActivity.class, Host.nextStarted()).setup();
	}

	/** Airport pick-up (journey row 2), first model. */
	private static ServiceGetPlainActivity pickUp() throws Exception {
		// Journey row 2, then the first model of that service.
		loaded(serviceCar(2).get(), R.id.tableView, 5).getChildAt(0).performClick();
		return Host.next(ServiceGetPlainActivity.class);
	}

	/** Taps the form's flight or airport row. */
	private static IntentForResult ask(Activity pickUp, UITableView form) {
		form.getChildAt(1).performClick();
		return shadowOf(pickUp).getNextStartedActivityForResult();
	}

	/** Picks a city (null: none, 返回) from the car tab and comes back; a cached list keeps the server's order. */
	private static void choose(Activity main, Activity tab, String city) throws Exception {
		tab.findViewById(R.id.city_name).performClick();
		// The main activity was built by a controller inside AppStart that is not held here, so it
		// is paused and resumed through Instrumentation.
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(main);
		CityActivity cities = Host.next(CityActivity.class);
		UITableView list = loaded(cities, R.id.tableView, 6);
		List<String> names = texts(list, 0);
		// The names are checked first so that indexOf finds the city. Each city passed in must be
		// one of these six.
		assertEquals(asList("北京", "上海", "广州", "深圳", "成都", "拉萨"), names);
		if (city == null) {
			// titleBack(null) is the title bar's back action, used to leave without a pick.
			cities.titleBack(null);
		} else {
			list.getChildAt(names.indexOf(city)).performClick();
		}
		assertTrue(cities.isFinishing());
		// choose waits for nothing after this resume, so callers follow with loaded or toast.
		host.callActivityOnResume(main);
	}

	private static UITableView loaded(Activity activity, int id, final int rows) throws Exception {
		final UITableView table = (UITableView) activity.findViewById(id);
		// The count must match exactly, so a partly filled or stale table keeps waiting until
		// Host.idleUntil returns false.
		boolean done = Host.idleUntil(() -> table.getChildCount() == rows);
		// The failure message carries the latest toast, which is where these tests see the app's
		// load errors.
		assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), done);
		return table;
	}

	private static void toast(String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text also passes.
		assertTrue(Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each row must have at least n+1 labels.
	 */
	private static List<String> texts(ViewGroup table, int n) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			texts.add(texts(table.getChildAt(i)).get(n));
		}
		return texts;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Chevron labels are skipped so indexes count only content. A row with a name, a price and
		// a chevron yields two entries.
		if (view instanceof TextView && !">".equals(((TextView) view).getText().toString())) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
