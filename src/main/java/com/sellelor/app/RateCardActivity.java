/*
 * Shows the rate card as a web page in a WebView, with a progress dialog over each page load.
 * onCreate sets up the header and back arrow, shows the dialog, installs AppWebViewClient and
 * loads the page. The client keeps followed links inside the WebView, shows the dialog again for
 * them, and dismisses it when a page finishes.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

public class RateCardActivity extends Activity {

	/**
	 * Shared by onCreate and AppWebViewClient; it is assigned before the client is installed, so
	 * the client's callbacks find it set.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(RateCardActivity.this);
			setContentView(R.layout.rate_card_activity);
			((TextView) findViewById(R.id.txt_header)).setText("Rate Card");

			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});

			WebView webView = (WebView) findViewById(R.id.webview);
			pd = new ProgressDialog(this);
			pd.setMessage("Loading Rate Card.. please wait");
			pd.show();
			webView.setWebViewClient(new AppWebViewClient());
			webView.loadUrl("https://www.carpool.example/#payment");
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), RateCardActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}




	private class AppWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of passing it to the system.
			view.loadUrl(url);
			if(!pd.isShowing())
				pd.show();
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(pd.isShowing())
				pd.dismiss();
		}
	}

}
