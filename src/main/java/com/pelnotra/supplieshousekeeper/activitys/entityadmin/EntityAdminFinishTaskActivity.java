/*
 * Shows an entity administrator's completed tasks as four tabs (receive, send, open-box check and
 * express dispatch), each backed by its own fragment in one container. Tab selections go to
 * showFragment, which hides every added fragment, creates the chosen one on first use or shows the
 * existing one, and records it in currentShowFragment. Search text from the input field and camera
 * scan results are both routed by currentShowFragment to the visible fragment's search.
 * onAttachFragment points the fragment fields at instances the system attaches, so showFragment
 * reuses them rather than adding duplicates.
 */
package com.pelnotra.supplieshousekeeper.activitys.entityadmin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.fragment.entityadmin.EntityAdminFragmentType;
import com.pelnotra.supplieshousekeeper.fragment.entityadmin.EntityAdminOpenCheckTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.entityadmin.EntityAdminReceiveTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.entityadmin.EntityAdminSendExpressTaskFragment;
import com.pelnotra.supplieshousekeeper.fragment.entityadmin.EntityAdminSendTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;

public class EntityAdminFinishTaskActivity extends FinishTaskActivity {

    private TextView tv_title, tv_back, tv_operate;
    private TabLayout.Tab receiveTaskView;  //收货
    private TabLayout.Tab sendTaskView;  // 发货
    private TabLayout.Tab sendExpressTaskView;  // 快递出库
    private TabLayout.Tab openChekcView;  //开箱校验

    /**
     * -1 matches none of the fragment type constants. The first showFragment call is therefore
     * never skipped by its equality check, and doSearch or setCameraResult reach no fragment
     * before that call.
     */
    private int currentShowFragment = -1;

    /**
     * Each fragment field stays null until showFragment first creates that fragment or
     * onAttachFragment stores an instance the system attached. The null check in showFragment uses
     * this to choose between adding and showing.
     */
    private EntityAdminSendTaskFragment entityAdminSendTaskFragment;
    private EntityAdminSendExpressTaskFragment entityAdminSendExpressTaskFragment;
    private EntityAdminOpenCheckTaskFragment entityAdminOpenCheckTaskFragment;
    private EntityAdminReceiveTaskFragment entityAdminReceiveTaskFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("已完成任务列表");

        // rl_back is inherited; its click reaches onClick below, which finishes the activity.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        tv_operate = (TextView) findViewById(R.id.tv_operate);
        tv_operate.setVisibility(View.INVISIBLE);

        // The camera icon is made visible and routed to onClick, which opens the scan page through
        // openScanCameraPageWithCheck.
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setVisibility(View.VISIBLE);
        iv_camera.setOnClickListener(this);

        //初始化选项卡
        receiveTaskView = getTopBarItemView("收货", EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT);
        // The type constant passed with each tab is the value onTabSelected expects to read back
        // from the tab's tag to pick the fragment.
        sendTaskView = getTopBarItemView("发货", EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT);
        openChekcView = getTopBarItemView("开箱校验", EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT);
        sendExpressTaskView = getTopBarItemView("快递出库", EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT);


        //默认选中收货
        showFragment(EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT);
        // Registered after the initial showFragment call, so that first display does not pass
        // through onTabSelected. It has already set currentShowFragment, so searches reach the
        // receive fragment.
        setClick();

