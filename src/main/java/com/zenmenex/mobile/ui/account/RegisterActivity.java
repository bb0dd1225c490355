/*
 * Registration screen: the user enters a name, a phone number and an SMS code fetched by authCode,
 * agrees to the terms, and register sends them to the server. On success the returned token is
 * stored with the name and phone as the application's user, the reload flag is set, and the screen
 * closes. Both action methods take the tapped View and disable it while they work, re-enabling it
 * on every failure path. The two term links open HelpActivity with a raw text resource.
 */
package com.zenmenex.mobile.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.ui.more.HelpActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText userName;
	private EditText phoneNumber;
	private EditText authCode;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		onViewCreate();
	}

	private void onViewCreate() {
		phoneNumber = (EditText) findViewById(R.id.login_user_edit);
		userName = (EditText) findViewById(R.id.login_passwd_edit);
		authCode = (EditText) findViewById(R.id.authcode);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		TextView registerTerms = (TextView) findViewById(R.id.t_text);
		TextView useCarTerms = (TextView) findViewById(R.id.t_text2);
		registerTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = Intents.createIntent(RegisterActivity.this,
						HelpActivity.class);
				// HelpActivity is told which raw text to show through "help_extra".
				intent.putExtra("help_extra", R.raw.register);
				startActivity(intent);
			}
		});
		useCarTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = Intents.createIntent(RegisterActivity.this,
						HelpActivity.class);
				intent.putExtra("help_extra", R.raw.use_car);
				startActivity(intent);
			}
		});
	}

	/**
	 * 重写返回的class类
	 */
	@Override
	protected Class<?> returnClass() {
		return AccountWelcomeActivity.class;
	}

	/**
	 * 注册操作。
	 */
	public void register(final View view) {
		// The button stays disabled until a check fails or the request completes, so repeated taps
		// cannot send duplicate registrations.
		view.setEnabled(false);
		// Runs first, so a blank field gets the fill-in prompt before the terms or format checks.
		if (isEmpty()) {
			Dialogs.createErrorDialog(this, "提示", "请填写完整信息").show();
			view.setEnabled(true);
		}else{
			if (!checkBox.isChecked()) {
				app.mkMessage("请先同意相关条款再注册。");
				view.setEnabled(true);
			} else if (pass()) {
				// matches() needs the whole name to fit: 1 to 6 characters from U+4E00 to U+9FA5,
				// or 1 to 12 ASCII letters; e.g. "Tom" passes, but "Tom2" or a name mixing both
				// kinds fails.
				String namePattern = "[\\u4e00-\\u9fa5]{1,6}|(^[a-zA-Z]{1,12}$)";
				if (!userName.getText().toString().matches(namePattern)) {
					app.mkMessage("用户名只能是6个以内的中文或者12个英文之母以内的字符组成。");
					view.setEnabled(true);
				}else{
					ZenmeNexApiClient.get(this,
							Constant.register(userName.getText().toString(),
									authCode.getText().toString(), phoneNumber.getText().toString()),
							new BaseAsyncJsonHttpResponseHandler(this) {
								@Override
								public void onSuccess(String response) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										int code = jsonObject.getInt("code");
										if (code == 0) {
											// The server's "data" value becomes the token; name
											// and phone are taken from the fields as entered.
											ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
											Map<String, String> user = MoreCollections.newHashMap(
													"uname", userName.getText().toString(),
													"phone", phoneNumber.getText().toString(),
													"token", jsonObject.getString("data"));
											app.setUser(user);
											app.setReload(true);
											finish();
										} else {
											app.mkMessage(String.format("注册失败 :%s", jsonObject.getString(
													"msg")));
										}
									} catch (JSONException e) {
										app.mkMessage("注册验证失败");
									}
									// Re-enabled whatever the outcome, so the user can retry after
									// a server error.
									view.setEnabled(true);
								}

								@Override
								public void onFailure(Throwable throwable, String response) {
									app.mkMessage("注册验证失败");
									view.setEnabled(true);
								}
							});
				}
			} else {
				app.mkMessage("注册验证失败");
				view.setEnabled(true);
			}
		}
	}

	/**
	 * 是否有未填写的输入框
	 */
	private boolean isEmpty() {
		return Strings.isBlank(userName.getText())
				|| Strings.isBlank(phoneNumber.getText())
				|| Strings.isBlank(authCode.getText());
	}

	/**
	 * 校验输入框内容的格式
	 */
	private boolean pass() {
		// Runs only after isEmpty passed: the code must be numeric and the phone valid as judged
		// by Strings.
		return Strings.isNumber(authCode.getText())
				&& Strings.isPhone(phoneNumber.getText())
				&& !Strings.isBlank(userName.getText());
	}

	/**
	 * 获取验证码操作。
	 */
	public void authCode(final View view) {
		// Disabled at once and enabled again on any failure, or by the timer 60 seconds after a
		// successful send.
		view.setEnabled(false);
		//发送信息，有前端提示。
		Log.i("authcode>>>>>>>>>>>", phoneNumber.getText().toString());
		if (Strings.isPhone(phoneNumber.getText())) {
			final Button checkCodeButton = (Button) view;
			// The label is captured before the countdown changes it, so onFinish can restore it.
			final CharSequence text = checkCodeButton.getText();
			/*添加倒计时60s*/
			final CountDownTimer timer =
					new CountDownTimer(TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)) {
						@Override
						public void onTick(long millisUntilFinished) {
							checkCodeButton.setText(String.format("(%s%s)", text,
									TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
						}

						@Override
						public void onFinish() {
							checkCodeButton.setEnabled(true);
							checkCodeButton.setText(text);
						}
					};
			ZenmeNexApiClient.get(this
					, Constant.registerCode(phoneNumber.getText().toString(), "")
					, new BaseAsyncJsonHttpResponseHandler(this, "请稍候") {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							//从这里进入timer
							timer.start();
							app.mkMessage("验证码已经发送到您的手机,请注意查收。");
						} else {
							app.mkMessage("获取验证码失败。");
							checkCodeButton.setEnabled(true);
						}
					} catch (JSONException e) {
						app.mkMessage("获取验证码失败。");
						checkCodeButton.setEnabled(true);
					}
				}

				@Override
				public void onFailure(Throwable throwable, String response) {
					app.mkMessage("获取验证码失败");
					view.setEnabled(true);
				}
			});
		} else {
			app.mkMessage("您填写的手机号码有误");
			view.setEnabled(true);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the screen; every back event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
