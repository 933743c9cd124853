/*
 * A WebViewClient that calls the caller's onFinished after the default onPageFinished handling; a
 * null listener is ignored.
 */
package com.dravevel.resource.resource.investigation.newutils;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成时通知调用方。
 */
public class WebViewClientForDaq extends WebViewClient {
    private final OnWebviewPageFinished mOnFinished;

    public WebViewClientForDaq(Activity activity, OnWebviewPageFinished onFinished) {
        mOnFinished = onFinished;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mOnFinished != null) {
            mOnFinished.onFinished();
        }
    }

    public interface OnWebviewPageFinished {
        void onFinished();
    }
}
