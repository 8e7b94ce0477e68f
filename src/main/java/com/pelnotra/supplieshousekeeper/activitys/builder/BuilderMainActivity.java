/*
 * The builder's home screen adds three task tiles, for receive, open-box check and install, from
 * MainTask entries through the inherited getMainTaskView. Each tile's click calls a WithCheck
 * method that hands off to BuilderMainActivityPermissionsDispatcher. The package-private start
 * methods each launch one task activity. onRequestPermissionsResult forwards grant results to that
 * dispatcher, and a click on rl_task opens BuilderFinishTaskActivity.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.CheckScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

public class BuilderMainActivity extends MainActivity {

    /**
     * Each MainTask holds a title, a background image and an icon for one tile.
     */
    private MainTask receiveGoodMainTask = new MainTask("创建收货任务", R.mipmap.ic_mian_blue_backgroup, R.mipmap.ic_mian_task_receive);

    private MainTask checkGoodMainTask = new MainTask("创建开箱校验任务", R.mipmap.ic_mian_yellow_backgroup, R.mipmap.ic_mian_task_check);

    private MainTask installGoodMainTask = new MainTask("创建施工安装任务", R.mipmap.ic_mian_green_backgroup, R.mipmap.ic_mian_task_install);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tv_topbartitle is inherited and is set only after super.onCreate has run.
        tv_topbartitle.setText("现场施工人员");
        View receive = getMainTaskView(receiveGoodMainTask);
        View check = getMainTaskView(checkGoodMainTask);
        View install = getMainTaskView(installGoodMainTask);
        // The install tile's click goes through the permission dispatcher rather than starting
        // InstallTaskActivity1 directly.
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInstallTaskActivityWithCheck();
            }
        });
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReceiveTaskActivityWithCheck();
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckScanActivityWithCheck();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only rl_task is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_task:
                Intent intent = new Intent(BuilderMainActivity.this, BuilderFinishTaskActivity.class);
                startActivity(intent);
                break;
        }
    }

    //安装
    public void startInstallTaskActivityWithCheck() {
        BuilderMainActivityPermissionsDispatcher.startInstallTaskActivityWithPermissionCheck(this);
    }

    /**
     * Package-private so the dispatcher in the same package can call it.
     */
    void startInstallTaskActivity() {
        Intent intent = new Intent(BuilderMainActivity.this, InstallTaskActivity1.class);
        startActivity(intent);
    }

    //开箱校验
    public void startCheckScanActivityWithCheck() {
        BuilderMainActivityPermissionsDispatcher.startCheckScanActivityWithPermissionCheck(this);
    }

    /**
     * Package-private so the dispatcher in the same package can call it.
     */
    void startCheckScanActivity() {
        Intent intent = new Intent(BuilderMainActivity.this, CheckScanActivity.class);
        startActivity(intent);
    }

    //收货
    public void startReceiveTaskActivityWithCheck() {
        BuilderMainActivityPermissionsDispatcher.startReceiveTaskActivityActivityWithPermissionCheck(this);
    }

    /**
     * Package-private so the dispatcher in the same package can call it.
     */
    void startReceiveTaskActivityActivity() {
        Intent intent = new Intent(BuilderMainActivity.this, ReceiveTaskActivity.class);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher finish a launch that was waiting on
        // permissions.
        BuilderMainActivityPermissionsDispatcher.onRequestPermissionsResult(BuilderMainActivity.this, requestCode, grantResults);
    }
}
