/*
 * Keeps the list of scanned serial-code entries for the repair scan screen and shows them in a
 * RecyclerView under a count label. The parent scan fragment adds entries through addSnCodeToList
 * and then calls adapterDataChanged to redraw. The adapter is built over this same list in
 * bindView, so a change to the list appears on screen only after adapterDataChanged. Tapping a
 * child view inside a row removes that row.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class RepairManScanSnChildFragment extends BaseFragment implements
        OnItemClickListener, OnItemChildClickListener {

    private InstallTaskScanSnCodeAdapter installTaskScanSnCodeAdapter;

    /**
     * The adapter holds this instance, so the field must not be reassigned. The getter hands out
     * the same object, so callers change the shown data directly.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntityArrayList =  new ArrayList<>();

    private TextView tv_sncode;

    private RecyclerView ry_install_scan_sn;

    private LinearLayout ll_mainContainer;

    private RepairManTaskScanFragment repairManTaskScanFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent link is set here, before any view exists. It stays null when the fragment is
        // hosted by anything else.
        Fragment fragment = getParentFragment();
        if (fragment instanceof RepairManTaskScanFragment)
            repairManTaskScanFragment = (RepairManTaskScanFragment) fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installtaskscansn_child;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        tv_sncode = view.findViewById(R.id.tv_sncode);
        ll_mainContainer = view.findViewById(R.id.ll_mainContainer);
        // The container is hidden until the first entry arrives. INVISIBLE keeps its layout space,
        // unlike GONE.
        ll_mainContainer.setVisibility(View.INVISIBLE);
        ry_install_scan_sn = view.findViewById(R.id.ry_install_scan_sn);
        ry_install_scan_sn.setLayoutManager(new LinearLayoutManager(mActivity));
        installTaskScanSnCodeAdapter = new InstallTaskScanSnCodeAdapter(multipleItemEntityArrayList);
        ry_install_scan_sn.setAdapter(installTaskScanSnCodeAdapter);
        // Only child-view clicks are registered, and they reach onItemChildClick.
        installTaskScanSnCodeAdapter.setOnItemChildClickListener(this);
    }


    @Override
    public void onClick(View v) {

    }

    public void setSnCode(int snSize){
        // The view may not be bound yet when the parent calls this, so the null check skips the
        // label update.
        if (tv_sncode != null)
            tv_sncode.setText("已扫描" + snSize + "个产品序列号");
    }

    public void addSnCodeToList(MultipleItemEntity multipleItemEntity){
        multipleItemEntityArrayList.add(multipleItemEntity);
    }

    public ArrayList<MultipleItemEntity> getMultipleItemEntityArrayList() {
        return multipleItemEntityArrayList;
    }

    public void adapterDataChanged(){
        // Before bindView the adapter is null, so this does nothing, although the list itself may
        // already hold entries. With 0 entries the container hides and the label shows 0.
        if (installTaskScanSnCodeAdapter != null){
            int size = multipleItemEntityArrayList.size();
            if (size <= 0)
                ll_mainContainer.setVisibility(View.INVISIBLE);
            else
                ll_mainContainer.setVisibility(View.VISIBLE);
            setSnCode(size);
            installTaskScanSnCodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This does not notify the adapter, so the caller must follow it with adapterDataChanged.
     */
    public void clearHistoryListData(){
        multipleItemEntityArrayList.clear();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // The position indexes this list directly because the adapter was built over it. Removing
        // the only entry drops the size to 0 and hides the container.
        multipleItemEntityArrayList.remove(position);
        adapterDataChanged();
    }
}
