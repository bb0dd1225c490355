package com.zenmenex.mobile.commons.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.zenmenex.mobile.AppConfig;

import stubs.weibo.WeiboService;

/**
 * 分享到新浪微博
 */
public class SinaWeiboShare {
	public static ProgressDialog progressDialog;
	private static WeiboService weibo;
	private static String accessToken;

	public static boolean isWeiboNull() {
		return weibo == null;
	}

	public static void initWeibo() {
		weibo = new WeiboService("sina");
	}

	public static void setAccessToken(String token, String secret, long expiresIn) {
		accessToken = token;
	}

	/**
	 * 在调用者的后台线程发送, 然后在主线程关闭进度框(界面还在时)并提示结果。
	 */
	public static void shareMessage(Activity activity, String msg) {
		shareMessage(activity, msg, null);
	}

	public static void shareMessage(final Activity activity, String msg, String imagePath) {
		final boolean ok = weibo.post(accessToken, msg, imagePath);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ShareActivity finishes as soon as the share starts; once it is destroyed its dialog
				// has no window left, and dismissing it there would throw.
				if (progressDialog != null && progressDialog.getWindow().getDecorView().getWindowToken() != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(activity, ok ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 登录新浪微博, 保存授权后在后台线程发送。
	 */
	public static void authorize(Activity activity, String msg) {
		authorize(activity, msg, null);
	}

	public static void authorize(final Activity activity, final String msg, final String imagePath) {
		WeiboService.Grant grant = weibo.signIn();
		AppConfig.getAppConfig(activity).setAccessInfo(grant.token, grant.secret, grant.expiresIn);
		setAccessToken(grant.token, grant.secret, grant.expiresIn);
		new Thread() {
			@Override
			public void run() {
				shareMessage(activity, msg, imagePath);
			}
		}.start();
	}
}
