/*
 * Hosts the stock-preparation flow in one container and switches among a current-task list, a scan
 * screen and a pallet-completion QR screen. showFragment is the single switch point: it hides
 * every cached fragment, adds the requested one on first use or shows it again, commits, and then
 * updates the title and top-bar icons. onAttachFragment fills the cached references from fragments
 * the manager attaches, so restored instances are reused. Scanning goes through the permission
 * dispatcher, which calls startScan once the camera permission is held, and pressing back from the
 * scan or QR screen returns to the list.
 */
package com.pelnotra.supplieshousekeeper.activitys.prepare;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareGoodsCurrentTaskFrgment;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareGoodsQRCodeFrament;
import com.pelnotra.supplieshousekeeper.fragment.prepare.PrepareGoodsScanCodeFrament;
import com.pelnotra.supplieshousekeeper.ui.popup.PrepareAddPopup;

public class PrepareGoodsCurrentTaskActivity extends BaseActivity {
    private static final String TAG = "PrepareGoodsCurrentTaskActivity";
    private FragmentTransaction mTransaction = null;
    private PrepareGoodsCurrentTaskFrgment prepareGoodsCurrentTaskFragment;
    /**
     * Type of the screen now shown, which showFragment compares against to skip re-showing it; it
     * starts at -1 before any screen has been shown.
     */
    private int currentShowFragmentType = -1;
    private PrepareGoodsScanCodeFrament prepareGoodsScanCodeFrament;
    private PrepareGoodsQRCodeFrament prepareGoodsQRCodeFrament = null;
    /**
     * These flags and ids are only stored here and exposed through the public accessors below;
     * nothing else in this class reads them.
     */
    private boolean isAddBox = false;
    public boolean isClickOnlyBox = false;
    private String palletTaskId;
    private String qrcode;
    private PrepareAddPopup prepareAddPopup;
    public void setClickOnlyBox(boolean clickOnlyBox) {
        isClickOnlyBox = clickOnlyBox;
    }

    public boolean isClickOnlyBox() {
        return isClickOnlyBox;
    }

    public void setAddBox(boolean addBox) {
        isAddBox = addBox;
    }

    public void setPalletTaskId(String palletTaskId) {
        this.palletTaskId = palletTaskId;
    }

    public String getPalletTaskId() {
        return palletTaskId;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_add.setVisibility(View.VISIBLE);
        hideTopBarOperateName();
        // rl_back is looked up again and wired to onClick, which only defers to BaseActivity.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        // The first screen shown is the current task list.
        showFragment(PrepareFragmentType.PREPARE_CURRETN_TASK_LIST);

    }
    public boolean isAddBox() {
        return isAddBox;
    }

    @Override
    public void bluetoothOpen() {
        super.bluetoothOpen();
        // Printer setup runs only while the task list is on screen; if Bluetooth opens during the
        // scan or QR screen, nothing is initialised here.
        if (prepareGoodsCurrentTaskFragment != null && currentShowFragmentType == PrepareFragmentType.PREPARE_CURRETN_TASK_LIST) {
            prepareGoodsCurrentTaskFragment.initPrintDevice();
        }
    }
    /**
     * 点击页面来打开点击控件对应的事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only references that are still null are filled, so a fragment the manager reattaches
        // after recreation becomes the cached instance, and showFragment shows it instead of
        // adding a second copy.
        if(prepareGoodsCurrentTaskFragment==null&&fragment instanceof PrepareGoodsCurrentTaskFrgment){
            prepareGoodsCurrentTaskFragment = (PrepareGoodsCurrentTaskFrgment) fragment;
        }
        if(prepareGoodsScanCodeFrament==null&&fragment instanceof PrepareGoodsScanCodeFrament){
            prepareGoodsScanCodeFrament = (PrepareGoodsScanCodeFrament) fragment;
        }

        if(prepareGoodsQRCodeFrament==null&&fragment instanceof PrepareGoodsQRCodeFrament){
            prepareGoodsQRCodeFrament = (PrepareGoodsQRCodeFrament) fragment;
        }


    }

    /**
     * 显示不同的fragment
     *
     * @param type
     */
    @Override
    public final void showFragment(int type) {
        showFragment(type, "");
    }

