/*
 * Launches the app twice through AppStart: the first start shows the what's-new screen and later
 * starts the main tab screen. The tests then check that each tab icon switches the hosted child
 * activity and shows its pressed drawable, and that the journey tab, current right after launch,
 * consumes the first back press with a hint toast while leaving volume keys unhandled.
 */
package com.zenmenex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zenmenex.mobile.host.Host;
import com.zenmenex.mobile.ui.WhatsNewActicity;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.account.TabAccountActivity;
import com.zenmenex.mobile.ui.car.TabCarActivity;
import com.zenmenex.mobile.ui.journey.TabJourneyActivity;
import com.zenmenex.mobile.ui.more.TabMoreActivity;
import com.zenmenex.mobile.ui.order.TabOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void api() {
		Host.api();
	}

	@Test
	public void firstStartShowsWhatsNewAndLaterStartsTheMainScreen() throws Exception {
		assertTrue(AppStart.launch("first start") instanceof WhatsNewActicity);
		assertTrue(AppStart.launch("later start") instanceof ZenmeNexMainActivity);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void eachTabIconSwitchesToItsChildAndShowsPressed() throws Exception {
		// The first start must come before the main screen can be reached.
		AppStart.launch("first start");
		ZenmeNexMainActivity main = (ZenmeNexMainActivity) AppStart.launch("later start");
		// The three arrays line up by index: icon, its pressed drawable, its child activity.
		int[] icons = { R.id.img_car, R.id.img_order, R.id.img_account, R.id.img_more, R.id.img_journey };
		int[] pressed = { R.drawable.tab_car_pressed, R.drawable.tab_order_pressed, R.drawable.tab_account_pressed,
				R.drawable.tab_more_pressed, R.drawable.tab_journey_pressed };
		Class<?>[] tabs = { TabCarActivity.class, TabOrderActivity.class, TabAccountActivity.class,
				TabMoreActivity.class, TabJourneyActivity.class };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) main.findViewById(icons[i]);
			icon.performClick();
			assertEquals(tabs[i], main.getCurrentActivity().getClass());
			// The clicked icon must show its pressed drawable, not only switch the child.
			assertEquals(pressed[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theJourneyTabHintsAtTheFirstBackAndLeavesOtherKeys() throws Exception {
		AppStart.launch("first start");
		// No icon is clicked, so the current child is the journey tab shown by default.
		Activity journey = ((ZenmeNexMainActivity) AppStart.launch("later start")).getCurrentActivity();
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN }) {
			// false means the key was not consumed.
			assertFalse(journey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		}
		// The back press is consumed and only a toast is shown, so the app stays open.
		assertTrue(journey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
