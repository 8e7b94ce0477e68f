/*
 * Hosts the receiving fragment in rl_container and lets that fragment decide whether Back leaves
 * the screen.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.fragment.ScanTaskReceiveGoodsFrament;

/**
 * Receiving goods: hosts ScanTaskReceiveGoodsFrament, which steps back from box scanning to the
 * task page before Back closes the screen.
 */
public class ReceiveTaskActivity extends BaseActivity {
    private ScanTaskReceiveGoodsFrament scanTaskReceiveGoodsFrament;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBarOperateName();
        setTopBarTitle("收货");
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second copy on top.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.rl_container);
        if (restored instanceof ScanTaskReceiveGoodsFrament) {
            scanTaskReceiveGoodsFrament = (ScanTaskReceiveGoodsFrament) restored;
        } else {
            scanTaskReceiveGoodsFrament = new ScanTaskReceiveGoodsFrament();
            getSupportFragmentManager().beginTransaction().add(R.id.rl_container, scanTaskReceiveGoodsFrament).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the fragment reports it can close. Otherwise this
        // method swallows the press.
        if (scanTaskReceiveGoodsFrament.isCloseFragment()) {
            super.onBackPressed();
        }
    }
}
