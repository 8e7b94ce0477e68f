/*
 * Runs the shipping-task flow in one container by switching among four fragments: the current task
 * list, the box-code scanner, the pending-assignment list and the QR/finished view. showFragment
 * hides every added fragment, then adds or shows the requested one in a single transaction and
 * updates the top bar. currentShowFragmentType records which fragment is visible, suppresses
 * repeat requests and drives onBackPressed. Entering the scanner from startScanWithCheck clears
 * sendTaskId and goes through the generated dispatcher, so startScan runs only once camera
 * permission is held. sendTaskId and the scanned box list are exposed through public accessors.
 */
package com.pelnotra.supplieshousekeeper.activitys.send;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.send.SendFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsCurrentTaskFrgment;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsQRCodeFrament;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsScanCodeFrament;
import com.pelnotra.supplieshousekeeper.fragment.send.SendGoodsTemporaryStorageTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;

import java.util.LinkedList;

/**
 * @decrption 发货执行任务页
 */

public class SendGoodsCurrentTaskActivity extends BaseActivity {
    /**
     * One field per fragment type. Each stays null until its fragment is first shown or
     * re-attached; after that the same instance is shown and hidden rather than recreated.
     */
    private SendGoodsQRCodeFrament sendGoodsQRCodeFrament;
    private SendGoodsTemporaryStorageTaskFragment sendGoodsTemporaryStorageTaskFragment;
    private SendGoodsCurrentTaskFrgment sendGoodsCurrentTaskFrgment;
    private SendGoodsScanCodeFrament sendGoodsScanCodeFrament;

    /**
     * Holds the transaction of the latest showFragment call. hiddenAllFragment queues its hide
     * operations on this field, so the field must be assigned before that method is called.
     */
    private FragmentTransaction mTransaction;
    /**
     * Starts at -1, meaning nothing is shown yet; the early return in showFragment compares the
     * requested type against this value.
     */
    private int currentShowFragmentType = -1;

    /**
     * startScanWithCheck resets this to an empty string before each scan session; setSendTaskId
     * can set it again.
     */
    private String sendTaskId;  //装货任务id

    public void setSendTaskId(String sendTaskId) {
        this.sendTaskId = sendTaskId;
    }

    public String getSendTaskId() {
        return sendTaskId;
    }

    /**
     * Returns the scan fragment's list only while that fragment is attached. Otherwise, including
     * before the scanner has ever been shown, it returns a new empty list.
     */
    public LinkedList<MultipleItemEntity> getScanBoxCodeList(){
        if(sendGoodsScanCodeFrament!=null && sendGoodsScanCodeFrament.isAdded()){
            return (LinkedList<MultipleItemEntity>) sendGoodsScanCodeFrament.getScanList();
        }
        return new LinkedList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list fragment shown next calls showTopBarOperateName, so this action label is
        // visible while the list is on screen.
        setTopBarOperateName("新增任务");
        setTopBarTitle("正在执行发货任务");
        showFragment(SendFragmentType.SEND_CURRETN_TASK_LIST);
    }

    /**
     * Package-private so the dispatcher in the same package can call it once the permission is
     * held; calling it directly skips the camera check.
     */
    void startScan(){
        showFragment(SendFragmentType.SEND_SCAN_CODE);
    }

    /**
     * 开始选择装货页面
     */
    public void startScanWithCheck(){
        // Each new scan session begins with no task id; the id is cleared before the permission
        // check, so it is cleared even if the permission is then denied.
        sendTaskId = "";
        SendGoodsCurrentTaskActivityPermissionsDispatcher.startScanWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to the dispatcher, which acts only on its own request code and
        // starts scanning only when the results verify as granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SendGoodsCurrentTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // Each field takes the attached fragment of its type, so fragments restored after
        // recreation are adopted instead of being added again.
        if (fragment instanceof SendGoodsCurrentTaskFrgment){
            sendGoodsCurrentTaskFrgment = (SendGoodsCurrentTaskFrgment) fragment;
        }
        if (fragment instanceof SendGoodsScanCodeFrament){
            sendGoodsScanCodeFrament = (SendGoodsScanCodeFrament) fragment;
        }
        if (fragment instanceof SendGoodsQRCodeFrament){
            sendGoodsQRCodeFrament = (SendGoodsQRCodeFrament) fragment;
        }
        if (fragment instanceof SendGoodsTemporaryStorageTaskFragment){
            sendGoodsTemporaryStorageTaskFragment = (SendGoodsTemporaryStorageTaskFragment) fragment;
        }
    }

    @Override
    final public void showFragment(int type) {
        // Passes an empty content string; the two-argument form never reads content.
        showFragment(type,"");
    }

