/*
 * Shows one full-screen WebView that loads a fixed portal page with JavaScript enabled, the
 * WebView's own HTTP cache off and BBKWebViewCilent intercepting its requests.
 */
package com.gardebex.html5.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {

	private String loadUrl = "http://portal.example:10000/act-htk/portal/c_banner_3b1f342.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		WebView webview = new WebView(this);
		// With the built-in cache off, only BBKWebViewCilent supplies local copies.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new BBKWebViewCilent());
		webview.setInitialScale(100);
		
		// This replaces the layout set just above with the WebView.
		setContentView(webview);
		webview.loadUrl(loadUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
