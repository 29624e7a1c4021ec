/*
 * Shows a remote subway-time web page in a WebView and keeps its own stack of visited URLs for
 * Back and refresh. onCreate loads the home URL and pushes it as the bottom of the stack. Each
 * link the page follows is caught by the WebViewClient, which loads it and pushes it. Back pops
 * the stack and reloads the new top. A progress dialog appears when a page starts loading and is
 * cancelled when it finishes. The menu can reload the top URL, open TrainScheduleActivity or start
 * a bug report email.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.EmptyStackException;
import java.util.Stack;

public class SimpleMtaWebviewActivity extends Activity {
	private static final String HOME_URL = "http://203.0.113.10/subwayTime/Lineselection.aspx?session=777966737669";
	private static final String SESSION_ID = "777966737669";
	protected static final String TAG = SimpleMtaWebviewActivity.class
			.getCanonicalName();
			
	WebView myWebView;
	/**
	 * The top of the stack is the page being shown. Only the home URL and links caught by
	 * shouldOverrideUrlLoading are pushed.
	 */
	Stack<String> backStack;
	ProgressDialog progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_mta_webview);

		backStack = new Stack<String>();
		progressDialog = new ProgressDialog(SimpleMtaWebviewActivity.this);
		progressDialog.setMessage(getString(R.string.loading_));

		// Load the home page
		myWebView = ((WebView) findViewById(R.id.webview));
		myWebView.loadUrl(HOME_URL);
		backStack.push(HOME_URL); // Add the home URL to the back stack

		// Configure the web view
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(myWebClient);
		// Fully transparent white
		myWebView.setBackgroundColor(0x00FFFFFF);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Scales the page so that 320 page pixels fill the screen width, as a percentage. For
		// example, 640 / 320 * 100 = 200 and 480 / 320 * 100 = 150.
		double displayScale = (double) width / 320 * 100;
		myWebView.setInitialScale((int) displayScale);
	}

	@Override
	public void onBackPressed() {
		// Back drops the page shown and loads the one before it, which is then the top. From the
		// first page the activity closes.
		if (backStack != null && backStack.size() > 1) {
			backStack.pop();
			String prevUrl = backStack.peek();
			if (prevUrl != null) {
				myWebView.loadUrl(prevUrl);
			}
		} else {
			super.onBackPressed();
		}
	}

	WebViewClient myWebClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				progressDialog.cancel();
			} catch (Exception e) {
				Log.e(TAG, "Exception caught when trying to cancel progress dialog, I wonder if it closed, if you see this and it didn't close, please send an email to bugs@app.example", e);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every page start, including pages loaded by Back and refresh, so each load
			// shows the dialog.
			progressDialog.show();
		}

		// Returning true stops the WebView from handling the link itself. The URL is loaded here
		// instead and pushed, which keeps the stack top matched to the page shown.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			myWebView.loadUrl(url);
			backStack.push(url);
			return true;
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			try {
				// peek() throws EmptyStackException on an empty stack.
				myWebView.loadUrl(backStack.peek());
			} catch (EmptyStackException e) {
				Log.e(TAG, "Empty stack when trying to refresh webview");
			}
			break;

		case R.id.menu_switch:
			i = new Intent(this, TrainScheduleActivity.class);
			startActivity(i);
			break;

		case R.id.menu_report:
			// Passes the application context rather than the activity. reportIssue adds the
			// new-task flag, so the email activity can still start from it.
			SharedUtils.reportIssue(getApplicationContext());
		}
		// Returns true for every item, including ids not matched above, so any menu selection
		// counts as handled.
		return true;

	}
}
