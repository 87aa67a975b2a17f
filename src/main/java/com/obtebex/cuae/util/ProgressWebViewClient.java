package com.obtebex.cuae.util;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.widget.ProgressBar;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar while a page loads and hides it once the page has loaded.
 */
public class ProgressWebViewClient extends WebViewClient {
    private final ProgressBar progressBar;

    public ProgressWebViewClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The load stops here; unlike WebViewClient's own, this leaves the handler for the caller to
     * answer.
     */
    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        progressBar.setVisibility(View.GONE);
    }
}
