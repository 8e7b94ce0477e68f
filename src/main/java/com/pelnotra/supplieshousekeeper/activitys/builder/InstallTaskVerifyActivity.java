/*
 * Shows the result of a box scan in one of two fragments, a verify view and a feedback view,
 * inside the same container. onCreate reads the box code, an error flag and the scanned and
 * expected SN lists from the launching intent, works out which expected codes were not scanned,
 * and then opens the verify view. The public getters expose that parsed state. showFragment
 * switches views by hiding every added fragment and then adding or showing one. Back from feedback
 * returns to verify, and an InstallTaskSuccess event on the bus closes the page.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.event.InstallTaskSuccess;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallTaskFeedBackFragment;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallTaskVerifyFragment;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InstallTaskVerifyActivity extends BaseActivity{

    private InstallTaskVerifyFragment installTaskVerifyFragment;
    private InstallTaskFeedBackFragment installTaskFeedBackFragment;

    private String boxCode;
    private boolean isError;
    private ArrayList<String> scancodeList;
    private ArrayList<String> correctcodeList;
    /**
     * Indexes passed to showFragment. currentShowFragment starts at -1, so the first call always
     * builds a view.
     */
    private static final int VERIFY = 1;
    private static final int FEEDBACK = 2;
    private int currentShowFragment = -1;

    /**
     * Expected codes that were not scanned. getData clears and rebuilds it.
     */
    private ArrayList<String> noScanCodeList = new ArrayList<>();
    public final static String CORRECT_CODE_LIST = "CORRECT_CODE_LIST";
    public final static String SCAN_CODE_LIST = "SCAN_CODE_LIST";
    public final static  String BOXCODE = "BOXCODE";
    public final static  String ISERROR = "ISERROR";

    public ArrayList<String> getNoScanCodeList() {
        return noScanCodeList;
    }

    public ArrayList<String> getCorrectcodeList() {
        return correctcodeList;
    }

    public ArrayList<String> getScancodeList() {
        return scancodeList;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public boolean isError() {
        return isError;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // while the page exists.
        EventBus.getDefault().register(this);
        tv_title.setText("确认扫描结果页");
        tv_operate.setVisibility(View.INVISIBLE);
        // getData runs before the first view is shown, so the lists and noScanCodeList are filled
        // by then.
        getData();
        showFragment(VERIFY);
    }

    private void getData() {
        noScanCodeList.clear();
        Intent intent = getIntent();
        boxCode = intent.getStringExtra(BOXCODE);
        isError = intent.getBooleanExtra(ISERROR,false);
        //当前扫描的SN列表
        scancodeList = intent.getStringArrayListExtra(SCAN_CODE_LIST);
        //当前箱的正确的SN列表
        correctcodeList = intent.getStringArrayListExtra(CORRECT_CODE_LIST);

        // Both list extras must be present, since size() is called on them directly.
        int correctcodeListSize = correctcodeList.size();
        int scancodeListSize = scancodeList.size();

        //则说明当前SN中有错误
        if (scancodeListSize > correctcodeListSize) {
            ToastTip.show("扫描的SN号不在当前箱码中，请重新确认扫描。");
            Supplies.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },300);
        }else{
            // Equal sizes skip the comparison and leave noScanCodeList empty. Example: expected
            // [A, B, C] and scanned [A, C] give noScanCodeList [B].
            if(correctcodeListSize != scancodeListSize){
                for (int i=0;i<correctcodeListSize;i++){
                    String correctcode = correctcodeList.get(i);
                    boolean isScanned = false;
                    for (int j=0;j<scancodeListSize;j++){
                        if (scancodeList.get(j).equals(correctcode)){
                            isScanned = true;
                            break;
                        }
                    }
                    if (!isScanned){
                        noScanCodeList.add(correctcode);
                    }
                }
            }
        }
    }

    @Override
    public void showFragment(int index){
        // super.showFragment runs on every call, even when the index is already shown and the rest
        // returns early.
        super.showFragment(index);
        if(currentShowFragment == index){
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding every added fragment first leaves only the chosen one visible. An index other
        // than VERIFY or FEEDBACK hides both and still commits and records that index.
        hiddenAllFragment(ft);
        switch ( index ) {
            case VERIFY:
                // Created lazily on first show and added to rl_container. Later shows reuse the
                // same instance.
                if (installTaskVerifyFragment == null) {
                    installTaskVerifyFragment = new InstallTaskVerifyFragment();
                    ft.add(R.id.rl_container,installTaskVerifyFragment);
                } else {
                    ft.show(installTaskVerifyFragment);
                }
                break;
            case FEEDBACK:
                if (installTaskFeedBackFragment == null) {
                    installTaskFeedBackFragment = new InstallTaskFeedBackFragment();
                    ft.add(R.id.rl_container,installTaskFeedBackFragment);
                } else {
                    ft.show(installTaskFeedBackFragment);
                }
                break;
        }
        ft.commit();
        // Recorded after the commit, so a repeated call for the same view returns early.
        currentShowFragment = index;
    }

    private void hiddenAllFragment(FragmentTransaction ft) {
        if (ft == null)
            return;
        if (installTaskVerifyFragment != null&&installTaskVerifyFragment.isAdded()) {
            ft.hide(installTaskVerifyFragment);
        }
        if (installTaskFeedBackFragment!= null&&installTaskFeedBackFragment.isAdded()) {
            ft.hide(installTaskFeedBackFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Binds a field to the attached instance of its type, but only when that field is
        // still unset.
        if (installTaskVerifyFragment == null&&fragment instanceof InstallTaskVerifyFragment) {
            installTaskVerifyFragment =(InstallTaskVerifyFragment) fragment;
        }
        if (installTaskFeedBackFragment== null&&fragment instanceof InstallTaskFeedBackFragment) {
            installTaskFeedBackFragment =(InstallTaskFeedBackFragment) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InstallTaskSuccess event){
        // Runs on the main thread and closes this page whenever an InstallTaskSuccess is posted
        // while it is registered.
        finish();
    }

    //重新处理返回逻辑
    @Override
    public void onBackPressed() {
        // Back from the feedback view shows the verify view instead of leaving. Otherwise the
        // default back handling runs.
        if (currentShowFragment == FEEDBACK){
            showFragment(VERIFY);
        }else{
            super.onBackPressed();
        }
    }
}
