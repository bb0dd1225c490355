/*
 * Account tab: on resume it sends the user to AccountWelcomeActivity when not logged in, and
 * otherwise reloads account details only while the application's reload flag is set. loadData
 * fetches user info with the stored token and rebuilds two tables, user details with balance and
 * an invoice row, and the recharge options. On a rejected token it clears the token and offers the
 * login screen. Row taps start PayActivity with a channel from rechargeType, CouponActivity, or
 * InvoiceActivity; PayActivity and RegisterActivity set the reload flag, so coming back here
 * refreshes.
 */
package com.zenmenex.mobile.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.uitableview.BasicItem;
import com.zenmenex.mobile.commons.uitableview.UITableView;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class TabAccountActivity extends BaseActivity {

	private UITableView userInfo, recharge;
	/**
	 * True until the first successful load, which alone copies the fetched name and phone into the
	 * application user; later loads only refresh the tables.
	 */
	private boolean isWriteFile = true;
	/**
	 * Indexed by the tapped recharge row: 0 is unionpay and 1 alipay, matching the order loadData
	 * adds the rows; row 2 is the coupon entry and never reaches this array.
	 */
	private final String[] rechargeType = new String[] {"unionpay", "alipay"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_account);
		onViewCreate();
		ActivityManager.getInstance().addTabActivity(this);
	}

	/**
	 * 初始化控件
	 */
	public void onViewCreate() {
		recharge = (UITableView) findViewById(R.id.recharge);
		userInfo = (UITableView) findViewById(R.id.user_info);
		userInfo.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Index 2 is the third row loadData adds, the invoice row.
				if (index == 2) {
					Intent intent = Intents.createIntent(TabAccountActivity
							.this, InvoiceActivity.class);
					startActivity(intent);
				}
			}
		});
		recharge.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				if (index != 2) {
					Intent intent = Intents.createIntent(TabAccountActivity
							.this, PayActivity.class);
					intent.putExtra("account_pay", rechargeType[index]);
					startActivityForResult(intent, 100);
				} else {
					Intent intent = Intents.createIntent(TabAccountActivity
							.this, CouponActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	/**
	 * 加载信息和写入文件
	 */
	private void loadData() {
		// Both tables are cleared first so repeated loads do not stack duplicate rows.
		recharge.clear();
		userInfo.clear();

		// Read before the request so the same token is saved back into the user map.
		final String token = app.getUserInfo().get("token");
		ZenmeNexApiClient.get(this, Constant.userInfo(app
						.getUserInfo().get("token")),
				new BaseAsyncJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.d("account>>>>", response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								final String userName = data.getString("uname");
								final String phone = data.getString("phone");
								// The balance is divided by 100 for display, e.g. 1234 shows as
								// "12.34元".
								int amount = data.getInt("amount");
								userInfo.addBasicItem(new BasicItem(String.format("用户名:%s",
										userName), String.format("手机号码:%s", phone), false));
								userInfo.addBasicItem(new BasicItem(String.format("帐户余额:%s",
										String.format("%.2f元", amount / 100.0)), null, false));
								userInfo.addBasicItem(new BasicItem("发票", null, true));
								userInfo.commit();
								recharge.addBasicItem(new BasicItem(R.drawable.payinphone,
										"银联充值", null));
								recharge.addBasicItem(new BasicItem(R.drawable.aliicon,
										"支付宝充值", null));
								recharge.addBasicItem(new BasicItem(R.drawable.favorablecard,
										"我的优惠券", null));
								recharge.commit();
								if (isWriteFile) {
									isWriteFile = false;
									app.setUser(MoreCollections.newHashMap("uname", userName, "phone",
											phone, "token", token));
								}
							} else {
								// Any non-zero code is treated as an expired login: the token is
								// cleared, and the dialog's button opens LoginActivity.
								app.setTokenString(null);
								new AlertDialog.Builder(TabAccountActivity.this)
										.setIcon(R.drawable.info)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = Intents.createIntent(TabAccountActivity.this,
																LoginActivity.class);
														startActivity(intent);
													}
												}
										)
										.setTitle("提示")
										.setMessage("您的帐号登陆已经失效,请重新登陆")
										.create().show();
							}
						} catch (JSONException e) {
							Dialogs.createErrorDialog(TabAccountActivity.this,
									"提示",
									"获取数据失败").show();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String response) {
						super.onFailure(throwable, response);
						// Sets the reload flag so the next onResume tries the fetch again.
						app.setReload(true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app.isNotLogin()) {//判断是否登录
			Intent intent = Intents.createIntent(this, AccountWelcomeActivity.class);//未登陆则到登陆界面
			startActivity(intent);
		} else {
			ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
			// The flag is cleared right after the request is issued; a failed request sets it
			// again in onFailure.
			if (app.isReload()) {
				loadData();
				app.setReload(false);
			}
		}
	}

	/**
	 * 点击返回键的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			// Back with no repeat sets the reload flag and leaves handling to BaseActivity;
			// repeated back events are consumed.
			app.setReload(true);
			return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击退出返回的操作
	 */
	public void logout(View view) {
		Intent intent = Intents.createIntent(this, LogoutActivity.class);
		startActivity(intent);
	}
}