    @Override
    public final void showFragment(int type, String param) {

        // Re-requesting the current screen does nothing, so repeated taps don't hide and re-add
        // the fragment or reset the title.
        if (currentShowFragmentType == type) {
            return;
        }
        // Each switch uses a fresh transaction, and every case hides all cached fragments first,
        // so only the requested one stays visible after commit.
        mTransaction = getSupportFragmentManager().beginTransaction();
        hideOperateIcon();
        hideTopBarOperateName();
        switch (type) {
            case PrepareFragmentType.PREPARE_CURRETN_TASK_LIST:
                // 当前任务列表
                hiddenAllFragment(mTransaction);
                // Each fragment is created and added once; later switches only show the same
                // instance, which keeps its state.
                if (prepareGoodsCurrentTaskFragment == null) {
                    prepareGoodsCurrentTaskFragment = new PrepareGoodsCurrentTaskFrgment();
                    mTransaction.add(R.id.rl_container, prepareGoodsCurrentTaskFragment);
                } else {
                    mTransaction.show(prepareGoodsCurrentTaskFragment);
                }
                mTransaction.commit();
                currentShowFragmentType = PrepareFragmentType.PREPARE_CURRETN_TASK_LIST;
                setTopBarTitle("当前任务列表");
                // The add icon appears on the list screen.
                iv_add.setVisibility(View.VISIBLE);

                break;
            case PrepareFragmentType.PREPARE_SCAN_CODE:
                //扫码
                hiddenAllFragment(mTransaction);
                if (prepareGoodsScanCodeFrament == null) {
                    prepareGoodsScanCodeFrament = new PrepareGoodsScanCodeFrament();
                    mTransaction.add(R.id.rl_container, prepareGoodsScanCodeFrament);
                } else {
                    mTransaction.show(prepareGoodsScanCodeFrament);
                }
                mTransaction.commit();
                currentShowFragmentType = PrepareFragmentType.PREPARE_SCAN_CODE;
                setTopBarTitle("扫一扫");
                break;
            case PrepareFragmentType.PREPARE_QR_CODE:
                //完成码盘
                hiddenAllFragment(mTransaction);
                if (prepareGoodsQRCodeFrament == null) {
                    prepareGoodsQRCodeFrament = new PrepareGoodsQRCodeFrament();
                    mTransaction.add(R.id.rl_container, prepareGoodsQRCodeFrament);
                } else {
                    mTransaction.show(prepareGoodsQRCodeFrament);
                }
                mTransaction.commit();
                currentShowFragmentType = PrepareFragmentType.PREPARE_QR_CODE;
                setTopBarTitle("完成码盘");
                // The QR screen turns on the edit icon instead.
                iv_edit.setVisibility(View.VISIBLE);
                break;
        }


    }


    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    public void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) {
            return;
        }
        // Fragments not yet created or not yet added to the manager are skipped, because hide
        // needs a fragment that belongs to this manager.
        if (prepareGoodsCurrentTaskFragment != null && prepareGoodsCurrentTaskFragment.isAdded()) {
            mTransaction.hide(prepareGoodsCurrentTaskFragment);
        }
        if (prepareGoodsScanCodeFrament != null && prepareGoodsScanCodeFrament.isAdded()) {
            mTransaction.hide(prepareGoodsScanCodeFrament);
        }
        if (prepareGoodsQRCodeFrament != null && prepareGoodsQRCodeFrament.isAdded()) {
            mTransaction.hide(prepareGoodsQRCodeFrament);
        }


    }

    public void startScanWithCheck() {
        // Goes through the dispatcher so the scan screen opens only once the camera permission is
        // held.
        PrepareGoodsCurrentTaskActivityPermissionsDispatcher.startScanWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that a grant made from the system prompt still opens the scan
        // screen.
        PrepareGoodsCurrentTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Package-private so the dispatcher in this package can call it after the permission check.
     */
    void startScan() {
        showFragment(PrepareFragmentType.PREPARE_SCAN_CODE);
    }


    @Override
    public void onBackPressed() {
        // Back from the scan or QR screen returns to the task list; only on the list does back
        // leave the activity.
        if (currentShowFragmentType == PrepareFragmentType.PREPARE_SCAN_CODE) {
            showFragment(PrepareFragmentType.PREPARE_CURRETN_TASK_LIST);
        } else if (currentShowFragmentType == PrepareFragmentType.PREPARE_QR_CODE) {
            showFragment(PrepareFragmentType.PREPARE_CURRETN_TASK_LIST);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Returns null until the scan screen has been shown or a restored one has been attached.
     */
    public PrepareGoodsScanCodeFrament getPrepareGoodsScanCodeFrament() {
        return prepareGoodsScanCodeFrament;
    }



}
