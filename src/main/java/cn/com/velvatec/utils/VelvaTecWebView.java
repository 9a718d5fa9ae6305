package cn.com.velvatec.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view; its page's load or failure is broadcast, which stops the tabs' spinners.
 */
public class VelvaTecWebView extends WebView {

    public VelvaTecWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetupView(String url, VelvaTecWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getContext().sendBroadcast(new Intent("LOGIN_COMPLETE"));
            }

            // Called for the page itself only, not for its sub-resources
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.getContext().sendBroadcast(new Intent("NETWORK_FAIL"));
            }
        });
        webView.loadUrl(url);
    }
}
