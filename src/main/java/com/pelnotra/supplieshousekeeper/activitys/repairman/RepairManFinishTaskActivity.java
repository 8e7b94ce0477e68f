/*
 * Hosts three task lists for a repairman (receiving, unboxing check and repair) in one container.
 * It swaps them with hide/show fragment transactions rather than replacing them, so each list
 * keeps its state. Tabs, the search box and the camera scan all lead into showFragment and
 * doSearch, which dispatch on currentShowFragment, the single shared record of which list is
 * visible. The repair tab is reached only after a location permission check through the
 * dispatcher. On that tab the search box opens a map search page, whose result returns through
 * onActivityResult as either a coordinate search or a code search.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallReceiveGoodsFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallerOpenCheckTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.repairman.RepairFragmentType;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class RepairManFinishTaskActivity extends FinishTaskActivity {


    /**
     * Request code for the map search page; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int MAP_LOCATION_REQUEST=101;

    private ImageView iv_camera;

    /**
     * Each of the three fragment references stays null until its tab is first shown. It is then
     * created once in showFragment, or restored in onAttachFragment, and reused afterwards.
     */
    private InstallReceiveGoodsFinishTaskFragment installReceiveGoodsFinishTaskFragment;

    private RepairFinishTaskFragment repairFinishTaskFragment;

    private InstallerOpenCheckTaskFragment installerOpenCheckTaskFragment;


    /*** 当前显示的Fragment类型：1维修 2开箱 3收货*/
    private int currentShowFragment=-1;


    /**传给地图搜索页的搜索类型*/
    private int searchType=2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_finish_task);

        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        iv_camera=findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);

        tv_searchinput=findViewById(R.id.tv_searchinput);


        // Typed search text goes only to the list that is currently visible.
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String searchMsg)
            {
                doSearch(searchMsg);
            }
        });

        tblayout_topbarcontainer=findViewById(R.id.tblayout_topbarcontainer);
        // Tabs are added in the order receive, unbox, repair. The selection listener casts each
        // tab's tag to int, so every tab must carry its type constant as an Integer tag or the
        // cast throws.
        getTopBarItemView("收货",RepairFragmentType.RECEIVE_GOOD);
        getTopBarItemView("开箱",RepairFragmentType.OPEN_CHECK);
        getTopBarItemView("维修",RepairFragmentType.REPAIR_TASK);
        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab onTabSelected) {
                int key = (int) onTabSelected.getTag();
                //地图
                if(key==RepairFragmentType.REPAIR_TASK){
                    startLocationWithCheck();
                }else
                {
                    showFragment(key);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Shows the receive list first; because currentShowFragment starts at -1, this call is
        // never skipped by the equality check in showFragment.
        showFragment(RepairFragmentType.RECEIVE_GOOD);
    }


    /**
     * Forwards the search only to the visible list; while currentShowFragment is still -1, no case
     * matches and nothing happens.
     */
    private void doSearch(String searchMsg)
    {
        switch(currentShowFragment)
        {
            case RepairFragmentType.REPAIR_TASK:
                repairFinishTaskFragment.search(searchMsg);
                break;

            case RepairFragmentType.OPEN_CHECK:
                installerOpenCheckTaskFragment.search(searchMsg);
                break;

            case RepairFragmentType.RECEIVE_GOOD:
                installReceiveGoodsFinishTaskFragment.search(searchMsg);
                break;
        }
    }

    @Override
    public void setCameraResult(String result)
    {
        // Keeps the scanned result as the shared search text, so later tab switches re-run it too.
        // For example, a scan made on the unbox tab is applied again to the receive list when that
        // tab is shown.
        super.setCameraResult(result);
        searchMsg=result;
        switch(currentShowFragment)
        {
            case RepairFragmentType.REPAIR_TASK:
                if(repairFinishTaskFragment!=null)
                {
                    repairFinishTaskFragment.search(searchMsg);
                }
                break;
            case RepairFragmentType.OPEN_CHECK:
                if(installerOpenCheckTaskFragment!=null)
                {
                    installerOpenCheckTaskFragment.search(searchMsg);
                }
                break;
            case RepairFragmentType.RECEIVE_GOOD:
                if(installReceiveGoodsFinishTaskFragment!=null)
                {
                    installReceiveGoodsFinishTaskFragment.search(searchMsg);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the repair tab uses the map page, so results arriving while another tab is shown
        // are ignored.
        switch(currentShowFragment)
        {
            case RepairFragmentType.REPAIR_TASK:
                if(requestCode==MAP_LOCATION_REQUEST&&resultCode==MapLocationSearchActivity.MAP_LOCATION_SUCCESS&&data!=null)
                {
                    int currentSearchType=data.getIntExtra("currentSearchType",-1);
                    // A missing currentSearchType extra reads as -1 and is treated as a failed
                    // search.
                    if(currentSearchType==-1)
                    {
                        ToastTip.show("搜索失败");
                        return;
                    }
                    searchMsg=data.getStringExtra("searchMsg");

                    // Echoes the returned text into the search box before running the search.
                    tv_searchinput.setInputText(searchMsg);
                    //地图搜索
                    if(currentSearchType==InstallSearchEditView.MAP_SEARCH)
                    {
                        // The remembered search type (2 for map, 1 for code) is sent back to the
                        // map page on its next opening, so the page starts in the same mode.
                        searchType=2;
                        // Missing coordinates default to -1.
                        double lat=data.getDoubleExtra("lat",-1);
                        double lon=data.getDoubleExtra("lon",-1);

                        if(repairFinishTaskFragment!=null)
                        {
                            repairFinishTaskFragment.searchLocation(lat,lon);
                        }
                    }
                    //条形码搜索
                    if(currentSearchType==InstallSearchEditView.CODE_SEARCH)
                    {
                        searchType=1;
                        if(repairFinishTaskFragment!=null)
                        {
                            repairFinishTaskFragment.searchCode(searchMsg);
                        }
                    }

                }
                break;
        }
    }

    /**
     * Package-private so the dispatcher in this package can call it once location permission is
     * confirmed.
     */
    void startLocation()
    {
        showFragment(RepairFragmentType.REPAIR_TASK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher match the request code and, if every permission was granted,
        // continue into startLocation.
        RepairManFinishTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void startLocationWithCheck()
    {
        RepairManFinishTaskActivityPermissionsDispatcher.startLocationWithPermissionCheck(this);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch(view.getId())
        {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_camera:
                // Starts the camera scan through an inherited permission-checked method; its
                // result arrives in setCameraResult.
                openScanCameraPageWithCheck();
                break;
        }
    }

    /**
     * 显示具体fragment
     * @param type
     */
    @Override
    public void showFragment(int type)
    {
        // Skipping a repeat of the current type avoids opening a transaction and re-running the
        // search when the same tab is chosen again.
        if(currentShowFragment==type)
        {
            return;
        }
        super.showFragment(type);
        mTransaction=getSupportFragmentManager().beginTransaction();
        // Every added list is hidden first, so only the chosen one ends up visible. A fragment is
        // added on first use and shown on later uses.
        hiddenAllFragment(mTransaction);
        switch(type)
        {
            case RepairFragmentType.REPAIR_TASK:
                if(repairFinishTaskFragment==null)
                {
                    repairFinishTaskFragment=new RepairFinishTaskFragment();
                    mTransaction.add(R.id.container_finishtask,repairFinishTaskFragment);
                }else
                {
                    mTransaction.show(repairFinishTaskFragment);
                }

                // INVISIBLE rather than GONE hides the scan button on the repair tab while keeping
                // its space in the layout.
                iv_camera.setVisibility(View.INVISIBLE);

                // On the repair tab the search box gets the click handler that opens the map
                // search page; the other two tabs remove it.
                tv_searchinput.setMapSearchType(new MapLocationSearchClick());


                break;
            case RepairFragmentType.OPEN_CHECK:
                if(installerOpenCheckTaskFragment==null)
                {
                    installerOpenCheckTaskFragment=new InstallerOpenCheckTaskFragment();
                    mTransaction.add(R.id.container_finishtask,installerOpenCheckTaskFragment);
                }else
                {
                    mTransaction.show(installerOpenCheckTaskFragment);
                }

                iv_camera.setVisibility(View.VISIBLE);

                tv_searchinput.setCancleMapSearchType();



                break;
            case RepairFragmentType.RECEIVE_GOOD:
                if(installReceiveGoodsFinishTaskFragment==null)
                {
                    installReceiveGoodsFinishTaskFragment=new InstallReceiveGoodsFinishTaskFragment();
                    mTransaction.add(R.id.container_finishtask,installReceiveGoodsFinishTaskFragment);
                }else
                {
                    mTransaction.show(installReceiveGoodsFinishTaskFragment);
                }

                iv_camera.setVisibility(View.VISIBLE);

                tv_searchinput.setCancleMapSearchType();

                break;
        }
        mTransaction.commit();
        // The type must be recorded before doSearch, which dispatches on it; the saved search text
        // is then re-applied to the newly shown list.
        currentShowFragment=type;
        doSearch(searchMsg);
    }

    public void hiddenAllFragment(FragmentTransaction transaction)
    {
        if(transaction==null)
        {
            return;
        }
        // Only fragments already added to the manager are hidden; a field that is still null or
        // not yet added is skipped.
        if(installReceiveGoodsFinishTaskFragment!=null&&installReceiveGoodsFinishTaskFragment.isAdded())
        {
            mTransaction.hide(installReceiveGoodsFinishTaskFragment);
        }
        if(installerOpenCheckTaskFragment!=null&&installerOpenCheckTaskFragment.isAdded())
        {
            mTransaction.hide(installerOpenCheckTaskFragment);
        }
        if(repairFinishTaskFragment!=null&&repairFinishTaskFragment.isAdded())
        {
            mTransaction.hide(repairFinishTaskFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        // When the activity is recreated, the fragment manager reattaches the saved fragments, and
        // this callback points the fields at them. showFragment then shows the restored instances
        // instead of adding duplicates.
        if(fragment instanceof InstallReceiveGoodsFinishTaskFragment)
        {
            installReceiveGoodsFinishTaskFragment=(InstallReceiveGoodsFinishTaskFragment)fragment;
        }

        if(fragment instanceof RepairFinishTaskFragment)
        {
            repairFinishTaskFragment=(RepairFinishTaskFragment)fragment;
        }

        if(fragment instanceof InstallerOpenCheckTaskFragment)
        {
            installerOpenCheckTaskFragment=(InstallerOpenCheckTaskFragment)fragment;
        }
    }


    /**
     * 地图搜索点击事件
     */
    private class MapLocationSearchClick implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // This guard keeps the map page from opening if the listener fires while another tab
            // is shown.
            if(currentShowFragment==RepairFragmentType.REPAIR_TASK)
            {
                Intent intent=new Intent(RepairManFinishTaskActivity.this,MapLocationSearchActivity.class);
                // stripToEmpty turns a null search text into an empty string and trims surrounding
                // whitespace.
                intent.putExtra("searchMsg", StringUtils.stripToEmpty(searchMsg));
                intent.putExtra("searchType",searchType);
                startActivityForResult(intent,MAP_LOCATION_REQUEST);
                // Zero animation ids disable the transition animation when the map page opens.
                overridePendingTransition(0, 0);
            }
        }
    }
}
