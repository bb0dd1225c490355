/*
 * Logs in with a phone number and a one-time code. authCode requests a code for the phone and, on
 * success, locks the button for a one-minute countdown. login sends phone and code, and when the
 * server answers code 0 it stores the returned token in the application, flags a reload and
 * finishes. Both handlers disable the pressed button first and re-enable it on every failure path,
 * so a second request can't be sent while one is pending.
 */
package com.zenmenex.mobile.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText phone;
    private EditText authCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        onViewCreate();
    }

    private void onViewCreate() {
        phone = (EditText) findViewById(R.id.login_user_edit);
        authCode = (EditText) findViewById(R.id.login_passwd_edit);
    }

    @Override
    public void titleBack(View view) {
        finish();
    }

    public void login(final View view) {
        view.setEnabled(false);
        // Checked locally before any request: Strings.isPhone for the number and Strings.isNumber
        // for the code. If either fails, a notice is shown and the button is re-enabled.
        if (Strings.isPhone(phone.getText()) && Strings.isNumber(authCode.getText())) {
            ZenmeNexApiClient.get(this, Constant.login(phone.getText().toString(), authCode.getText().toString()),
                    new BaseAsyncJsonHttpResponseHandler(this) {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Replies carry an integer "code". A value of 0 means success with
                                // the token in the "data" string; any other value shows the
                                // server's "msg".
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    String token = jsonObject.getString("data");
                                    ZenmeNexApplication app = (ZenmeNexApplication) getApplication();
                                    app.setTokenString(token);
                                    app.setReload(true);
                                    finish();
                                } else {
                                    app.mkMessage(jsonObject.getString("msg"));
                                }
                                // This also runs after finish, so the button is re-enabled even on
                                // success.
                                view.setEnabled(true);
                            } catch (JSONException e) {
                                app.mkMessage("登陆失败.请检查输入的信息");
                                view.setEnabled(true);
                            }
                        }

                        // Network and HTTP failures get the same notice as a bad reply.
                        @Override
                        public void onFailure(Throwable throwable, String response) {
                            app.mkMessage("登陆失败.请检查输入的信息");
                            view.setEnabled(true);
                        }
                    });
        } else {
            app.mkMessage("您输入的信息有误,请重新输入.");
            view.setEnabled(true);
        }
    }

    public void authCode(final View view) {
        view.setEnabled(false);
        if (Strings.isPhone(phone.getText())) {
            ZenmeNexApiClient.get(this, Constant.loginAuthCode(phone.getText().toString()),
                    new BaseAsyncJsonHttpResponseHandler(this) {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i("autho ", jsonObject.toString());
                                int code = jsonObject.getInt("code");
                                // On success the button stays disabled, and only the timer's
                                // onFinish enables it again, so a new code can be requested at
                                // most once a minute.
                                if (code == 0) {
                                    app.mkMessage("验证码发送成功请注意查收");
                                    final Button checkCodeButton = (Button) view;
                                    // The original label is kept so onFinish can restore it after
                                    // the countdown.
                                    final CharSequence text = checkCodeButton.getText();
                                    // Sixty seconds in one-second ticks. Each tick shows the label
                                    // plus the whole seconds left, in parentheses: with 45500 ms
                                    // left, toSeconds truncates to 45, giving "(<label>45)".
                                    CountDownTimer timer = new CountDownTimer(TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            checkCodeButton.setText(String.format("(%s%s)",
                                                    text, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                                        }

                                        @Override
                                        public void onFinish() {
                                            checkCodeButton.setEnabled(true);
                                            checkCodeButton.setText(text);
                                        }
                                    };
                                    timer.start();
                                } else {
                                    // A non-zero code re-enables the button at once, with no
                                    // countdown.
                                    app.mkMessage(jsonObject.getString("msg"));
                                    view.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                app.mkMessage("获取验证码失败");
                                e.printStackTrace();
                                view.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String response) {
                            throwable.fillInStackTrace();
                            app.mkMessage("获取验证码失败");
                            view.setEnabled(true);
                        }
                    });
        } else {
            app.mkMessage("请填写完整手机号码");
            view.setEnabled(true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen; every back event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
