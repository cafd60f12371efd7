/*
 * Shows a help web page in a WebView, behind a progress dialog. onCreate builds the URL from a
 * fixed base plus the optional static helpUrlPart, which is cleared once it is used. The inner
 * WebViewClient keeps link taps inside the same WebView and shows or hides the shared dialog pd
 * around each page load, and onDestroy dismisses it.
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

public class HelpActivity extends Activity {

    /**
     * Suffix added to the base help URL on the next onCreate only; null means the base page is
     * loaded.
     */
    public static String helpUrlPart = null;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            AppUtil.setupSplunk(this);

            setContentView(R.layout.help_activity);

            ((TextView)findViewById(R.id.txt_header)).setText("Help");
            findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            String helpUrl = "https://www.sharedrides.example/helpa";
            if(helpUrlPart != null){
                helpUrl += helpUrlPart;
            }
            // Cleared after use, so a later launch that does not set a suffix opens the base page
            // and not the previous one.
            helpUrlPart = null;

            WebView webView = (WebView)findViewById(R.id.webview);

            pd = new ProgressDialog(this);
            pd.setMessage("Loading help.. please wait");
            pd.show();

            webView.setWebViewClient(new AppWebViewClient());
            webView.loadUrl(helpUrl);


        }catch (Exception e){
            ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still attached when the activity goes away would leak its window, so it is
        // dismissed here.
        if(pd != null) pd.dismiss();
    }

    private class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            if(!pd.isShowing()) pd.show();
            // Returning true after loading the URL itself keeps navigation inside this WebView,
            // and lets the dialog show again for the new page.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(pd.isShowing()) pd.dismiss();
        }
    }



}
