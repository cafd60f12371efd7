/*
 * Shows the user guide web page under a header with a back arrow. AppWebViewClients shows a
 * loading dialog from the moment it is built until a page finishes, and keeps followed links
 * inside the same WebView. onDestroy dismisses the dialog if the screen closes before loading
 * ends.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;

public class UserGuideActivity extends Activity {
    private AppWebViewClients webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_guide_activity);

            ((TextView) findViewById(R.id.txt_header)).setText("User Guide");

            LinearLayout header_backlayout = (LinearLayout) findViewById(R.id.header_backarrow);

            // The header's back arrow behaves the same as the system back key.
            header_backlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), UserGuideActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
            webViewClient = new AppWebViewClients();
            ((WebView) findViewById(R.id.webview)).setWebViewClient(webViewClient);
            ((WebView) findViewById(R.id.webview)).loadUrl("https://www.carpool.example/helpa");

        } catch (Exception e) {
            ErrorUtil.handleError(getClass(), UserGuideActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading leaves the dialog shown; it goes with the screen.
        if (webViewClient != null) {
            // The null check covers an onCreate that failed before the client was built.
            webViewClient.progressBar.dismiss();
        }
    }

    public class AppWebViewClients extends WebViewClient {
        private ProgressDialog progressBar;

        public AppWebViewClients() {
            // The dialog shows as soon as the client is built, which is before loadUrl.
            // onPageFinished dismisses it, and so does onDestroy.
            progressBar = new ProgressDialog(UserGuideActivity.this);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setMessage("Loading..");
            progressBar.show();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs for every finished page, including pages opened from links, so the dialog may
            // be dismissed again after it is already gone.
            super.onPageFinished(view, url);
            if (progressBar != null) {

                progressBar.dismiss();
            }


        }
    }
}
