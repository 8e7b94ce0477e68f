/*
 * Hosts the repair-task scan fragment in rl_container and closes itself when a RepairTaskSuccess
 * event arrives on EventBus. Registering in onCreate and unregistering in onDestroy limits the
 * time in which that event can finish this activity.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.event.RepairTaskSuccess;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairManTaskScanFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateRepairTaskScanCodeActivity extends BaseActivity {
    private RepairManTaskScanFragment repairManTaskScanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragment is added, so a success event posted at any point while
        // this activity is alive reaches onMessageEvent.
        EventBus.getDefault().register(this);
        tv_operate.setVisibility(View.INVISIBLE);
        repairManTaskScanFragment = new RepairManTaskScanFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps whatever is in rl_container for a fresh scan fragment on every onCreate.
        beginTransaction.replace(R.id.rl_container, repairManTaskScanFragment);
        beginTransaction.commit();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // The field is refreshed only when it is already set.
        if (repairManTaskScanFragment != null && fragment instanceof RepairManTaskScanFragment) {
            repairManTaskScanFragment = (RepairManTaskScanFragment) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handled on the main thread, so finish() runs there whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void onMessageEvent(RepairTaskSuccess event) {
        this.finish();
    }
}
