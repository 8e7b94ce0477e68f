/*
 * Base for completed-task list screens: bindView looks up the pull-to-refresh layout, the
 * RecyclerView and the empty view from fragment_finishtask. It then calls initAdapter, so
 * subclasses can build their adapter on fields that are already bound. Subclasses also implement
 * search, which receives a keyword.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;

public abstract class FinishTaskFragment extends BaseFragment {
    protected SwipeRefreshLayout refresh_finishtask;
    protected RecyclerView rv_finishtask;
    protected EmptyView emptyview;
    public abstract void search(String keyword);
    @Override
    protected Object setLayout() {
        return R.layout.fragment_finishtask;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        refresh_finishtask = view.findViewById(R.id.refresh_finishtask);
        rv_finishtask = view.findViewById(R.id.rv_finishtask);
        emptyview = view.findViewById(R.id.emptyview);
        initAdapter();
    }
    protected abstract void initAdapter();

}
