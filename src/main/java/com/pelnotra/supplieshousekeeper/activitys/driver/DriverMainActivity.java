/*
 * Main screen for the transport-driver role, built on the shared MainActivity, which supplies the
 * title bar and the task tiles. It adds one tile that opens DriverScanActivity, but only after
 * DriverMainActivityPermissionsDispatcher confirms camera permission. It also routes the
 * personal-info and task rows to their screens. The permission callback is forwarded to the
 * dispatcher so that a scan blocked by a pending request resumes once the user grants it.
 */
package com.pelnotra.supplieshousekeeper.activitys.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

public class DriverMainActivity extends MainActivity {
    /**
     * Tile model with its label, background and icon; it is handed to getMainTaskView in onCreate
     * to build the clickable view.
     */
    private MainTask transportMainTask = new MainTask("创建运输任务",R.mipmap.ic_mian_blue_backgroup,R.mipmap.ic_main_transport_task);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_topbartitle.setText("运输司机");
        View taskview = getMainTaskView(transportMainTask);
        // The tile never starts the scanner directly; it always goes through the permission check.
        taskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanWithCheck();
            }
        });
    }

    /**
     * Kept package-private and without a check of its own so the dispatcher can call it once
     * permission is known to be granted.
     */
    void startScan()
    {
        Intent intent = new Intent(DriverMainActivity.this,DriverScanActivity.class);
        startActivity(intent);
    }

    public void startScanWithCheck() {
        DriverMainActivityPermissionsDispatcher.startScanWithPermissionCheck(this);
    }

    /**
     * The super call keeps the base class's handling; the dispatcher then resumes startScan only
     * for its own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DriverMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Handles clicks for the shared person and task rows; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            /**
             * 点击个人信息
             */
            case R.id.rl_preson:
                intent = new Intent(DriverMainActivity.this, UserActivity.class);
                startActivity(intent);
                break;
            /**
             * 点击任务
             */
            case R.id.rl_task:
                intent = new Intent(DriverMainActivity.this, DriverTaskActivity.class);
                startActivity(intent);
                break;
                default:break;
        }
    }
}
