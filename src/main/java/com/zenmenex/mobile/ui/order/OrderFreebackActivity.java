/*
 * Collects a star rating and written feedback for an order and submits them with a GET request.
 * The order map is parsed from the "order_info" extra in onCreate, after the views are bound, and
 * the button handler reads it only when clicked. When the response code is 0, the score is posted
 * to mHandler on the main thread. The handler writes the score into the order map, returns the
 * updated JSON with ORDER_TYPE_RESULT_CODE and finishes, so the calling page can redraw its rating
 * row.
 */
package com.zenmenex.mobile.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价页面
 */
public class OrderFreebackActivity extends BaseActivity {

	// ====================onCreate==============

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_score);
		onViewCreate();
		info = Jsons.trsnsformMap(getIntent().getStringExtra("order_info"));
	}

	private EditText mContent;
	private Button mPush;
	private RatingBar mRatingBar;

	private void onViewCreate() {
		mContent = (EditText) findViewById(R.id.feedback_content);
		mPush = (Button) findViewById(R.id.feedback_publish);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);

		mPush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rating is cast to int, so 3.5 stars is sent as 3. Anything under one star
				// becomes 0 and is rejected with a prompt.
				final int score = (int) mRatingBar.getRating();
				if (score == 0) {
					app.mkMessage("亲,说好的分数呢(>_<)");
				} else if (Strings.isBlank(mContent.getText())) {
					app.mkMessage("亲,说好的意见和建议呢(>_<)");
				} else {
					String url = Constant.orderScore(info.get("order_sn"),
							String.format("%d", score), mContent.getText()
									.toString());
					ZenmeNexApiClient.get(OrderFreebackActivity.this, url,
							new BaseAsyncJsonHttpResponseHandler(
									OrderFreebackActivity.this) {

								@Override
								public void onSuccess(String response) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										int code = jsonObject.getInt("code");
										// A non-zero code sends no message, so the page stays open
										// with no notice. A body that is not JSON, or that has no
										// "code", shows the error toast instead.
										if (code == 0) {
											Message msg = new Message();
											msg.what = MESSAGE_SUCCESS;
											// The score travels boxed in msg.obj, and the handler
											// turns it back into text with toString.
											msg.obj = score;
											mHandler.sendMessage(msg);
										}
									} catch (JSONException e) {
										app.mkMessage("评价出错了(>_<)");
									}
								}
							});
				}
			}
		});
	}

	// 返回
	@Override
	public void titleBack(View v) {
		finish();
	}

	final private int MESSAGE_SUCCESS = 1;
	final private int MESSAGE_ERROR = 2;
	private Map<String, String> info;
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				Intent intent = Intents.createIntent();
				// Putting the score into the existing map before serializing keeps every other
				// order field in the JSON that is returned.
				info.put("score", msg.obj.toString());
				intent.putExtra("order_info", Jsons.toJson(info));
				setResult(Intents.ORDER_TYPE_RESULT_CODE, intent);
				finish();
				app.mkMessage("感谢您的反馈");
				break;
			case MESSAGE_ERROR:
				app.mkMessage("好像出错了");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The back key is consumed; other keys go to the system. Back finishes the page only on
	 * its first event, not on auto-repeat.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
