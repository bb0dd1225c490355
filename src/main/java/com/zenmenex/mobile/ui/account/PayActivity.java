/*
 * Recharge screen: the user picks their own or another phone, an amount and optionally an invoice,
 * then stepHandler builds a pay URL, requests it, and hands the server's reply either to the
 * UnionPay plugin or to AlipayActivity. Both payment paths report back through onActivityResult,
 * which on success sets the application reload flag and finishes. The payment channel comes from
 * the "account_pay" extra set by the caller. Invoice details are read from the "invoice.josn"
 * preferences both at start and when paying.
 */
package com.zenmenex.mobile.ui.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.alipay.MobileSecurePayHelper;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	/**
	 * Whether invoice details are appended to the pay URL; starts true when a saved invoice title
	 * exists, then follows the toggle.
	 */
	private boolean is_invoice;
	// 1 recharges one's own phone (the default, self), 2 another phone
	private int who = 1;
	/**
	 * amount is filled from AmountActivity's result through its click listener, starting at "20";
	 * phone is locked to the user's own number unless the other-phone option is chosen.
	 */
	private EditText phone, amount;
	private ToggleButton toggle;
	private RadioGroup group;
	private Button button;
	/**
	 * Sent as the "action_cmd" value in the bundle given to the UnionPay plugin.
	 */
	public static final String CMD_PAY_PLUGIN = "cmd_pay_plugin";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_pay);
		stepView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the screen, and every back event is consumed, so a held key
		// does nothing more.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 渲染界面
	 */
	private void stepView() {
		toggle = (ToggleButton) findViewById(R.id.toggleButton);
		group = (RadioGroup) findViewById(R.id.person);
		// Starts in self mode, so the phone field is locked to the logged-in user's number and who
		// keeps its default of 1.
		group.check(R.id.self);
		amount = (EditText) findViewById(R.id.amount);
		phone = (EditText) findViewById(R.id.phone);
		phone.setEnabled(false);
		phone.setText(app.getUserInfo().get("phone"));
		button = (Button) findViewById(R.id.submit);
		stepListener();
	}

	/**
	 * 监听各种事件
	 */
	private void stepListener() {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Switching back to self restores the user's own number and locks the field;
				// choosing the other option unlocks it but keeps whatever text was there.
				if (checkedId == R.id.self) {
					who = 1;
					phone.setEnabled(false);
					phone.setText(app.getUserInfo().get("phone"));
				} else {
					who = 2;
					phone.setEnabled(true);
				}
			}
		});
		amount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = Intents.createIntent(PayActivity.this,
						AmountActivity.class);
				// The chosen value comes back in onActivityResult under this request code.
				startActivityForResult(intent, Intents.PAY_TYPE_RESULT_AMOUNT_CODE);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stepHandler();
			}
		});

		amount.setText("20");

		// A non-blank saved title turns the toggle on at start; this runs before the toggle
		// listener is attached, so it does not also open InvoiceActivity.
		SharedPreferences sp = getSharedPreferences("invoice.josn", MODE_PRIVATE);
		String title = sp.getString("title", "");
		if (!Strings.isBlank(title)) {
			toggle.setChecked(true);
			is_invoice = true;
		}
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Turning the toggle on opens InvoiceActivity to enter details; turning it off
				// just drops the invoice from the next request.
				is_invoice = isChecked;
				if (isChecked) {
					Intent intent = Intents.createIntent(PayActivity.this,
							InvoiceActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 *
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 保存返回交易结果数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Intents.PAY_TYPE_RESULT_AMOUNT_CODE && data != null) {
			// A missing extra falls back to 100, so the field then shows "100".
			int chosenAmount = data.getIntExtra("amount", 100);
			amount.setText(String.format("%d", chosenAmount));
		} else if (requestCode == 9 && data != null) {
			int re = data.getIntExtra("alipay_state", 100);
			if (re == 0) {
				app.mkMessage(getString(R.string.pay_success));
				ZenmeNexApplication _app = (ZenmeNexApplication) getApplication();
				_app.setReload(true);
				finish();
			} else {
				app.mkMessage(getString(R.string.pay_error));
			}
		} else if (data != null) {
			//银联支付的回调处理。
			byte[] xml = data.getExtras().getByteArray("xml");
			String xmlString = new String(xml);
			Log.i("xml>>>>>>>>>>", xmlString);
			if (xmlString.contains("<respCode>0000</respCode>")) {
				app.mkMessage(getString(R.string.pay_success));
				app.setReload(true);
				finish();
			} else {
				app.mkMessage(getString(R.string.pay_error));
			}
		}
	}

	/**
	 * 银联支付的处理。
	 */
	private void handlerUnionpay(JSONObject jsonObject) throws JSONException {
		// The server's "data" string goes to the plugin as bytes under "xml", together with the
		// command constant.
		Bundle bundle = new Bundle();
		bundle.putByteArray("xml", jsonObject.getString("data").getBytes());
		bundle.putString("action_cmd", CMD_PAY_PLUGIN);
		PluginHelper.LaunchPlugin(this, bundle);
	}

	/**
	 * 支付宝支付处理。
	 * @param jsonObject
	 * @param isMobile_app
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void handlerAlipay(JSONObject jsonObject, boolean isMobile_app)
			throws JSONException, UnsupportedEncodingException {
		Intent intent = Intents.createIntent(PayActivity.this,
				AlipayActivity.class);
		// With the mobile payment service present, the order string is the URL-decoded "content"
		// followed by the server's "sign" and an RSA sign_type, both quoted; otherwise the whole
		// "data" string is passed on unchanged.
		if(isMobile_app){
			intent.putExtra("alipay", String.format(
					"%s&sign=\"%s\"&sign_type=\"RSA\""
					, URLDecoder.decode(jsonObject.getJSONObject("data").getString("content"), "UTF-8")
					, jsonObject.getJSONObject("data").getString("sign")));
		}else{
			intent.putExtra("alipay", jsonObject.getString("data"));
		}
		intent.putExtra("isMobile_app", isMobile_app);
		// Request code 9 is what onActivityResult matches for this result.
		startActivityForResult(intent, 9);
	}

	/**
	 * 充值操作。
	 */
	private void stepHandler() {
		final String payType;
		// The caller decides the channel; "alipay" becomes "alipay_web" when MobileSecurePayHelper
		// does not detect the mobile payment service.
		String type = getIntent().getStringExtra("account_pay");
		boolean _isMobile_app = false;
		if ("alipay".equalsIgnoreCase(type)) {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(PayActivity.this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();

			if(!isMobile_spExist){
				type = "alipay_web";
			}else{
				_isMobile_app = true;
			}
		}
		// Copied into finals so the anonymous response handler can read them.
		payType = type;
		final boolean isMobile_app = _isMobile_app;
		// An invalid phone number makes the tap do nothing, with no message.
		if (Strings.isPhone(phone.getText())) {
			// The amount is sent as the entered value times 10000, e.g. "20" becomes "200000"; who
			// goes as "1" or "2".
			String url = Constant.pay(
					String.format("%d", Integer.parseInt(amount.getText()
							.toString()) * 10000),
					phone.getText().toString(),
					app.getUserInfo().get("token"),
					String.format("%s", who), type);
			// An enabled invoice with no saved title stops here and sends nothing.
			if (is_invoice) {
				SharedPreferences sp = getSharedPreferences("invoice.josn", MODE_PRIVATE);
				String title = sp.getString("title", "");
				if (Strings.isBlank(title)) {
					app.mkMessage("请填写发票邮寄的详细信息," + "以便我们为您邮寄发票.");
					return;
				}
				url += String.format(
						"&is_invoice=%s&post_mode=1&payable=%s&content=%s&mailing_address=%s"
						, (is_invoice ? 1 : 0)
						, URLEncoder.encode(sp.getString("title", ""))
						, URLEncoder.encode(sp.getString("content", ""))
						, URLEncoder.encode(sp.getString("address", "")));
			}
			ZenmeNexApiClient.get(this
					, url
					, new BaseAsyncJsonHttpResponseHandler(this) {
				@Override
				public void onSuccess(String response) {
					try {
						Log.i("pay>>>>>>>", response);
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							// Only "unionpay" goes to the plugin; "alipay" and "alipay_web" both
							// take the Alipay path, which isMobile_app splits.
							if ("unionpay".equalsIgnoreCase(payType)) {
								handlerUnionpay(jsonObject);
							} else {
								try {
									handlerAlipay(jsonObject, isMobile_app);
								} catch (UnsupportedEncodingException e1) {
									app.mkMessage("充值失败");
								}
							}
						} else {
							app.mkMessage("充值失败");
						}
					} catch (JSONException e) {
						app.mkMessage("充值失败");
					}
				}

				@Override
				public void onFailure(Throwable throwable, String response) {
					Log.i("pay>>>>>>> error", String.valueOf(response));
					app.mkMessage("充值失败");
				}
			});
		}
	}

	/**
	 * 返回按钮
	 */
	@Override
	public void titleBack(View view) {
		// Leaving an Alipay recharge sets the reload flag so TabAccountActivity refetches account
		// data on resume.
		String type = getIntent().getStringExtra("account_pay");
		if ("alipay".equalsIgnoreCase(type)) {
			app.setReload(true);
		}
		finish();
	}
}
