/*
 * Supplier shipping home screen built on MainActivity. After the parent's onCreate runs, it
 * retitles the top bar and makes the tile built from prepareGoodMainTask open the current-task
 * screen. onClick routes the parent's other clickable views: rl_task opens the finished-task list
 * and rl_preson opens the user screen.
 */
package com.pelnotra.supplieshousekeeper.activitys.send;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;

/**
 * @decrption 装货主页
 */

public class SendGoodMainActivity extends MainActivity {

    //需要放置的任务主页
    private MainTask prepareGoodMainTask = new MainTask("创建发货任务",R.mipmap.ic_mian_red_backgroup,R.mipmap.ic_main_task_sendgoods);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tv_topbartitle and getMainTaskView come from MainActivity, so they are used only after
        // its onCreate has run.
        super.onCreate(savedInstanceState);
        tv_topbartitle.setText("供应商发货");
        getMainTaskView(prepareGoodMainTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到执行装货任务页面
                startActivity(new Intent(SendGoodMainActivity.this, SendGoodsCurrentTaskActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than rl_task and rl_preson fall through with no action.
        switch (v.getId()){
            case R.id.rl_task:
                startActivity(new Intent(this, SendGoodsFinishTaskAcitivity.class));
                break;
            case R.id.rl_preson:
                startActivity(new Intent(this, UserActivity.class));
                break;
        }

    }

}
