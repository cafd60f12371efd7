package com.sellelor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

public class FAQActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.faq_activity);
			((TextView)findViewById(R.id.txt_header)).setText("FAQ");
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			WebView faq = (WebView)findViewById(R.id.webview);
			faq.getSettings().setJavaScriptEnabled(true);
			faq.setWebViewClient(new AppWebViewClients());
			faq.loadUrl("https://www.carpoolo.example/faqa");
		} catch (Exception e) {
			ErrorUtil.handleError(FAQActivity.this.getClass(), FAQActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}	
	public class AppWebViewClients extends WebViewClient {
		private ProgressDialog progressBar;
		public AppWebViewClients() {
			super();
			progressBar = new ProgressDialog(FAQActivity.this);
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setMessage("Loading FAQ.. please wait");
			progressBar.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressBar != null)
				progressBar.dismiss();
		}
	}
}
