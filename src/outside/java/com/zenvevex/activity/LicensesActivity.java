/*
 * Shows the bundled licenses page from the app's assets in a WebView on an AppCompat screen.
 */
package com.zenvevex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.zenvevex.R;

public class LicensesActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		t().f(false);
		t().e(true);

		setContentView(R.layout.activity_licenses);

		final WebView webView = (WebView) findViewById(R.id.webview);
		// The android_asset path reads from the APK's assets, so no network is needed.
		webView.loadUrl("file:///android_asset/licenses.html");
	}
}
