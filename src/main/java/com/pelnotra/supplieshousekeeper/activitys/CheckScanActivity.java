/*
 * Open-box check screen that puts one fragment in rl_container for each step and sets the matching
 * title. onCreate starts on the scan page. showFragment takes a page index and, for the result and
 * feedback pages, the box code that page is built for.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.fragment.check.CheckFeedBackFragment;
import com.pelnotra.supplieshousekeeper.fragment.check.CheckFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.check.CheckResultFragment;
import com.pelnotra.supplieshousekeeper.fragment.check.CheckScanFragment;

/**
 * Open-box check: scan one box (page 0), its check result (page 1) and the error feedback
 * (page 2). Each page starts fresh for the box code it is given.
 */
public class CheckScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBarOperateName();
        showFragment(CheckFragmentType.CHECK_SCAN);
    }

    @Override
    public void showFragment(int index) {
        // The scan page needs no box code, so an empty one is passed.
        showFragment(index, "");
    }

    @Override
    public void showFragment(int index, String boxCode) {
        Fragment fragment;
        switch (index) {
            case CheckFragmentType.CHECK_RESUTL:
                fragment = CheckResultFragment.newInstance(boxCode);
                setTopBarTitle("校验结果");
                break;
            case CheckFragmentType.CHEK_FEEBBACK:
                fragment = CheckFeedBackFragment.newInstance(boxCode);
                setTopBarTitle("异常反馈");
                break;
            // CHECK_SCAN and any unknown index both open a new scan page.
            default:
                fragment = new CheckScanFragment();
                setTopBarTitle("开箱校验");
                break;
        }
        // replace drops the previous page, so each switch builds the new page from scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_container, fragment).commit();
    }
}
