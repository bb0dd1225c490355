/*
 * Bottom sheet where the user enters a coupon code to redeem. onCreate stretches the window to the
 * display width and, after a 130 ms delay, slides the input panel in and opens the soft keyboard
 * on it. exchange checks the code locally, then sends it with the user's token through
 * ZenmeNexApiClient. The application's reload flag is set true after a successful redemption and
 * false on cancel.
 */
package com.zenmenex.mobile.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    private EditText mText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_coupon);
        mText = (EditText) findViewById(R.id.et_content);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        // The delayed runnable makes the panel visible with the push_bottom_in animation and
        // focuses et_content, the same field held in mText.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
                linear.setAnimation(AnimationUtils.loadAnimation(CouponActivity.this, R.anim.push_bottom_in));
                linear.setVisibility(View.VISIBLE);

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                EditText editText = (EditText) linear.findViewById(R.id.et_content);
                editText.requestFocus();
                inputManager.showSoftInput(editText, 0);
            }
        }, 130L);

    }

    public void cancel(View view) {
		((ZenmeNexApplication)getApplication()).setReload(false);
        finish();
    }

    public void exchange(final View view) {
        String number = mText.getText().toString();
        // Blank input gets its own notice before the format check.
        if (Strings.isBlank(number)) {
            app.mkMessage("请填写完整的兑换号码");
            return;
        }
        // Only a code of exactly 12 characters that Strings.isNumber accepts is sent, such as
        // "123456789012"; 11 or 13 digits fall to the error notice below.
        if (Strings.isNumber(mText.getText()) && number.length() == 12) {
            // The token comes from app.getUserInfo().get("token"). In the reply, an integer "code"
            // of 0 means success and any other value means the redemption failed.
            ZenmeNexApiClient.get(this, Constant.card(number, app.getUserInfo().get("token")),
                    new BaseAsyncJsonHttpResponseHandler(this) {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                int code = new JSONObject(response).getInt("code");
                                if (code == 0) {
                                    app.mkMessage("兑换成功");
									((ZenmeNexApplication)getApplication()).setReload(true);
                                } else {
                                    app.mkMessage("兑换失败,优惠券已经使用或者实效");
                                }
                                // view is re-enabled on both the reply path and the parse-error
                                // path.
                                view.setEnabled(true);
                            } catch (Exception e) {
                                app.mkMessage(getString(R.string.error_load_data));
                                view.setEnabled(true);
                            }
                        }
                    });

        } else {
            app.mkMessage("您填写的兑换号码有误");
        }

    }
}
