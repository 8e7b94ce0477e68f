/*
 * Hosts the install map fragment for the super-admin role and drives searches over it. The map
 * fragment is added only through the permission dispatcher, once both location permissions are
 * held. Tapping the search bar opens MapLocationSearchActivity for a result. That result either
 * moves the map to coordinates or runs a code search, and the text and search type are kept and
 * passed back on the next search. Two back presses within 800 ms end the process.
 */
package com.pelnotra.supplieshousekeeper.activitys.supperadmin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.fragment.builder.InstallFinishTaskFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.SupperAdminSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class SupperAdminMapActivity extends BaseActivity implements SupperAdminSearchEditView.OnSearchClick {
    public static final String BOXCODE = "BOXCODE";
    private static final String TAG = "SupperAdminMapActivity";
    /**
     * Request code linking searchClick's startActivityForResult to the check in onActivityResult.
     */
    private static final int MAP_LOCATION_REQUEST = 101;
    private SupperAdminSearchEditView supperAdminSearchEditView;
    private FragmentTransaction mTransaction;
    private InstallFinishTaskFragment installFinishTaskFragment;
    private ImageView iv_person;
    /**
     * Last search text, kept so the next search screen opens prefilled.
     */
    private String searchMsg;
    /**
     * Time of the previous back press in milliseconds; starting at 0 makes the first press always
     * show the toast.
     */
    private long firstTime = 0;
    /**
     * Set to 2 after a map search and 1 after a code search, and sent to the search screen; it
     * starts at 2.
     */
    private int searchType = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not a MainActivity: the Baidu SDK is set up here before the map is inflated.
        initBaiduSDK();
        setContentView(R.layout.activity_supperadminmap);
        supperAdminSearchEditView = findViewById(R.id.SupperAdminSearchEditView);
        supperAdminSearchEditView.setOnSearchClick(this);
        supperAdminSearchEditView.hideCamera();
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        iv_person = findViewById(R.id.iv_person);
        iv_person.setVisibility(View.VISIBLE);
        // Handled by this class's onClick below, which first passes the click to BaseActivity's
        // handler.
        iv_person.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("位置信息");
        findViewById(R.id.rl_back).setVisibility(View.INVISIBLE);
        // The map appears immediately if permissions are already held, otherwise only after the
        // user grants them.
        showMapFragmentWithPermission();
    }

    @Override
    protected void onDestroy() {
        // The location service is released before the base class tears down the activity.
        destoryBaiduLocationService();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_person) {
            startActivity(new Intent(this, UserActivity.class));
        }
    }


    //获得定位权限后显示地图
    void showMapFragment() {
        // Prevents a second map fragment when the permission path runs again or onAttachFragment
        // has already captured a restored one.
        if (installFinishTaskFragment != null) {
            return;
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        installFinishTaskFragment = new InstallFinishTaskFragment();
        mTransaction.add(R.id.rl_container, installFinishTaskFragment);
        mTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and results without data are ignored.
        if (requestCode == MAP_LOCATION_REQUEST && resultCode == MapLocationSearchActivity.MAP_LOCATION_SUCCESS && data != null) {
            int currentSearchType = data.getIntExtra("currentSearchType", -1);
            // -1 is the default, meaning the search screen sent no type; that is reported as a
            // failed search.
            if (currentSearchType == -1) {
                ToastTip.show("搜索失败");
                return;
            }
            searchMsg = data.getStringExtra("searchMsg");
            supperAdminSearchEditView.setInputText(searchMsg);
            if(currentSearchType == InstallSearchEditView.MAP_SEARCH){
                double lat = data.getDoubleExtra("lat",-1);
                double lon = data.getDoubleExtra("lon",-1);
                searchType = 2;
                // A map search with empty text calls searchCode with that empty text instead of
                // moving the map.
                if(StringUtils.isEmpty(searchMsg)){
                    if (installFinishTaskFragment!=null)
                    installFinishTaskFragment.searchCode(searchMsg);
                }else{
                    // -1 is the default for a missing coordinate, so a real latitude or longitude
                    // of exactly -1 is rejected too.
                    if (lat== -1|| lon == -1){
                        ToastTip.show("搜索安装点位置信息失败，请检查当前输入位置信息是否正确");
                        return;
                    }
                    if (installFinishTaskFragment!=null)
                    installFinishTaskFragment.setMapToLocation(lat, lon);
                }
            }
            // A separate check rather than else-if; each type runs only its own branch.
            if (currentSearchType == InstallSearchEditView.CODE_SEARCH){
                searchType = 1;
                if (installFinishTaskFragment!=null)
                    installFinishTaskFragment.searchCode(searchMsg);
            }
        }
    }

    @Override
    public void searchClick() {
        Intent intent = new Intent(this, MapLocationSearchActivity.class);
        // stripToEmpty turns the null of a first search into "" and trims spaces, e.g. "  A12 "
        // becomes "A12".
        intent.putExtra("searchMsg", StringUtils.stripToEmpty(searchMsg));
        intent.putExtra("searchType", searchType);
        startActivityForResult(intent, MAP_LOCATION_REQUEST);
        // Zero animation resources switch off the transition animation to the search screen.
        overridePendingTransition(0, 0);
    }

    public void showMapFragmentWithPermission() {
        SupperAdminMapActivityPermissionsDispatcher.showMapFragmentWithPermissionCheck(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // After recreation the fragment manager reattaches the restored fragment; capturing the
        // first one here keeps showMapFragment from adding a duplicate.
        if (installFinishTaskFragment == null && fragment instanceof InstallFinishTaskFragment) {
            installFinishTaskFragment = (InstallFinishTaskFragment) fragment;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets a successful grant go on to showMapFragment.
        SupperAdminMapActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // A press more than 800 ms after the last one only records its time and consumes the
            // event; e.g. presses at 1000 and 1500 ms differ by 500, so the second calls
            // System.exit(0) and ends the whole process.
            if (secondTime - firstTime > 800) {
                ToastTip.show("再按一次退出程序");
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        // Other keys get the default handling.
        return super.onKeyUp(keyCode, event);
    }
}