    @Override
    final public void showFragment(int type, String content){
        //避免重复显示已显示的fragment
        if(currentShowFragmentType == type){
            return;
        }
        // Every case follows the same order: begin a transaction, hide all added fragments, add
        // the target on first use or show it, commit, then record the type and set the top-bar
        // state.
        switch (type){
            //执行发货任务
            case SendFragmentType.SEND_CURRETN_TASK_LIST:
                //隐藏全部fragment
                mTransaction = getSupportFragmentManager().beginTransaction();
                hiddenAllFragment(mTransaction);
                // A null field means the fragment was neither created here nor adopted by
                // onAttachFragment, so it is added to rl_container; otherwise it is only shown.
                if(sendGoodsCurrentTaskFrgment == null){
                    sendGoodsCurrentTaskFrgment = new SendGoodsCurrentTaskFrgment();
                    mTransaction.add(R.id.rl_container,sendGoodsCurrentTaskFrgment);
                }else{
                    mTransaction.show(sendGoodsCurrentTaskFrgment);
                }
                mTransaction.commit();

                // Recorded after the commit, so the next request for this type returns early.
                currentShowFragmentType = SendFragmentType.SEND_CURRETN_TASK_LIST;

                //编辑按钮显示
                setEditIconDisplay(false);

                showTopBarOperateName();
                setTopBarTitle("正在执行发货任务");

                // Returning to the list calls clearScanData on the scanner, but only when the
                // scanner is attached.
                if(sendGoodsScanCodeFrament != null && sendGoodsScanCodeFrament.isAdded()){
                    sendGoodsScanCodeFrament.clearScanData();
                }

                break;

            case SendFragmentType.SEND_SCAN_CODE:
                mTransaction = getSupportFragmentManager().beginTransaction();
                hiddenAllFragment(mTransaction);
                if(sendGoodsScanCodeFrament == null){
                    sendGoodsScanCodeFrament = new SendGoodsScanCodeFrament();
                    mTransaction.add(R.id.rl_container,sendGoodsScanCodeFrament);
                }else{
                    mTransaction.show(sendGoodsScanCodeFrament);
                }
                mTransaction.commit();

                currentShowFragmentType = SendFragmentType.SEND_SCAN_CODE;

                // Scanning hides the top-bar action label; only the list case shows it again.
                hideTopBarOperateName();
                setEditIconDisplay(false);
                setTopBarTitle("扫一扫");
                break;
            case SendFragmentType.SEND_TEMPORARY_STORAGE:
                mTransaction = getSupportFragmentManager().beginTransaction();
                hiddenAllFragment(mTransaction);
                if(sendGoodsTemporaryStorageTaskFragment == null){
                    sendGoodsTemporaryStorageTaskFragment = new SendGoodsTemporaryStorageTaskFragment();
                    mTransaction.add(R.id.rl_container,sendGoodsTemporaryStorageTaskFragment);
                }else{
                    mTransaction.show(sendGoodsTemporaryStorageTaskFragment);
                }
                mTransaction.commit();
                setEditIconDisplay(false);
                currentShowFragmentType = SendFragmentType.SEND_TEMPORARY_STORAGE;

                hideTopBarOperateName();
                setTopBarTitle("待分配任务");
                break;
            case SendFragmentType.SEND_QR_CODE:
                mTransaction = getSupportFragmentManager().beginTransaction();
                hiddenAllFragment(mTransaction);
                if(sendGoodsQRCodeFrament == null){
                    sendGoodsQRCodeFrament = new SendGoodsQRCodeFrament();
                    mTransaction.add(R.id.rl_container,sendGoodsQRCodeFrament);
                }else{
                    mTransaction.show(sendGoodsQRCodeFrament);
                }
                mTransaction.commit();

                // Reads the previous type before it is overwritten below, so removeFirstPageId
                // runs only on a move from the pending list to the QR view.
                if(currentShowFragmentType == SendFragmentType.SEND_TEMPORARY_STORAGE){
                    removeFirstPageId();
                }

                currentShowFragmentType = SendFragmentType.SEND_QR_CODE;

                // Only the QR view turns the edit icon on; every other case turns it off.
                setEditIconDisplay(true);

                hideTopBarOperateName();
                setTopBarTitle("已完成装车任务");

                break;
        }
    }

    /**
     * Returns at once on a null transaction. Fragments that are null or not yet added are skipped,
     * and hide operations are queued on mTransaction.
     */
    public void hiddenAllFragment(FragmentTransaction transaction){
        if(transaction == null){
            return;
        }
        if(sendGoodsCurrentTaskFrgment != null && sendGoodsCurrentTaskFrgment.isAdded()){
            mTransaction.hide(sendGoodsCurrentTaskFrgment);
        }
        if(sendGoodsScanCodeFrament != null && sendGoodsScanCodeFrament.isAdded()){
            mTransaction.hide(sendGoodsScanCodeFrament);
        }
        if(sendGoodsTemporaryStorageTaskFragment != null && sendGoodsTemporaryStorageTaskFragment.isAdded()){
            mTransaction.hide(sendGoodsTemporaryStorageTaskFragment);
        }
        if(sendGoodsQRCodeFrament != null && sendGoodsQRCodeFrament.isAdded()){
            mTransaction.hide(sendGoodsQRCodeFrament);
        }
    }

    @Override
    public void onBackPressed() {

        // Back steps the QR and scan views back to the task list, and the pending list back to the
        // scanner. That last step calls showFragment directly, so it skips the permission check
        // and does not reset sendTaskId. Only from the list, or before any type is recorded, does
        // the activity close.
        if(currentShowFragmentType == SendFragmentType.SEND_QR_CODE || currentShowFragmentType == SendFragmentType.SEND_SCAN_CODE){
            showFragment(SendFragmentType.SEND_CURRETN_TASK_LIST);
        }else if(currentShowFragmentType == SendFragmentType.SEND_TEMPORARY_STORAGE){
            showFragment(SendFragmentType.SEND_SCAN_CODE);
        }else{
            super.onBackPressed();
        }

    }
}
