// Stand-in for the Alipay secure-pay service (a billing service) behind MobileSecurePayer.pay:
// it answers unpaid (resultStatus 6001, cancelled). Only a test's own call to answerNextPaid()
// makes the next answer paid (resultStatus 9000, the order echoed with success="true"); it
// carries no Alipay signature, since no key is made.
package stubs.pay;

public class AlipaySecurePayService {
	private static boolean sNextPaid;

	/** For tests only: the next answer says paid. */
	public static synchronized void answerNextPaid() {
		sNextPaid = true;
	}

	/** Takes the order string and returns the result string: resultStatus={..};memo={..};result={..} */
	public static synchronized String pay(String orderInfo) {
		boolean paid = sNextPaid;
		sNextPaid = false;
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
