/*
 * Shows finished preparation tasks as two tabs, a pallet list and a box-code list, each in its own
 * fragment inside one container. Tab selection, the search field and camera results all feed the
 * fragment that is current. showFragment swaps the visible fragment and clears the search, while
 * doSearch and setCameraResult pass text to that fragment's search. The pallet fragment is created
 * in onCreate and the box fragment only on the first switch to its tab; onAttachFragment picks up
 * instances the manager restores.
 */
package com.pelnotra.supplieshousekeeper.activitys.prepare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareGoodsFinishBoxFragment;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareGoodsFinishPalletFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;

/**
 * 一个容器里面放两个Fragment
 */
public class PrepareGoodsFinishTaskAcitivity extends FinishTaskActivity {
    private static final String TAG = "PrepareGoodsFinishTaskAcitivity";
    private PrepareGoodsFinishPalletFragment prepareGoodsFinishPalletFragment;
    private PrepareGoodsFinishBoxFragment prepareGoodsFinishBoxFragment;
    private TabLayout.Tab palletTopBar;
    private TabLayout.Tab boxTopBar;
    private ImageView iv_camera;
    /**
     * These values are both the tab tags and the values of currentShowFragment; getTopBarItemView
     * receives them so that onTabSelected can read them back with tab.getTag().
     */
    private static final int PALLET = 1;//托盘
    private static final int BOX = 2;//箱号
    /**
     * Starts at PALLET because onCreate adds the pallet fragment directly, so selecting the pallet
     * tab first does nothing in showFragment.
     */
    private int currentShowFragment = PALLET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_finish_task);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        tv_searchinput = (FinishTaskSearchEditView) findViewById(R.id.tv_searchinput);
        tv_searchinput.setHintText("请输入要搜索的箱号");
        // Submitted search text goes to whichever tab is current.
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String inputText) {
                doSearch(inputText);
            }
        });
        tblayout_topbarcontainer = (TabLayout) findViewById(R.id.tblayout_topbarcontainer);
        palletTopBar = getTopBarItemView("托盘列表",PALLET);
        boxTopBar = getTopBarItemView("箱码列表",BOX);


        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the PALLET or BOX value given when the tab was built.
                int tag = (Integer) tab.getTag();
                switch (tag){
                    case PALLET:
                        showFragment(PALLET);
                        break;
                    case BOX:
                        showFragment(BOX);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The field can already be set here when onAttachFragment has received a fragment the
        // manager restored; in that case it is shown rather than added again.
        if (prepareGoodsFinishPalletFragment == null) {
            initPrepareGoodsFinishPallet();
        } else {
            mTransaction = getSupportFragmentManager().beginTransaction();
            hiddenAllFragment(mTransaction);
            mTransaction.show(prepareGoodsFinishPalletFragment);
            mTransaction.commit();
        }
    }

    private void doSearch(String inputText) {
        // Routes the text only to the current tab's fragment; the two checks are exclusive because
        // currentShowFragment holds a single value.
        if(currentShowFragment==PALLET){
            prepareGoodsFinishPalletFragment.search(inputText);
        }
        if(currentShowFragment==BOX){
            prepareGoodsFinishBoxFragment.search(inputText);
        }
    }
    @Override
    public void setCameraResult(String result) {
        // Unlike doSearch, this checks for null fragments, so a result arriving before the box tab
        // was ever opened is dropped.
        super.setCameraResult(result);
        if(currentShowFragment==PALLET){
            if(prepareGoodsFinishPalletFragment!=null){
                prepareGoodsFinishPalletFragment.search(result);
            }
        }
        if(currentShowFragment==BOX){
            if(prepareGoodsFinishBoxFragment!=null){
                prepareGoodsFinishBoxFragment.search(result);
            }
        }
    }


    @Override
    public final void showFragment(int type) {

        // Reselecting the current tab does nothing. For example, starting on PALLET, choosing BOX
        // hides the pallet fragment, creates and adds the box fragment, sets currentShowFragment
        // to BOX and runs an empty search on it.
        if (currentShowFragment == type) {
            return;
        }
        super.showFragment(type);

        mTransaction = getSupportFragmentManager().beginTransaction();
        hiddenAllFragment(mTransaction);
        switch (type) {
            case BOX:
                if (prepareGoodsFinishBoxFragment == null) {
                    prepareGoodsFinishBoxFragment = new PrepareGoodsFinishBoxFragment();
                    mTransaction.add(R.id.container_finishtask, prepareGoodsFinishBoxFragment);
                } else {
                    mTransaction.show(prepareGoodsFinishBoxFragment);
                }
                break;

            case PALLET:
                if (prepareGoodsFinishPalletFragment == null) {
                    prepareGoodsFinishPalletFragment = new PrepareGoodsFinishPalletFragment();
                    mTransaction.add(R.id.container_finishtask, prepareGoodsFinishPalletFragment);
                } else {
                    mTransaction.show(prepareGoodsFinishPalletFragment);
                }
                break;
            default:
                break;
        }
        mTransaction.commit();
        currentShowFragment = type;
        // Each tab switch clears the filter by searching with an empty string on the newly current
        // fragment.
        doSearch("");
    }

    private void initPrepareGoodsFinishBox() {
        prepareGoodsFinishBoxFragment = new PrepareGoodsFinishBoxFragment();
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(R.id.container_finishtask, prepareGoodsFinishBoxFragment);
        mTransaction.commit();
    }

    private void initPrepareGoodsFinishPallet() {
        prepareGoodsFinishPalletFragment = new PrepareGoodsFinishPalletFragment();
        mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.add(R.id.container_finishtask, prepareGoodsFinishPalletFragment);
        mTransaction.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private final void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        // Fragments not created or not yet added to the manager are skipped.
        if (prepareGoodsFinishPalletFragment != null && prepareGoodsFinishPalletFragment.isAdded()) {
            transaction.hide(prepareGoodsFinishPalletFragment);
        }
        if (prepareGoodsFinishBoxFragment != null && prepareGoodsFinishBoxFragment.isAdded()) {
            transaction.hide(prepareGoodsFinishBoxFragment);
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only null fields are filled, so references already set by showFragment or onCreate are
        // kept.
        if(prepareGoodsFinishPalletFragment==null&&fragment instanceof PrepareGoodsFinishPalletFragment){
            prepareGoodsFinishPalletFragment = (PrepareGoodsFinishPalletFragment) fragment;
        }
        if(prepareGoodsFinishBoxFragment==null&&fragment instanceof PrepareGoodsFinishBoxFragment){
            prepareGoodsFinishBoxFragment = (PrepareGoodsFinishBoxFragment) fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; a result code of 1001 with a
        // scanResult extra puts the scanned text into the search field.
        switch (resultCode){
            case 1001:
                //扫码查询
                if(data!=null){
                    String scanResult = data.getStringExtra("scanResult");
                    tv_searchinput.setInputText(scanResult);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_camera:
                // Camera scanning goes through a permission-checked call in the base class.
                openScanCameraPageWithCheck();
                break;
        }
    }


}
