/*
 * Loads the app/moreApps page under ZenmeNexApiClient.BASE_URL into the layout's WebView.
 */
package com.zenmenex.mobile.ui.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

/**
 * 更多应用: the API's page of the maker's other apps.
 */
public class MoreAppsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		WebView webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ZenmeNexApiClient.BASE_URL + "app/moreApps");
	}
}
