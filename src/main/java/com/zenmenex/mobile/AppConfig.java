package com.zenmenex.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmenex.mobile.commons.share.AccessInfo;

/**
 * 应用设置, 保存新浪微博的授权信息
 */
public class AppConfig {
	private SharedPreferences mSp;

	private AppConfig(Context context) {
		mSp = context.getSharedPreferences("config.josn", Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	/**
	 * 已保存的新浪微博授权, 没有时为 null。
	 */
	public AccessInfo getAccessInfo() {
		String token = mSp.getString("access_token", null);
		if (token == null) {
			return null;
		}
		AccessInfo access = new AccessInfo();
		access.setAccessToken(token);
		access.setAccessSecret(mSp.getString("access_secret", null));
		access.setExpiresIn(mSp.getLong("expires_in", 0));
		return access;
	}

	public void setAccessInfo(String token, String secret, long expiresIn) {
		mSp.edit().putString("access_token", token).putString("access_secret", secret)
				.putLong("expires_in", expiresIn).commit();
	}
}
