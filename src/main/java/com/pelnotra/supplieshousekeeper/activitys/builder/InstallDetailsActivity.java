/*
 * Hosts the fragment used to create a construction install task for one box. getData runs before
 * the UI is set up and copies the box code and an error flag from the launching Intent into
 * fields. The fragment can read them back through getBoxCode and isError. A scan result that comes
 * back with result code 1001 is passed into the fragment as the old device's serial code.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallDetailsFragment;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import org.apache.commons.lang3.StringUtils;

public class InstallDetailsActivity extends BaseActivity {


    private InstallDetailsFragment installDetailsFragment;

    /**
     * These are the Intent extra keys a launcher uses to pass in the error flag and the box code
     * read by getData.
     */
    public static final String ISERROR = "ISERROR";
    public static final String BOXCODE = "BOXCODE";

    private String boxCode;
    private boolean isError;
    private static final String TAG = "InstallDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        tv_title.setText("创建施工安装任务");
        tv_operate.setVisibility(View.INVISIBLE);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a configuration change, the framework re-adds the fragment into rl_container
        // itself. Reusing that instance avoids stacking a second copy on top of it.
        Fragment restored = supportFragmentManager.findFragmentById(R.id.rl_container);
        if (restored instanceof InstallDetailsFragment) {
            installDetailsFragment = (InstallDetailsFragment) restored;
        } else {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            installDetailsFragment = new InstallDetailsFragment();
            transaction.add(R.id.rl_container, installDetailsFragment);
            transaction.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 that arrives with data is handled, and the scanned text is read
        // from the scanResult extra. Any other result is ignored.
        if (resultCode == 1001 && data != null) {
            String scanResult = data.getStringExtra("scanResult");
            if (installDetailsFragment != null) {
                installDetailsFragment.setOldSnCode(scanResult);
            }
            LoggerUtil.e(TAG, "scanResult:" + scanResult);
        }

    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        if (installDetailsFragment != null) {
            if (fragment instanceof InstallDetailsFragment) {
                installDetailsFragment = (InstallDetailsFragment) fragment;
            }
        }
    }

    public String getBoxCode() {
        return boxCode;
    }

    public boolean isError() {
        return isError;
    }

    private void getData() {
        Intent intent = getIntent();
        boxCode = intent.getStringExtra(BOXCODE);
        isError = intent.getBooleanExtra(ISERROR, false);
        // An empty or missing box code only shows a toast; the screen still opens and the fragment
        // is still created.
        if (StringUtils.isEmpty(boxCode)) {
            ToastTip.show("当前箱码为空，无法创建安装任务。");
        }
    }
}
