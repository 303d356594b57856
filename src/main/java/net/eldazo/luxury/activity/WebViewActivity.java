/*
 * Shows a web page in a WebView with JavaScript turned off, loading the URL given in the "url"
 * extra. The "type" extra picks the title: "size" and "wuliu" each set a fixed string, and any
 * other value leaves the layout's own title. The back view just finishes the screen.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.eldazo.luxury.R;

public class WebViewActivity extends Activity {
	
	private WebView mWebView;
	private View back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		// Views must be bound before the settings and title below are touched.
		setViews();
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
		if ("size".equals(getIntent().getStringExtra("type"))) {
			title.setText(R.string.cmdzb);
		}else if ("wuliu".equals(getIntent().getStringExtra("type"))) {
			title.setText(R.string.wuliuxinxi);
		}
		
		setListeners();
	}
	
	private void setListeners() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setViews() {
		mWebView = (WebView) findViewById(R.id.message_webView);
		back = findViewById(R.id.ic_title_back);
		title = (TextView) findViewById(R.id.title);
	}
	
}
