/*
 * Holds the list of scanned SN items for the transfer scan screen and shows them with a count
 * label and a free-text remark field. The parent TransferTaskScanSnFragment adds items through
 * addSnCodeToList and then calls adapterDataChanged, which updates the count text and redraws the
 * list. Tapping an item's child view removes that item and refreshes the same way. The list is
 * created in the constructor, so the parent can read it or add to it before bindView has created
 * the views.
 */
package com.pelnotra.supplieshousekeeper.fragment.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class TransferTaskScanSnChildFragment extends BaseFragment implements OnItemClickListener, OnItemChildClickListener {
    //从资管sn转资使用的扫码页子fragment
    private TextView tv_scantext;
    private TransferTaskScanSnFragment transferTaskScanSnFragment;
    private InstallTaskScanSnCodeAdapter installTaskScanSnCodeAdapter;
    private RecyclerView ry_transfer_scan_sn;
    /**
     * The same instance is given to the adapter and returned by getMultipleItemEntityArrayList, so
     * the parent's changes appear in the list after adapterDataChanged.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntityArrayList;
    private EditText et_remark;

    public TransferTaskScanSnChildFragment(){
        this.multipleItemEntityArrayList = new ArrayList<MultipleItemEntity>();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_transfertaskscansn_child;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        this.tv_scantext = (TextView) rootView.findViewById(R.id.tv_scantext);
        this.et_remark = rootView.findViewById(R.id.et_remark);
        this.ry_transfer_scan_sn = (RecyclerView) rootView.findViewById(R.id.ry_transfer_scan_sn);
        this.ry_transfer_scan_sn.setLayoutManager(new LinearLayoutManager(mActivity));
        this.installTaskScanSnCodeAdapter = new InstallTaskScanSnCodeAdapter(this.multipleItemEntityArrayList);
        this.ry_transfer_scan_sn.setAdapter(this.installTaskScanSnCodeAdapter);
        installTaskScanSnCodeAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference only when hosted by TransferTaskScanSnFragment; otherwise the field
        // stays null.
        Fragment fragment = getParentFragment();
        if (fragment instanceof TransferTaskScanSnFragment) {
            this.transferTaskScanSnFragment = (TransferTaskScanSnFragment) fragment;
        }
    }
    /**
     * Needs bindView to have run, since et_remark is only assigned there.
     */
    public String getEtRemarkText(){
        return et_remark.getText().toString();
    }
    public void setSnCode(int num) {
        // Guarded because the count can be pushed before the view exists.
        if (tv_scantext != null) {
            tv_scantext.setText("已扫描" + num + "个");
        }
    }
    /**
     * Does not redraw; callers follow it with adapterDataChanged.
     */
    public void addSnCodeToList(MultipleItemEntity multipleItemEntity) {
        this.multipleItemEntityArrayList.add(multipleItemEntity);
    }

    public ArrayList<MultipleItemEntity> getMultipleItemEntityArrayList() {
        return multipleItemEntityArrayList;
    }

    public void adapterDataChanged() {
        // Skipped before bindView creates the adapter; the label is recomputed from the list size,
        // so three items show a count of 3.
        if (installTaskScanSnCodeAdapter != null) {
            setSnCode(multipleItemEntityArrayList.size());
            installTaskScanSnCodeAdapter.notifyDataSetChanged();
        }
    }

    public void clearHistoryListData() {
        this.multipleItemEntityArrayList.clear();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Removing by adapter position is valid because the adapter displays this same list.
        multipleItemEntityArrayList.remove(position);
        adapterDataChanged();
    }
}
