/*
 * Base screen for finished-task lists, with a top bar, a search input that can take a scanned
 * code, and a tab strip that callers fill through getTopBarItemView. Switching fragments posts a
 * ClearInputTextEvent. This activity, registered on the EventBus from onCreate until onDestroy,
 * receives it on the main thread and empties the search input and searchMsg. The camera path runs
 * from openScanCameraPageWithCheck through the permission dispatcher to openScanCameraPage, which
 * starts ScanCodeActivity with code 1001. The returned scanResult is written to the search box and
 * passed to setCameraResult, which is empty here and may be overridden.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.event.ClearInputTextEvent;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FinishTaskActivity extends BaseActivity {
    public RelativeLayout rl_back;
    public TextView tv_title;
    public TextView tv_operate;
    public FinishTaskSearchEditView tv_searchinput;
    public TabLayout tblayout_topbarcontainer;
    public int currentShowFragment = -1;
    public FragmentTransaction mTransaction;
    public String searchMsg;
    private static final String TAG = "FinishTaskActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishtask);
        // Registration is paired with the unregister in onDestroy; EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);
        tv_searchinput = findViewById(R.id.tv_searchinput);
        tblayout_topbarcontainer = findViewById(R.id.tblayout_topbarcontainer);
    }

    @Override
    public final void setTopBarTitle(String topBarTitle) {
        tv_title.setText(topBarTitle);
    }
    public final void hiddenTopBarContainer(){
        tblayout_topbarcontainer.setVisibility(View.GONE);
    }

    @Override
    public void showFragment(int flag){
        super.showFragment(flag);
        // The event is posted after the switch, so the search text and searchMsg are cleared for
        // the newly shown fragment.
        EventBus.getDefault().post(new ClearInputTextEvent());
    }
    /**
     * 打开相机页面
     */
    void openScanCameraPage(){
        Intent intent = new Intent();
        intent.setClass(this,ScanCodeActivity.class);
        // 1001 must match the check in onActivityResult, or the scan result is dropped.
        startActivityForResult(intent, 1001);
    }

    /**
     * Creates a tab, stores flag as its tag, and adds it to the strip at once. The tab is returned
     * so that the caller can adjust it further.
     */
    public final TabLayout.Tab getTopBarItemView(String name,int flag){
        TabLayout.Tab tab = tblayout_topbarcontainer.newTab() ;
        tab.setTag(flag);
        tab.setText(name);
        tblayout_topbarcontainer.addTab(tab);
        return tab;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. When the scanner returns no Intent, for example when it is
        // closed, data is null and nothing changes.
        if(requestCode == 1001 && data != null){
            String scanResult = data.getStringExtra("scanResult");
            LoggerUtil.e(TAG,"scanResult:" + scanResult);
            // The scan text fills the search input before subclasses see it through
            // setCameraResult.
            tv_searchinput.setInputText(scanResult);
            setCameraResult(scanResult);

        }
    }
    public void setCameraResult(String result){

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }
    public void openScanCameraPageWithCheck(){
        FinishTaskActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FinishTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearInputTextEvent event) {
        // Guards the case where the field is not set yet, because registration happens before the
        // view lookup in onCreate.
        if(tv_searchinput != null){
            tv_searchinput.setInputText("");
            searchMsg = "";
        }
    }
}
