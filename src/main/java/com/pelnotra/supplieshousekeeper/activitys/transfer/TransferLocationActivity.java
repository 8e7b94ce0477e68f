/*
 * Displays a map centred on the latitude and longitude passed in the starting Intent. It marks
 * that point with a transfer-location icon and a second, offset click-location icon. onCreate sets
 * the layout and takes the BaiduMap from the MapView before initLocation turns on the my-location
 * layer and starts the LocationClient; only then does getIntentData place the markers and move the
 * camera. onResume and onPause forward to the MapView, and onDestroy removes the markers, recycles
 * the three icons, stops location and destroys the MapView.
 */
package com.pelnotra.supplieshousekeeper.activitys.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

public class TransferLocationActivity extends BaseActivity {

    private static final String TAG = "TransferLocationActivity";
    /**
     * The three icons are loaded with the activity and recycled in onDestroy.
     */
    private BitmapDescriptor currentLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location);
    private BitmapDescriptor clickLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_transfer_finish);
    private BitmapDescriptor transferLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_transfer_location);
    private BaiduMap baiduMap;
    private LocationClient mLocClient;
    private LocationClientOption option;
    private MapView bmapView;
    /**
     * The last point given a click marker; addClickLocationMarker uses it to skip repeating the
     * same point.
     */
    private LatLng currentShowClickLatLng;
    private Marker installLocationMarker;
    private Marker clickLocationMarker;


    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transferlocation);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("位置信息");
        View tv_operate = findViewById(R.id.tv_operate);
        tv_operate.setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bmapView  = (MapView) findViewById(R.id.bmapView);

        baiduMap = bmapView.getMap();
        initLocation();
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        String lng = intent.getStringExtra("lng");
        String lat = intent.getStringExtra("lat");

        LoggerUtil.e(TAG,"lng="+lng+"----lat="+lat);
        // The extras are strings. A missing extra makes Double.parseDouble throw
        // NullPointerException, and a non-numeric one throws NumberFormatException, so this screen
        // needs both lat and lng set to numbers.
        LatLng targetLatLngPoint = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
        addTransferLocationMarker(targetLatLngPoint);
        // Both markers sit on the same point, but the click marker is skipped when either
        // coordinate is exactly 0.
        addClickLocationMarker(targetLatLngPoint);
        setMapToLocation(Double.parseDouble(lat),Double.parseDouble(lng));
    }

    private void addTransferLocationMarker(LatLng targetLatLngPoint) {
        MarkerOptions option = new MarkerOptions().position(targetLatLngPoint).icon(transferLocationBitmap).draggable(false);
        installLocationMarker = (Marker) baiduMap.addOverlay(option);
    }

    /**
     * 移动地图到指定的经纬度
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void setMapToLocation(double latitude, double longitude){
        LatLng  mapCenterPoint = new LatLng(latitude, longitude);
        MyLocationData locData;

        // Sets the location layer's point to the target, not to the device position, so the layer
        // draws at the same point the camera centres on.
        locData = new MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude)
                .build();

        baiduMap.setMyLocationData(locData);
        // Centres the camera on the point at zoom level 15.
        MapStatusUpdate myLocationMapStatus = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(mapCenterPoint).zoom(15).build());
        baiduMap.setMapStatus(myLocationMapStatus);
    }
    /**
     * 向地到添加用户点击位置的地方标记
     * 其实它和添加当前位置标记没有区别，但为了方便管理就写了两个方法
     * @param clickLatLngPoint 用户点击的地图位置经纬度
     */
    private void addClickLocationMarker(LatLng clickLatLngPoint) {

        // Returns early for a zero latitude or longitude, and for the same point as the marker
        // already shown. For example, two calls with (30.5, 114.3) add a marker on the first call
        // only. Exact double equality is used, so a point that differs only in its last digit
        // counts as new.
        if (clickLatLngPoint.latitude == 0 || clickLatLngPoint.longitude == 0 || (currentShowClickLatLng != null && currentShowClickLatLng.latitude == clickLatLngPoint.latitude && currentShowClickLatLng.longitude == clickLatLngPoint.longitude)) {
            return;
        }
        currentShowClickLatLng = clickLatLngPoint;

        // Only one click marker exists at a time: the old one is removed before the new one is
        // added.
        if (clickLocationMarker != null){
            clickLocationMarker.remove();
        }

        MarkerOptions option = new MarkerOptions().position(clickLatLngPoint)
                .yOffset(0-DisplayUtil.dip2px(Supplies.getApplicationContext(),25))
                .icon(clickLocationBitmap).draggable(false);
        clickLocationMarker = (Marker) baiduMap.addOverlay(option);
    }

    /**
     * 初始化地图相关配置
     */
    public void initLocation() {
        //开启定位图层
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setLayerClickable(MapLayer.MAP_LAYER_LOCATION, true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        option = new LocationClientOption();
        option.setIsNeedAddress(true);//设置需要返回当前地址信息,地址信息影响获取当前位置时间
        option.setLocationNotify(false);//设置不主动获取当前位置,改自己动获取方式
        option.setOpenGps(true); // 打开gps 精度
        // bd09ll asks for results in Baidu's latitude-longitude coordinate system.
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
    }//end onClick

    @Override
    public void onResume() {
        super.onResume();

        bmapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    /**
     * 释放标记、图标、定位和地图资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each released field is set to null, so its null check skips it if this cleanup runs
        // again.
        if (clickLocationMarker != null){
            clickLocationMarker.remove();
            clickLocationMarker = null;
        }
        if (installLocationMarker != null){
            installLocationMarker.remove();
            installLocationMarker = null;
        }

        if (currentLocationBitmap != null) {
            currentLocationBitmap.recycle();
            currentLocationBitmap = null;
        }
        if (clickLocationBitmap != null) {
            clickLocationBitmap.recycle();
            clickLocationBitmap = null;
        }
        if (transferLocationBitmap != null) {
            transferLocationBitmap.recycle();
            transferLocationBitmap = null;
        }

        // Location is stopped and the layer disabled before clear() removes the remaining
        // overlays. bmapView.onDestroy() comes last, after nothing else uses the map.
        mLocClient.stop();
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        //移除拖动监听
        baiduMap.setOnMapStatusChangeListener(null);
        baiduMap.clear();

        bmapView.onDestroy();


    }

    void showMapFragment(){
    }

    public void showMapFragmentWithPermission(){
    }
}
