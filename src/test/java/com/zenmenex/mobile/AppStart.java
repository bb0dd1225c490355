/*
 * Builds each screen of a start under Robolectric and hands the last one back. launch resolves the
 * launcher component and builds it with show. It then repeatedly idles the main looper and builds
 * whatever activity Host.nextStarted reports. The other test classes call launch twice in the same
 * way to reach the main screen on a later start.
 */
package com.zenmenex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zenmenex.mobile.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (README): starts the API replacement, then the app as Android would: the manifest's
 * launcher activity, the main looper, and each activity the app starts in turn, printing each
 * screen. It starts twice, so the first start and a later one are both shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("API replacement at " + Host.api().baseUrl());
		launch("first start");
		launch("later start");
	}

	/** Starts the launcher activity and follows the activities the app starts. */
	public static Activity launch(String title) throws Exception {
		System.out.println("== " + title);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest must declare a launcher activity in this package for the resolve to
		// succeed.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// The class is set explicitly because show loads the activity type from the component's
		// class name.
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = show(intent);
		// Each hop idles two seconds of main-looper time so delayed starts can fire. The ten-hop
		// cap bounds screens that keep starting each other.
		for (int step = 0; step < 10; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = Host.nextStarted();
			// Without a component, as with an implicit intent, there is no class to build, so the
			// walk ends.
			if (next == null || next.getComponent() == null) {
				break;
			}
			screen = show(next);
		}
		return screen;
	}

	/**
	 * unchecked covers the cast from Class.forName, and deprecation covers TabActivity.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible in that order.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		String tab = screen instanceof TabActivity
				? " (tab " + ((TabActivity) screen).getCurrentActivity().getClass().getSimpleName() + ")" : "";
		System.out.println("screen: " + type.getSimpleName() + tab);
		return screen;
	}
}
