/*
 * An admin map screen that sets up the Baidu location SDK and shows one map fragment once location
 * and storage permissions are held. It also routes searches through MapLocationSearchActivity.
 * Tapping the search bar calls searchClick, which opens the search page with the last text and
 * search type. The page's result comes back in onActivityResult, which stores the text, shows it
 * in the bar, and passes either coordinates or a code to the fragment. searchMsg and searchType
 * carry over between searches, so each new search page opens with the previous state. Pressing
 * back twice within 800 ms ends the process.
 */
package com.pelnotra.supplieshousekeeper.activitys.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.UserActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.MapLocationSearchActivity;
import com.pelnotra.supplieshousekeeper.fragment.admin.TransferAndRepairAdminMapFragment;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.SupperAdminSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class TransferAndRepairAdminMapActivity extends BaseActivity implements SupperAdminSearchEditView.OnSearchClick {

    /**
     * Set only inside showMapFragment, where it is committed right away; no other method uses it.
     */
    private FragmentTransaction mTransaction;

    private static final String TAG = TransferAndRepairAdminMapActivity.class.getSimpleName();

    private long firstTime = 0; //用来结束整个app的点击时间

    private TransferAndRepairAdminMapFragment transferAndRepairAdminMapFragment;

    private SupperAdminSearchEditView supperAdminSearchEditView;

    /**
     * searchClick and onActivityResult must use this same code, or returning results are ignored.
     */
    private static final int MAP_LOCATION_REQUEST = 101;

    public static final String BOXCODE = "BOXCODE";

    /**
     * Sent as the "searchType" extra. onActivityResult sets it to 1 or 2 according to the kind of
     * search that came back.
     */
    private int searchType = 2;//1 条码号搜索  2地址搜索

    /**
     * Kept after each successful search so the next searchClick can pre-fill the search page.
     */
    private String searchMsg; //恢复显示用

    private ImageView iv_person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not a MainActivity: the Baidu SDK is set up here before the map is inflated.
        initBaiduSDK();
        // The layout is inflated only after the SDK has been set up on the line above.
        setContentView(R.layout.activity_supperadminmap);
        supperAdminSearchEditView = findViewById(R.id.SupperAdminSearchEditView);
        supperAdminSearchEditView.setOnSearchClick(TransferAndRepairAdminMapActivity.this);
        supperAdminSearchEditView.hideCamera();
        // The operate label and the back area (hidden below) are made invisible, so the back key
        // handler in onKeyUp is the only way off this screen.
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        iv_person = findViewById(R.id.iv_person);
        iv_person.setVisibility(View.VISIBLE);
        // Clicks on this icon are handled in onClick, which opens UserActivity.
        iv_person.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("位置信息");
        findViewById(R.id.rl_back).setVisibility(View.INVISIBLE);
        // The map fragment is added only once the permissions are granted. Until then the
        // container stays empty and the fragment field stays null, which is why onActivityResult
        // checks it before use.
        showMapFragmentWithPermission();
    }


    @Override
    protected void onDestroy() {
        // The location service is torn down before the base class finishes destroying the
        // activity.
        destoryBaiduLocationService();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_person) {
            startActivity(new Intent(TransferAndRepairAdminMapActivity.this, UserActivity.class));
        }
    }

    /**
     * Package-private so the dispatcher in the same package can call it. A fragment already in the
     * container is reused; otherwise a new instance is added.
     */
    void showMapFragment() {
        // Reusing a fragment already in the container stops a second one being stacked, for
        // example when the permission path calls this again after the system has restored the
        // fragment.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.rl_container);
        if (existing instanceof TransferAndRepairAdminMapFragment) {
            transferAndRepairAdminMapFragment = (TransferAndRepairAdminMapFragment) existing;
            return;
        }
        mTransaction = getSupportFragmentManager().beginTransaction();
        transferAndRepairAdminMapFragment = new TransferAndRepairAdminMapFragment();
        mTransaction.add(R.id.rl_container, transferAndRepairAdminMapFragment);
        mTransaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a null intent all skip the whole block and
        // leave the state unchanged.
        if (requestCode == MAP_LOCATION_REQUEST && resultCode == MapLocationSearchActivity.MAP_LOCATION_SUCCESS && data != null) {
            // A return of -1 means the extra was missing. The user gets a toast, and the stored
            // text and type are left as they were.
            int currentSearchType = data.getIntExtra("currentSearchType", -1);
            if (currentSearchType == -1) {
                ToastTip.show("搜索失败");
                return;
            }
            // The text is stored before branching, so the map branch, the code branch and the next
            // searchClick all see the same value.
            searchMsg = data.getStringExtra("searchMsg");
            supperAdminSearchEditView.setInputText(searchMsg);
            if (currentSearchType == InstallSearchEditView.MAP_SEARCH) {
                // Missing coordinates default to -1 and are passed to the fragment unchanged.
                double lat = data.getDoubleExtra("lat", -1);
                double lon = data.getDoubleExtra("lon", -1);
                searchType = 2;
                if (transferAndRepairAdminMapFragment != null) {
                    transferAndRepairAdminMapFragment.searchLocation(lat, lon);
                }
            }
            // This is a separate if rather than an else. A type that matches neither constant only
            // updates the stored text and the bar.
            if (currentSearchType == InstallSearchEditView.CODE_SEARCH) {
                searchType = 1;
                if (transferAndRepairAdminMapFragment != null) {
                    transferAndRepairAdminMapFragment.searchCode(searchMsg);
                }
            }
        }
    }


    /**
     * The dispatcher either calls showMapFragment at once or requests permissions and calls it
     * later from onRequestPermissionsResult.
     */
    public void showMapFragmentWithPermission() {
        TransferAndRepairAdminMapActivityPermissionsDispatcher.showMapFragmentWithPermissionCheck(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (transferAndRepairAdminMapFragment != null && fragment instanceof TransferAndRepairAdminMapFragment) {
            transferAndRepairAdminMapFragment = (TransferAndRepairAdminMapFragment) fragment;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher finish the deferred showMapFragment call.
        TransferAndRepairAdminMapActivityPermissionsDispatcher.onRequestPermissionsResult(TransferAndRepairAdminMapActivity.this, requestCode, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: with firstTime 0, a press at 10000 ms gives a gap above 800, so a toast
                // shows and firstTime becomes 10000. A press at 10500 (gap 500) exits. A press at
                // 10900 instead (gap 900) only shows the toast again.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 800) {//如果两次按键时间间隔大于800毫秒，则不退出
                    ToastTip.show("再按一次退出程序");
                    firstTime = secondTime; //更新firstTime
                    return true;
                } else {
                    // This ends the whole process, not just this activity, so nothing after it
                    // runs.
                    System.exit(0);//否则退出程序
                }
                break;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void searchClick() {
        Intent intent = new Intent(TransferAndRepairAdminMapActivity.this, MapLocationSearchActivity.class);
        // A null or blank stored text is sent as an empty string, and surrounding whitespace is
        // trimmed.
        intent.putExtra("searchMsg", StringUtils.stripToEmpty(searchMsg));
        intent.putExtra("searchType", searchType);
        startActivityForResult(intent, MAP_LOCATION_REQUEST);
        // Passing zeros opens the search page with no transition animation.
        overridePendingTransition(0, 0);
    }


}
