/*
 * Hosts RepairManDetailsFragment for creating a repair task. It keeps the "sn" intent extra
 * available through getSnCode. When a result arrives with result code 1001, it passes the
 * "scanResult" extra to the fragment as the replacement serial number. The fragment is reused
 * after recreation instead of being added a second time.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairManDetailsFragment;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

/**
 * 创建维修任务：承载维修详情 Fragment，并把扫码结果交给它
 */
public class RepairManDetailsActivity extends BaseActivity {

    private static final String TAG = "RepairManDetailsActivity";
    private RepairManDetailsFragment repairManDetailsFragment;
    /**
     * Read from the "sn" extra in onCreate. It is null when the extra is absent.
     */
    private String snCode;

    public String getSnCode() {
        return snCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is created, so getSnCode already returns its value once the
        // fragment exists.
        getData();
        tv_title.setText("创建维修任务");
        tv_operate.setVisibility(View.INVISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment into
        // rl_container. Looking it up here avoids stacking a second instance on top of it.
        Fragment restored = fragmentManager.findFragmentById(R.id.rl_container);
        if (restored instanceof RepairManDetailsFragment) {
            repairManDetailsFragment = (RepairManDetailsFragment) restored;
        } else {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            repairManDetailsFragment = new RepairManDetailsFragment();
            beginTransaction.add(R.id.rl_container, repairManDetailsFragment);
            beginTransaction.commit();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any result with code 1001 and data is treated as a
        // scan, and a missing "scanResult" is passed on as null.
        if (resultCode == 1001 && data != null) {
            String scanResult = data.getStringExtra("scanResult");
            if (repairManDetailsFragment != null)
                repairManDetailsFragment.setReplaceSnCode(scanResult);
            LoggerUtil.e(TAG, "scanResult:" + scanResult);
        }
    }

    private void getData() {
        snCode = getIntent().getStringExtra("sn");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The field is null during super.onCreate, so a fragment restored then is not taken here.
        // The lookup in onCreate picks it up instead.
        if (repairManDetailsFragment != null && fragment instanceof RepairManDetailsFragment) {
            repairManDetailsFragment = (RepairManDetailsFragment) fragment;
        }
    }

}
