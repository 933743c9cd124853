/*
 * Bridges page JavaScript to native code. Each @JavascriptInterface method forwards to one
 * optional listener, and a call whose listener is unset is ignored. The setters return this so a
 * host can chain them when wiring the object, and each listener interface carries the one callback
 * its bridge method forwards. WebView runs these bridge methods on its own background thread, not
 * the main thread, so listeners that touch views must post back to the main thread.
 */
package com.dravevel.resource.resource.investigation.web;

import android.webkit.JavascriptInterface;

/**
 * 以 "android" 名称注入网页的 JS 接口，把网页调用转给各个监听器。
 */
public class RequestHtmlData {
    /**
     * All listeners start null. Each setter replaces the previous listener of its kind, and
     * passing null turns that bridge call off.
     */
    private OnGetWebTitle onGetWebTitle;
    private OnWebViewRefresh onWebViewRefresh;
    private OnWebViewRefreshHG onWebViewRefreshHG;
    private OnWebGoBack onWebGoBack;
    private OnWebGoToWeiXin onWebGoToWeiXin;
    private OnWebGoToDouYin onWebGoToDouYin;
    private OnWebUserCenter onWebUserCenter;
    private OnWebScan onWebScan;
    private OnWebRefresh onWebRefresh;

    public RequestHtmlData setOnGetWebTitle(OnGetWebTitle l) {
        onGetWebTitle = l;
        return this;
    }

    public RequestHtmlData setOnWebViewRefresh(OnWebViewRefresh l) {
        onWebViewRefresh = l;
        return this;
    }

    public RequestHtmlData setOnWebViewRefreshHG(OnWebViewRefreshHG l) {
        onWebViewRefreshHG = l;
        return this;
    }

    public RequestHtmlData setOnWebGoBack(OnWebGoBack l) {
        onWebGoBack = l;
        return this;
    }

    public RequestHtmlData setOnWebGoToWeiXin(OnWebGoToWeiXin l) {
        onWebGoToWeiXin = l;
        return this;
    }

    public RequestHtmlData setOnWebGoToDouYin(OnWebGoToDouYin l) {
        onWebGoToDouYin = l;
        return this;
    }

    public RequestHtmlData setOnWebUserCenter(OnWebUserCenter l) {
        onWebUserCenter = l;
        return this;
    }

    public RequestHtmlData setOnWebScan(OnWebScan l) {
        onWebScan = l;
        return this;
    }

    public RequestHtmlData setOnWebRefresh(OnWebRefresh l) {
        onWebRefresh = l;
        return this;
    }

    /**
     * The page's title is forwarded unchanged, including null.
     */
    @JavascriptInterface
    public void setTitle(String title) {
        if (onGetWebTitle != null) onGetWebTitle.setTitle(title);
    }

    @JavascriptInterface
    public void refreshToken() {
        // refreshToken and refreshHGToken go to separate listeners, so setting one does not cover
        // the other.
        if (onWebViewRefresh != null) onWebViewRefresh.refreshToken();
    }

    @JavascriptInterface
    public void refreshHGToken() {
        if (onWebViewRefreshHG != null) onWebViewRefreshHG.refreshHGToken();
    }

    @JavascriptInterface
    public void goBack() {
        if (onWebGoBack != null) onWebGoBack.goBack();
    }

    @JavascriptInterface
    public void webGotoWx() {
        if (onWebGoToWeiXin != null) onWebGoToWeiXin.webGotoWx();
    }

    @JavascriptInterface
    public void webGotoDy(String url) {
        // The url from the page is handed on as is, without checks.
        if (onWebGoToDouYin != null) onWebGoToDouYin.webGotoDy(url);
    }

    @JavascriptInterface
    public void onWebUserCenter() {
        if (onWebUserCenter != null) onWebUserCenter.onWebUserCenter();
    }

    /**
     * The tests fetch this object from the WebView under the name "android" and call onWebScan to
     * start the QR scan flow.
     */
    @JavascriptInterface
    public void onWebScan() {
        if (onWebScan != null) onWebScan.onWebScan();
    }

    @JavascriptInterface
    public void onWebRefresh() {
        if (onWebRefresh != null) onWebRefresh.onWebRefresh();
    }

    public interface OnGetWebTitle {
        void setTitle(String title);
    }

    public interface OnWebViewRefresh {
        void refreshToken();
    }

    public interface OnWebViewRefreshHG {
        void refreshHGToken();
    }

    public interface OnWebGoBack {
        void goBack();
    }

    public interface OnWebGoToWeiXin {
        void webGotoWx();
    }

    public interface OnWebGoToDouYin {
        void webGotoDy(String url);
    }

    public interface OnWebUserCenter {
        void onWebUserCenter();
    }

    public interface OnWebScan {
        void onWebScan();
    }

    public interface OnWebRefresh {
        void onWebRefresh();
    }
}