        // Text submitted in the search field is forwarded to whichever fragment is currently
        // shown.
        tv_searchinput.setOnSearch(new FinishTaskSearchEditView.OnSearch() {
            @Override
            public void search(String info) {
                doSearch(info);
            }
        });

    }

    /**
     * Routes a query to the fragment matching currentShowFragment. A fragment not yet created is
     * skipped, and while nothing is shown (-1) no case matches. showFragment calls this with an
     * empty string after every switch.
     */
    private void doSearch(String info) {
        switch (currentShowFragment) {
            case EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT:
                if (entityAdminReceiveTaskFragment != null) {
                    entityAdminReceiveTaskFragment.search(info);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT:
                if (entityAdminSendTaskFragment != null) {
                    entityAdminSendTaskFragment.search(info);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT:
                if (entityAdminOpenCheckTaskFragment != null) {
                    entityAdminOpenCheckTaskFragment.search(info);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT:
                if (entityAdminSendExpressTaskFragment != null) {
                    entityAdminSendExpressTaskFragment.search(info);
                }
                break;
        }
    }

    private void setClick() {
        //设置选项卡切换
        tblayout_topbarcontainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag must hold an Integer type constant to be unboxed here. A value matching
                // none of the four cases leaves the display unchanged.
                int showType = (int) tab.getTag();
                switch (showType) {
                    case EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT:
                        showFragment(EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT);
                        break;
                    case EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT:
                        showFragment(EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT);
                        break;
                    case EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT:
                        showFragment(EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT);
                        break;
                    case EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT:
                        showFragment(EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public void setCameraResult(String result) {
        // After the base class handles the scan result, the same string is sent as a search query
        // to the current fragment, using the same routing as doSearch.
        super.setCameraResult(result);
        //当返回成功后，当前显示的任务如果有需要查询快递单号的进行查询
        switch (currentShowFragment) {
            case EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT:
                if (entityAdminReceiveTaskFragment != null) {
                    entityAdminReceiveTaskFragment.search(result);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT:
                if (entityAdminSendTaskFragment != null) {
                    entityAdminSendTaskFragment.search(result);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT:
                if (entityAdminOpenCheckTaskFragment != null) {
                    entityAdminOpenCheckTaskFragment.search(result);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT:
                if (entityAdminSendExpressTaskFragment != null) {
                    entityAdminSendExpressTaskFragment.search(result);
                }
                break;
        }
    }


    @Override
    public void showFragment(int index) {
        // Choosing the fragment already shown is a no-op, which also keeps its search from being
        // cleared by doSearch below.
        if (currentShowFragment == index) {
            return;
        }
        super.showFragment(index);
        // The transaction is kept in the inherited mTransaction field because hiddenAllFragment
        // issues its hide calls through that field.
        mTransaction = getSupportFragmentManager().beginTransaction();
        //先将所有fragment隐藏
        hiddenAllFragment(mTransaction);
        switch (index) {
            case EntityAdminFragmentType.ENTITYADMINRECEIVETASKFRAGMENT:
                if (entityAdminReceiveTaskFragment == null) {
                    entityAdminReceiveTaskFragment = new EntityAdminReceiveTaskFragment();
                    mTransaction.add(R.id.container_finishtask, entityAdminReceiveTaskFragment);
                } else {
                    mTransaction.show(entityAdminReceiveTaskFragment);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDTASKFRAGMENT:
                if (entityAdminSendTaskFragment == null) {
                    entityAdminSendTaskFragment = new EntityAdminSendTaskFragment();
                    mTransaction.add(R.id.container_finishtask, entityAdminSendTaskFragment);
                } else {
                    mTransaction.show(entityAdminSendTaskFragment);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINOPENCHECKTASKFRAGMENT:
                if (entityAdminOpenCheckTaskFragment == null) {
                    entityAdminOpenCheckTaskFragment = new EntityAdminOpenCheckTaskFragment();
                    mTransaction.add(R.id.container_finishtask, entityAdminOpenCheckTaskFragment);
                } else {
                    mTransaction.show(entityAdminOpenCheckTaskFragment);
                }
                break;
            case EntityAdminFragmentType.ENTITYADMINSENDEXPRESSTASKFRAGMENT:
                if (entityAdminSendExpressTaskFragment == null) {
                    entityAdminSendExpressTaskFragment = new EntityAdminSendExpressTaskFragment();
                    mTransaction.add(R.id.container_finishtask, entityAdminSendExpressTaskFragment);
                } else {
                    mTransaction.show(entityAdminSendExpressTaskFragment);
                }
                break;
        }
        mTransaction.commit();
        // Set after commit so the doSearch call below routes to the newly chosen fragment.
        currentShowFragment = index;
        //避免显示数据混乱，手动清除当前显示信息
        doSearch("");

    }

    /**
     * Hides each fragment that exists and is already added; the isAdded check skips an instance
     * created but not yet attached. Returns without doing anything when transaction is null.
     */
    public void hiddenAllFragment(FragmentTransaction transaction) {
        if (transaction == null) return;
        if (entityAdminReceiveTaskFragment != null && entityAdminReceiveTaskFragment.isAdded()) {
            mTransaction.hide(entityAdminReceiveTaskFragment);
        }
        if (entityAdminSendTaskFragment != null && entityAdminSendTaskFragment.isAdded()) {
            mTransaction.hide(entityAdminSendTaskFragment);
        }
        if (entityAdminSendExpressTaskFragment != null && entityAdminSendExpressTaskFragment.isAdded()) {
            mTransaction.hide(entityAdminSendExpressTaskFragment);
        }
        if (entityAdminOpenCheckTaskFragment != null && entityAdminOpenCheckTaskFragment.isAdded()) {
            mTransaction.hide(entityAdminOpenCheckTaskFragment);
        }
    }


    /**
     * Each attached fragment is stored in the field of its type, including fragments the system
     * restores, so showFragment reuses them instead of creating new instances.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        //将引用的fragment对象替换成系统管理的fragment
        if (fragment instanceof EntityAdminOpenCheckTaskFragment) {
            entityAdminOpenCheckTaskFragment = (EntityAdminOpenCheckTaskFragment) fragment;
        }
        if (fragment instanceof EntityAdminSendExpressTaskFragment) {
            entityAdminSendExpressTaskFragment = (EntityAdminSendExpressTaskFragment) fragment;
        }
        if (fragment instanceof EntityAdminSendTaskFragment) {
            entityAdminSendTaskFragment = (EntityAdminSendTaskFragment) fragment;
        }
        if (fragment instanceof EntityAdminReceiveTaskFragment) {
            entityAdminReceiveTaskFragment = (EntityAdminReceiveTaskFragment) fragment;
        }

    }

    @Override
    public void onClick(View v) {
        // The base onClick runs first so its handling of the click still happens. Back finishes
        // the activity, and the camera icon opens the scan page.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_camera:
                openScanCameraPageWithCheck();
                break;
        }
    }
}
