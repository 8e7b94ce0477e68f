/*
 * Shows finished repair points on a Baidu map and lets the user pick one to see its details. A
 * location client centres the map on the device's fix, and each time the map stops moving, markers
 * are reloaded for the visible screen bounds; a box code or serial search loads markers for that
 * code instead. Tapping a marker fetches that repair's details into the bottom RecyclerView and
 * draws a highlight marker, and the bottom button opens the details activity with the tapped id.
 * State shared across these paths: a non-empty searchCode blocks bounds reloads,
 * isSearchLocationState turns an empty bounds result into a toast, and currentShowClickLatLng lets
 * the highlight be redrawn after each reload, since reloads clear the map.
 */
package com.pelnotra.supplieshousekeeper.fragment.repairman;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Fills in the base fragment's layout, view-binding, adapter, click and search hooks, and
 * registers itself as the click listener of the details button.
 */
public class RepairFinishTaskFragment extends FinishTaskFragment implements OnGetSuggestionResultListener {

	private static final String TAG = "RepairFinishTaskFragment";
	/**
	 * 当前位置（蓝色点）
	 */
	private BitmapDescriptor currentLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location);
	private BaiduMap baiduMap;
	private MapView bmapView;
	/**
	 * 已经安装过的点位
	 */
	private BitmapDescriptor installLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_repair_location);
	/**
	 * 当前点击
	 */
	private BitmapDescriptor clickLocationBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_click_repair_finish);
	/**
	 * Install markers added by addInstallLocationMarker; clearAllMarker removes and empties them
	 * before every list reload.
	 */
	private ArrayList<Marker> installLocationMarkerList = new ArrayList<Marker>();
	/**
	 * 底部滑动，显示维修点的详细，RecyclerView
	 */
	private RecyclerView rv_map_postion_details;
	/**
	 * Backing list handed to the adapter; a details load leaves exactly one entry in it.
	 */
	private ArrayList<MultipleItemEntity> installPositionDetailsList = new ArrayList<>();
	private MapPositionDetailAdapter mapPositionDetailAdapter;
	/**
	 * 无维修数据时显示的空白页面
	 */
	private EmptyView emptyview;
	/**
	 * 维修详情的底部area，连“查看维修详情”那部分
	 */
	private LinearLayout ll_bottom;
	/**
	 * 点击维修点后创建的marker
	 */
	private Marker clickLocationMarker;
	/**
	 * 当前定位的经纬度
	 */
	private LatLng currentLocaitonLatLng;
	private Marker currentLocationMarker;
	/**
	 * 当前选择的位置
	 */
	private LatLng currentShowClickLatLng;
	/**
	 * Repair id of the last tapped install marker. It is null after a tap on a marker without
	 * extra info or after showEmptyView, and onClick refuses to open details while it is empty.
	 */
	private String id;
	private Button bt_opendetails;
	/**
	 * 请求参数
	 */
	private WeakHashMap<String, Object> params = new WeakHashMap<>();
	/**
	 *  是否为搜索经纬度的方式
	 */
	private boolean isSearchLocationState = false;
	/**
	 * 当前搜索的code
	 */
	private String searchCode;
	/**
	 * 地图状态监听器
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
			// Runs after every completed map move, including the animation to a location fix;
			// getRepairDataByLocation returns at once while a code search is active.
			getRepairDataByLocation();
			LoggerUtil.e(TAG, "屏幕改变");
		}
	};

	@Override
	protected Object setLayout() {
		return R.layout.fragment_install_finish_task;
	}

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
		bmapView = (MapView) rootView.findViewById(R.id.bmapView);
		TextView tv_finishtime = (TextView) rootView.findViewById(R.id.tv_finishtime);
		tv_finishtime.setText("维修时间");

		ll_bottom = rootView.findViewById(R.id.ll_bottom);
		// Stays hidden until an install marker (one carrying extra info) is tapped.
		ll_bottom.setVisibility(View.GONE);
		bt_opendetails = rootView.findViewById(R.id.bt_opendetails);
		// Role "0" only relabels the button; onClick still opens the repair details activity.
		if("0".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))){
			bt_opendetails.setText("查看物流信息");
		}
		bt_opendetails.setOnClickListener(this);

		emptyview = rootView.findViewById(R.id.emptyview);

		baiduMap = bmapView.getMap();

		rv_map_postion_details = (RecyclerView) rootView.findViewById(R.id.rv_map_postion_details);
		rv_map_postion_details.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));

		// initLocation needs baiduMap, which is set just above.
		initLocation();

		initAdapter();
	}

	@Override
	protected void initAdapter() {
		mapPositionDetailAdapter = new MapPositionDetailAdapter(installPositionDetailsList);
		rv_map_postion_details.setAdapter(mapPositionDetailAdapter);
	}
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private LocationClientOption option;

	public void initLocation() {
		// Turns on the built-in my-location layer and makes it clickable, so its clicks reach the
		// listener set below.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setLayerClickable(MapLayer.MAP_LAYER_LOCATION, true);
		// 定位初始化
		mLocClient = new LocationClient(mActivity);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setLocationNotify(false);
		option.setOpenGps(true);
		// bd09ll makes fixes arrive in the Baidu map's own coordinate system, so they can be used
		// as map targets directly.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		// Fixes are delivered to MyLocationListenner, which centres the map and loads the markers
		// around it.
		mLocClient.start();
		baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				// Returning true consumes the click on the my-location layer.
				return true;
			}
		});
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// Only addInstallLocationMarker attaches a Bundle, so taps on the highlight or
				// current-location markers fall into the else branch.
				Bundle bundle = marker.getExtraInfo();
				if(bundle!=null) {
					ll_bottom.setVisibility(View.VISIBLE);
					id = bundle.getString("id");
					// Bundle.getDouble returns 0.0 for a missing key; such a location is later
					// ignored by addClickLocationMarker.
					Double lng = bundle.getDouble("lng");
					Double lat = bundle.getDouble("lat");
					LatLng location = new LatLng(lat, lng);
					getRepairPositonDeatils(id, location);
				}else{
					id = null;
					ToastTip.show("当前点位暂无安装数据");
				}
				return true;
			}
		});
		baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
	}

	private void showEmptyView(){
		// Clearing the id and the list stops the details button from opening the previously tapped
		// point.
		this.id = null;
		//防止点到维修点后，有维修数据，点到一个没有的点，展示还是上一次的id
		installPositionDetailsList.clear();
		if (mapPositionDetailAdapter != null) {
			mapPositionDetailAdapter.notifyDataSetChanged();
		}
		emptyview.setVisibility(View.VISIBLE);
		rv_map_postion_details.setVisibility(View.INVISIBLE);
	}
	/**
	 * 获取维修点详情
	 */
	private void getRepairPositonDeatils(String id, final LatLng latLng){
		// Cleared and notified on the calling thread. Refilled and notified again on the main
		// handler once the response has been parsed.
		installPositionDetailsList.clear();
		if (mapPositionDetailAdapter != null) {
			mapPositionDetailAdapter.notifyDataSetChanged();
		}
		LoggerUtil.e(TAG,"维修点id=="+id);
		HttpClient.builder()
				.params("id", id)
				.url("/repair/getRepair")
				.owner(RepairFinishTaskFragment.this)
				.request(new IRequest() {
					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestEnd() {
						// Draws the highlight at the tapped point and records it in
						// currentShowClickLatLng, so later reloads redraw it.
						addClickLocationMarker(latLng);
					}
				})
				.error(new IError() {
					@Override
					public void onError(int code, final JSONObject rawData) {
						// Shows the server's "msg" text from the error body.
						ToastTip.show(rawData.getString("msg"));
					}
				})
				.failure(new IFailure() {
					@Override
					public void onFailure() {
					}
				})
				.success(new ISuccess() {
					@Override
					public void onSuccess(final String response) {
						// JSON parsing runs on the activity's thread pool. The finished item is
						// posted to the main handler because views and the adapter's list are
						// touched there.
						mActivity.getThreadPool().submit(new Runnable() {
							@Override
							public void run() {
								JSONObject data = JSON.parseObject(response);
								LoggerUtil.e(TAG, "获取已维修数===" + response);
								// Expects {"data":{materialName, createTime, code, sn}};
								// createTime goes through DateUtil.GTMToLocal before display.
								JSONObject rawData = data.getJSONObject("data");
								String materialName = rawData.getString("materialName");
								String createTime = rawData.getString("createTime");
								String code = rawData.getString("code");
								String sn = rawData.getString("sn");
								final MultipleItemEntity itemEntity = MultipleItemEntity.builder()
										.setField(MultipleFields.ITEM_TYPE, ItemType.MAP_POSITION_DETAILS)
										.setField(MultipleFields.MAP_GOOD_NAME, materialName)
										.setField(MultipleFields.MAP_GOOD_INSTAL_TIME, DateUtil.GTMToLocal(createTime))
										.setField(MultipleFields.MAP_BOX_CODE, code)
										.setField(MultipleFields.MAP_GOOD_CODE, sn)
										.build();
								Supplies.getHandler().post(new Runnable() {
									@Override
									public void run() {
										// Clearing again discards anything added since the request
										// started, so the list shows only this response's item.
										installPositionDetailsList.clear();
										installPositionDetailsList.add(itemEntity);
										if (mapPositionDetailAdapter != null) {
											mapPositionDetailAdapter.notifyDataSetChanged();
										}

										if(installPositionDetailsList.size()>0){
											emptyview.setVisibility(View.INVISIBLE);
											rv_map_postion_details.setVisibility(View.VISIBLE);
										}else {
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
	 * Takes latitude first (wd), then longitude (jd), and moves without animation to zoom 15. The
	 * details area is hidden because the selected point may no longer be in view.
	 */
	public void setMapToLocation(double wd, double jd) {
		ll_bottom.setVisibility(View.GONE);
		LatLng latLng = new LatLng(wd, jd);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder()
						.target(latLng)
						.zoom(15)
						.build()
		);
		baiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * Storing the code comes first because a non-empty searchCode blocks bounds reloads. An empty
	 * code clears that block and re-centres on the last fix, but only if a fix has arrived.
	 */
	public void searchCode(String code) {
		this.searchCode = code;
		// Dropping the remembered highlight keeps the search's onRequestEnd from redrawing the old
		// selection.
		currentShowClickLatLng = null;
		ll_bottom.setVisibility(View.GONE);
		if (StringUtils.isEmpty(code)) {
			if (currentLocaitonLatLng != null){
				isSearchLocationState = false;
				setMapToLocation(currentLocaitonLatLng.latitude, currentLocaitonLatLng.longitude);
			}
		} else{
			getRepairDataByCode();
		}
	}

	/**
	 * A value of -1 for either coordinate means "go back to the device fix". For example,
	 * searchLocation(-1, 116.4) with a fix at (39.9, 116.3) centres on (39.9, 116.3). Nulling
	 * searchCode re-enables bounds loading, and the flag makes an empty result show a toast.
	 */
	public void searchLocation(double lat, double lng) {
		isSearchLocationState = true;
		searchCode = null;
		currentShowClickLatLng = null;
		if (lat == -1 || lng == -1) {
			if(currentLocaitonLatLng != null){
				setMapToLocation(currentLocaitonLatLng.latitude, currentLocaitonLatLng.longitude);
			}
		} else {
			setMapToLocation(lat,lng);
		}
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
		// Keeps only suggestions that have a key, a district and a city, copying them into maps
		// under "key", "city" and "dis".
		if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
			return;
		}
		List<HashMap<String, String>> mSuggestionList = new ArrayList<>();
		for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
			if (info.getKey() == null || info.getDistrict() == null || info.getCity() == null)
				continue;

			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", info.getKey());
			item.put("city", info.getCity());
			item.put("dis", info.getDistrict());
			mSuggestionList.add(item);
		}
	}

	/**
	 * 根据输入的code获取维修点数据
	 */
	public void getRepairDataByCode(){
		// params is shared with getRepairDataByLocation; clearing it keeps an old "bounds" entry
		// out of the query request.
		params.clear();
		params.put("query", searchCode);
		HttpClient.builder()
				.params(params)
				.url("/repair/getRepairList")
				.owner(RepairFinishTaskFragment.this)
				.request(new IRequest() {
					@Override
					public void onRequestStart() {
					}
					@Override
					public void onRequestEnd() {
						// currentShowClickLatLng was nulled by searchCode, so nothing is redrawn
						// unless a marker was tapped since.
						addClickLocationMarker(currentShowClickLatLng);
						LoggerUtil.e(TAG, "onRequestEnd1");
					}
				})
				.error(new IError() {
					@Override
					public void onError(int code, final JSONObject rawData) {
						ToastTip.show(rawData.getString("msg"));
					}
				})
				.failure(new IFailure() {
					@Override
					public void onFailure() {
					}
				})
				.success(new ISuccess() {
					@Override
					public void onSuccess(final String response) {
						LoggerUtil.e(TAG, "getRepairData" + response);
						// Markers are cleared before parsing, so a result with no entries leaves
						// the map empty.
						clearAllMarker();
						JSONObject data = JSON.parseObject(response);
						// Expects {"data":[{id, lng, lat}, ...]}, with coordinates as strings
						// parsed later by addInstallLocationMarker.
						final JSONArray repairArray = data.getJSONArray("data");
						final int size = repairArray.size();
						Supplies.getHandler().post(new Runnable() {
							@Override
							public void run() {
									LoggerUtil.e(TAG, "onRequestEnd2");
								if(size<=0){
									ToastTip.show("当前箱码/序列号搜索失败，请确认输入信息是否正确。");
								}else{
									for (int i = 0; i < size; i++) {
										JSONObject locationData = repairArray.getJSONObject(i);
										String id = locationData.getString("id");
										String lng = locationData.getString("lng");
										String lat = locationData.getString("lat");
										MyLatLng myLatLng = new MyLatLng();
										myLatLng.setId(id);
										myLatLng.setLat(lat);
										myLatLng.setLng(lng);
										addInstallLocationMarker(myLatLng);
										// Centres only on the first result. The bounds reload that
										// would follow is skipped because searchCode is still set.
										if(i == 0)
											setMapToLocation(Double.parseDouble(lat), Double.parseDouble(lng));
									}
								}
							}
						});
					}
				})
				.build()
				.send(HttpMethod.GET_MAP);
	}

	/**
	 * 根据地图屏幕经纬度获取维修点数据
	 */
	public void getRepairDataByLocation(){
		// Returning here keeps panning from replacing the results of a code search.
		if(!StringUtils.isEmpty(searchCode)){
			return;
		}
		params.clear();
		// Is null when the map or its projection is not ready yet; the null is still put into
		// params.
		String bounds = getScreenLatLng();
		params.put("bounds", bounds);
		HttpClient.builder()
				.params(params)
				.url("/repair/getRepairList")
				.owner(RepairFinishTaskFragment.this)
				.request(new IRequest() {
					@Override
					public void onRequestStart() {
					}
					@Override
					public void onRequestEnd() {
						addClickLocationMarker(currentShowClickLatLng);
						LoggerUtil.e(TAG, "onRequestEnd1");
					}
				})
				.error(new IError() {
					@Override
					public void onError(int code, final JSONObject rawData) {
						ToastTip.show(rawData.getString("msg"));
					}
				})
				.failure(new IFailure() {
					@Override
					public void onFailure() {
					}
				})
				.success(new ISuccess() {
					@Override
					public void onSuccess(final String response) {
						LoggerUtil.e(TAG, "getRepairData" + response);
						clearAllMarker();
						JSONObject data = JSON.parseObject(response);
						final JSONArray repairArray = data.getJSONArray("data");
						final int size = repairArray.size();
						Supplies.getHandler().post(new Runnable() {
							@Override
							public void run() {
								LoggerUtil.e(TAG, "onRequestEnd2");
								//当前位置没有安装点，并且是经纬度搜索框的情况下给出提示
								if(size<=0 &&isSearchLocationState){
									ToastTip.show("当前位置暂无数据，请检查当前输入的位置信息是否正确。");
									isSearchLocationState = false;
								}else{
									for (int i = 0; i < size; i++) {
										JSONObject locationData = repairArray.getJSONObject(i);
										String id = locationData.getString("id");
										String lng = locationData.getString("lng");
										String lat = locationData.getString("lat");
										MyLatLng myLatLng = new MyLatLng();
										myLatLng.setId(id);
										myLatLng.setLat(lat);
										myLatLng.setLng(lng);
										addInstallLocationMarker(myLatLng);
									}
									// Resetting the flag in both branches means only the first
									// reload after searchLocation can warn.
									isSearchLocationState = false;
								}
							}
						});
					}
				})
				.build()
				.send(HttpMethod.GET_MAP);
	}

	/**
	 * 清除所有marker
	 */
	private void clearAllMarker(){
		LoggerUtil.e(TAG,"666");
		// The highlight marker is removed as well; onRequestEnd restores it from
		// currentShowClickLatLng after the new markers load.
		int markerSize = installLocationMarkerList.size();
		for (int i = 0; i < markerSize; i++) {
			installLocationMarkerList.get(i).remove();
		}
		installLocationMarkerList.clear();
		if(clickLocationMarker!=null)
			clickLocationMarker.remove();
		baiduMap.clear();
	}

	/**
	 * 向地图添加marker
	 * @param myLatLng
	 */
	private void addInstallLocationMarker(MyLatLng myLatLng) {
		// Double.parseDouble throws on a null or non-numeric coordinate string.
		double lat = Double.parseDouble(myLatLng.getLat());
		double lng = Double.parseDouble(myLatLng.getLng());
		// A zero in either coordinate is treated as missing. For example, lat "0" with lng "116.4"
		// adds no marker.
		if (lat != 0 && lng != 0) {
			LatLng latLng = new LatLng(lat, lng);
			Bundle bundle = new Bundle();
			bundle.putString("id",myLatLng.getId());
			bundle.putDouble("lat",lat);
			bundle.putDouble("lng",lng);
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.icon(installLocationBitmap)
					.draggable(false);
			// The id and coordinates ride in the marker's extra info; the marker click listener
			// reads them back.
			markerOptions.extraInfo(bundle);
			Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
			installLocationMarkerList.add(marker);
		}
	}
	/**
	 * 添加当前位置
	 * @param latLng
	 */
	private void addCurrentLocationMarker(LatLng latLng){
		// Clears every overlay, install markers included, before drawing the current-location
		// marker, and draws nothing when either coordinate is zero.
		baiduMap.clear();
		if (latLng.latitude != 0 && latLng.longitude != 0){
			if(currentLocationMarker!=null)
				currentLocationMarker.remove();
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.yOffset(30)
					.icon(currentLocationBitmap)
					.draggable(false);
			currentLocationMarker = (Marker) baiduMap.addOverlay(markerOptions);
		}
	}
	/**
	 * 添加点击位置
	 * @param latLng
	 */
	private void addClickLocationMarker(LatLng latLng){
		// A null or zero-coordinate point is ignored and leaves the remembered highlight
		// unchanged.
		if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0)
			return;
		currentShowClickLatLng = latLng;
		if(clickLocationMarker!=null)
			clickLocationMarker.remove();
		// The negative 20dp offset raises the icon, and zIndex 10 puts it above overlays with a
		// lower zIndex.
		MarkerOptions markerOptions = new MarkerOptions()
				.position(latLng)
				.yOffset(-DisplayUtil.dip2px(Supplies.getApplicationContext(), 20))//图标往上偏移
				.icon(clickLocationBitmap)
				.draggable(false)
				.zIndex(10);//设置图层
		clickLocationMarker = (Marker) baiduMap.addOverlay(markerOptions);
	}
	/**
	 * 获取当前屏幕上左上角和右下角经纬度
	 * @return
	 */
	private String getScreenLatLng(){
		// Returns null until the map and its projection exist.
		if(baiduMap == null)
			return null;
		Projection projection = baiduMap.getProjection();
		if(projection == null)
			return null;
		//屏幕左上角坐标
		Point leftTopPoint = new Point();
		leftTopPoint.x = 0;
		leftTopPoint.y = 0;
		LatLng leftTopLatLng = projection.fromScreenLocation(leftTopPoint);
		LoggerUtil.e(TAG,"左上角"+leftTopLatLng.latitude+"----"+leftTopLatLng.longitude);
		//获取屏幕的高宽
		DisplayMetrics dm = new DisplayMetrics();
		// Uses the full display size rather than the map view's size, so the bottom-right point
		// covers the whole screen area.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//屏幕右下角坐标
		Point rightBottomPoint = new Point();
		rightBottomPoint.x = dm.widthPixels;
		rightBottomPoint.y = dm.heightPixels;
		LatLng rightBottomLatLng = projection.fromScreenLocation(rightBottomPoint);
		LoggerUtil.e(TAG,"右下角"+rightBottomLatLng.latitude+"----"+rightBottomLatLng.longitude);
		// Produces "lng,lat,lng,lat" for top-left then bottom-right, for example
		// "116.30,39.95,116.45,39.85".
		StringBuilder sb = new StringBuilder();
		sb.append(leftTopLatLng.longitude);
		sb.append(",");
		sb.append(leftTopLatLng.latitude);
		sb.append(",");
		sb.append(rightBottomLatLng.longitude);
		sb.append(",");
		sb.append(rightBottomLatLng.latitude);
		LoggerUtil.e(TAG,sb.toString());
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the fragment's resume and pause forwarded so the map can pause and resume
		// its rendering.
		bmapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		bmapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each marker bitmap is recycled once and nulled, so a second onDestroy would hit null
		// here.
		currentLocationBitmap.recycle();
		currentLocationBitmap = null;

		installLocationBitmap.recycle();
		installLocationBitmap = null;

		clickLocationBitmap.recycle();
		clickLocationBitmap = null;
		//退出是销毁定位
		mLocClient.unRegisterLocationListener(myListener);
		// Stops location updates after the listener has been unregistered, so no fix reaches the
		// torn-down map.
		mLocClient.stop();
		//关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		// The status listener is dropped before clear so teardown does not start another bounds
		// reload.
		baiduMap.setOnMapStatusChangeListener(null);
		baiduMap.clear();
		bmapView.onDestroy();
		// Removes the city that MyLocationListenner stored in the global config.
		Supplies.getConfigurator().getLatteConfigs().remove(GlobalConfigKeys.MAP_CITY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_opendetails:
				// Points with no id (nothing tapped, or a tap without extra info) only show a
				// toast.
				if (StringUtils.isEmpty(id)) {
					ToastTip.show("当前点位没有维修数据，无法查询详情。");
					return;
				} else {
					Intent intent = new Intent();
					// The details activity receives the repair id under the extra key "ID".
					intent.putExtra("ID", id);
					intent.setClass(mActivity, RepairFinishDetailsActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 定位监听
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Skips fixes that arrive while there is no map view.
			if (bdLocation == null || bmapView == null) {
				return;
			}
			LoggerUtil.e(TAG, "定位中："+bdLocation.getLatitude()+ "---"+bdLocation.getLongitude());
			// The fix's city is published to the global config under MAP_CITY and removed again in
			// onDestroy.
			Supplies.getConfigurator().getLatteConfigs().put(GlobalConfigKeys.MAP_CITY,bdLocation.getCity());
			LoggerUtil.e(TAG, "城市："+bdLocation.getCity());
			LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(latLng).zoom(15.0f);
			// Animates to the fix at zoom 15. The animation's completion reaches
			// onMapStatusChangeFinish, which reloads markers for the new view again.
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			currentLocaitonLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			// Reloads immediately using whatever area the projection shows at this moment, and
			// remembers the fix for searchCode and searchLocation to fall back on.
			getRepairDataByLocation();
		}
	}

	/**
	 * Search text passed in from the base fragment is not acted on here.
	 */
	@Override
	public void search(String s) {

	}
}
