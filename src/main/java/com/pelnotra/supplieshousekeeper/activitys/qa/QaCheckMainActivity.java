/*
 * Builds the quality-check role's main screen. It creates three task tiles through the parent's
 * getMainTaskView and wires them to the screens for receiving goods, creating a check task and
 * sending samples back. Each time it is created it also asks, through the permission dispatcher,
 * to prune old files in external storage. That pruning runs on the parent's thread pool only once
 * both storage permissions are held or granted. The parent's task-area click is extended so it
 * opens the finished-task list.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.MainActivity;
import com.pelnotra.supplieshousekeeper.activitys.ReceiveExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.SendBackExpressTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import permissions.dispatcher.NeedsPermission;

public class QaCheckMainActivity extends MainActivity {

    /**
     * Each tile pairs a label with a background and an icon resource, and getMainTaskView turns it
     * into the clickable view used in onCreate.
     */
    private MainTask receiveGoodMainTask=new MainTask("接收实物",R.mipmap.ic_mian_blue_backgroup,R.mipmap.ic_main_task_receivegoods);
    private MainTask checkGoodMainTask=new MainTask("检测",R.mipmap.ic_mian_yellow_backgroup,R.mipmap.ic_main_task_quacheck);
    private MainTask sendBackMainTask=new MainTask("返回样品",R.mipmap.ic_mian_red_backgroup,R.mipmap.ic_main_task_sendback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_topbartitle.setText("质检人员");
        View receiveTV=getMainTaskView(receiveGoodMainTask);
        View checkTV=getMainTaskView(checkGoodMainTask);
        View sendBackTV=getMainTaskView(sendBackMainTask);

        checkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QaCheckMainActivity.this,CreateQaTaskActivity.class));
            }
        });
        receiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QaCheckMainActivity.this,ReceiveExpressTaskActivity.class));
            }
        });
        sendBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QaCheckMainActivity.this, SendBackExpressTaskActivity.class));
            }
        });
        // Runs on every onCreate, including after recreation, so pruning can be requested each
        // time the screen is built.
        clearOldFileWithPermissions();
    }


    /**
     * Reached only through the dispatcher, either directly when both permissions are already held
     * or after the user grants them.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void clearOldFile() {
        String externalStoragePath= FileUtil.getExternalStoragePath();
        // A null or empty path schedules nothing.
        if(!StringUtils.isEmpty(externalStoragePath)){
            // Deletion runs on the parent's thread pool, so the file I/O stays off the main
            // thread.
            getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    File dir=new File(externalStoragePath);
                    File[] files=dir.listFiles();
                    // listFiles returns null for a missing path or a plain file, so the null check
                    // alone already keeps the loop from running in those cases.
                    if(dir.exists()&&!dir.isFile()&&files!=null) {
                        for(File file:files){
                            // The threshold is 10*24*3600000 = 864,000,000 ms (ten days), which
                            // still fits in an int, so entries last modified at least that long
                            // ago are removed.
                            long createTimeMillis=file.lastModified();
                            // 10天以前的文件
                            if((System.currentTimeMillis()-createTimeMillis)>=10*24*3600000){
                                // Only entries directly under the directory are visited, and a
                                // subfolder is deleted only if it is empty; a failed delete leaves
                                // the entry for a later run.
                                file.delete();
                            }
                        }
                    }
                }
            });

        }
    }

    private void clearOldFileWithPermissions() {
        QaCheckMainActivityPermissionsDispatcher.clearOldFileWithPermissionCheck(this);
    }

    /**
     * Super runs first, and then the dispatcher runs clearOldFile only for its own request code
     * with all permissions granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        QaCheckMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * After the parent handles the click, rl_task opens the finished-task list; any other id gets
     * only the parent's handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_task:
                startActivity(new Intent(QaCheckMainActivity.this,QaFinishTaskActivity.class));
                break;
        }
    }
}
