/*
 * Shows finished quality-check tasks as three tab pages, each a lazily created fragment in one
 * container. The first call in onCreate and every tab selection switch pages the same way. They
 * hide each added fragment, add or show the chosen one, commit, record the choice and send the new
 * page an empty search. Typed searches and setCameraResult go through doSearch to the page named
 * by currentShowFragment. A scan returned to onActivityResult is written into the search box.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.FragmentType;
import com.pelnotra.supplieshousekeeper.fragment.qa.FinishReceiveExpressTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.qa.FinishSendBackExpressTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.qa.GoodQaCheckFinishFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;

public class QaFinishTaskActivity extends FinishTaskActivity {
    /**
     * Each page stays null until it is first shown or reattached after recreation, and doSearch
     * and hiddenAllFragment skip null pages.
     */
    private GoodQaCheckFinishFragment goodQaCheckFinishFragment;
    private FinishReceiveExpressTaskFragment finishReceiveExpressTaskFragment;
    private FinishSendBackExpressTaskFragment finishSendBackExpressTaskFragment;

    private TabLayout.Tab receiveGoodTab;
    private TabLayout.Tab qaCheckTab;
    private TabLayout.Tab sendBackTab;
    private ImageView iv_camera;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up only after this layout is set; rl_back, tv_searchinput and
        // tblayout_topbarcontainer are fields of the parent that are filled here.
        setContentView(R.layout.activity_qa_finish_task);
        rl_back=(RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        iv_camera=findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(this);
        tv_searchinput =findViewById(R.id.tv_searchinput);
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String s) {
                doSearch(s);
            }
        });

        tblayout_topbarcontainer =findViewById(R.id.tblayout_topbarcontainer);
        // Tabs appear in this order, and the listener below expects each tab's tag to hold the
        // FragmentType given here.
        receiveGoodTab=getTopBarItemView("接收物资",FragmentType.GOODE_QA_RECEIVE_FINISH);
        qaCheckTab=getTopBarItemView("产品检测",FragmentType.GOODE_QA_CHEK_FINISH);
        sendBackTab=getTopBarItemView("样品寄回",FragmentType.GOODE_QA_SENDBACK_FINISH);

        // The receive page is shown before the listener is attached, so this first switch does not
        // pass through onTabSelected.
        showFragment(FragmentType.GOODE_QA_RECEIVE_FINISH);

        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is unboxed to an int, so a tab without an Integer tag would throw here;
                // reselecting a tab does nothing.
                int which_tab=(Integer)tab.getTag();
                showFragment(which_tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Text goes only to the visible page, and it is dropped if that page is still null or
     * currentShowFragment matches no case.
     */
    private void doSearch(String s) {
        switch (currentShowFragment){
            case FragmentType.GOODE_QA_CHEK_FINISH:
                if(goodQaCheckFinishFragment ==null) return;
                goodQaCheckFinishFragment.search(s);
                break;
            case FragmentType.GOODE_QA_RECEIVE_FINISH:
                if(finishReceiveExpressTaskFragment ==null) return;
                finishReceiveExpressTaskFragment.search(s);
                break;
            case FragmentType.GOODE_QA_SENDBACK_FINISH:
                if(finishSendBackExpressTaskFragment ==null) return;
                finishSendBackExpressTaskFragment.search(s);
                break;
        }
    }

    @Override
    public final void showFragment(int currentShowFragment) {
        // Asking for the page already shown does nothing, which also skips the empty search at the
        // end.
        if(this.currentShowFragment==currentShowFragment) return;
        super.showFragment(currentShowFragment);
        mTransaction= getSupportFragmentManager().beginTransaction();
        // Everything is hidden first so that only the target is visible after commit. For example,
        // the first move from receive to check hides receive and adds a new check fragment, and
        // later moves only show or hide existing ones.
        hiddenAllFragment(mTransaction);
        switch (currentShowFragment){
            case FragmentType.GOODE_QA_CHEK_FINISH:
                if(goodQaCheckFinishFragment ==null) {
                    goodQaCheckFinishFragment=new GoodQaCheckFinishFragment();
                    mTransaction.add(R.id.container_finishtask, goodQaCheckFinishFragment);
                }else{
                    mTransaction.show(goodQaCheckFinishFragment);
                }
                break;
            case FragmentType.GOODE_QA_RECEIVE_FINISH:
                if(finishReceiveExpressTaskFragment==null) {
                    finishReceiveExpressTaskFragment=new FinishReceiveExpressTaskFragment();
                    mTransaction.add(R.id.container_finishtask, finishReceiveExpressTaskFragment);
                }else{
                    mTransaction.show(finishReceiveExpressTaskFragment);
                }
                break;
            case FragmentType.GOODE_QA_SENDBACK_FINISH:
                if(finishSendBackExpressTaskFragment==null) {
                    finishSendBackExpressTaskFragment=new FinishSendBackExpressTaskFragment();
                    mTransaction.add(R.id.container_finishtask, finishSendBackExpressTaskFragment);
                }else{
                    mTransaction.show(finishSendBackExpressTaskFragment);
                }
                break;
        }
        // commit schedules the change rather than applying it at once, and the field set above is
        // what doSearch uses straight away.
        mTransaction.commit();
        this.currentShowFragment=currentShowFragment;
        // Each real switch sends an empty query to the page just shown.
        doSearch("");
    }

    @Override
    public void setCameraResult(String result) {
        super.setCameraResult(result);
        doSearch(result);
    }

    /**
     * Only fragments that are already added are hidden, and a null transaction is ignored.
     */
    private final void hiddenAllFragment(FragmentTransaction fragmentTransaction){
        if(fragmentTransaction==null) return;
        if(goodQaCheckFinishFragment!=null&&goodQaCheckFinishFragment.isAdded())
            fragmentTransaction.hide(goodQaCheckFinishFragment);
        if(finishReceiveExpressTaskFragment!=null&&finishReceiveExpressTaskFragment.isAdded())
            fragmentTransaction.hide(finishReceiveExpressTaskFragment);
        if(finishSendBackExpressTaskFragment!=null&&finishSendBackExpressTaskFragment.isAdded())
            fragmentTransaction.hide(finishSendBackExpressTaskFragment);
    }

    /**
     * A held reference is set to the attached instance of the same type, so fragments restored
     * after recreation are adopted rather than added again.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof GoodQaCheckFinishFragment){
            goodQaCheckFinishFragment=(GoodQaCheckFinishFragment) fragment;
        }
        if(fragment instanceof FinishReceiveExpressTaskFragment){
            finishReceiveExpressTaskFragment=(FinishReceiveExpressTaskFragment)fragment;
        }
        if(fragment instanceof FinishSendBackExpressTaskFragment){
            finishSendBackExpressTaskFragment=(FinishSendBackExpressTaskFragment)fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 with non-null data is handled, and the scanResult extra, which may
        // be null, goes into the search box.
        if(resultCode==1001&&data!=null){
            String scanResult=data.getStringExtra("scanResult");
            tv_searchinput.setInputText(scanResult);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first; then back closes this screen and the camera icon
        // starts the parent's checked scan flow.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_camera:
                openScanCameraPageWithCheck();
                break;

        }
    }

}
