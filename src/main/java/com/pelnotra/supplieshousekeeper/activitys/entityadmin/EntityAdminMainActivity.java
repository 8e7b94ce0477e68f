/*
 * Builds the entity administrator's home screen from four task tiles (create receive, send,
 * open-box check and express dispatch tasks) and opens the matching activity when one is tapped.
 * Each tap goes through EntityAdminMainActivityPermissionsDispatcher, which starts the activity at
 * once if its permissions are held and otherwise requests them first. onRequestPermissionsResult
 * hands the answer back to the dispatcher, which then calls the package-private start method. The
 * rl_task button opens EntityAdminFinishTaskActivity.
 */
package com.pelnotra.supplieshousekeeper.activitys.entityadmin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.CheckScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.ExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

/**
 * 实物管理员
 */
public class EntityAdminMainActivity extends MainActivity {

    /**
     * Each tile is described by a label and two image resources; getMainTaskView turns them into
     * the views wired up in onCreate.
     */
    private MainTask receiveGoodMainTask = new MainTask("创建收货任务", R.mipmap.ic_mian_blue_backgroup, R.mipmap.ic_mian_task_receive);  //创建收货任务
    private MainTask sendGoodMainTask = new MainTask("创建发货任务", R.mipmap.ic_mian_red_backgroup, R.mipmap.ic_main_task_sendgoods); //创建发货任务
    private MainTask checkMainTask = new MainTask("创建开箱校验任务", R.mipmap.ic_mian_yellow_backgroup, R.mipmap.ic_mian_task_check); //创建开箱校验任务
    private MainTask levelstorageMainTask = new MainTask("创建快递出库任务", R.mipmap.ic_mian_green_backgroup, R.mipmap.ic_mian_task_levelstorage); //创建快递出库任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标识文字
        tv_topbartitle.setText("实物管理员");
        //初始化ui

        //实物管理员
        View receivetaskview = getMainTaskView(receiveGoodMainTask);  //创建收货任务
        View sendtaskview = getMainTaskView(sendGoodMainTask);  //创建发货任务
        View checktaskview = getMainTaskView(checkMainTask);   //创建开箱校验任务
        View levelstoragetaskview = getMainTaskView(levelstorageMainTask);   //创建快递出库任务

        //设置监听
        receivetaskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReceiveTaskActivityWithCheck();
            }
        });
        levelstoragetaskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExpressTaskActivityWithCheck();
            }
        });
        checktaskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckScanActivityWithCheck();
            }
        });
        sendtaskview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSendGoodsCurrentTaskActivityWithCheck();
            }
        });
    }

    /**
     * Express dispatch needs storage and camera permissions; the other three tiles need only the
     * camera, as the dispatcher's permission arrays list.
     */
    private void startExpressTaskActivityWithCheck() {
        EntityAdminMainActivityPermissionsDispatcher.startExpressTaskActivityWithPermissionCheck(this);
    }

    /**
     * Package-private so the dispatcher in the same package can call it once permission is held or
     * granted; the other start methods follow the same rule.
     */
    void startExpressTaskActivity() {
        Intent it = new Intent(this, ExpressTaskActivity.class);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Beyond the base handling, this adds only rl_task, which opens the completed-task list.
        switch (v.getId()) {
            //工作台底部
            case R.id.rl_task:   //实物管理员一进入就是我的任务列表
                Intent it = new Intent(this, EntityAdminFinishTaskActivity.class);
                startActivity(it);
                break;
        }
    }

    public void startSendGoodsCurrentTaskActivityWithCheck() {
        EntityAdminMainActivityPermissionsDispatcher.startSendGoodsCurrentTaskActivityWithPermissionCheck(this);
    }

    void startSendGoodsCurrentTaskActivity() {
        Intent it = new Intent(this, SendGoodsCurrentTaskActivity.class);
        startActivity(it);
    }

    public void startCheckScanActivityWithCheck() {
        EntityAdminMainActivityPermissionsDispatcher.startCheckScanActivityWithPermissionCheck(this);
    }

    void startCheckScanActivity() {
        Intent it = new Intent(this, CheckScanActivity.class);
        startActivity(it);
    }

    public void startReceiveTaskActivityWithCheck() {
        EntityAdminMainActivityPermissionsDispatcher.startReceiveTaskActivityWithPermissionCheck(this);
    }

    void startReceiveTaskActivity() {
        Intent it = new Intent(this, ReceiveTaskActivity.class);
        startActivity(it);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class sees the result first. The dispatcher then acts only on its own request
        // codes and ignores the rest.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EntityAdminMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
