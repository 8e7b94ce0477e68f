package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;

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
        scanTaskReceiveGoodsFrament = new ScanTaskReceiveGoodsFrament();
        getSupportFragmentManager().beginTransaction().add(R.id.rl_container, scanTaskReceiveGoodsFrament).commit();
    }

    @Override
    public void onBackPressed() {
        if (scanTaskReceiveGoodsFrament.isCloseFragment()) {
            super.onBackPressed();
        }
    }
}
