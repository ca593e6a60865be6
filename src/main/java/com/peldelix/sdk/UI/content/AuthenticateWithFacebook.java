/*
 * Runs a token-based OAuth login in a WebView and turns the returned token into an identity check.
 * The constructor clears cookies, loads the dialog URL, and installs two clients. The
 * WebViewClient reports load errors and intercepts navigations, and the WebChromeClient drives the
 * loading indicator; both pass URLs to handleUrl. When a URL starts with REDIRECT_URI, handleUrl
 * extracts the access token and calls Peldelix.verifyUserIdentity. The outcome goes to the
 * caller's observer and the view then closes. If the view is detached without close having been
 * called, the caller receives a cancellation error.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.PeldelixApiException;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.AuthPluginUtils;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class AuthenticateWithFacebook extends ContentView {
	private static final String REDIRECT_URI = "http://www.redirect.example/";
	private static final String CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
	/** Facebook's log-in dialog, the setting peldelix.facebook.dialog. */
	static final String DIALOG = System.getProperty("peldelix.facebook.dialog", "https://www.facebook.com/dialog/oauth");
	
	/**
	 * The latest progress value, read by the delayed runnable to tell whether a newer load started
	 * in the meantime.
	 */
	private int progress = 0;
	/**
	 * The last URL handled. Both clients report URLs, so handleUrl uses this to act on each URL
	 * only once in a row.
	 */
	private String currentUrl = "";
	private WebView webView;
	private AuthPlugin.VerifyIdentityObserver callback;
	/**
	 * Set by close so that onDetachedFromWindow does not report a cancellation after a finished
	 * login.
	 */
	private boolean isClosing = false;
	
	public AuthenticateWithFacebook(Context context, AuthPlugin.VerifyIdentityObserver callback) {
		super(context);
		this.callback = callback;

		setTitle("");

		CookieSyncManager.createInstance(getContext());
		// Removes stored cookies so the dialog does not reuse a session from an earlier login.
		CookieManager.getInstance().removeAllCookie();

		webView = new WebView(getContext());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// response_type=token asks for the token in the redirect URL itself, which handleUrl then
		// parses.
		webView.loadUrl(
			DIALOG + "?" +
				"scope=email&" +
				"response_type=token&" +
				"client_id=" + CLIENT_ID + "&" +
				"redirect_uri=" + Uri.encode(REDIRECT_URI));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				closeWithException(new PeldelixApiException("Could not connect to Facebook!", -1));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handleUrl(url);

				// Returning true for the redirect stops the WebView from loading it; other URLs
				// load normally.
				return url.startsWith(REDIRECT_URI);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;

				if (newProgress < 100) {
					setLoading(true);
				} else {
					// Scrolling away and back to the top forces the page to redraw.
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.scrollTo(0, 1);
						}
					});

					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.scrollTo(0, 0);
							// Clears loading only if progress is still 100 after the 100 ms delay.
							setLoading(AuthenticateWithFacebook.this.progress != 100);
						}
					}, 100);
				}

				// Also checks the URL the page is on now, covering loads that do not pass through
				// shouldOverrideUrlLoading.
				handleUrl(webView.getUrl());
			}
		});

		addStaticView(webView);
	}

	private void handleUrl(String url) {
		if (url == null || url.equals(currentUrl)) {
			return;
		}
		
		currentUrl = url;
		
		if (url.startsWith(REDIRECT_URI)) {
			// Blanks the page so the redirect target is never shown.
			webView.loadData("", "text/plain", null);
			// Example: "…access_token=abc123&expires_in=5000" captures "abc123". If the token has
			// no '&' after it, find fails and the error branch runs.
			Pattern pattern = Pattern.compile("access_token=(\\S+?)&");
			Matcher matcher = pattern.matcher(url);

			if (matcher.find()) {
				String accessToken = matcher.group(1);
				Peldelix.getInstance().verifyUserIdentity(Plugin.PROVIDER_FACEBOOK, AuthPluginUtils.createMap(accessToken, -1L), new AuthPlugin.VerifyIdentityObserver() {
					@Override
					public void onComplete() {
						closeWithSuccess();
					}

					@Override
					public void onError(Exception exception) {
						closeWithException(exception);
					}
				});
			} else {
				Log.wtf("matcher error", url);
				closeWithException(new PeldelixApiException("matcher error", -1));
			}
		}
	}

	private void closeWithException(Exception exception) {
		// The caller is notified before close runs.
		callback.onError(exception);
		close();
	}
	
	private void closeWithSuccess() {
		callback.onComplete();
		close();
	}
	
	@Override
	protected void close() {
		super.close();
		isClosing = true;
	}
	
    @Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (!isClosing) {
			closeWithException(new PeldelixApiException("User canceled login.", -1));
		}
	}
}
