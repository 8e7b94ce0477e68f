/*
 * Drives the repair-task scan screen. Barcodes delivered to setQRCode are wrapped as SCAN entries
 * and appended to the child fragment's list, which holds at most one code. Committing through
 * scanQRCodeFinish opens RepairManDetailsActivity with that code as the "sn" extra. bindView
 * creates the child inside rl_scan_container, and both other methods rely on that child existing.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManDetailsActivity;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;

public class RepairManTaskScanFragment extends BaseScanCodeFragment {

    private static final String TAG = "RepairManTaskScanFragment";

    //扫码历史列表
    private RepairManScanSnChildFragment repairManScanSnChildFragment;

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        super.bindView(savedInstanceState, view);
        // setChildFragment runs next and overwrites this text, so the label the user sees is the
        // one set there.
        setCommitText("开始扫码收货");
        setChildFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.e(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggerUtil.e(TAG, "onStop");
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        if (repairManScanSnChildFragment != null && childFragment instanceof RepairManScanSnChildFragment)
            repairManScanSnChildFragment = (RepairManScanSnChildFragment) childFragment;
    }

    public void setChildFragment() {
        // Assigns the inherited childFragmentManager field, so other code using that field gets
        // this fragment's child manager.
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Hiding first means only the child added or shown below is visible after the commit.
        hiddenAllFragment(transaction);
        // The first call creates and adds the child; later calls only show the existing instance.
        if (repairManScanSnChildFragment == null) {
            repairManScanSnChildFragment = new RepairManScanSnChildFragment();
            transaction.add(R.id.rl_scan_container, repairManScanSnChildFragment);
        }else {
            transaction.show(repairManScanSnChildFragment);
        }
        tv_scan_tip_text.setText("请扫描序列号");
        setCommitText("创建维修任务");
        transaction.commit();
    }

    private void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null)
            return;
        if (repairManScanSnChildFragment != null && repairManScanSnChildFragment.isAdded())
            transaction.hide(repairManScanSnChildFragment);
    }

    @Override
    public void scanQRCodeFinish() {
        // This assumes bindView has already created the child; otherwise the dereference fails.
        ArrayList<MultipleItemEntity> multipleItemEntityArrayList = repairManScanSnChildFragment.getMultipleItemEntityArrayList();
        if (multipleItemEntityArrayList.size() < 1) {
            ToastTip.show("请扫描维修物资SN码");
            return;
        }

        Intent intent = new Intent(mActivity, RepairManDetailsActivity.class);
        // Only the first entry is read because setQRCode keeps the list at one entry. TEXT holds
        // the barcode String stored there.
        intent.putExtra("sn", (String) multipleItemEntityArrayList.get(0).getField(MultipleFields.TEXT));
        mActivity.startActivity(intent);
    }

    @Override
    public synchronized void setQRCode(String barCode) {
        if (repairManScanSnChildFragment == null) return;

        ArrayList<MultipleItemEntity> multipleItemEntityArrayList = repairManScanSnChildFragment.getMultipleItemEntityArrayList();

        // Example: the first scan makes the size 1, and a second scan is refused with a toast.
        // Removing the row in the child brings the size back to 0, which allows a new scan.
        if (multipleItemEntityArrayList.size() == 1){
            ToastTip.show("一次只能扫描一个SN号进行维修");
            return;
        }

        // The barcode is stored under TEXT, the field scanQRCodeFinish casts back to String.
        MultipleItemEntity entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                .setField(MultipleFields.TEXT, barCode)
                .build();
        repairManScanSnChildFragment.addSnCodeToList(entity);
        // addSnCodeToList does not redraw, so this call refreshes the rows, the count label and
        // the container visibility.
        repairManScanSnChildFragment.adapterDataChanged();
    }
}
