/*
 * Shows the list of finished transfer tasks in a single fragment hosted in container_finishtask,
 * with a search box and a scan button that both feed queries into that fragment. onCreate wires
 * the top bar and the search callback, then asks the permissions dispatcher to call
 * showFragment(1) once camera and both location permissions are held. Until then
 * transferFinishFragment stays null, so searches and scan results are dropped. onAttachFragment
 * recovers a fragment the system restores, so showFragment shows it instead of adding a second
 * copy.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.transfer.TransferFinishFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;

/**
 *转资完成任务界面
 */
public class TransferFinishTaskActivity extends FinishTaskActivity {
    private ImageView my_iv_camera;

    private TransferFinishFragment transferFinishFragment;

    //当前正在显示的fragment
    private int currentShowFragment=-1;
    private String searchMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_finish_task);
        rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("已完成转资任务");
        View tv_operate = findViewById(R.id.tv_operate);
        tv_operate.setVisibility(View.INVISIBLE);
        View iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setVisibility(View.INVISIBLE);
        my_iv_camera = (ImageView)findViewById(R.id.my_iv_camera);
        my_iv_camera.setOnClickListener(this);
        tv_searchinput = (FinishTaskSearchEditView)findViewById(R.id.tv_searchinput);

        tv_searchinput.setHintText("请输入产品名称或序列号");
        //设置搜索回调
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String msg) {
                // Null until showFragment has run, which waits for the permissions to be granted.
                if (transferFinishFragment!=null){
                    transferFinishFragment.search(msg);
                }
            }
        });
        //默认显示已完成列表（相机与定位权限通过后）
        TransferFinishTaskActivityPermissionsDispatcher.showFragmentWithPermissionCheck(this, 1);

    }

    @Override
    public void setCameraResult(String codeResult){
        super.setCameraResult(codeResult);
        // Keeps the scanned code and runs it as a search, the same way as text typed into the
        // search box.
        this.searchMsg = codeResult;

        if (transferFinishFragment!=null){
            transferFinishFragment.search(searchMsg);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();

        if (i == R.id.rl_back) {
            finish();

        } else if (i == R.id.my_iv_camera) {
            openScanCameraPageWithCheck();
        }
    }

    /**
     * 跳转到选择的fragment
     *
     * @param currentShowFragment 当前显示哪个fragment
     */
    @Override
    public void showFragment(int currentShowFragment) {
        super.showFragment(currentShowFragment);

        // Repeated calls with the same index return here after only the superclass step; for
        // example, a second showFragment(1) does nothing more.
        if (this.currentShowFragment == currentShowFragment)
            return;

        mTransaction = getSupportFragmentManager().beginTransaction();

        //1.隐藏所有fragment
        hiddenAllFragment(mTransaction);
        //2.显示fragment
        if (transferFinishFragment == null) {
            transferFinishFragment = new TransferFinishFragment();
            // FragmentTransaction添加控件
            mTransaction.add(R.id.container_finishtask, transferFinishFragment);
        } else {
            mTransaction.show(transferFinishFragment);
        }
        my_iv_camera.setVisibility(View.VISIBLE);
        tv_searchinput.setCancleMapSearchType();
        mTransaction.commit();

        //3.记录当前正在显示的fragment
        this.currentShowFragment = currentShowFragment;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransferFinishTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 权限通过后显示列表fragment
     */
    void startLocation() {
        showFragment(1);
    }

    /**
     * 隐藏所有Fragment
     */
    public void hiddenAllFragment(FragmentTransaction fragmentTransaction) {
        if (fragmentTransaction == null) return;
        if (transferFinishFragment!=null&&transferFinishFragment.isAdded()){
            mTransaction.hide(transferFinishFragment);
        }
    }

    /**
     * Fragment附加到Activity时调用，用于取回系统恢复的fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        // Keeps only the first restored TransferFinishFragment and never replaces a reference that
        // is already set.
        if (transferFinishFragment == null && fragment instanceof TransferFinishFragment) {
            transferFinishFragment = (TransferFinishFragment) fragment;
        }
    }
}
