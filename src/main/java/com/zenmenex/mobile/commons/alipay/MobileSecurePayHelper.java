package com.zenmenex.mobile.commons.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {
	/** 支付宝安全支付服务的包名 */
	static final String MOBILE_SP_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 向 PackageManager 查询安全支付服务是否已安装。
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(MOBILE_SP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
