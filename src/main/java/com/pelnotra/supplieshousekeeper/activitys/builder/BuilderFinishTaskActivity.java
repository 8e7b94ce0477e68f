/*
 * The builder's finished-task screen has three tabs: receive goods, open-box check and install.
 * Each tab has its own fragment, created lazily in one shared container and then hidden and shown
 * rather than replaced. Selecting a tab calls showFragment directly, except the install tab, which
 * first goes through the location-permission dispatcher and reaches showFragment through
 * startLocation. Search text can come from the search bar, a camera scan or the map search page.
 * It is kept in the inherited searchMsg and applied to the current fragment by doSearch, and
 * showFragment runs the search again so a newly shown tab uses the same text. The install tab
 * switches the bar into map-search mode, and map results are handled only while that tab is
 * current.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.builder.BuilderFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallReceiveGoodsFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallerOpenCheckTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class BuilderFinishTaskActivity extends FinishTaskActivity {

    private InstallFinishTaskFragment installFinishTaskFragment;

    private InstallerOpenCheckTaskFragment installerOpenCheckTaskFragment;

    private InstallReceiveGoodsFinishTaskFragment installReceiveGoodsFinishTaskFragment;

    private ImageView iv_camera;

    /**
     * The value -1 means no tab is shown yet, so the first showFragment call always gets past its
     * same-tab check. Other values are the BuilderFragmentType constants.
     */
    private int currentShowFragment = -1;//1为安装 2为开箱校验 3为收货

    /**
     * MapLocationSearchClick starts the page with this code, and onActivityResult checks it.
     */
    private static final int MAP_LOCATION_REQUEST = 101;

    /**
     * onActivityResult sets this from the returned result, and MapLocationSearchClick sends it to
     * the search page.
     */
    private int searchType = 2;//1 条码号搜索  2地址搜索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_finish_task);
        // rl_back, tv_searchinput, tblayout_topbarcontainer, mTransaction and searchMsg are not
        // declared here; they come from FinishTaskActivity.
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        tv_searchinput = findViewById(R.id.tv_searchinput);
        // Typed searches go to whichever tab's fragment is current.
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String s) {
                doSearch(s);
            }
        });
        tblayout_topbarcontainer = findViewById(R.id.tblayout_topbarcontainer);
        // onTabSelected reads each tab's tag back as one of these BuilderFragmentType constants.
        getTopBarItemView("收货", BuilderFragmentType.RECEIVE_GOOD);
        getTopBarItemView("开箱", BuilderFragmentType.OPEN_CHECK);
        getTopBarItemView("安装", BuilderFragmentType.INSTALL_TASK);
        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is unboxed to int, so it must hold an Integer.
                int currentSelect = (int) tab.getTag();
                if (currentSelect == BuilderFragmentType.INSTALL_TASK) {
                    // The install tab is not shown directly. It appears only once location
                    // permission is held. If permission is denied, the tab stays selected while
                    // the container keeps the previous fragment.
                    startLocationWithCheck();
                    return;
                }
                showFragment(currentSelect);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a tab does nothing, and showFragment would also ignore the same tab.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });
        // The receive-goods tab is shown first. Because currentShowFragment starts at -1, this
        // call always runs.
        showFragment(BuilderFragmentType.RECEIVE_GOOD);
    }

    private void doSearch(String searchMsg) {
        // A type is stored in currentShowFragment only after showFragment has assigned that tab's
        // field, so each case here finds an instance. With -1, nothing happens.
        switch (currentShowFragment) {
            case BuilderFragmentType.INSTALL_TASK:
                installFinishTaskFragment.search(searchMsg);
                break;
            case BuilderFragmentType.OPEN_CHECK:
                installerOpenCheckTaskFragment.search(searchMsg);
                break;
            case BuilderFragmentType.RECEIVE_GOOD:
                installReceiveGoodsFinishTaskFragment.search(searchMsg);
                break;
        }
    }

    @Override
    public void setCameraResult(String searchMsg) {
        // The base class handles the scan result first. The text is then kept for later tab
        // switches and sent to the current fragment, if that fragment exists.
        super.setCameraResult(searchMsg);
        this.searchMsg = searchMsg;
        switch (currentShowFragment) {
            case BuilderFragmentType.INSTALL_TASK:
                if (installFinishTaskFragment != null) {
                    installFinishTaskFragment.search(searchMsg);
                }
                break;
            case BuilderFragmentType.OPEN_CHECK:
                if (installerOpenCheckTaskFragment != null) {
                    installerOpenCheckTaskFragment.search(searchMsg);
                }
                break;
            case BuilderFragmentType.RECEIVE_GOOD:
                if (installReceiveGoodsFinishTaskFragment != null) {
                    installReceiveGoodsFinishTaskFragment.search(searchMsg);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Map results are acted on only while the install tab is current; the open-check and
        // receive tabs ignore them.
        switch (currentShowFragment) {
            case BuilderFragmentType.INSTALL_TASK:
                if (requestCode == MAP_LOCATION_REQUEST && resultCode == MapLocationSearchActivity.MAP_LOCATION_SUCCESS && data != null) {
                    int currentSearchType = data.getIntExtra("currentSearchType", -1);
                    // A return of -1 means the extra was missing. The user gets a toast, and the
                    // stored text and type are unchanged.
                    if (currentSearchType == -1) {
                        ToastTip.show("搜索失败");
                        return;
                    }
                    searchMsg = data.getStringExtra("searchMsg");
                    tv_searchinput.setInputText(searchMsg);
                    if (currentSearchType == InstallSearchEditView.MAP_SEARCH) {
                        searchType = 2;
                        double lat = data.getDoubleExtra("lat", -1);
                        double lon = data.getDoubleExtra("lon", -1);
                        // An empty returned text skips moving the map and goes to searchCode with
                        // that empty text instead.
                        if (StringUtils.isEmpty(searchMsg)) {
                            installFinishTaskFragment.searchCode(searchMsg);
                            return;
                        }
                        // The value -1 is the default for a missing coordinate. Example: lat 31.2
                        // with lon -1 shows the failure toast and leaves the map where it was.
                        if (lat != -1 && lon != -1) {
                            if (installFinishTaskFragment != null) {
                                installFinishTaskFragment.setMapToLocation(lat, lon);
                            }
                        } else {
                            ToastTip.show("搜索安装点位置信息失败，请检查当前输入位置信息是否正确");
                        }
                    }
                    // A code search filters the install fragment by the returned text.
                    if (currentSearchType == InstallSearchEditView.CODE_SEARCH) {
                        searchType = 1;
                        if (installFinishTaskFragment != null) {
                            installFinishTaskFragment.searchCode(searchMsg);
                        }
                    }
                }
                break;
            case BuilderFragmentType.OPEN_CHECK:
                break;
            case BuilderFragmentType.RECEIVE_GOOD:
                break;
        }
    }

    /**
     * Package-private so the dispatcher can call it once location permission is held.
     */
    void startLocation() {
        showFragment(BuilderFragmentType.INSTALL_TASK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher complete a deferred startLocation call.
        BuilderFinishTaskActivityPermissionsDispatcher.onRequestPermissionsResult(BuilderFinishTaskActivity.this, requestCode, grantResults);
    }

    public void startLocationWithCheck() {
        // The dispatcher either calls startLocation at once or requests permission and calls it
        // later from the result.
        BuilderFinishTaskActivityPermissionsDispatcher.startLocationWithPermissionCheck(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_camera:
                openScanCameraPageWithCheck();
                break;
        }
    }

    @Override
    public void showFragment(final int currentSelect) {
        // Selecting the current tab returns early. This avoids re-adding or re-showing a fragment,
        // and the search is not re-run.
        if (currentShowFragment == currentSelect) return;
        super.showFragment(currentSelect);
        mTransaction = getSupportFragmentManager().beginTransaction();
        // Every added fragment is hidden in the same transaction that shows or adds the chosen
        // one, so only one is visible after commit.
        hiddenAllFragment(mTransaction);
        switch (currentSelect) {
            case BuilderFragmentType.INSTALL_TASK:
                // Each fragment is added to the container the first time its tab is shown, and
                // only shown on later visits.
                if (installFinishTaskFragment == null) {
                    installFinishTaskFragment = new InstallFinishTaskFragment();
                    mTransaction.add(R.id.container_finishtask, installFinishTaskFragment);
                } else {
                    mTransaction.show(installFinishTaskFragment);
                }
                // The install tab hides the camera button and puts the search bar into map mode
                // with MapLocationSearchClick. The other two tabs show the camera and cancel map
                // mode.
                iv_camera.setVisibility(View.INVISIBLE);
                tv_searchinput.setMapSearchType(new MapLocationSearchClick());
                break;
            case BuilderFragmentType.OPEN_CHECK:
                if (installerOpenCheckTaskFragment == null) {
                    installerOpenCheckTaskFragment = new InstallerOpenCheckTaskFragment();
                    mTransaction.add(R.id.container_finishtask, installerOpenCheckTaskFragment);
                } else {
                    mTransaction.show(installerOpenCheckTaskFragment);
                }
                iv_camera.setVisibility(View.VISIBLE);
                tv_searchinput.setCancleMapSearchType();
                break;
            case BuilderFragmentType.RECEIVE_GOOD:
                if (installReceiveGoodsFinishTaskFragment == null) {
                    installReceiveGoodsFinishTaskFragment = new InstallReceiveGoodsFinishTaskFragment();
                    mTransaction.add(R.id.container_finishtask, installReceiveGoodsFinishTaskFragment);
                } else {
                    mTransaction.show(installReceiveGoodsFinishTaskFragment);
                }
                iv_camera.setVisibility(View.VISIBLE);
                tv_searchinput.setCancleMapSearchType();
                break;
        }
        mTransaction.commit();
        // The current tab is recorded before doSearch, so the stored text goes to the newly chosen
        // tab's fragment.
        currentShowFragment = currentSelect;
        doSearch(searchMsg);
    }

    public void hiddenAllFragment(FragmentTransaction transaction) {
        // A null transaction hides nothing.
        if (transaction == null) return;
        // Only fragments that are both created and attached are hidden; the rest are skipped.
        if (installReceiveGoodsFinishTaskFragment != null && installReceiveGoodsFinishTaskFragment.isAdded()) {
            mTransaction.hide(installReceiveGoodsFinishTaskFragment);
        }
        if (installerOpenCheckTaskFragment != null && installerOpenCheckTaskFragment.isAdded()) {
            mTransaction.hide(installerOpenCheckTaskFragment);
        }
        if (installFinishTaskFragment != null && installFinishTaskFragment.isAdded()) {
            mTransaction.hide(installFinishTaskFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each field is rebound to the attached fragment of its type, including fragments the
        // system restores when the activity is recreated.
        if (fragment instanceof InstallReceiveGoodsFinishTaskFragment) {
            installReceiveGoodsFinishTaskFragment = (InstallReceiveGoodsFinishTaskFragment) fragment;
        }
        if (fragment instanceof InstallFinishTaskFragment) {
            installFinishTaskFragment = (InstallFinishTaskFragment) fragment;
        }
        if (fragment instanceof InstallerOpenCheckTaskFragment) {
            installerOpenCheckTaskFragment = (InstallerOpenCheckTaskFragment) fragment;
        }
    }

    private class MapLocationSearchClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks arriving while another tab is current are ignored, so the map page opens only
            // from the install tab.
            if (currentShowFragment == BuilderFragmentType.INSTALL_TASK) {
                Intent intent = new Intent(BuilderFinishTaskActivity.this, MapLocationSearchActivity.class);
                // A null or blank stored text is sent as an empty string, and surrounding
                // whitespace is trimmed.
                intent.putExtra("searchMsg", StringUtils.stripToEmpty(searchMsg));
                intent.putExtra("searchType", searchType);
                startActivityForResult(intent, MAP_LOCATION_REQUEST);
                overridePendingTransition(0, 0);
            }
        }
    }
}
