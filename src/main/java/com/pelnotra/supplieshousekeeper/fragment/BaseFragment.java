/*
 * Base for support-library fragments whose layout comes from setLayout, either as a layout
 * resource id or as a ready View. Widgets are wired in bindView once the view exists. The host
 * activity is kept as a BaseActivity, and both showFragment calls forward to it.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Activity
     */
    protected BaseActivity mActivity = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // setLayout is called again for each check, so it should return the same value every time;
        // any other type leaves view null, so bindView is skipped and the fragment creates no UI.
        if (this.setLayout() instanceof Integer) {
            view = inflater.inflate((Integer) this.setLayout(), container, false);
        } else if (this.setLayout() instanceof View) {
            view = (View) this.setLayout();
        }
        if (view != null) {
            bindView(savedInstanceState, view);
        }
        return view;
    }

    protected abstract void bindView(Bundle savedInstanceState, View view);

    protected abstract Object setLayout();


    public BaseActivity getmActivity() {
        return mActivity;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void showFragment(int index) {
        mActivity.showFragment(index);
    }

    public void showFragment(int index, String showFragmentTag) {
        mActivity.showFragment(index, showFragmentTag);
    }
}
