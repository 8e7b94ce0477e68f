/*
 * Hosts TransferTaskScanSnFragment in rl_container under a title bar with the operate button
 * hidden.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.transfer.TransferTaskScanSnFragment;

/**
 * 转资任务扫码界面
 */
public class TransferTaskScanCodeActivity extends BaseActivity  {
    private TransferTaskScanSnFragment transferTaskScanSnFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_operate.setVisibility(View.INVISIBLE);
        setTopBarTitle("扫一扫");

        transferTaskScanSnFragment = new TransferTaskScanSnFragment();
        FragmentTransaction  transaction = getSupportFragmentManager().beginTransaction();
        // FragmentTransaction添加控件
        transaction.replace(R.id.rl_container,transferTaskScanSnFragment);
        transaction.commit();

    }

}
