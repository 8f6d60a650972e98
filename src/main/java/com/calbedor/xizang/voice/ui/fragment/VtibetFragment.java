/*
 * Template base for fragments: a subclass gives its layout id and overrides the two hooks. The
 * view field is set before the hooks run, so getViewById works inside them.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.xizang.voice.ui.base.TRSFragment;

/**
 * Inflates getLayoutId() into view, then calls initView() and initData() in that order.
 */
public abstract class VtibetFragment extends TRSFragment {

    /**
     * Null until onCreateView; getViewById called before then throws a NullPointerException.
     */
    protected View view;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        // This order is required: the view exists first, initView finds its children, then
        // initData fills them.
        initView();
        initData();
        return view;
    }

    public View getViewById(int id) {
        return view.findViewById(id);
    }

    public View getRootView() {
        return view;
    }
}
