/*
 * A WebView with a thin horizontal ProgressBar laid over its top edge. The caller feeds progress
 * through setProgress and turns the bar on or off with setLoading.
 */
package com.dravevel.resource.resource.investigation.newutils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带一条细进度条的 WebView。
 */
public class ProgressWebViewForDaq extends WebView {
    private final ProgressBar mProgressBar;
    private boolean mLoading = true;

    public ProgressWebViewForDaq(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        // 3dp in pixels, e.g. 9 at density 3.0; the AbsoluteLayout params place the bar at 0,0.
        int height = Math.round(3 * getResources().getDisplayMetrics().density);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
    }

    /** 加载时是否显示进度条 */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading) {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * At 100 or more the bar hides; below that it shows only while loading is enabled, and the
     * value is stored either way.
     */
    public void setProgress(int progress) {
        if (progress >= 100) {
            mProgressBar.setVisibility(GONE);
        } else if (mLoading) {
            mProgressBar.setVisibility(VISIBLE);
        }
        mProgressBar.setProgress(progress);
    }
}
