// Stand-in for UnionPay's payment plugin launcher (com.unionpay.upomp.lthj.util.PluginHelper):
// opens the plugin's stand-in activity stubs.pay.UnionPayPluginActivity for a result. Billing:
// the stand-in answers unpaid unless a test asks otherwise.
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stubs.pay.UnionPayPluginActivity;

public class PluginHelper {
	/** Any code but the app's 8 and 9 reaches PayActivity's UnionPay branch. */
	public static final int REQUEST_CODE = 11;

	/** Opens the plugin with the order bundle ("xml", "action_cmd"); the answer comes back as extra "xml". */
	public static void LaunchPlugin(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, UnionPayPluginActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
