/*
 * Covers the more tab's rows and the app's update offer. Each screen is reached by launching
 * twice, clicking the more icon and a row, and taking the started screen from Host.next. Share and
 * feedback tests note a list size first and read the new entry at that index afterwards. Update
 * tests set the replacement's latest version, and noNewerVersion restores it after each test.
 * acceptUpdate links the update dialog to the service intent it starts, which one test then runs
 * through to the install intent.
 */
package com.zenmenex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmenex.mobile.host.Host;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.more.CheckUpdateActivity;
import com.zenmenex.mobile.ui.more.FeedbackActivity;
import com.zenmenex.mobile.ui.more.HelpActivity;
import com.zenmenex.mobile.ui.more.HelpWelcomeActivity;
import com.zenmenex.mobile.ui.more.MoreAboutActivity;
import com.zenmenex.mobile.ui.more.MoreAppsActivity;
import com.zenmenex.mobile.ui.more.MoreShareWelcomeActivity;
import com.zenmenex.mobile.ui.more.ShareActivity;
import com.zenmenex.mobile.ui.more.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.weibo.WeiboService;

/** The more tab (share, feedback, update, more apps, about, help) and the main screen's update. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The share box's text before any edit; its length sets the remaining-count label.
	 */
	private static final String DEFAULT_TEXT = "自从用了@AA用车网 ，麻麻再也不用担心我的出行了！你还不知道？我和我的小伙伴们都惊呆了！快来感受下：http://t.cn/zHDU9ta";

	@Before
	public void api() {
		Host.api();
	}

	/** The replacement's latest version is the app's own, but where a test offers a newer one. */
	@After
	public void noNewerVersion() {
		Host.api().setLatestVersion("1.0");
	}

	/**
	 * Set by start to the later start's main screen and used by tab.
	 */
	private ZenmeNexMainActivity main;

	private void start() throws Exception {
		AppStart.launch("first start");
		main = (ZenmeNexMainActivity) AppStart.launch("later start");
	}

	/** Opens row `row` of the more tab and returns the started screen. */
	private <T extends Activity> T tab(int row, Class<T> type) {
		// The more icon is clicked every time, so tab also works when another tab is current.
		main.findViewById(R.id.img_more).performClick();
		row(main.getCurrentActivity(), row);
		return Host.next(type);
	}

	private <T extends Activity> T more(int row, Class<T> type) throws Exception {
		start();
		return tab(row, type);
	}

	/**
	 * Rows are counted from 0 in the screen's tableView.
	 */
	private static void row(Activity activity, int row) {
		((ViewGroup) activity.findViewById(R.id.tableView)).getChildAt(row).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ShareActivity shareScreen(MoreShareWelcomeActivity welcome, int row, String name) {
		row(welcome, row);
		ShareActivity share = Host.next(ShareActivity.class);
		assertEquals(name, text(share, R.id.share_name));
		return share;
	}

	@Test
	public void shareToTencentAndSinaPostsTheDefaultText() throws Exception {
		MoreShareWelcomeActivity welcome = more(0, MoreShareWelcomeActivity.class);
		String[] sites = { "tencent", "sina", "sina" }; // the second Sina share uses the stored access
		for (int i = 0; i < 3; i++) {
			// The count before sharing is the index the new post must land at.
			final int before = WeiboService.posts().size();
			// min(i, 1) maps 0, 1, 2 to rows 0, 1, 1, so the second site is shared twice.
			ShareActivity share = shareScreen(welcome, Math.min(i, 1), i == 0 ? "腾讯微博" : "新浪微博");
			assertEquals(DEFAULT_TEXT, text(share, R.id.et_content));
			// Remaining characters are 140 minus the text length.
			assertEquals("还可以输入:" + (140 - DEFAULT_TEXT.length()) + "个字", text(share, R.id.tv_text_left));
			// Resetting stops the wait below from passing on the previous iteration's success
			// toast.
			ShadowToast.reset();
			Host.click(share, "分享");
			assertTrue(Host.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(sites[i] + ": " + DEFAULT_TEXT, WeiboService.posts().get(before).toString());
			assertTrue(share.isFinishing());
			assertEquals(i == 2, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
		// After the shares, access info is stored in the app config.
		assertNotNull(AppConfig.getAppConfig(welcome).getAccessInfo());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareRefusesTextOver140OrBlankAndPostsNothing() throws Exception {
		ShareActivity share = shareScreen(more(0, MoreShareWelcomeActivity.class), 0, "腾讯微博");
		EditText content = (EditText) share.findViewById(R.id.et_content);
		int before = WeiboService.posts().size();
		// 141 copies of one character, one over the limit.
		String text = new String(new char[141]).replace('\0', '字');
		content.setText(text);
		// Over the limit, the label goes negative rather than stopping at 0.
		assertEquals("还可以输入:-1个字", text(share, R.id.tv_text_left));
		// Text that is too long and blank text both get the same toast and no post.
		for (String refused : new String[] { text, "" }) {
			content.setText(refused);
			ShadowToast.reset();
			Host.click(share, "分享");
			Host.idleUntil(() -> true);
			assertEquals("分享的内容不能超过140个字", ShadowToast.getTextOfLatestToast());
			assertFalse(share.isFinishing());
		}
		assertEquals(before, WeiboService.posts().size());
		// Exactly 140 characters is allowed: the label reads 0 and the text is posted unchanged.
		content.setText(text.substring(1));
		assertEquals("还可以输入:0个字", text(share, R.id.tv_text_left));
		Host.click(share, "分享");
		assertTrue(Host.idleUntil(() -> WeiboService.posts().size() > before));
		assertEquals(text.substring(1), WeiboService.posts().get(before).text);
	}

	@Test
	public void feedbackIsSentAndBlankIsRefused() throws Exception {
		FeedbackActivity feedback = more(1, FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
		int before = Host.api().feedbacks().size();
		// Spaces alone count as blank.
		content.setText("   ");
		Host.click(feedback, "发送");
		Host.idleUntil(() -> true);
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Host.api().feedbacks().size());
		assertFalse(feedback.isFinishing());
		// The text includes an ampersand, and it must reach the replacement intact.
		content.setText("MoreTest: 司机很准时 & 车很干净");
		Host.click(feedback, "发送");
		assertTrue(Host.idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
		List<String> received = Host.api().feedbacks();
		// The newest feedback is the last entry.
		assertEquals("MoreTest: 司机很准时 & 车很干净", received.get(received.size() - 1));
		assertTrue(feedback.isFinishing());
	}

	/** Waits for an update dialog other than `seen`, clicks 更新, returns the service intent. */
	private static Intent acceptUpdate(AlertDialog seen) throws Exception {
		// Comparing with seen skips a dialog already handled, so a second screen's own offer is
		// the one taken.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != seen
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the polling lambda keep the service intent it found.
		Intent[] started = new Intent[1];
		assertTrue(Host.idleUntil(
				() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
		Intent service = started[0];
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(Host.api().baseUrl() + "download/zenmenex.apk", service.getStringExtra("update"));
		return service;
	}

	@Test
	public void mainScreenUpdateDownloadsTheFileAndStartsItsInstall() throws Exception {
		// The newer version is set before start so that the main screen's own check finds it.
		Host.api().setLatestVersion("1.1");
		start();
		Intent service = acceptUpdate(null);
		// The service is created and given one start command directly, with start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// Polls for the install intent that the service starts after downloading.
		assertTrue(Host.idleUntil(() -> (install[0] = Host.nextStarted()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must match the stub apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/zenmenex.apk")),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void updateAnsweredAfterTheMainScreenFinishedIsNotOffered() throws Exception {
		start();
		Host.api().setLatestVersion("1.1");
		synchronized (Host.api()) { // the replacement answers the check only once the screen has finished
			Robolectric.buildActivity(ZenmeNexMainActivity.class).setup().get().finish();
		}
		// Waits up to two seconds of wall time for any alert; none may appear.
		long end = System.currentTimeMillis() + 2000;
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateServiceSaysSoWhenTheDownloadFails() throws Exception {
		// The service is started without the dialog, and the missing file makes its download fail.
		Intent service = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
				.putExtra("update", Host.api().baseUrl() + "download/missing.apk").putExtra("app_name", "出行用车");
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		assertTrue(Host.idleUntil(() -> "出行用车下载失败".equals(ShadowToast.getTextOfLatestToast())));
		// No install intent follows a failed download.
		assertNull(Host.nextStarted());
	}

	@Test
	public void checkUpdateOffersTheNewVersion() throws Exception {
		Host.api().setLatestVersion("1.1");
		start();
		// the main screen's own offer comes first: the user cancels it
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog mainDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling leaves this dialog as the one acceptUpdate must skip.
		mainDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idleUntil(() -> !mainDialog.isShowing()));
		// Row 2 of the more tab is the update check, which offers the update in a dialog of its
		// own.
		CheckUpdateActivity check = tab(2, CheckUpdateActivity.class);
		acceptUpdate(mainDialog);
		assertEquals("发现新版本", text(check, R.id.update_text));
	}

	@Test
	public void checkUpdateSaysUpToDateWithNoNewerVersion() throws Exception {
		CheckUpdateActivity check = more(2, CheckUpdateActivity.class);
		// With no newer version, only the label changes and no dialog appears.
		assertTrue(Host.idleUntil(() -> "当前已是最新版本".equals(text(check, R.id.update_text))));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void moreAppsLoadsTheReplacementsPage() throws Exception {
		MoreAppsActivity apps = more(3, MoreAppsActivity.class);
		// The web view's URL is built on the replacement's base, and the page is fetched with
		// Host.get to check its content.
		assertEquals(Host.api().baseUrl() + "app/moreApps",
				shadowOf((WebView) apps.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(Host.get("app/moreApps").contains("AA用车司机端"));
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		List<String> shown = new ArrayList<>();
		// Every TextView among Host.views' results is collected, and the collected list serves as
		// the failure message.
		for (View view : Host.views(more(4, MoreAboutActivity.class).getWindow().getDecorView())) {
			if (view instanceof TextView) {
				shown.add(((TextView) view).getText().toString());
			}
		}
		assertTrue(shown.toString(), shown.contains("出行用车"));
		// The version must read 1.0, the version noNewerVersion restores.
		assertTrue(shown.toString(), shown.contains("版本:1.0"));
	}

	@Test
	public void helpAndTermsShowTheirRawText() throws Exception {
		HelpWelcomeActivity help = more(5, HelpWelcomeActivity.class);
		// Row 0 shows the register text and row 1 the car-use text, each compared with its raw
		// resource read as UTF-8.
		String[] files = { "register.txt", "use_car.txt" };
		for (int row = 0; row < 2; row++) {
			row(help, row);
			HelpActivity text = Host.next(HelpActivity.class);
			assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw", files[row])), "UTF-8"),
					text(text, R.id.help_text));
		}
	}
}
