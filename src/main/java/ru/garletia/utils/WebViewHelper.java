/*
 * Fetches a page's rendered HTML by loading it in an offscreen WebView with JavaScript enabled.
 * When loading finishes, injected script sends the html element's inner markup to a bridge object,
 * which stores it through setHtml. The result arrives asynchronously, so getHtml returns an empty
 * string until that callback has run.
 */
package ru.garletia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
	private WebView browser;
	private String html;
	private Context context;
	public WebViewHelper(Context c){
		html = "";
		context = c;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;

	}

	@JavascriptInterface
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	public void loadHTMLFromWebView(String url) {
		// Each call resets the stored text and builds a new WebView. Below API 17 no bridge is
		// added, so the text stays empty.
		html = "";
		browser = new WebView(context);
		browser.getSettings().setJavaScriptEnabled(true);
		// Below API 17 every public method of a bridged object, reflection included, is open to the
		// page's script, so the bridge is added only where @JavascriptInterface limits it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			browser.addJavascriptInterface(new MyJavaScriptInterface(context, this), "HTMLOUT");
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				browser.loadUrl("javascript:window.HTMLOUT.showHTML('&lt;head>'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/head>');");
			}
		});
		browser.loadUrl(url);
	}

	/**
	 * Exposed to page script as HTMLOUT; showHTML writes into the helper it was given.
	 */
	class MyJavaScriptInterface {
		Context context;
		WebViewHelper webViewHelper;

		MyJavaScriptInterface(Context context, WebViewHelper helper) {
			this.context = context;
			this.webViewHelper = helper;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void showHTML(String html) {
			webViewHelper.setHtml(html);
		}
	}

}
