/*
 * Refuses blank feedback with a prompt. Otherwise builds a GET path with the URL-encoded text and
 * the stored token and sends it through ZenmeNexApiClient. The JSON reply's code decides between
 * thanking the user and closing the screen, or showing the server's msg.
 */
package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 意见反馈: sends the text to app/feedback, with the token when logged in.
 */
public class FeedbackActivity extends BaseActivity {
	private EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		content = (EditText) findViewById(R.id.feedback_content);
	}

	public void send(View view) {
		if (Strings.isBlank(content.getText())) {
			app.mkMessage("请输入您的意见或建议");
			return;
		}
		String token = app.getUserInfo().get("token");
		String url = String.format("app/feedback?content=%s&token=%s",
				URLEncoder.encode(content.getText().toString()), token == null ? "" : token);
		ZenmeNexApiClient.get(this, url, new BaseAsyncJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Code 0 is success and any other code shows msg; a reply that is not JSON, or
					// lacks these keys, lands in the catch.
					if (jsonObject.getInt("code") == 0) {
						app.mkMessage("感谢您的反馈");
						finish();
					} else {
						app.mkMessage(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					app.mkMessage("反馈发送失败");
				}
			}
		});
	}
}
