/*
 * Home screen that adds task entries to a container and opens a task screen chosen by the stored
 * role when the role entry is tapped. It opens the user screen from the person button and exits
 * the process on a second back press within 800 ms. onCreate calls the base class's SDK
 * initializer, binds views and hands crash handler setup to MainActivityPermissionsDispatcher.
 * That setup runs at once if storage permissions are held, or later through
 * onRequestPermissionsResult. onDestroy tears down the location service before the base class.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverScanActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.bean.MainTask;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.CrashHandler;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private static final int TASKKEY = 1;
    public TextView tv_topbartitle;
    public LinearLayout ll_taskcontainer;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press is always far more than 800 ms later, so it shows the hint.
     */
    private long firstTime = 0;
    /**
     * Set by initTaskContainer from configuration. The click listener reads this field when the
     * tap happens, so it uses the value from the latest initTaskContainer call.
     */
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaiduSDK();
        setContentView(R.layout.activity_main);
        tv_topbartitle = findViewById(R.id.tv_topbartitle);
        ll_taskcontainer = findViewById(R.id.ll_taskcontainer);
        // Both listeners are this activity, so taps reach onClick below, which dispatches on the
        // view id.
        findViewById(R.id.rl_preson).setOnClickListener(this);
        findViewById(R.id.rl_task).setOnClickListener(this);
        // Crash handler setup depends on storage permissions, so it goes through the dispatcher
        // instead of calling startGetCrashHandler directly.
        startGetCrashHandlerWithCheck();
    }

    /**
     * Package-private so the dispatcher in the same package can call it once permissions are
     * confirmed.
     */
    void startGetCrashHandler() {
        CrashHandler.getInstance().init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets a grant made in the system dialog lead to crash handler setup;
        // without it a first-time request would never start the handler.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Needs storage read/write permission before the crash handler is set up
    public void startGetCrashHandlerWithCheck() {
        MainActivityPermissionsDispatcher.startGetCrashHandlerWithPermissionCheck(this);
    }


    /**
     * Appends the row at full width and wrap-content height (-1 and -2 are MATCH_PARENT and
     * WRAP_CONTENT). It returns the row so the caller can attach listeners or tags.
     */
    public final View getTaskListView(String taskName) {
        View mTaskListView = View.inflate(this, R.layout.item_tasktype, null);
        TextView tv_taskname = mTaskListView.findViewById(R.id.tv_taskname);
        tv_taskname.setText(taskName);
        ll_taskcontainer.addView(mTaskListView, -1, -2);
        return mTaskListView;
    }


    public final View getMainTaskView(MainTask mainTask) {
        View mTaskView = View.inflate(MainActivity.this, R.layout.view_main_task_item, null);
        TextView tv_taskname = mTaskView.findViewById(R.id.tv_taskname);
        ImageView iv_task_icon = mTaskView.findViewById(R.id.iv_task_icon);
        RelativeLayout rl_task_container = mTaskView.findViewById(R.id.rl_task_container);
        tv_taskname.setText(mainTask.getTaskName());
        rl_task_container.setBackgroundResource(mainTask.getBackgroupResource());
        iv_task_icon.setBackgroundResource(mainTask.getIconResource());
        // Copies the width and height of the name label's params into LinearLayout params, so a
        // top margin can be added for this container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tv_taskname.getLayoutParams());
        // The 20 dp gap is converted to pixels for the screen density before it is used as a
        // margin.
        layoutParams.setMargins(0, DisplayUtil.dip2px(Supplies.getApplicationContext(), 20.0F), 0, 0);
        ll_taskcontainer.addView(mTaskView, layoutParams);
        return mTaskView;
    }


    /**
     * Adds one row that fills the container (-1, -1 are MATCH_PARENT) and tags it with the role so
     * the role can be read back from the view.
     */
    public void initTaskContainer() {
        View mTaskListView = View.inflate(this, R.layout.item_tasktype, null);
        role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        mTaskListView.setTag(role);
        ll_taskcontainer.addView(mTaskListView, -1, -1);
        mTaskListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Roles are compared as strings. "1", "2" and "4" each open a different screen,
                // and any other value, null included, makes the tap do nothing. The checks are
                // separate ifs, but the values differ, so at most one matches.
                if ("1".equals(role)) {
                    LoggerUtil.e(TAG, "进入备货任务");
                    Intent intent = new Intent(MainActivity.this, PrepareGoodsCurrentTaskActivity.class);
                    startActivity(intent);
                }
                if ("2".equals(role)) {
                    Intent intent = new Intent(MainActivity.this, SendGoodsCurrentTaskActivity.class);
                    startActivity(intent);
                }
                if ("4".equals(role)) {
                    Intent intent = new Intent(MainActivity.this, DriverScanActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: the first press at 10000 ms shows the hint and stores 10000. A press at
            // 10500 (500 ms later) exits, while one at 10900 (900 ms later) shows the hint again
            // and restarts the window.
            if (secondTime - firstTime > 800) {
                ToastTip.show("再按一次退出程序");
                firstTime = secondTime;
                // Returning true consumes the key, so the default back handling does not close the
                // activity.
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The location service is stopped before the base class finishes its own teardown.
        destoryBaiduLocationService();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_preson:
                Intent personIntent = new Intent(this, UserActivity.class);
                startActivity(personIntent);
                break;
        }
    }
}
