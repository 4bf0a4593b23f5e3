package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;

/**
 * Shows a web page inside the app. The extras "title" (shown in the title bar) and "url" (the page)
 * come from the caller. Links open in the same view; back steps through its history first.
 */
public class SharedWeb extends BaseActivity implements View.OnClickListener {
	private RelativeLayout web_layout_back;
	private TextView web_text;
	private WebView web_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		web_layout_back = (RelativeLayout) findViewById(R.id.web_layout_back);
		web_text = (TextView) findViewById(R.id.web_text);
		web_webview = (WebView) findViewById(R.id.web_webview);
		web_layout_back.setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		web_text.setText(title);
		// A bare host such as "www.example.com" is not loaded by WebView without a scheme
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		web_webview.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links are handed to an outside browser; setting one
		// keeps them in web_webview.
		web_webview.setWebViewClient(new WebViewClient());
		web_webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When no history is left, back falls through to the default and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && web_webview.canGoBack()) {
			web_webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This closes the screen even when the page has history, unlike the back key.
		case R.id.web_layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
