package com.zenmenex.mobile.commons.alipay;

import android.app.Activity;
import android.os.Handler;

import stubs.pay.AlipaySecurePayService;

/**
 * 把订单交给支付宝安全支付服务, 支付结果以 Handler 消息返回。
 */
public class MobileSecurePayer {
	/** 同一时间只有一笔支付在进行 */
	private static boolean sPaying;

	/**
	 * 开始支付。结果字符串作为 msg.obj, 以 what 发送到 handler。
	 *
	 * @return false 表示已有一笔支付正在进行, 这次没有开始
	 */
	public boolean pay(final String orderInfo, final Handler handler, final int what,
			Activity activity) {
		synchronized (MobileSecurePayer.class) {
			if (sPaying) {
				return false;
			}
			sPaying = true;
		}
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = AlipaySecurePayService.pay(orderInfo);
				} finally {
					synchronized (MobileSecurePayer.class) {
						sPaying = false;
					}
				}
				handler.obtainMessage(what, result).sendToTarget();
			}
		}.start();
		return true;
	}
}
