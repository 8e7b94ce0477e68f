/*
 * Entry screen for supplier stock preparation. It sets the top bar title and builds one task tile
 * from prepareGoodMainTask, and tapping the tile opens the current-task screen. When the screen is
 * destroyed it shuts down the shared print handler.
 */
package com.pelnotra.supplieshousekeeper.activitys.prepare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.handler.PrintHandler;

public class PrepareGoodMainActivity extends MainActivity {
    /**
     * Tile data passed to getMainTaskView in onCreate: a label plus a background and an icon
     * resource.
     */
    private MainTask prepareGoodMainTask =new MainTask("创建备货任务", R.mipmap.ic_mian_blue_backgroup, R.mipmap.ic_main_task_sprepare);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_topbartitle.setText("供应商备货");

        View rl_task = getMainTaskView(prepareGoodMainTask);
        rl_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrepareGoodMainActivity.this, PrepareGoodsCurrentTaskActivity.class));
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Views with id rl_task whose clicks are routed to this handler open the finished-task
            // screen.
            case R.id.rl_task:
                startActivity(new Intent(this, PrepareGoodsFinishTaskAcitivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the printer connection held by the PrintHandler singleton, which is obtained with
        // the application context rather than this activity.
        PrintHandler.getInstance(Supplies.getApplicationContext()).closePrintHandler();

    }
}
