package com.rendania.P2PCam264;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the account server's Dropbox authorization page; opening it grants the user a token pair.
 */
public class OauthCloudeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// The page address must come in the oauthURL extra of the starting intent.
		webView.loadUrl(getIntent().getStringExtra("oauthURL"));
	}
}
