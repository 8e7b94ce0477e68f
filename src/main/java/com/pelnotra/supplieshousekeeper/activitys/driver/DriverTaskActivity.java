/*
 * Driver task list with two tabs, finished and in-progress transports, each backed by its own
 * fragment in container_finishtask. A tab selection calls showFragment, which hides both fragments
 * and then shows or lazily adds the chosen one. Search text, whether typed or returned by the
 * camera scanner, goes to whichever fragment currentShowFragment names. After a restore the
 * existing fragments are found again before the first page is chosen, so showFragment shows them
 * instead of adding duplicates.
 */
package com.pelnotra.supplieshousekeeper.activitys.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverCurrentTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.driver.DriverFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;

public class DriverTaskActivity extends FinishTaskActivity {
    /**
     * These values serve as the tab tags, the showFragment types and the "showIndex" intent extra.
     */
    public static final int FINISH_TRANSPORT = 1;
    public static final int CURRENT_TRANSPORT = 2;
    private DriverFinishTaskFragment driverFinishTaskFragment;
    private DriverCurrentTaskFragment driverCurrentTaskFragment;
    /**
     * -1 matches neither type, so the first showFragment call always runs.
     */
    private int currentShowFragment = -1;

    private TabLayout.Tab finishTransport;
    private TabLayout.Tab currentTransport;
    private ImageView iv_camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_finish_task);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        tv_searchinput = findViewById(R.id.tv_searchinput);
        tblayout_topbarcontainer = findViewById(R.id.tblayout_topbarcontainer);
        // The tab tags must be these int constants, because onTabSelected unboxes getTag() to an
        // int.
        finishTransport = getTopBarItemView("已完成任务", DriverTaskActivity.FINISH_TRANSPORT);
        currentTransport = getTopBarItemView("正在进行任务", DriverTaskActivity.CURRENT_TRANSPORT);
        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int showfragment = (int) tab.getTag();
                showFragment(showfragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Typed searches go only to the fragment on screen.
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String keywords) {
                doSearch(keywords);
            }
        });
        // The lookup must run before getShowIndexPage; otherwise showFragment would see null
        // fields and add a second copy of a fragment the manager already restored.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DriverFinishTaskFragment) {
                    driverFinishTaskFragment = (DriverFinishTaskFragment) fragment;
                } else if (fragment instanceof DriverCurrentTaskFragment) {
                    driverCurrentTaskFragment = (DriverCurrentTaskFragment) fragment;
                }
            }
        }
        getShowIndexPage();
    }

    /**
     * A search is dropped when no page has been chosen yet (-1) or when the target fragment does
     * not exist.
     */
    private void doSearch(String keywords) {
        switch (currentShowFragment) {
            case CURRENT_TRANSPORT:
                if (driverCurrentTaskFragment != null) {
                    driverCurrentTaskFragment.search(keywords);
                }
                break;
            case FINISH_TRANSPORT:
                if (driverFinishTaskFragment != null) {
                    driverFinishTaskFragment.search(keywords);
                }
                break;
        }
    }

    /**
     * Only "showIndex" equal to 2 opens the in-progress tab; a missing extra (-1) or any other
     * value opens the finished tab.
     */
    private void getShowIndexPage() {
        int showIndexPage = getIntent().getIntExtra("showIndex", -1);
        if (showIndexPage == CURRENT_TRANSPORT) {
            // If select() already triggered the listener, the guard in showFragment turns the next
            // call into a no-op; otherwise that call performs the switch.
            currentTransport.select();
            showFragment(CURRENT_TRANSPORT);
        } else {
            finishTransport.select();
            showFragment(FINISH_TRANSPORT);
        }
    }

    @Override
    public void showFragment(int currentType) {
        // Returning early keeps reselecting the current tab from repeating the transaction and the
        // empty search.
        if (this.currentShowFragment == currentType) {
            return;
        }
        super.showFragment(currentType);
        mTransaction = getSupportFragmentManager().beginTransaction();
        switch (currentType) {
            case FINISH_TRANSPORT:
                // Both fragments are hidden first so that only the chosen one is visible once the
                // transaction commits.
                hiddenAllFragment(mTransaction);
                if (driverFinishTaskFragment == null) {
                    driverFinishTaskFragment = new DriverFinishTaskFragment();
                    mTransaction.add(R.id.container_finishtask, driverFinishTaskFragment);
                } else {
                    mTransaction.show(driverFinishTaskFragment);
                }
                mTransaction.commit();
                break;
            case CURRENT_TRANSPORT:
                hiddenAllFragment(mTransaction);
                if (driverCurrentTaskFragment == null) {
                    driverCurrentTaskFragment = new DriverCurrentTaskFragment();
                    mTransaction.add(R.id.container_finishtask, driverCurrentTaskFragment);
                } else {
                    mTransaction.show(driverCurrentTaskFragment);
                }
                mTransaction.commit();
                break;
        }
        // The type is stored before doSearch runs, so the empty search reaches the newly shown
        // fragment. For example, switching to 2 calls driverCurrentTaskFragment.search("").
        this.currentShowFragment = currentType;
        doSearch("");
    }

    /**
     * Each fragment is hidden only if it exists and is added; a fragment not yet created is
     * skipped.
     */
    public void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        if (driverCurrentTaskFragment != null && driverCurrentTaskFragment.isAdded()) {
            mTransaction.hide(driverCurrentTaskFragment);
        }
        if (driverFinishTaskFragment != null && driverFinishTaskFragment.isAdded()) {
            mTransaction.hide(driverFinishTaskFragment);
        }
    }

    /**
     * A scanned code fills the search box and is searched in the current tab's fragment, the same
     * routing doSearch uses.
     */
    @Override
    public void setCameraResult(String result) {
        super.setCameraResult(result);
        tv_searchinput.setInputText(result);
        switch (currentShowFragment) {
            case CURRENT_TRANSPORT:
                if (driverCurrentTaskFragment != null) {
                    driverCurrentTaskFragment.search(result);
                }
                break;
            case FINISH_TRANSPORT:
                if (driverFinishTaskFragment != null) {
                    driverFinishTaskFragment.search(result);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_camera:
                // The scan is started through the inherited permission-checked entry point, and
                // its text comes back through setCameraResult.
                openScanCameraPageWithCheck();
                break;
            case R.id.rl_back:
                finish();
        }
    }

}
