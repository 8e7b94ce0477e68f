/*
 * Base screen for the app's activities. onCreate sets the activity_base layout and binds the top
 * bar, so subclasses call super.onCreate first and then either fill rl_container or set a layout
 * of their own. Location is kept in static fields that all screens share: initBaiduSDK starts one
 * LocationClient, whose listener fills latitude, longitude, province and city; getLocation counts
 * tries until a fix arrives; resetLocation clears the fix and asks for a new one. A static cached
 * thread pool is shared the same way, and onActivityResult turns an accepted Bluetooth request
 * into a bluetoothOpen call.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelnotra.supplieshousekeeper.R;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every screen: the default top bar with rl_container, the page stack, the shared thread
 * pool and the last location fix that the savers read.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout rl_back;
    public TextView tv_title;
    public TextView tv_operate;
    public ImageView iv_add;
    public ImageView iv_edit;
    public TextView tv_cancel;

    public static double latitude;
    public static double longitude;
    public static String province;
    public static String city;
    /**
     * Static, so every screen submits work to the same pool instead of each screen creating its
     * own. The pool adds threads on demand and reuses idle ones.
     */
    public static ExecutorService threadPool = Executors.newCachedThreadPool();
    public static LocationClient mLocationClient;

    /**
     * True once a fix has arrived since the last resetLocation.
     */
    private static boolean hasLocation = false;
    /**
     * Failed getLocation calls since the last resetLocationNum.
     */
    private static int getLocationNum = 0;

    /**
     * Static, so it holds no activity, and the same instance is both registered and unregistered.
     * A null fix is ignored and the previous values stay.
     */
    private static final BDLocationListener LOCATION_LISTENER = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            province = location.getProvince();
            city = location.getCity();
            hasLocation = true;
        }
    };

    /**
     * Page ids for this activity alone, with the newest at the front, kept through addPageId2First
     * and removeFirstPageId.
     */
    private final LinkedList<Integer> pageStack = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        rl_back = findViewById(R.id.rl_back);
        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);
        iv_add = findViewById(R.id.iv_add);
        iv_edit = findViewById(R.id.iv_edit);
        tv_cancel = findViewById(R.id.tv_cancel);
        // Only Back is wired here. Subclasses that override onClick pass other ids to super so
        // that Back still works.
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            onBackPressed();
        }
    }

    public void setTopBarTitle(String title) {
        tv_title.setText(title);
    }

    protected void hideTopBarOperateName() {
        tv_operate.setVisibility(View.GONE);
    }

    protected void showTopBarOperateName() {
        tv_operate.setVisibility(View.VISIBLE);
    }

    protected void setTopBarOperateName(String name) {
        tv_operate.setText(name);
    }

    public void setEditIconDisplay(boolean display) {
        iv_edit.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    protected void hideOperateIcon() {
        iv_add.setVisibility(View.GONE);
        iv_edit.setVisibility(View.GONE);
    }

    /**
     * Hosts that switch pages override both forms.
     */
    public void showFragment(int index) {
    }

    public void showFragment(int index, String info) {
    }

    protected void clearStack() {
        pageStack.clear();
    }

    protected void addPageId2First(int pageId) {
        pageStack.addFirst(pageId);
    }

    protected void removeFirstPageId() {
        // Popping an empty stack does nothing, where removeFirst alone would throw
        // NoSuchElementException.
        if (!pageStack.isEmpty()) {
            pageStack.removeFirst();
        }
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Each call without a fix counts one try, so the callers' retry loops end after their limit.
     */
    public boolean getLocation() {
        // A held fix returns true and is not counted. Example: with no fix, three calls return
        // false and leave getGetLocationNum at 3.
        if (hasLocation) {
            return true;
        }
        getLocationNum++;
        return false;
    }

    public static int getGetLocationNum() {
        return getLocationNum;
    }

    public static void resetLocationNum() {
        getLocationNum = 0;
    }

    /**
     * Drops the held fix and asks for a new one.
     */
    public static void resetLocation() {
        hasLocation = false;
        getLocationNum = 0;
        // Without a client the flags are still cleared, but no new fix is requested until
        // initBaiduSDK runs.
        if (mLocationClient != null) {
            mLocationClient.requestLocation();
        }
    }

    protected void initBaiduSDK() {
        // The client is built once and then reused, and later calls only start it again. Building
        // it with the application context keeps it from holding this activity.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(LOCATION_LISTENER);
            LocationClientOption option = new LocationClientOption();
            // Address lookup is on so that province and city get filled. Coordinates use the
            // bd09ll system.
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
    }

    protected void destoryBaiduLocationService() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(LOCATION_LISTENER);
            mLocationClient.stop();
            // Set to null so the next initBaiduSDK builds and registers a fresh client.
            mLocationClient = null;
        }
    }

    /**
     * Called once the user has switched Bluetooth on (request code 1).
     */
    public void bluetoothOpen() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK means the user accepted the Bluetooth prompt. A refusal or
        // any other request code is ignored here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            bluetoothOpen();
        }
    }
}
