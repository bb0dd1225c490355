package com.zenmenex.mobile.commons.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zenmenex.mobile.commons.Strings;

import stubs.weibo.WeiboService;

/**
 * 分享到腾讯微博
 */
public class QQWeiboShare {
	private Activity mActivity;
	private String mContent;
	private String mImagePath;

	public QQWeiboShare(Activity activity, String content, String imagePath) {
		mActivity = activity;
		mContent = content;
		mImagePath = imagePath;
	}

	/**
	 * 登录腾讯微博后在后台线程发送, 完成后提示结果。
	 */
	public void send() {
		final WeiboService weibo = new WeiboService("tencent");
		final WeiboService.Grant grant = weibo.signIn();
		new Thread() {
			@Override
			public void run() {
				final boolean ok = weibo.post(grant.token, mContent,
						Strings.isBlank(mImagePath) ? null : mImagePath);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, ok ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/**
	 * 授权网页的返回。登录不经过网页, 没有要处理的返回。
	 */
	public void onAuthorizeWebViewReturn(int requestCode, int resultCode, Intent data) {
	}
}
