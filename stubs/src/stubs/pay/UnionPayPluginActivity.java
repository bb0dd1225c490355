// Stand-in for UnionPay's payment plugin screen (a billing service): it takes the order and
// finishes at once with an "xml" extra whose respCode is not 0000, i.e. unpaid. Only a test's own
// call to answerNextPaid() makes the next answer paid (respCode 0000).
package stubs.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayPluginActivity extends Activity {
	private static boolean sNextPaid;

	/** For tests only: the next answer says paid. */
	public static synchronized void answerNextPaid() {
		sNextPaid = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = takePaid();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ "<respCode>" + (paid ? "0000" : "9999") + "</respCode>"
				+ "<respDesc>" + (paid ? "支付成功" : "未支付") + "</respDesc></upomp>";
		Intent data = new Intent();
		data.putExtra("xml", xml.getBytes());
		setResult(RESULT_OK, data);
		finish();
	}
}
