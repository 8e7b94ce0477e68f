/*
 * Repairman home screen: on top of the inherited main layout it sets the title and adds three task
 * tiles. Each tile opens its creation screen only after a camera permission check through the
 * dispatcher, and the inherited rl_task click opens the finished-task list. Each launch is split
 * into a public WithCheck entry point and a package-private start method. The dispatcher calls
 * that start method once permission is confirmed, either immediately or from
 * onRequestPermissionsResult.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.CheckScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

public class RepairManMainActivity extends MainActivity {

    /**
     * Each MainTask pairs a tile label with a background resource and an icon resource; the View
     * returned for it by getMainTaskView is what receives the click listener.
     */
    private MainTask receiveGoodMainTask =new MainTask("创建备件收货任务", R.mipmap.ic_mian_blue_backgroup,R.mipmap.ic_mian_task_receive);

    private MainTask checkGoodMainTask=new MainTask("创建开箱校验任务",R.mipmap.ic_mian_yellow_backgroup,R.mipmap.ic_mian_task_check);

    private MainTask repairGoodMainTask=new MainTask("创建维修任务",R.mipmap.ic_mian_green_backgroup,R.mipmap.ic_mian_task_install);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tv_topbartitle.setText("网络维护");

        View receiveInstall_main_task = getMainTaskView(receiveGoodMainTask);

        View openTask_main_task = getMainTaskView(checkGoodMainTask);

        View install_main_task = getMainTaskView(repairGoodMainTask);

        //创建维修任务
        install_main_task.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startCreateRepairTaskScanCodeActivityWithCheck();
            }
        });

        //创建备件收货任务
        receiveInstall_main_task.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               startReceiveTaskActivityWithCheck();
            }
        });

        //创建开箱校验任务
        openTask_main_task.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startCheckScanActivityWithCheck();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The superclass handles the inherited clicks first; only rl_task is handled here.
        super.onClick(v);
        switch(v.getId())
        {
            case R.id.rl_task:
                startActivity(new Intent(this,RepairManFinishTaskActivity.class));
                break;
        }
    }

    public void startCreateRepairTaskScanCodeActivityWithCheck()
    {
        RepairManMainActivityPermissionsDispatcher.startCreateRepairTaskScanCodeActivityWithPermissionCheck(this);
    }


    /**
     * Package-private so the dispatcher can call it after the camera permission is held; calling
     * it directly would skip the check.
     */
    void startCreateRepairTaskScanCodeActivity()
    {
        startActivity(new Intent(RepairManMainActivity.this, CreateRepairTaskScanCodeActivity.class));
    }


    public void startCheckScanActivityWithCheck()
    {
        RepairManMainActivityPermissionsDispatcher.startCheckScanActivityWithPermissionCheck(this);
    }


    void startCheckScanActivity()
    {
        startActivity(new Intent(RepairManMainActivity.this, CheckScanActivity.class));
    }


    public void startReceiveTaskActivityWithCheck()
    {
        RepairManMainActivityPermissionsDispatcher.startReceiveTaskActivityActivityWithPermissionCheck(this);
    }

    void startReceiveTaskActivityActivity()
    {
        startActivity(new Intent(RepairManMainActivity.this, ReceiveTaskActivity.class));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Without this forwarding, a freshly granted permission would not continue into the screen
        // the user tapped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RepairManMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
