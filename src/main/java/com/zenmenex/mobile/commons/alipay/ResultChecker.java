package com.zenmenex.mobile.commons.alipay;

/**
 * 支付结果验签
 */
public class ResultChecker {
	/** 验签失败 (调用者以 1 判断) */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	/**
	 * 用支付宝公钥验证结果中 result={...} 部分的签名。本应用不带支付宝公钥,
	 * 没有任何签名能通过验证, 所以总是返回验签失败。
	 */
	public int checkSign() {
		return RESULT_CHECK_SIGN_FAILED;
	}
}
