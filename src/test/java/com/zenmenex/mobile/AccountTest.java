/*
 * Drives the account tab end to end under Robolectric, with Host.api() prepared before every test.
 * Each test either logs a phone in through Host or starts logged out, then opens the tab from a
 * freshly launched main screen. It follows the screens by taking each started intent and building
 * the activity it names. Waits go through Host.idleUntil, and messages are checked as toasts,
 * which are reset once matched.
 */
package com.zenmenex.mobile;

import static com.zenmenex.mobile.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.zenmenex.mobile.host.Host;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.account.*;
import com.zenmenex.mobile.ui.more.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stubs.pay.UnionPayPluginActivity;

/** The account tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Two digits are appended to give each test its own phone number, for example P + "01".
	 */
	private static final String P = "138001387";
	private ZenmeNexApplication app;
	private ZenmeNexMainActivity main;

	@Before
	public void api() {
		Host.api();
		app = (ZenmeNexApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void welcomeOffersHelpAndBackGoesToTheMainScreen() throws Exception {
		account();
		// Opening help finishes the welcome screen, so back goes through a new welcome screen. Its
		// 返回 button finishes this main screen and opens a fresh one.
		AccountWelcomeActivity welcome = open(AccountWelcomeActivity.class);
		click(welcome, "帮助与条款说明");
		open(HelpWelcomeActivity.class);
		assertTrue(welcome.isFinishing());
		back();
		click(open(AccountWelcomeActivity.class), "返回");
		open(ZenmeNexMainActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logInWithTheSmsCodeShowsTheAccount() throws Exception {
		LoginActivity login = login(P + "01");
		// Each pair breaks one rule, a ten-digit phone or a code containing a letter, and both get
		// the same input error.
		for (String[] bad : new String[][] { { P + "0", "123456" }, { P + "01", "12a456" } }) {
			fill(login, login_user_edit, bad[0], login_passwd_edit, bad[1]);
			click(login, "登录", "您输入的信息有误,请重新输入.");
		}
		// A well-formed but wrong code comes first, then an unregistered number, and only then is
		// the real code requested.
		fill(login, login_passwd_edit, "000000");
		click(login, "登录", "验证码错误");
		fill(login, login_user_edit, P + "10");
		click(login, "获取验证码", "该手机号码尚未注册,请先注册");
		fill(login, login_user_edit, P + "01");
		Button code = (Button) click(login, "获取验证码", "验证码发送成功请注意查收");
		// After sending, the button shows a countdown such as (获取验证码59) and stays disabled.
		assertTrue(code.getText().toString().matches("\\(获取验证码\\d+\\)") && !code.isEnabled());
		fill(login, login_passwd_edit, Host.api().issuedCode(P + "01"));
		click(login, "登录");
		assertTrue(Host.idleUntil(login::isFinishing));
		back();
		assertEquals("用户名:Lily 手机号码:" + P + "01 帐户余额:0.00元 发票 > ", info());
	}

	@Test
	public void registerAfterReadingTheTermsLogsIn() throws Exception {
		account();
		click(open(AccountWelcomeActivity.class), "注册");
		RegisterActivity reg = open(RegisterActivity.class);
		reg.findViewById(t_text).performClick();
		// Each terms link opens HelpActivity with its own raw text, checked by the text's first
		// words.
		assertTrue(texts(open(HelpActivity.class).findViewById(help_text)).startsWith("注册条款"));
		reg.findViewById(t_text2).performClick();
		assertTrue(texts(open(HelpActivity.class).findViewById(help_text)).startsWith("用车条款"));
		click(reg, "注册");
		assertEquals("请填写完整信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		fill(reg, login_user_edit, P + "02");
		click(reg, "获取验证码", "验证码已经发送到您的手机,请注意查收。");
		fill(reg, login_passwd_edit, "小明", authcode, Host.api().issuedCode(P + "02"));
		// The refusals come in order: terms not accepted, then the name Hal9, and then a valid
		// name registers.
		click(reg, "注册", "请先同意相关条款再注册。");
		reg.findViewById(check_box).performClick();
		fill(reg, login_passwd_edit, "Hal9");
		click(reg, "注册", "用户名只能是6个以内的中文或者12个英文之母以内的字符组成。");
		fill(reg, login_passwd_edit, "小明");
		click(reg, "注册");
		assertTrue(Host.idleUntil(reg::isFinishing));
		back();
		assertEquals("用户名:小明 手机号码:" + P + "02 帐户余额:0.00元 发票 > ", info());
	}

	@Test
	public void completeInvoiceDetailsAreSavedAndShownAgain() throws Exception {
		Host.login(P + "03", "Ann");
		account();
		InvoiceActivity invoice = invoice();
		// Each entry is title|address|code, and split with -1 keeps empty fields. Entries 0 to 3
		// each leave out or alter one field, and entry 4 is complete but picks spinner position 0.
		// Only entry 5, at position 2, saves.
		String[] fields = { "|Rd 1|100080", "ACME||100080", "ACME|Rd 1|10008", "ACME|Rd 1|010080", "ACME|Rd 1|100080",
				"ACME|Rd 1|100080" };
		for (int i = 0; i < fields.length; i++) {
			String[] f = fields[i].split("\\|", -1);
			fill(invoice, invoice_title, f[0], invoice_address, f[1], invoice_code, f[2]);
			((Spinner) invoice.findViewById(invoice_content)).setSelection(i == 4 ? 0 : 2);
			click(invoice, "保存", i < 5 ? "请填写完整的信息" : "保持成功");
		}
		assertTrue(invoice.isFinishing());
		invoice = invoice();
		// The reopened form shows the saved values, read from the whole layout around
		// invoice_title.
		assertEquals("ACME 订车服务费 Rd 1 100080 保存 ", texts((View) invoice.findViewById(invoice_title).getParent()));
	}

	@Test
	public void couponIsExchangedOnceAndTheBalanceGrows() throws Exception {
		CouponActivity coupon = recharge(P + "04", 2, CouponActivity.class);
		String used = "兑换失败,优惠券已经使用或者实效";
		// Outcomes by code: malformed, already used, first use succeeds, the same code again is
		// refused, and a new code succeeds.
		String[][] codes = { { "10000000000", "您填写的兑换号码有误" }, { "999999999999", used },
				{ "100000000002", "兑换成功" }, { "100000000002", used }, { "100000000003", "兑换成功" } };
		for (String[] code : codes) {
			fill(coupon, et_content, code[0]);
			click(coupon, "兑换", code[1]);
		}
		// Leaving the coupon screen and resuming the tab lets the shown balance refresh.
		coupon.onBackPressed();
		back();
		assertTrue(Host.idleUntil(() -> info().contains("帐户余额:62.34元")));
	}

	@Test
	public void unionPayRechargeOfThePickedAmountEndsUnpaid() throws Exception {
		PayActivity pay = recharge(P + "05", 0, PayActivity.class);
		pay.findViewById(amount).performClick();
		Intent pick = started();
		// The picker is built from the started intent, its second row is clicked, and its result
		// is fed back to pay by hand through receiveResult.
		AmountActivity amounts = build(AmountActivity.class, pick);
		((ViewGroup) amounts.findViewById(tableView)).getChildAt(1).performClick();
		shadowOf(pay).receiveResult(pick, shadowOf(amounts).getResultCode(), shadowOf(amounts).getResultIntent());
		assertEquals("30 ", texts(pay.findViewById(amount)));
		click(pay, "充值");
		Intent order = started();
		// The order xml carries the picked amount and the phone.
		assertTrue(new String(order.getByteArrayExtra("xml")).contains("<amount>30.00</amount><phone>" + P + "05<"));
		Object who = null;
		// Keeps who from the last recorded recharge for this phone.
		for (Map<String, Object> asked : Host.api().recharges()) {
			who = asked.get("phone").equals(P + "05") ? asked.get("who") : who;
		}
		assertEquals("1", who); // the default, self
		// The plugin's result goes back to pay, which must report pay_error.
		Activity plugin = build(UnionPayPluginActivity.class, order);
		shadowOf(pay).receiveResult(order, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		toast(pay.getString(R.string.pay_error));
	}

	@Test
	public void alipayWithoutTheAppLoadsTheWebPaymentPage() throws Exception {
		click(recharge(P + "06", 1, PayActivity.class), "充值");
		// AlipayActivity is built from the started intent, and its WebView's last URL is fetched
		// through Host and checked for phone and amount.
		WebView web = build(AlipayActivity.class, started()).findViewById(alipay);
		assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		String base = Host.api().baseUrl(), url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(base + "pay/alipayWeb?pay_sn="));
		String page = Host.get(url.substring(base.length()));
		assertTrue(page.contains("充值号码:" + P + "06") && page.contains("金额:20.00元"));
	}

	@Test
	public void alipayAppAnswersUnpaid() throws Exception {
		// Registering this package with the shadow PackageManager makes the started intent carry
		// an alipay order string with the phone and a total of 20.00.
		PackageInfo alipayApp = new PackageInfo();
		alipayApp.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(alipayApp);
		PayActivity pay = recharge(P + "07", 1, PayActivity.class);
		click(pay, "充值");
		Intent order = started();
		assertTrue(order.getStringExtra("alipay").contains("为" + P + "07充值\"&total_fee=\"20.00\""));
		AlipayActivity ali = build(AlipayActivity.class, order);
		assertTrue(Host.idleUntil(ali::isFinishing));
		shadowOf(pay).receiveResult(order, shadowOf(ali).getResultCode(), shadowOf(ali).getResultIntent());
		toast(pay.getString(R.string.pay_error));
	}

	@Test
	public void logoutClearsTheLoginAndCancelStays() throws Exception {
		Host.login(P + "08", "Fay");
		Activity tab = account();
		info();
		click(tab, "退出");
		LogoutActivity logout = open(LogoutActivity.class);
		click(logout, "取消");
		// Cancel finishes only the logout screen; the login and the main screen stay.
		assertTrue(logout.isFinishing() && !app.isNotLogin() && !main.isFinishing());
		click(tab, "退出");
		click(open(LogoutActivity.class), "退出登录");
		// Logging out finishes main, and a fresh main's account button then leads to the welcome
		// screen.
		assertTrue(app.isNotLogin() && main.isFinishing());
		open(ZenmeNexMainActivity.class).findViewById(img_account).performClick();
		open(AccountWelcomeActivity.class);
	}

	@Test
	public void rechargeWithAnInvoiceButNoDetailsIsRefused() throws Exception {
		PayActivity pay = recharge(P + "14", 1, PayActivity.class);
		// The toggle starts InvoiceActivity, which is left without entering details.
		pay.findViewById(toggleButton).performClick();
		build(InvoiceActivity.class, started()).onBackPressed();
		click(pay, "充值", "请填写发票邮寄的详细信息,以便我们为您邮寄发票.");
		// After the refusal, no further activity may start.
		assertFalse(Host.idleUntil(() -> Host.nextStarted() != null));
	}

	/**
	 * Launches the app twice and keeps the second main screen. It then opens the account tab and
	 * returns the tab's embedded activity.
	 */
	private Activity account() throws Exception {
		AppStart.launch("first start");
		main = (ZenmeNexMainActivity) AppStart.launch("later start");
		main.findViewById(img_account).performClick();
		return main.getCurrentActivity();
	}

	@SuppressWarnings("deprecation")
	private void back() {
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
	}

	/** A registered, logged-out user on the login screen, phone typed. */
	private LoginActivity login(String phone) throws Exception {
		Host.login(phone, "Lily");
		// Clearing the token leaves the user registered but logged out.
		app.setTokenString(null);
		account();
		click(open(AccountWelcomeActivity.class), "登录");
		LoginActivity login = open(LoginActivity.class);
		fill(login, login_user_edit, phone);
		return login;
	}

	private String info() throws Exception {
		ViewGroup info = main.getCurrentActivity().findViewById(user_info);
		// Three children mean the info rows have loaded.
		assertTrue(Host.idleUntil(() -> info.getChildCount() == 3));
		return texts(info);
	}

	private <T extends Activity> T recharge(String phone, int row, Class<T> type) throws Exception {
		Host.login(phone, "Max");
		// Rows as the tests use them: 0 and 1 lead to PayActivity, and 2 leads to CouponActivity.
		ViewGroup rows = account().findViewById(recharge);
		assertTrue(Host.idleUntil(() -> rows.getChildCount() == 3));
		rows.getChildAt(row).performClick();
		return open(type);
	}

	private InvoiceActivity invoice() throws Exception {
		info();
		((ViewGroup) main.getCurrentActivity().findViewById(user_info)).getChildAt(2).performClick();
		return open(InvoiceActivity.class);
	}

	private static Intent started() throws Exception {
		// The one-slot array lets the lambda pass out the intent it polled.
		Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted()) != null));
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> type) throws Exception {
		Intent intent = started();
		// Fails if the next started screen is not the expected one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return build(type, intent);
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void toast(String text) throws Exception {
		assertTrue(text, Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		// The reset keeps the next wait from matching this same toast.
		ShadowToast.reset();
	}

	/**
	 * The arguments alternate a view id and its text.
	 */
	private static void fill(Activity screen, Object... idAndText) {
		for (int i = 0; i < idAndText.length; i += 2) {
			((EditText) screen.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
		}
	}

	private static View click(Activity screen, String button, String... toasts) throws Exception {
		View view = Host.click(screen, button);
		// Each expected toast is awaited in order after the click.
		for (String text : toasts) {
			toast(text);
		}
		return view;
	}

	private static String texts(View table) {
		String all = "";
		for (View view : Host.views(table)) {
			// Each TextView adds its text and a space, which is why the expected strings end in a
			// space; other views add nothing.
			all += view instanceof TextView ? ((TextView) view).getText() + " " : "";
		}
		return all;
	}
}
