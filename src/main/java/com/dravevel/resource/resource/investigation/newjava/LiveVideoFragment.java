/*
 * Shows one fixed image. initViews inflates the layout and keeps its ImageView, and initData then
 * loads a drawable resource into it with Glide, so initData depends on initViews having run first.
 */
package com.dravevel.resource.resource.investigation.newjava;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravevel.resource.resource.investigation.R;

public class LiveVideoFragment extends BaseFragment {
    private ImageView iv ;

    public static LiveVideoFragment newInstance(){
        return new LiveVideoFragment();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_video,container,false);
        iv=v.findViewById(R.id.iv);
        return v;
    }
    @Override
    protected void initData() {
        // Needs getActivity() to be non-null, so the fragment must be attached when this runs.
        Glide.with(getActivity()).load(R.mipmap.iv_live).into(iv);
    }
}
