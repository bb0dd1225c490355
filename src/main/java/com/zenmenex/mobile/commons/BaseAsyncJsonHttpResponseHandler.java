package com.zenmenex.mobile.commons;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.zenmenex.mobile.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 类 <code>BaseAsyncJsonHttpResponseHandler</code> 请求时显示加载框,失败时提示
 */
public class BaseAsyncJsonHttpResponseHandler extends AsyncHttpResponseHandler {

	private final Context handlerContext;

	// 没有加载文字时为null,不显示加载框
	private final Dialog loadingDialog;

	public BaseAsyncJsonHttpResponseHandler(Context context) {
		this(context, "正在加载,请稍候");
	}

	public BaseAsyncJsonHttpResponseHandler(Context context, String loadingText) {
		super();
		this.handlerContext = context;
		this.loadingDialog = loadingText == null ? null : Dialogs.createLoadingDialog(context,
				loadingText);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onFailure(Throwable throwable, String content) {
		super.onFailure(throwable, content);
		Toast.makeText(handlerContext, handlerContext.getString(R.string.error_load_data),
				Toast.LENGTH_LONG).show();
	}
}
