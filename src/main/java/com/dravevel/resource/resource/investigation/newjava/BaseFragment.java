/*
 * Defers a fragment's initData until its view exists and it is either visible or forced by
 * onVisible. Every entry point (onViewCreated, setUserVisibleHint, onVisible) leads into lazyLoad.
 * lazyLoad checks three flags and runs initData at most once per instance.
 */
package com.dravevel.resource.resource.investigation.newjava;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载 Fragment：视图已创建且对用户可见（或调用了 onVisible）时才执行一次 initData。
 */
public abstract class BaseFragment extends Fragment {
    private boolean mViewCreated;
    private boolean mVisibleRequested;
    private boolean mDataLoaded;

    protected abstract void setDefaultFragmentTitle(String title);

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    public void initVariables(@Nullable Bundle bundle) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments may be null when no arguments were set.
        initVariables(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initViews(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mDataLoaded stays true, so a recreated view does not reload data.
        mViewCreated = false;
    }

    // FragmentPagerAdapter(fm) 默认行为会在页面切换时调用这里
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /** 外部要求立即加载（即使当前不可见） */
    public void onVisible() {
        mVisibleRequested = true;
        lazyLoad();
    }

    private void lazyLoad() {
        // E.g. in a pager, setUserVisibleHint(true) can arrive before the view exists and returns
        // here; onViewCreated then finds the hint true and loads.
        if (mDataLoaded || !mViewCreated || !(mVisibleRequested || getUserVisibleHint())) {
            return;
        }
        // Set before initData so a re-entrant call cannot load twice.
        mDataLoaded = true;
        initData();
    }
}
