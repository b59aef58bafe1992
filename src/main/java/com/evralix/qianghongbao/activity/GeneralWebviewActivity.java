/*
 * Activity that loads one web page from its intent and shows one of two help titles above it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * Web page of the url_to_load extra. The title extra picks the title text: 2 the flash-sale help,
 * anything else (the one-yuan mall passes none) the mall help.
 */
public class GeneralWebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_general_webview);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		// A missing title extra reads as 0, so it gets the mall help title, as does any value
		// other than 2.
		tvTitle.setText(getIntent().getIntExtra("title", 0) == 2 ? R.string.title_help_seckill : R.string.title_help_yysc);
		WebView wvGeneral = (WebView) findViewById(R.id.wv_general);
		// Links open in this page rather than in the browser.
		wvGeneral.setWebViewClient(new WebViewClient());
		wvGeneral.loadUrl(getIntent().getStringExtra("url_to_load"));
	}

	/**
	 * Has the View-argument signature used by layout onClick handlers; it only finishes, returning
	 * to whatever started the page.
	 */
	public void goBack(View v) {
		finish();
	}
}
