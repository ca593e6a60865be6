/*
 * Shows one URL in a WebView that fills the height left in the screen. The loading indicator is
 * turned on before the load starts and turned off when the WebViewClient reports a page finished.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.ContentView;

/**
 * A web page, shown in a floating screen (terms and conditions, privacy policy).
 */
@SuppressLint("ViewConstructor")
public class FloatingWebView extends ContentView {

	public FloatingWebView(Context context, String title, String url) {
		super(context);
		setTitle(title);
		WebView webView = new WebView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1f;
		webView.setLayoutParams(params);
		// onPageFinished can fire more than once, for example on redirects; each call just turns
		// loading off again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				setLoading(false);
			}
		});
		addStaticView(webView);
		setLoading(true);
		webView.loadUrl(url);
	}
}
