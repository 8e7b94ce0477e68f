/*
 * Holds and shows the serial numbers accepted in serial mode. InstallTaskScanFragment adds, reads
 * and clears the list through the public methods, then calls adapterDataChanged to sync the
 * container's visibility, the count text and the adapter. Clicking a row's child view removes that
 * entry.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.adapter.InstallTaskScanSnCodeAdapter;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import java.util.ArrayList;

public class InstallTaskScanSnChildFragment extends BaseFragment
        implements OnItemClickListener, OnItemChildClickListener {
    private TextView tv_sncode;
    private RecyclerView ry_install_scan_sn;
    private InstallTaskScanSnCodeAdapter installTaskScanSnCodeAdapter;
    private LinearLayout ll_mainContainer;

    /**
     * The adapter is built over this same list object, so adds, clears and removes reach it once
     * adapterDataChanged notifies it.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntityArrayList = new ArrayList<>();
    private InstallTaskScanFragment installTaskScanFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof InstallTaskScanFragment) {
            installTaskScanFragment = (InstallTaskScanFragment) parentFragment;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installtaskscansn_child;
    }

    @Override
    protected void bindView(Bundle rootSavedInstanceState, View rootView) {
        tv_sncode = (TextView) rootView.findViewById(R.id.tv_sncode);
        ll_mainContainer = (LinearLayout) rootView.findViewById(R.id.ll_mainContainer);
        // 刚开始不显示
        ll_mainContainer.setVisibility(View.INVISIBLE);

        ry_install_scan_sn = (RecyclerView) rootView.findViewById(R.id.ry_install_scan_sn);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mActivity);
        ry_install_scan_sn.setLayoutManager(mLinearLayoutManager);
        installTaskScanSnCodeAdapter = new InstallTaskScanSnCodeAdapter(multipleItemEntityArrayList);
        ry_install_scan_sn.setAdapter(installTaskScanSnCodeAdapter);
        // Only child clicks are registered, and onItemChildClick handles them.
        installTaskScanSnCodeAdapter.setOnItemChildClickListener(this);
    }

    public void setSnCode(int count) {
        // Before bindView the text view is null, so the call does nothing.
        if (tv_sncode != null) {
            tv_sncode.setText("已扫描" + count + "个产品序列号");
        }
    }

    /**
     * 往集合添加一个
     *
     * @param multipleItemEntity
     */
    public void addSnCodeToList(MultipleItemEntity multipleItemEntity) {
        multipleItemEntityArrayList.add(multipleItemEntity);
    }

    /**
     * 获取数据集合
     *
     * @return
     */
    public ArrayList<MultipleItemEntity> getMultipleItemEntityArrayList() {
        return multipleItemEntityArrayList;
    }

    /**
     * 刷新列表及数量显示
     */
    public void adapterDataChanged() {
        // Nothing happens until bindView has created the adapter. After that, a count of 0 hides
        // the container and any other count shows it; for example, removing the only entry hides
        // it and the text shows 0.
        if (installTaskScanSnCodeAdapter != null) {
            int count = multipleItemEntityArrayList.size();
            if (count <= 0) {
                ll_mainContainer.setVisibility(View.INVISIBLE);
            } else {
                ll_mainContainer.setVisibility(View.VISIBLE);
            }
            setSnCode(count);
            installTaskScanSnCodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clearHistoryListData() {
        // Clears without refreshing, so callers follow with adapterDataChanged.
        multipleItemEntityArrayList.clear();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter position indexes this same list, so removing at it drops that row. The
        // refresh then updates the count, for example from 3 to 2.
        multipleItemEntityArrayList.remove(position);
        adapterDataChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
