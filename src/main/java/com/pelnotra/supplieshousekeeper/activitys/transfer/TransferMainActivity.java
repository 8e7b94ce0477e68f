/*
 * Adapts the shared main screen for financial transfers: it sets the top bar title and adds a
 * create-transfer task tile. A click on that tile opens TransferTaskScanCodeActivity after a
 * permission check, and a click on rl_task opens the finished-task list in
 * TransferFinishTaskActivity. Permission results are passed on to
 * TransferMainActivityPermissionsDispatcher, which starts the scan page only when camera and both
 * location permissions are granted.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

public class TransferMainActivity extends MainActivity {


    private MainTask transferTask = new MainTask("创建转资任务", R.mipmap.ic_mian_blue_backgroup, R.mipmap.ic_mian_task_transfer);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_topbartitle.setText("财务转资");
        // getMainTaskView comes from MainActivity; its returned view gets this listener, so the
        // tile goes through the permission check instead of opening the scan page directly.
        getMainTaskView(transferTask).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startTransferTaskScanCodeActivityWithCheck();
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.rl_task:
                startActivity(new Intent(this, TransferFinishTaskActivity.class));
                break;
        }
    }

    /**
     * 检查权限后进入扫码页
     */
    public void startTransferTaskScanCodeActivityWithCheck() {
        TransferMainActivityPermissionsDispatcher.startTransferTaskScanCodeActivityWithPermissionCheck(this);
    }

    /**
     * 进入扫码页
     */
    void startTransferTaskScanCodeActivity() {
        startActivity(new Intent(this, TransferTaskScanCodeActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransferMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
