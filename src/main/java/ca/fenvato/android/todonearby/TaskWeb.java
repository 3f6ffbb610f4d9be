/*
 * Shows the help page, whose address comes from the web_help_page string resource, in a WebView
 * with JavaScript enabled.
 */
package ca.fenvato.android.todonearby;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class TaskWeb extends Activity {
	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_web);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		String strURL = getString(R.string.web_help_page);
		mWebView.loadUrl(strURL);
	}

}
