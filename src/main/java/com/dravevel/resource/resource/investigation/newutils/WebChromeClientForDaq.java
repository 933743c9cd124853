/*
 * Forwards a page's file-chooser requests to the caller's OpenFileChooserCallBack, passing on the
 * callback the WebView waits on together with the accepted types.
 */
package com.dravevel.resource.resource.investigation.newutils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的文件选择请求交给调用方处理。
 */
public class WebChromeClientForDaq extends WebChromeClient {
    private final OpenFileChooserCallBack mCallBack;

    public WebChromeClientForDaq(OpenFileChooserCallBack callBack) {
        mCallBack = callBack;
    }

    // Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        String type = types == null ? "" : TextUtils.join(",", types);
        mCallBack.openFileChooserCallBack5(filePathCallback, type);
        // Returning true means the chooser is handled here, so the caller must later call
        // filePathCallback.onReceiveValue, with null on cancel.
        return true;
    }

    // Android 4.1 - 4.4 的隐藏方法
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void openFileChooserCallBack5(ValueCallback<Uri[]> uploadMsg, String type);
    }
}
