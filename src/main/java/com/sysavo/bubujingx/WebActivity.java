/*
 * Creates the web view from the layout and loads the intent's "url" extra into it once, when the
 * activity is created.
 */
package com.sysavo.bubujingx;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 网页: 显示url参数所指的页面
 */
public class WebActivity extends BaseActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
