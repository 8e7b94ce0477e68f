/*
 * Hosts an InstallTaskScanFragment in rl_container and closes itself when an InstallTaskSuccess
 * event arrives on the main thread. It registers with the default EventBus in onCreate and
 * unregisters in onDestroy. Back presses go to the fragment's child pages before the screen is
 * left.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.event.InstallTaskSuccess;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallTaskScanFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：创建安装任务
 */
public class InstallTaskActivity1 extends BaseActivity {

    // 扫描页
    private InstallTaskScanFragment installTaskScanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        tv_operate.setVisibility(View.INVISIBLE);

        installTaskScanFragment = new InstallTaskScanFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.rl_container, installTaskScanFragment);
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        // Back from child page type 2 returns to type 1 inside the scan fragment instead of
        // leaving the screen.
        // 当前显示的是类型2的子页面时，返回类型1的子页面
        if (installTaskScanFragment.currentShowFragmentType == InstallTaskScanFragment.SCAN_SN) {
            installTaskScanFragment.setChildFragment(InstallTaskScanFragment.SCAN_BOX);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * When a scan fragment attaches after the field is set, the field is pointed at that attached
     * instance, and onBackPressed then reads it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (installTaskScanFragment != null) {
            if (fragment instanceof InstallTaskScanFragment) {
                installTaskScanFragment = (InstallTaskScanFragment) fragment;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An InstallTaskSuccess event posted while this screen is registered finishes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InstallTaskSuccess event) {
        finish();
    }
}
