/*
 * A placeholder fragment that inflates R.layout.no_layout and does nothing on view setup, on
 * becoming visible or on first show.
 */
package com.ralbelio.www.views.fragments;

import android.os.Bundle;
import android.view.View;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseFragment;

public class EmptyFragment extends BaseFragment{

    /**
     * Sets an empty Bundle as the arguments; nothing reads values back from it.
     */
    public static EmptyFragment newInstance() {
        Bundle bundle = new Bundle();
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.no_layout;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onFirstShow() {

    }
}
