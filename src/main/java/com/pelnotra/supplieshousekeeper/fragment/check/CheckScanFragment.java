/*
 * Scan screen for the box check that accepts exactly one box code and forwards it to the result
 * screen. Scanned codes go into a ScanBoxChildFragment list: setQRCode refuses a second code, and
 * scanQRCodeFinish reads the first entry's TEXT and asks for the CHECK_RESUTL screen with it.
 */
package com.pelnotra.supplieshousekeeper.fragment.check;

import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.fragment.prepare.ScanBoxChildFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;

public class CheckScanFragment extends BaseScanCodeFragment {

    private ScanBoxChildFragment scanBoxChildFragment;

    private ArrayList<MultipleItemEntity> scanCodeList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanBoxChildFragment = new ScanBoxChildFragment();
        setChildFragment(scanBoxChildFragment);
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState, rootView);
        tv_scan_tip_text.setText("请扫描箱码");
    }

    @Override
    public void scanQRCodeFinish() {
        // Finishing with an empty list only shows a toast and stays on this screen.
        if (scanBoxChildFragment.getAdapter().getData().size()<=0){
            ToastTip.show("请扫描一个箱码");
            return;
        }
        String boxCode = (String) scanBoxChildFragment.getAdapter().getData().get(0).getField(MultipleFields.TEXT);
        showFragment(CheckFragmentType.CHECK_RESUTL,boxCode);
    }

    @Override
    public synchronized void setQRCode(String qrCode) {
        // Synchronized together with this size check, so once one code is held, every later scan
        // is rejected until the list is emptied.
        if (scanBoxChildFragment.getAdapter().getData().size()>0){
            ToastTip.show("一次只能开箱校验一个箱子");
            return;
        }
        MultipleItemEntity entity= MultipleItemEntity.builder().setField(MultipleFields.ITEM_TYPE,ItemType.SCAN)
                .setField(MultipleFields.TEXT,qrCode)
                .build();
        // After inserting at the top, the list is redrawn and the child's box count is refreshed.
        scanBoxChildFragment.addCodeToFirst(entity);
        this.scanBoxChildFragment.notifyDataSetChanged();
        scanBoxChildFragment.setScanBoxNum();
    }
}
