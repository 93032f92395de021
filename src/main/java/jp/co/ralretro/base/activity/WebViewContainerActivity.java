package jp.co.ralretro.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page in intent_key_open_url. Back goes back in the page history, then to the screen
 * that opened it.
 */
public class WebViewContainerActivity extends Activity
{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("intent_key_open_url"));
	}

	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack()) webView.goBack();
		else finish();
	}
}
