/*
 * Shows installation, transfer and repair points on a Baidu map for administrator roles, and lists
 * the selected point's details below the map. The location client centres the map on the device.
 * Every map move that settles then calls getScreenLocationDetails, which sends the visible corner
 * coordinates to a role-specific endpoint and draws one marker per returned point. Tapping a
 * marker stores its id, type and installId, fetches that point's details into the RecyclerView and
 * draws a highlighted marker over it; the details button then opens the matching details activity.
 * A non-empty searchCode suspends the viewport fetch, so a code search's markers stay on the map
 * until the search text is cleared.
 */
package com.pelnotra.supplieshousekeeper.fragment.admin;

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
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairFinishDetailsActivity;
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
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Also handles location suggestion results; the view click handling it inherits drives the details
 * button.
 */
public class TransferAndRepairAdminMapFragment extends FinishTaskFragment implements OnGetSuggestionResultListener {
    /**
     * Log tag for every LoggerUtil call in this class.
     */
    private static final String TAG = "TransferAndRepairAdminMapFragment";
    private MapView bmapView;
    private LocationClient mLocClient;
    private MyLocationListenner myListener;
    private LocationClientOption option;
    private BaiduMap baiduMap;
    /**
     * Descriptors are created once per fragment instance and recycled in onDestroy, so every
     * marker shares these bitmaps rather than decoding a new one.
     */
    private BitmapDescriptor currentLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location);
    //已完成选中
    private BitmapDescriptor clickTransferLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_transfer_finish);
    /**
     * Normal icon for TRANSFER points; the matching highlighted icon is
     * clickTransferLocationBitmap.
     */
    private BitmapDescriptor transferLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_transfer_location);
    //待安装选中
    private BitmapDescriptor clickNoTransferLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_no_transfer_finish);
    /**
     * Normal icon for NO_TRANSFER points; the highlight is clickNoTransferLocationBitmap.
     */
    private BitmapDescriptor noTransferLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_install_location);
    //已完成状态
    private BitmapDescriptor clickRepairLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_repair_finish);
    /**
     * Normal icon for REPAIR points; the highlight is clickRepairLocationBitmap.
     */
    private BitmapDescriptor repairLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_repair_location);
    /**
     * Kept so addCurrentLocationMarker can remove the previous own-location marker before adding a
     * new one.
     */
    private Marker currentLocationMarker;
    /**
     * The single highlighted marker for the selected point; it is removed before a new one is
     * added, so at most one highlight is tracked.
     */
    private Marker clickLocationMarker;
    /**
     * Last position from the location client; the searches fall back to it when asked to return to
     * the user's own location, and do nothing while it is still null.
     */
    private LatLng currentLocaitonLatLng;
    /**
     * Markers drawn from the viewport fetch and the code search, so clearAllMarker can remove them
     * one by one before it clears the map.
     */
    private ArrayList<Marker> installLocationMarkerList = new ArrayList<>();
    /**
     * Position of the current highlight; each search resets it to null.
     */
    private LatLng currentShowClickLatLng;
    /**
     * While non-empty, getScreenLocationDetails returns at once, so map moves do not replace the
     * markers of a code search.
     */
    private String searchCode;
    private EmptyView emptyview;
    /**
     * Point types stored in each marker's extras. They choose the detail endpoint, the icon and
     * the target activity. For role "11" the server's status is used directly, so status 2 maps to
     * TRANSFER.
     */
    private static final int REPAIR = 1;//维修
    private static final int TRANSFER = 2;//调拨
    private static final int NO_TRANSFER = 3;//待安装
    private RecyclerView rv_map_postion_details;
    private MapPositionDetailAdapter mapPositionDetailAdapter;
    /**
     * Backing list handed to the adapter; it is only changed on the main thread inside handler
     * posts, followed by notifyDataSetChanged.
     */
    private ArrayList<MultipleItemEntity> installPositionDetailsList = new ArrayList<>();

    //已完成安装/调拨 类型布局
    private LinearLayout ll_bottom;
    private Button bt_opendetails;
    /**
     * id, type and installId of the last tapped marker; onClick reads them to choose the details
     * activity and its "ID" extra.
     */
    private String id;
    private int type;
    private String installId;

    /**
     * Flag with synchronized accessors so a read and a write from different threads see a
     * consistent value.
     */
    private boolean isGetAllScreenLocation = true;

    public synchronized void setGetAllScreenLocation(boolean getAllScreenLocation) {
        isGetAllScreenLocation = getAllScreenLocation;
    }

    public synchronized boolean isGetAllScreenLocation() {
        return isGetAllScreenLocation;
    }

    /**
     * 管理员 调拨维修 模块
     */
    @Override
    protected Object setLayout() {
        // The layout is shared with the install-finish screen and must contain bmapView,
        // ll_bottom, bt_opendetails, emptyview and rv_map_postion_details.
        return R.layout.fragment_install_finish_task;
    }

    /**
     * Binds views, then starts location, then attaches the adapter, then makes a first viewport
     * fetch. The first fetch may run before the map has a projection; getScreenLocationDetails
     * retries in that case.
     */
    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        bmapView = (MapView) rootView.findViewById(R.id.bmapView);
        ll_bottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        // Hidden until a marker is chosen, so the details button cannot act on a stale selection.
        ll_bottom.setVisibility(View.GONE);
        bt_opendetails = (Button) rootView.findViewById(R.id.bt_opendetails);
        // Only role "0" gets the alternative button text; every other role keeps the layout's
        // label.
        if ("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            bt_opendetails.setText("查看物流信息");
        }
        bt_opendetails.setOnClickListener(this);
        emptyview = (EmptyView) rootView.findViewById(R.id.emptyview);
        // baiduMap must be set before initLocation, which configures it and registers the
        // listeners on it.
        baiduMap = bmapView.getMap();
        rv_map_postion_details = (RecyclerView) rootView.findViewById(R.id.rv_map_postion_details);
        // The application context is used for the layout manager, so it does not hold on to the
        // activity.
        rv_map_postion_details.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        initLocation();
        initAdapter();
        getScreenLocationDetails();
    }

    @Override
    protected void initAdapter() {
        mapPositionDetailAdapter = new MapPositionDetailAdapter(installPositionDetailsList);
        rv_map_postion_details.setAdapter(mapPositionDetailAdapter);
    }

    /**
     * Turns on the my-location layer, starts the location client with the bd09ll coordinate type
     * the map uses, and registers the marker and map-status listeners that drive every later
     * fetch.
     */
    public void initLocation() {
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setLayerClickable(MapLayer.MAP_LAYER_LOCATION, true);
        // The client is created against mActivity, so this must run after the fragment is
        // attached.
        mLocClient = new LocationClient(mActivity);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        option = new LocationClientOption();
        option.setIsNeedAddress(true);
        // With location notify off, fixes arrive through MyLocationListenner, which recentres the
        // map and refetches on each fix.
        option.setLocationNotify(false);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        mLocClient.start();
        baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                // Returning true consumes taps on the my-location icon, so nothing else handles
                // them.
                return true;
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //点击标记
                Bundle extraInfo = marker.getExtraInfo();
                // Only markers from addLocationPointMarker carry extras. Any other marker falls to
                // the else branch, which clears id so the details button refuses to open.
                if (extraInfo != null) {
                    // The panel is shown before the id check, so an empty id still shows it, but
                    // onClick then rejects the empty id.
                    ll_bottom.setVisibility(View.VISIBLE);
                    id = extraInfo.getString("id");
                    installId = extraInfo.getString("installId");
                    if (StringUtils.isEmpty(id)) {
                        ToastTip.show("点位详情获取失败");
                        return true;
                    }
                    // lat and lng were stored as doubles and are turned back into strings, because
                    // MyLatLng holds strings and addClickLocationMarker parses them again.
                    Double lng = extraInfo.getDouble("lng");
                    Double lat = extraInfo.getDouble("lat");
                    type = extraInfo.getInt("type");
                    MyLatLng myLatLng = new MyLatLng();
                    myLatLng.setLng(lng + "");
                    myLatLng.setLat(lat + "");
                    myLatLng.setType(type);
                    myLatLng.setId(id);
                    // Sets currentMyLatLng and, when the request ends, draws the highlight at this
                    // point.
                    getPositonDeatils(myLatLng);
                } else {
                    //如果没有数据 显示 提示 当前点位无安装数据
                    id = null;
                    ToastTip.show("当前点位暂无安装数据");
                }
                return true;
            }
        });
        /**
         * 设置地图状态改变监听
         */
        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
    }

    /**
     * Clears and refreshes the list before showing the empty view, so old rows cannot remain
     * behind it.
     */
    private void showEmptyView() {
        installPositionDetailsList.clear();
        if (mapPositionDetailAdapter != null)
            mapPositionDetailAdapter.notifyDataSetChanged();
        emptyview.setVisibility(View.VISIBLE);
        rv_map_postion_details.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches details for one point and fills the list. The type picks the endpoint: 3 goes to the
     * install task, 1 to the repair and 2 to the transfer. Any other type returns without a
     * request and leaves the list already cleared.
     */
    private void getPositonDeatils(final MyLatLng myLatLng) {
        // Stored before the null check, so a null argument also clears the remembered selection.
        // The viewport fetch redraws the highlight from this field after it clears the map.
        this.currentMyLatLng = myLatLng;
        if (myLatLng == null) {
            return;
        }
        installPositionDetailsList.clear();
        String url = null;
        final int type = myLatLng.getType();
        if (type == NO_TRANSFER) {
            url = "/construction/install/getFinishInstallTask";
        }
        if (type == REPAIR) {
            //查询维修详情
            url = "/repair/getRepair";
        }
        if (type == TRANSFER) {
            //查询调拨详情
            url = "/transfer/getTransfer";
        }
        if (url == null) {
            return;
        }
        HttpClient.builder()
                .params("id", myLatLng.getId())
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestEnd() {
                        // Runs after the request whether it succeeded or not, so the tapped point
                        // is highlighted even when its details fail to load.
                        addClickLocationMarker(myLatLng);
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, JSONObject jsonObject) {
                // The local type captured above is logged, so the log shows which endpoint
                // returned the error.
                LoggerUtil.e(TAG, jsonObject.toJSONString() + "type==" + type);
                ToastTip.show(jsonObject.getString("msg"));
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(final String response) {
                // JSON parsing runs on the activity's thread pool. Only the final list update is
                // posted to the main thread through Supplies.getHandler().
                mActivity.getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(response);
                        LoggerUtil.e(TAG, "获取安装点位信息===" + response);
                        final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                        // Repair and transfer detail responses hold one object under data, giving
                        // one row. The install response holds an array, giving one row per
                        // element.
                        if (myLatLng.getType() == TRANSFER || myLatLng.getType() == REPAIR) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String sn = null;
                            String code = null;
                            String goodName = null;
                            if (myLatLng.getType() == REPAIR) {
                                sn = data.getString("sn");
                                goodName = data.getString("materialName");
                                // Repair rows show code in the box-code column, while transfer
                                // rows use boxCode, so both types fill the same adapter fields.
                                code = data.getString("code");
                            }
                            if (myLatLng.getType() == TRANSFER) {
                                sn = data.getString("sn");
                                goodName = data.getString("materialName");
                                code = data.getString("boxCode");
                            }
                            // createTime is converted by DateUtil.GTMToLocal before display; both
                            // branches use the same conversion.
                            String createTime = data.getString("createTime");
                            MultipleItemEntity builder = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.MAP_POSITION_DETAILS)
                                    .setField(MultipleFields.MAP_GOOD_NAME, goodName)
                                    .setField(MultipleFields.MAP_GOOD_INSTAL_TIME, DateUtil.GTMToLocal(createTime))
                                    .setField(MultipleFields.MAP_BOX_CODE, code)
                                    .setField(MultipleFields.MAP_GOOD_CODE, sn)
                                    .build();
                            items.add(builder);
                        } else {
                            // Install records use name and serial instead of materialName and sn.
                            // An empty array ends in showEmptyView.
                            JSONArray data = jsonObject.getJSONArray("data");
                            int size = data.size();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject1 = data.getJSONObject(i);
                                String goodName = jsonObject1.getString("name");
                                String createTime = jsonObject1.getString("createTime");
                                String code = jsonObject1.getString("boxCode");
                                String sn = jsonObject1.getString("serial");
                                MultipleItemEntity builder = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.MAP_POSITION_DETAILS)
                                        .setField(MultipleFields.MAP_GOOD_NAME, goodName)
                                        .setField(MultipleFields.MAP_GOOD_INSTAL_TIME, DateUtil.GTMToLocal(createTime))
                                        .setField(MultipleFields.MAP_BOX_CODE, code)
                                        .setField(MultipleFields.MAP_GOOD_CODE, sn)
                                        .build();
                                items.add(builder);
                            }
                        }
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is replaced on the main thread, so the adapter never
                                // sees it change while it lays out rows.
                                installPositionDetailsList.clear();
                                installPositionDetailsList.addAll(items);
                                if (mapPositionDetailAdapter != null)
                                    mapPositionDetailAdapter.notifyDataSetChanged();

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
        }).build().send(HttpMethod.GET);
    }

    /**
     * 定位SDK监听函数
     */
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LoggerUtil.e(TAG, "定位中：" + location.getLatitude() + "---" + location.getLongitude());
            // map view 销毁后不在处理新接收的位置
            if (location == null || bmapView == null) {
                return;
            }
            // The city goes into the shared configuration so other screens can read it; onDestroy
            // removes it again.
            Supplies.getConfigurator().getLatteConfigs()
                    .put(GlobalConfigKeys.MAP_CITY, location.getCity());
            LoggerUtil.e(TAG, "城市：" + location.getCity());
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(point).zoom(15.0f);
            // Animated recentring, unlike setMapToLocation, which jumps. The viewport fetch below
            // reads the projection before the animation ends; the status-change listener fetches
            // again once the map settles.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Remembered so an empty search can return to this position.
            currentLocaitonLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            getScreenLocationDetails();
        }
    }

    /**
     * 设置地图显示到指定位置
     */
    public void setMapToLocation(double latitude, double longitude) {
        ll_bottom.setVisibility(View.GONE);
        LatLng point = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(15.0f);
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.setMapStatus(update);
    }

    /**
     * 根据输入框查询 位置
     */
    boolean isSearchLocationState = false;

    /**
     * Handles a location search. -1 for either coordinate means going back to the device position,
     * and nothing happens if no fix has arrived yet. Clearing searchCode re-enables viewport
     * fetches, and clearing currentMyLatLng drops the highlight after the refetch.
     */
    public void searchLocation(double latitude, double longitude) {
        isSearchLocationState = true;
        this.currentMyLatLng = null;
        this.searchCode = null;
        currentShowClickLatLng = null;
        if (latitude == -1 || longitude == -1) {

            if (currentLocaitonLatLng != null) {
                setMapToLocation(currentLocaitonLatLng.latitude, currentLocaitonLatLng.longitude);
            }
        } else {
            setMapToLocation(latitude, longitude);
        }
    }

    /**
     * 根据输入框进行搜索
     */
    public void searchCode(String code) {
        this.searchCode = code;
        this.currentMyLatLng = null;
        this.currentShowClickLatLng = null;
        ll_bottom.setVisibility(View.GONE);
        //加载数据
        if (StringUtils.isEmpty(searchCode)) {
            if (currentLocaitonLatLng != null) {
                // Cleared so that returning to the device position does not show the location
                // search hint.
                isSearchLocationState = false;
                setMapToLocation(currentLocaitonLatLng.latitude, currentLocaitonLatLng.longitude);
            }
        } else {
            getCodeSearchLocationDetails(code);
        }
    }

    /**
     * 位置搜索结果
     *
     * @param suggestionResult
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            if (info.getKey() != null && info.getDistrict() != null && info.getCity() != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("key", info.getKey());
                map.put("city", info.getCity());
                map.put("dis", info.getDistrict());
                data.add(map);
            }
        }
    }

    /**
     * 根据条码进行搜索
     */
    public void getCodeSearchLocationDetails(final String query) {
        this.searchCode = query;
        String url = "";
        // Role "9" and role "11" select different list endpoints. The two checks are independent,
        // and when both fail url stays empty.
        if ("9".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            //获取管理员点位信息
            url = "/transfer/getAdminTransferList";
        }
        if ("11".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            //获取维修点位信息
            url = "/repair/getAdminRepairList";
        }
        HttpClient.builder()
                .params("query", query)
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestEnd() {
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, JSONObject jsonObject) {
                ToastTip.show(jsonObject.getString("msg"));
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(final String response) {
                mActivity.getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtil.e(TAG, query + "--搜搜成功：" + response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        final JSONArray data = jsonObject.getJSONArray("data");
                        final int size = data.size();
                        // Posted before the marker drawing, so on an empty result the toast shows
                        // first and the drawing loop then only clears the map.
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (size <= 0) {
                                    ToastTip.show("当前箱码/序列号搜索失败，请确认输入信息是否正确。");
                                }
                            }
                        });
                        LoggerUtil.e(TAG, "444");
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Clears every overlay before drawing the search results, so
                                // viewport markers and any highlight disappear.
                                baiduMap.clear();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    final String lng = jsonObject1.getString("lng");
                                    final String lat = jsonObject1.getString("lat");
                                    final MyLatLng myLatLng = new MyLatLng();
                                    myLatLng.setLat(lat);
                                    myLatLng.setLng(lng);
                                    String id = null;
                                    // For role "9", an empty sn means the point is a pending
                                    // install and is keyed by installId. Otherwise it is a
                                    // transfer keyed by id, and installId is kept for the details
                                    // button.
                                    if ("9".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                                        //管理员
                                        if (StringUtils.isEmpty(jsonObject1.getString("sn"))) {
                                            myLatLng.setType(NO_TRANSFER);
                                            id = jsonObject1.getString("installId");
                                        } else {
                                            myLatLng.setType(TRANSFER);
                                            id = jsonObject1.getString("id");
                                            myLatLng.setInstallId(jsonObject1.getString("installId"));
                                        }
                                    }
                                    if ("11".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                                        // For role "11", status is used directly as the point
                                        // type, and the id key depends on it: installId for 3,
                                        // transferId for 2, id for 1. A missing status would fail
                                        // to unbox into int.
                                        int status = jsonObject1.getInteger("status");
                                        myLatLng.setType(status);
                                        if (status == NO_TRANSFER) {
                                            id = jsonObject1.getString("installId");
                                        }
                                        if (status == TRANSFER) {
                                            id = jsonObject1.getString("transferId");
                                            myLatLng.setInstallId(jsonObject1.getString("installId"));
                                        }
                                        if (status == REPAIR) {
                                            id = jsonObject1.getString("id");
                                        }
                                    }
                                    myLatLng.setId(id);
                                    addLocationPointMarker(myLatLng);
                                    // Moving the map triggers the status-change listener, but
                                    // getScreenLocationDetails returns early while searchCode is
                                    // set, so the search markers stay.
                                    setMapToLocation(Double.parseDouble(lat), Double.parseDouble(lng));
                                }
                            }
                        });
                    }
                });
            }
        }).build().send(HttpMethod.GET_MAP);
    }

    /**
     * Counts the retries while the map cannot yet give screen coordinates; it stops at 10, about
     * two seconds at 200 ms each.
     */
    private int getScreenlatlngnum = 0;
    /**
     * Increased for each viewport request. A response whose captured number no longer matches is
     * dropped, so only the newest viewport is drawn. For example, if requests 3 and 4 are in
     * flight and 3 returns last, 3 is ignored.
     */
    private int screenRequestSeq = 0;

    /**
     * Removes the tracked markers and the highlight, then clears the whole map, so untracked
     * overlays go as well.
     */
    private void clearAllMarker() {
        LoggerUtil.e(TAG, "666");
        int size = installLocationMarkerList.size();
        for (int i = 0; i < size; i++) {
            Marker marker = installLocationMarkerList.get(i);
            marker.remove();
        }
        installLocationMarkerList.clear();
        if (clickLocationMarker != null)
            clickLocationMarker.remove();
        baiduMap.clear();
    }

    /**
     * 获取屏幕坐标点 进行请求 最终的获取位置模块 数据来源此处
     */
    private void getScreenLocationDetails() {
        LoggerUtil.e(TAG, "searchCode==" + searchCode);
        if (!StringUtils.isEmpty(searchCode)) {
            return;
        }
        final String screenLatLng = getScreenLatLng();
        LoggerUtil.e(TAG, "screenLatLng==" + screenLatLng);
        // The projection can be missing right after the map is created, so the fetch reposts
        // itself every 200 ms. After ten tries it stops until the next map change.
        if (StringUtils.isEmpty(screenLatLng)) {
            if (getScreenlatlngnum < 10) {
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScreenlatlngnum++;
                        getScreenLocationDetails();
                    }
                }, 200);
            }
            return;
        }
        // A successful read of the corners resets the retry budget for later calls.
        getScreenlatlngnum = 0;
        String url = "";
        if ("9".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            //获取管理员点位信息
            url = "/transfer/getAdminTransferList";
        }
        if ("11".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
            //获取维修点位信息
            url = "/repair/getAdminRepairList";
        }
        // The map is cleared before the request returns, so it is empty while the response is
        // pending or if the request fails.
        clearAllMarker();
        // The sequence number is captured before sending, and the main-thread block compares it
        // with the field to drop stale responses.
        final int requestSeq = ++screenRequestSeq;
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("bounds", screenLatLng);
        HttpClient.builder()
                .params(params)
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        LoggerUtil.e(TAG, "onRequestStart11111");
                    }

                    @Override
                    public void onRequestEnd() {
                        getScreenlatlngnum = 0;
                        // Redraws the highlight removed by clearAllMarker. Because it runs when
                        // the request ends, the highlight can appear before the posted markers are
                        // drawn.
                        addClickLocationMarker(currentMyLatLng);
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, JSONObject jsonObject) {
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastTip.show("获取数据失败");
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(final String response) {
                mActivity.getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtil.e(TAG, "getScreenLocationDetails" + response + "---screenLatLng==" + screenLatLng);
                        JSONObject jsonObject = JSON.parseObject(response);
                        final JSONArray data = jsonObject.getJSONArray("data");
                        final int size = data.size();
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A newer viewport request has started since this one, so this
                                // data would show points outside the current bounds.
                                if (requestSeq != screenRequestSeq) {
                                    return;
                                }
                                // The hint appears only for location searches. Plain panning with
                                // no points draws nothing and shows no message.
                                if (size <= 0 && isSearchLocationState) {
                                    //当前网络请求点位数据为0
                                    ToastTip.show("当前位置暂无数据，请检查当前输入的位置信息是否正确。");
                                    isSearchLocationState = false;
                                    return;
                                }
                                isSearchLocationState = false;
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    final String lng = jsonObject1.getString("lng");
                                    final String lat = jsonObject1.getString("lat");

                                    final MyLatLng myLatLng = new MyLatLng();
                                    String id = null;
                                    // The type and id rules match the code search so that markers
                                    // and detail fetches behave the same way for both sources.
                                    if ("9".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                                        //管理员
                                        if (StringUtils.isEmpty(jsonObject1.getString("sn"))) {
                                            myLatLng.setType(NO_TRANSFER);
                                            id = jsonObject1.getString("installId");
                                        } else {
                                            myLatLng.setType(TRANSFER);
                                            id = jsonObject1.getString("id");
                                            myLatLng.setInstallId(jsonObject1.getString("installId"));
                                        }
                                    }
                                    if ("11".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))) {
                                        int status = jsonObject1.getInteger("status");
                                        myLatLng.setType(status);
                                        if (status == NO_TRANSFER) {
                                            id = jsonObject1.getString("installId");
                                        }
                                        if (status == TRANSFER) {
                                            id = jsonObject1.getString("transferId");
                                            myLatLng.setInstallId(jsonObject1.getString("installId"));
                                        }
                                        if (status == REPAIR) {
                                            id = jsonObject1.getString("id");
                                        }
                                    }
                                    myLatLng.setId(id);
                                    // Coordinates are set last. addLocationPointMarker parses
                                    // them, so a null or non-numeric string throws there.
                                    myLatLng.setLat(lat);
                                    myLatLng.setLng(lng);
                                    addLocationPointMarker(myLatLng);
                                }
                            }
                        });
                    }
                });
            }
        }).build().send(HttpMethod.GET_MAP);
    }

    /**
     * 获取安装的点位信息 添加到地图
     */
    private void addLocationPointMarker(MyLatLng myLatLng) {
        double lat = Double.parseDouble(myLatLng.getLat());
        double lng = Double.parseDouble(myLatLng.getLng());
        // A zero latitude or longitude is treated as "no position", and no marker is drawn.
        if (lat == 0 || lng == 0) {
            return;
        }
        LatLng markLatLng;
        markLatLng = new LatLng(lat, lng);
        Bundle bundle = new Bundle();
        bundle.putString("id", myLatLng.getId());
        bundle.putInt("type", myLatLng.getType());
        bundle.putString("installId", myLatLng.getInstallId());
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        // A type other than 1, 2 or 3 leaves the descriptor null; unlike the highlight code, the
        // marker is still added.
        BitmapDescriptor descriptor = null;
        int type = myLatLng.getType();
        if (type == TRANSFER) {
            descriptor = transferLocationBitmap;
        }
        if (type == NO_TRANSFER) {
            descriptor = noTransferLocationBitmap;
        }
        if (type == REPAIR) {
            descriptor = repairLocationBitmap;
        }
        MarkerOptions option = new MarkerOptions()
                .position(markLatLng)
                .icon(descriptor)
                .draggable(false);
        option.extraInfo(bundle);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        installLocationMarkerList.add(marker);
    }

    /**
     * 添加当前位置的 点
     */
    private void addCurrentLocationMarker(LatLng latLng) {
        //单个
        baiduMap.clear();
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        if (currentLocationMarker != null)
            currentLocationMarker.remove();
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .yOffset(30)
                .icon(currentLocationBitmap)
                .draggable(false);
        currentLocationMarker = (Marker) baiduMap.addOverlay(option);
    }

    /**
     * 添加当前点击位置的 点
     */
    private void addClickLocationMarker(MyLatLng myLatLng) {
        if (myLatLng == null) {
            return;
        }
        Double latitude = Double.parseDouble(myLatLng.getLat());
        Double longitude = Double.parseDouble(myLatLng.getLng());
        // Zero coordinates are skipped, as in addLocationPointMarker, so no highlight appears
        // where no normal marker was drawn.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        currentShowClickLatLng = latLng;
        // The old highlight is removed before the type check, so an unknown type removes the
        // highlight and adds none.
        if (clickLocationMarker != null)
            clickLocationMarker.remove();
        BitmapDescriptor descriptor = null;
        int type = myLatLng.getType();
        if (type == TRANSFER) {
            descriptor = clickTransferLocationBitmap;
        }
        if (type == NO_TRANSFER) {
            descriptor = clickNoTransferLocationBitmap;
        }
        if (type == REPAIR) {
            descriptor = clickRepairLocationBitmap;
        }
        if (descriptor == null) {
            return;
        }
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .yOffset(-DisplayUtil.dip2px(Supplies.getApplicationContext(), 20))
                .icon(descriptor)
                .draggable(false)
                .zIndex(10);
        clickLocationMarker = (Marker) baiduMap.addOverlay(option);
    }

    /**
     * 获取当前显示屏位置的经纬度 以 左上角及右下角的经纬度 以逗号隔开
     */
    private String getScreenLatLng() {
        if (baiduMap == null) {
            return null;
        }
        Projection projection = baiduMap.getProjection();
        if (projection == null) {
            return null;
        }
        //屏幕的大小以左上角为原点，到右下角的（0,0）到（手机像素，手机像素）
        Point point1 = new Point();
        point1.x = 0;//左上角
        point1.y = 0;//左上角
        LatLng p1 = projection.fromScreenLocation(point1);
        LoggerUtil.e(TAG, "左上角" + p1.latitude + "----" + p1.longitude);
        DisplayMetrics dm = new DisplayMetrics();
        // The bottom-right corner uses the display size in pixels rather than the map view's size.
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Point point2 = new Point();
        point2.x = dm.widthPixels;
        point2.y = dm.heightPixels;
        LatLng p2 = projection.fromScreenLocation(point2);
        LoggerUtil.e(TAG, "右下角" + p2.latitude + "----" + p2.longitude);
        //根据屏幕的位置，获取当前屏的左上角和右下角的经纬度-》对角线即可得到该范围
        LoggerUtil.e(TAG, p1.longitude + "," + p1.latitude + "," + p2.longitude + "," + p2.latitude);
        return p1.longitude + "," + p1.latitude + "," + p2.longitude + "," + p2.latitude;
    }

    /**
     * 地图状态改变监听
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            //作用为当地图状态改变后 重新获取点位数据
            //坐标点变化后，需要获取当前点位信息
            getScreenLocationDetails();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle calls keeps the map view in step with the fragment, as the map
        // SDK requires.
        bmapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    /**
     * Null-checked so a descriptor that was never created is skipped.
     */
    private void recycleBitmap(BitmapDescriptor descriptor) {
        if (descriptor != null) {
            descriptor.recycle();
        }

    }

    /**
     * Recycles the shared icons, stops location updates and removes the listeners before
     * destroying the map view, so no fix or status change reaches the fragment afterwards. The
     * published city is also removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleBitmap(currentLocationBitmap);
        recycleBitmap(transferLocationBitmap);
        recycleBitmap(clickTransferLocationBitmap);
        recycleBitmap(noTransferLocationBitmap);
        recycleBitmap(repairLocationBitmap);
        recycleBitmap(clickNoTransferLocationBitmap);
        recycleBitmap(clickRepairLocationBitmap);
        // 退出时销毁定位
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        baiduMap.setMyLocationEnabled(false);
        //移除监听
        baiduMap.setOnMapStatusChangeListener(null);
        baiduMap.clear();

        bmapView.onDestroy();
        Supplies.getConfigurator().getLatteConfigs()
                .remove(GlobalConfigKeys.MAP_CITY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_opendetails:
                //跳转到点位详情
                //直接跳转
                if (StringUtils.isEmpty(id)) {
                    ToastTip.show("当前点位没有安装数据，无法查询详情。");
                    return;
                }
                Intent intent = new Intent();
                if (type == NO_TRANSFER) {
                    intent.putExtra("ID", id);
                    intent.setClass(mActivity, InstallFinishDetailsActivity.class);
                }
                if (type == TRANSFER) {
                    // A transfer with no install record has nothing to show, so the button refuses
                    // even though id is set.
                    if (StringUtils.isEmpty(installId)) {
                        ToastTip.show("当前点位没有安装数据，无法查询详情。");
                        return;
                    }
                    intent.putExtra("ID", installId);
                    intent.setClass(mActivity, InstallFinishDetailsActivity.class);
                }
                if (type == REPAIR) {
                    intent.putExtra("ID", id);
                    intent.setClass(mActivity, RepairFinishDetailsActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Point whose highlight getScreenLocationDetails redraws after clearing the map.
     * getPositonDeatils sets it, and each search clears it.
     */
    private MyLatLng currentMyLatLng = null;

    @Override
    public void search(String str) {

    }

}
