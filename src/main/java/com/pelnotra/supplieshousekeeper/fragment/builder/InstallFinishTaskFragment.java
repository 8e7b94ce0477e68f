/*
 * Shows finished installation points on a Baidu map and the installed goods at a tapped point. The
 * location client drives the first load: each fix recentres the map, redraws the own-location
 * marker and requests the points inside the visible area, and every finished pan or zoom repeats
 * that request while viewport mode is on. A code search turns viewport mode off and draws only the
 * matching points, and tapping a point marker loads its goods into the bottom list. The fields id
 * and boxCode carry the tapped or searched point to the details button, which opens a logistics
 * screen for role "0" and a details screen for other roles. JSON is parsed on the activity's
 * thread pool and every map or list change is posted back through the main handler.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.supperadmin.SupperAdminActivity;
import com.pelnotra.supplieshousekeeper.adapter.MapPositionDetailAdapter;
import com.pelnotra.supplieshousekeeper.bean.MyLatLng;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.popup.ConfirmPopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DateUtil;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InstallFinishTaskFragment extends FinishTaskFragment implements OnGetSuggestionResultListener {

    private static final String TAG = "InstallFinishTaskFragment";
    private LatLng currentLocaitonLatLng;
    private BDLocationListener myListener;
    private MapView bmapView;
    private BaiduMap baiduMap;

    private LocationClient mLocClient;
    private LocationClientOption option;

    /**
     * Icons are built when the fragment is constructed, shared by every marker of their kind, and
     * recycled in onDestroy.
     */
    private BitmapDescriptor currentLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location);
    private BitmapDescriptor clickLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_locaton);
    private BitmapDescriptor installLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_install_location);

    /**
     * Refilled with the drawn points after each load and emptied together with the markers in
     * clearAllMarker.
     */
    private ArrayList<MyLatLng> screenShowInstallList = new ArrayList<MyLatLng>();
    /**
     * Holds every install-point marker drawn, so clearAllMarker can remove each one before a new
     * set is drawn.
     */
    private ArrayList<Marker> installLocationMarkerList = new ArrayList<Marker>();
    // Read and written on the main thread only. Only the latest viewport response is drawn.
    private int screenRequestSeq = 0;

    private Marker currentLocationMarker;
    private Marker clickLocationMarker;

    /**
     * Position of the click marker now shown, so addClickLocationMarker can skip a repeated tap on
     * the same spot; null means no click marker is tracked.
     */
    private LatLng currentShowClickLatLng;
    private RecyclerView rv_map_postion_details;
    private ArrayList<MultipleItemEntity> installPositionDetailsList = new ArrayList<>();
    private MapPositionDetailAdapter mapPositionDetailAdapter;
    /**
     * Id of the install point whose details are wanted; set by a marker tap, cleared by an
     * own-location tap, and compared when a detail response arrives so a late one is dropped.
     */
    private String id;
    private EmptyView emptyview;
    private LinearLayout ll_bottom;
    private Button bt_opendetails;
    /**
     * Box code sent to the logistics screen: set to the searched code, then overwritten by each
     * detail row as it is parsed, so the last row's value wins.
     */
    private String boxCode;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_install_finish_task;
    }

    /**
     * Binds the views, hides the bottom panel until a point is tapped, and starts location and the
     * adapter; initLocation needs baiduMap, so it runs after the map is fetched.
     */
    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        bmapView = view.findViewById(R.id.bmapView);
        ll_bottom = view.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.GONE);
        bt_opendetails = view.findViewById(R.id.bt_opendetails);
        // Role "0" gets a logistics label on the button, matching the branch onClick takes for
        // that role.
        if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            bt_opendetails.setText("查看物流信息");
        }
        bt_opendetails.setOnClickListener(this);
        emptyview = view.findViewById(R.id.emptyview);
        baiduMap = bmapView.getMap();
        rv_map_postion_details = view.findViewById(R.id.rv_map_postion_details);
        rv_map_postion_details.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));

        initLocation();
        initAdapter();
    }

    /**
     * True lets every viewport change reload the points; a non-empty code search sets it false so
     * panning does not replace the search results, and setMapToLocation or an empty search sets it
     * true again.
     */
    private boolean isGetAllScreenLocation = true;

    synchronized public void setGetAllScreenLocation(boolean isGetAllScreenLocation) {
        this.isGetAllScreenLocation = isGetAllScreenLocation;
    }

    synchronized public boolean isGetAllScreenLocation() {
        return isGetAllScreenLocation;
    }

    @Override
    protected void initAdapter() {
        mapPositionDetailAdapter = new MapPositionDetailAdapter(installPositionDetailsList);
        rv_map_postion_details.setAdapter(mapPositionDetailAdapter);
    }

    /**
     * 初始化地图
     */
    public void initLocation() {
        // 开启定位图层
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        // Normal mode with no custom icon, so the SDK draws its default own-location symbol.
        baiduMap.setMyLocationConfigeration(configuration);

        baiduMap.setMyLocationEnabled(true);
        // Without a clickable location layer the own-location click listener below would never
        // fire.
        baiduMap.setLayerClickable(MapLayer.MAP_LAYER_LOCATION,true);

        // 定位初始化
        mLocClient = new LocationClient(mActivity);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        // Address information is turned on because the listener reads the city from each fix;
        // bd09ll gives coordinates in the system the Baidu map draws in.
        option = new LocationClientOption();
        //可选，是否需要地址信息，默认为不需要
        option.setIsNeedAddress(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setLocationNotify(false);
        //可选，默认false，设置是否使用gps
        option.setOpenGps(true);
        //使用百度经纬度坐标
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 定位图标点击监听
        baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                // Tapping the own-location icon clears id and boxCode, so the details button reports
                // that there is no data.
                id = null;
                // Only id and boxCode are cleared; the bottom panel keeps its visibility and the
                // empty view replaces the list.
                boxCode = null;
                addClickLocationMarker(currentLocaitonLatLng);
                showEmptyView();
                return true;
            }
        });

        //点位图标点击监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             *
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only install-point markers carry an extras Bundle, from
                // addInstallLocationMarker; the own-location and click markers have none and fall
                // into the else branch.
                Bundle extraInfo = marker.getExtraInfo();
                // Opens the panel, remembers the point's id for the stale-response check and the
                // details button, moves the click marker onto the point and asks for its goods.
                if (extraInfo != null) {
                    ll_bottom.setVisibility(View.VISIBLE);
                    id = extraInfo.getString("id");
                    Double lng = extraInfo.getDouble("lng");
                    Double lat = extraInfo.getDouble("lat");

                    LatLng latLng = new LatLng(lat, lng);
                    addClickLocationMarker(latLng);
                    getInstallPositonDeatils(id);
                } else {
                    // Clearing id here makes any pending detail response for the earlier point
                    // fail its id check.
                    id = null;
                    ToastTip.show("当前点位暂无安装数据");
                }
                return true;
            }
        });
        // Every finished pan or zoom now runs getScreenInstallLocationDetails.
        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
    }

    /**
     * Empties the rows and notifies the adapter so no old row is left bound; the list is made
     * INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private void showEmptyView() {
        installPositionDetailsList.clear();
        if (mapPositionDetailAdapter != null) {
            mapPositionDetailAdapter.notifyDataSetChanged();
        }
        emptyview.setVisibility(View.VISIBLE);
        rv_map_postion_details.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取安装详情
     *
     * @param id
     */
    private void getInstallPositonDeatils(String id) {
        // Rows are dropped at once so the last point's goods are not reused; the posted runnable
        // refills the list and notifies the adapter.
        installPositionDetailsList.clear();
        HttpClient.builder()
                .params("id", id)
                .url("/construction/install/getFinishInstallTask")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject res) {
                        ToastTip.show(res.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Parsing and row building run off the main thread; only the finished
                        // items list is handed back to the main handler.
                        mActivity.getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(response);
                                LoggerUtil.e(TAG, response);
                                JSONArray data = jsonObject.getJSONArray("data");
                                int size = data.size();
                                ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    String goodName = object.getString("name");
                                    String createTime = object.getString("createTime");
                                    // Assigned inside the loop, so with rows A then B boxCode ends
                                    // as B's code, and an empty data array leaves it unchanged.
                                    boxCode = object.getString("boxCode");
                                    String goodCode = object.getString("serial");
                                    MultipleItemEntity entity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.MAP_POSITION_DETAILS)
                                            .setField(MultipleFields.MAP_GOOD_NAME, goodName)
                                            .setField(MultipleFields.MAP_GOOD_INSTAL_TIME, DateUtil.GTMToLocal(createTime))
                                            .setField(MultipleFields.MAP_BOX_CODE, boxCode)
                                            .setField(MultipleFields.MAP_GOOD_CODE, goodCode)
                                            .build();
                                    items.add(entity);
                                }
                                // One UI refresh after parsing, also when data is empty, so the
                                // previous point's rows never stay on screen.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Compares the id this request was sent for with the
                                        // current one; tap point A, then B, and A's late response
                                        // finds id equal to B and is dropped.
                                        if (!StringUtils.equals(id, InstallFinishTaskFragment.this.id)) {
                                            return;
                                        }
                                        installPositionDetailsList.clear();
                                        installPositionDetailsList.addAll(items);
                                        if (mapPositionDetailAdapter != null) {
                                            mapPositionDetailAdapter.notifyDataSetChanged();
                                        }
                                        if (installPositionDetailsList.size() > 0) {
                                            emptyview.setVisibility(View.INVISIBLE);
                                            rv_map_postion_details.setVisibility(View.VISIBLE);
                                        } else {
                                            showEmptyView();
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    /**
     * Each fix sets the own-location data, stores the fix's city under MAP_CITY, animates the map
     * to the fix at zoom 15, redraws the own-location marker and reloads the visible points. The
     * reload is needed because addCurrentLocationMarker clears every overlay on the map.
     */
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // bmapView is null until bindView runs, so an early fix is ignored instead of touching
            // the map.
            if (location == null || bmapView == null) {
                return;
            }
            LoggerUtil.e(TAG, "定位中：" + location.getLatitude() + "---" + location.getLongitude());
            //构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    //此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Read elsewhere through the shared configuration; onDestroy removes the key again.
            Supplies.getConfigurator().getLatteConfigs().put(GlobalConfigKeys.MAP_CITY, location.getCity());
            LoggerUtil.e(TAG, "城市：" + location.getCity());
            //设置定位数据
            baiduMap.setMyLocationData(locData);
            LatLng latLng;

            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            //改变地图状态
            baiduMap.animateMapStatus(mapStatusUpdate);
            addCurrentLocationMarker(latLng);

            // addCurrentLocationMarker leaves the marker unset when a coordinate is 0, so the
            // own-location tap target is only stored once a marker exists.
            if (currentLocationMarker != null) {
                currentLocaitonLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                currentLocationMarker.setPosition(currentLocaitonLatLng);
            }
            getScreenInstallLocationDetails();
        }

    }

    /**
     * Only the finish callback acts, so one reload is sent per completed gesture or animation
     * rather than one per frame.
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        /**
         * 地图状态改变开始时调用
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        /**
         * 地图状态改变开始时调用
         */
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        }

        /**
         * 地图状态改变结束时调用
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            getScreenInstallLocationDetails();
            LoggerUtil.e(TAG, "屏幕改变");
        }

        /**
         * 地图状态变化中
         */
        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }
    };

    /**
     * Jumps straight to the given point at zoom 15 without animation, turns viewport mode back on
     * and hides the detail panel. Because addCurrentLocationMarker clears the map, the install
     * markers disappear until the next viewport reload.
     */
    public void setMapToLocation(double lat, double lng) {
        setGetAllScreenLocation(true);
        ll_bottom.setVisibility(View.GONE);
        LatLng latLng = new LatLng(lat, lng);
        // Only latitude and longitude are set, so the own-location symbol has no accuracy circle
        // or direction here.
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(lat)
                .longitude(lng)
                .build();
        //设置定位数据
        baiduMap.setMyLocationData(locData);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(15)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.setMapStatus(mapStatusUpdate);
        addCurrentLocationMarker(latLng);

        if (currentLocationMarker != null) {
            currentLocaitonLatLng = latLng;
            currentLocationMarker.setPosition(latLng);
        }
    }

    /**
     * 按箱号/序列号搜索安装点位
     *
     * @param code
     */
    public void searchCode(String code) {
        // Hides the detail panel, since a search replaces the markers the panel described.
        ll_bottom.setVisibility(View.GONE);
        // An empty code brings back viewport mode; any other code freezes it so panning keeps the
        // search results. Either way the code is sent to the server.
        if (StringUtils.isEmpty(code)) {
            setGetAllScreenLocation(true);
        } else {
            setGetAllScreenLocation(false);
        }
        getCodeSearchInstallLocationDetails(code);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Collects suggestions into key/city/dis maps, keeping only entries that have all three
        // values; a null result or null list exits early.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.getKey() != null && info.getDistrict() != null && info.getCity() != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", info.getKey());
                map.put("city", info.getCity());
                map.put("dis", info.getDistrict());
                data.add(map);
            }
        }
    }

    /**
     * Runs a code search for installed points. The old markers stay on the map until a response
     * arrives.
     */
    public void getCodeSearchInstallLocationDetails(String code) {
        // The searched code becomes the box code used by the logistics branch of onClick.
        boxCode = code;
        // Bumping the counter makes any viewport response still in flight fail its sequence check,
        // so it cannot draw over the search results.
        screenRequestSeq++;
        String url;
        // Role "0" queries the super-admin endpoint; every other role queries the construction
        // endpoint.
        if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            url = "/superAdmin/install/getFinishInstallTaskList";
        } else {
            url = "/construction/install/getFinishInstallTaskList";
        }

        HttpClient.builder()
                .params("query", code)
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject res) {
                        ToastTip.show(res.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Markers are cleared only once the server answers, so a failed or error
                        // response leaves the previous markers in place.
                        clearAllMarker();
                        mActivity.getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONArray data = jsonObject.getJSONArray("data");
                                int size = data.size();
                                // An empty result gets a prompt on the main thread; the code then
                                // drops through the empty loop and draws nothing.
                                Supplies.getHandler().post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Role "0" is offered the logistics screen for the
                                                // unmatched code through a confirm popup; other
                                                // roles get a toast asking them to check the code.
                                                if (size <= 0) {
                                                    if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                                                        ConfirmPopup confirmPopup = new ConfirmPopup(mActivity);
                                                        confirmPopup.setConfirText("箱码尚未安装，是否继续查看物流信息？");
                                                        confirmPopup.setYesText("确认");
                                                        confirmPopup.setNoText("取消");
                                                        confirmPopup.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack() {
                                                            @Override
                                                            public void Yes() {
                                                                Intent intent = new Intent(mActivity, SupperAdminActivity.class);
                                                                intent.putExtra("BOX_CODE", code);
                                                                mActivity.startActivity(intent);
                                                            }
                                                        });
                                                        confirmPopup.show();
                                                    } else {
                                                        ToastTip.show("无法查找到对应安装信息，请检查箱号/序列号是否输入正确");
                                                    }
                                                }
                                            }
                                        }
                                );
                                ArrayList<MyLatLng> points = new ArrayList<MyLatLng>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    String id = object.getString("id");
                                    String lng = object.getString("lng");
                                    String lat = object.getString("lat");
                                    MyLatLng myLatLng = new MyLatLng();
                                    myLatLng.setId(id);
                                    myLatLng.setLat(lat);
                                    myLatLng.setLng(lng);
                                    points.add(myLatLng);
                                }
                                LoggerUtil.e(TAG, "444");
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Draws the parsed points on the main thread;
                                        // addInstallLocationMarker skips any point with a zero
                                        // coordinate.
                                        screenShowInstallList.addAll(points);
                                        int size = points.size();
                                        for (int i = 0; i < size; i++) {
                                            MyLatLng myLatLng = points.get(i);
                                            addInstallLocationMarker(myLatLng);
                                        }
                                        LoggerUtil.e(TAG, "555:" + size);
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET_MAP);
    }

    /**
     * 清除当地图上全部的marker信息
     */
    private void clearAllMarker() {
        LoggerUtil.e(TAG, "666");
        screenShowInstallList.clear();
        // Each tracked marker is removed before the list is emptied, so no marker reference is
        // left behind.
        int headSize = installLocationMarkerList.size();
        for (int i = 0; i < headSize; i++) {
            Marker marker = installLocationMarkerList.get(i);
            marker.remove();
        }
        installLocationMarkerList.clear();

        // The click marker and its remembered position are reset too, so a later tap on the same
        // spot draws a new click marker.
        if (clickLocationMarker != null) {
            clickLocationMarker.remove();
        }
        currentShowClickLatLng = null;

        // This removes every overlay, including the own-location marker, whose field still refers
        // to the removed marker.
        baiduMap.clear();
    }

    /**
     * 获取屏幕安装位置数据详情
     */
    private void getScreenInstallLocationDetails() {

        // A null projection or a missing map yields null bounds, and nothing is requested.
        String bounds = getScreenLatLng();
        if (StringUtils.isEmpty(bounds)) {
            return;
        }
        // In code-search mode the visible area is not reloaded, so the search results stay on the
        // map.
        if (!isGetAllScreenLocation()){
            return;
        }
        LoggerUtil.e(TAG, "777");
        // The map is emptied before the request, so an area with no points shows no stale markers.
        clearAllMarker();
        // Each viewport request takes a new number; pan twice and requests 3 and 4 are in flight,
        // so when 3 answers after 4 started, 3 != 4 and it is dropped.
        final int seq = ++screenRequestSeq;
        String url;
        if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            url = "/superAdmin/install/getFinishInstallTaskList";
        } else {
            url = "/construction/install/getFinishInstallTaskList";
        }
        HttpClient.builder()
                .params("bounds", bounds)
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject res) {
                        ToastTip.show(res.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mActivity.getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONArray data = jsonObject.getJSONArray("data");
                                int size = data.size();
                                ArrayList<MyLatLng> points = new ArrayList<MyLatLng>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    String id = object.getString("id");
                                    String lng = object.getString("lng");
                                    String lat = object.getString("lat");
                                    MyLatLng myLatLng = new MyLatLng();
                                    myLatLng.setId(id);
                                    myLatLng.setLat(lat);
                                    myLatLng.setLng(lng);
                                    points.add(myLatLng);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Compared on the main thread, where the counter is
                                        // changed; a code search in the meantime also raises it
                                        // and makes this response stale.
                                        if (seq != screenRequestSeq) {
                                            return;
                                        }
                                        screenShowInstallList.addAll(points);
                                        int size = points.size();
                                        for (int i = 0; i < size; i++) {
                                            MyLatLng myLatLng = points.get(i);
                                            addInstallLocationMarker(myLatLng);
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET_MAP);
    }

    /**
     * 给地图坐标添加安装点位标识
     *
     * @param myLatLng
     */
    private void addInstallLocationMarker(MyLatLng myLatLng) {
        // A lat or lng that is null or not numeric makes parseDouble throw; a coordinate of
        // exactly 0 is treated as missing, so lat "0" skips the point.
        double lat = Double.parseDouble(myLatLng.getLat());
        double lng = Double.parseDouble(myLatLng.getLng());
        if (lat == 0 || lng == 0) {
            return;
        }
        LatLng latLng = new LatLng(lat, lng);
        // The keys id, lat and lng match the ones onMarkerClick reads, and that Bundle is what
        // marks a marker as an install point.
        Bundle bundle = new Bundle();
        bundle.putString("id", myLatLng.getId());
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        //构建Marker图标
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(installLocationBitmap)
                .draggable(false);
        option.extraInfo(bundle);
        //在地图上添加Marker，并显示
        Marker marker = (Marker) baiduMap.addOverlay(option);
        // Tracked so the next clearAllMarker can remove it.
        installLocationMarkerList.add(marker);
    }

    /**
     * 添加当前定位标识
     *
     * @param latLng
     */
    private void addCurrentLocationMarker(LatLng latLng) {
        // Clears the whole map first, so install and click markers vanish too, while their lists
        // and fields still hold references.
        baiduMap.clear();
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        // The previous own-location marker is removed before the new one is added, so at most one
        // is tracked.
        if (currentLocationMarker != null) {
            currentLocationMarker.remove();
        }

        //构建Marker图标
        MarkerOptions option = new MarkerOptions()
                .position(latLng).yOffset(30)
                .icon(currentLocationBitmap)
                .draggable(false);
        //在地图上添加Marker，并显示
        currentLocationMarker = (Marker) baiduMap.addOverlay(option);
    }

    /**
     * 添加点击标识
     *
     * @param latLng
     */
    private void addClickLocationMarker(LatLng latLng) {
        // A zero coordinate is treated as having no position, so no click marker is drawn.
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        // A repeated tap on the marked spot keeps the existing marker; equality is exact on both
        // doubles.
        if (currentShowClickLatLng != null && currentShowClickLatLng.latitude == latLng.latitude && currentShowClickLatLng.longitude == latLng.longitude) {
            return;
        }
        // Records the new spot before redrawing, then replaces the old click marker with one
        // lifted by 5dp.
        currentShowClickLatLng = latLng;
        if (clickLocationMarker != null) {
            clickLocationMarker.remove();
        }
        //构建Marker图标
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .yOffset(-DisplayUtil.dip2px(Supplies.getApplicationContext(), 5))
                .icon(clickLocationBitmap)
                .draggable(false);
        //在地图上添加Marker，并显示
        clickLocationMarker = (Marker) baiduMap.addOverlay(option);
    }


    /**
     * Builds the bounds parameter by projecting the display's top-left pixel and its bottom-right
     * pixel (display width and height) to map coordinates. The order is lng,lat of the top-left,
     * then lng,lat of the bottom-right; for corners 116.30,39.95 and 116.42,39.85 the result is
     * "116.3,39.95,116.42,39.85". It returns null when the map or its projection is missing.
     */
    private String getScreenLatLng() {
        if (baiduMap == null) {
            return null;
        }
        Projection projection = baiduMap.getProjection();
        if (projection == null) {
            return null;
        }
        Point point = new Point();
        point.x = 0;
        point.y = 0;
        LatLng leftTopLatLng = projection.fromScreenLocation(point);
        LoggerUtil.e(TAG, "左上角" + leftTopLatLng.latitude + "----" + leftTopLatLng.longitude);

        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The full display size is used, not the map view's size, so the bounds can reach past the
        // map's visible edge.
        point = new Point();
        point.x = dm.widthPixels;
        point.y = dm.heightPixels;
        LatLng rightDownLatLng = projection.fromScreenLocation(point);
        LoggerUtil.e(TAG, "右下角" + rightDownLatLng.latitude + "----" + rightDownLatLng.longitude);
        StringBuilder sb = new StringBuilder();
        sb.append(leftTopLatLng.longitude)
                .append(",")
                .append(leftTopLatLng.latitude)
                .append(",")
                .append(rightDownLatLng.longitude)
                .append(",")
                .append(rightDownLatLng.latitude);
        LoggerUtil.e(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * The MapView lifecycle is forwarded so the map pauses and resumes with the fragment.
     */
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
     * Recycles the three shared icons, unregisters the listener before stopping the client, then
     * detaches the status listener so tearing down the map starts no reload. Finally it destroys
     * the map view and removes the city key that the location listener stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        currentLocationBitmap.recycle();
        currentLocationBitmap = null;
        installLocationBitmap.recycle();
        installLocationBitmap = null;
        clickLocationBitmap.recycle();
        clickLocationBitmap = null;

        // 退出时销毁定位
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setOnMapStatusChangeListener(null);
        baiduMap.clear();
        bmapView.onDestroy();
        Supplies.getConfigurator().getLatteConfigs().remove(GlobalConfigKeys.MAP_CITY);
    }

    /**
     * Required by the parent fragment; searches here go through searchCode instead.
     */
    @Override
    public void search(String query) {

    }

    @Override
    public void onClick(View v) {
        // Role "0" needs a box code and opens the logistics screen with BOX_CODE; other roles need
        // a point id and open the details screen with ID. Either branch shows a toast and stops
        // when its value is empty, such as after an own-location tap.
        if (v.getId() == R.id.bt_opendetails) {
            if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                if (StringUtils.isEmpty(boxCode)) {
                    ToastTip.show("当前点位没有安装数据，无法查看物流信息。");
                    return;
                }
                Intent intent = new Intent(mActivity, SupperAdminActivity.class);
                intent.putExtra("BOX_CODE", boxCode);
                mActivity.startActivity(intent);
            } else {
                if (StringUtils.isEmpty(id)) {
                    ToastTip.show("当前点位没有安装数据，无法查询详情。");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("ID", id);
                intent.setClass(mActivity, InstallFinishDetailsActivity.class);
                startActivity(intent);
            }
        }
    }
}
