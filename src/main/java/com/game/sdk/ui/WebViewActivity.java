package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.sdk.TTWAppService;

/**
 * The SDK's web screen: shows the page of the extra "url" under the extra "title". A pay page
 * that goes on to the pay channel's callback url has been paid: the screen answers RESULT_OK.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no callback url set, every link loads in the view and the screen never
                // answers OK. Only a url starting with the callback url ends the page.
                if (TextUtils.isEmpty(TTWAppService.callbackUrl) || !url.startsWith(TTWAppService.callbackUrl)) {
                    return false;
                }
                // This is the only answer the screen sets. Leaving any other way gives
                // RESULT_CANCELED, which reads as unfinished.
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
