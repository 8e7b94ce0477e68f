/*
 * Lets the user pick a place by typed or scanned text and returns the choice to the caller as a
 * result. Each text change sends a suggestion request for the configured city, and the suggestions
 * fill the list. Tapping a suggestion runs a POI detail search by its uid, and the location found
 * is returned as lat and lon with the map search type. The search box's own search action instead
 * returns the raw text with its current type. A camera button opens the scan page after a CAMERA
 * permission check, and the scanned text is put back into the box.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.adapter.SearchMapLocationAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.edit.InstallSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import permissions.dispatcher.NeedsPermission;

public class MapLocationSearchActivity extends BaseActivity implements OnGetSuggestionResultListener, OnGetPoiSearchResultListener,
        OnItemClickListener, InstallSearchEditView.OnSearch, InstallSearchEditView.CameraCallBack {

    private static final String TAG = "MapLocationSearchActivity";
    private SuggestionSearch mSuggestionSearch;
    private PoiSearch mPoiSearch;
    private SearchMapLocationAdapter searchMapLocationAdapter;
    private RecyclerView ry_maplocation;
    private EmptyView emptyview;
    private String currentCity;
    private EditText searchEditTextView;
    public final static String SEARCHMSG = "searchMsg";
    public final static String SEARCHTYPE = "searchType";
    private String inputSearchMsg;
    private InstallSearchEditView install_searchbox;
    /**
     * Values for the SEARCHTYPE extra. MAP_LOCATION_SUCCESS is the result code set by both return
     * paths.
     */
    public static final int BOX_SN_CODE =1 ;//sn查询
    public static final int LOCATION=2;//地址模糊搜索
    public static final int MAP_LOCATION_SUCCESS=102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maplocationsearch);
        emptyview = findViewById(R.id.emptyview);
        ImageView iv_black = findViewById(R.id.iv_black);
        iv_black.setOnClickListener(this);

        ry_maplocation = findViewById(R.id.ry_maplocation);
        ry_maplocation.setLayoutManager(new LinearLayoutManager(this));
        searchMapLocationAdapter = new SearchMapLocationAdapter(new ArrayList<MultipleItemEntity>());
        searchMapLocationAdapter.setOnItemClickListener(this);
        ry_maplocation.setAdapter(searchMapLocationAdapter);

        //地址搜索：  SN查询
        install_searchbox = findViewById(R.id.install_searchbox);
        install_searchbox.setOnSearch(this);
        install_searchbox.setCameraCallBack(this);

        Intent intent = getIntent();
        String searchMsg = intent.getStringExtra(SEARCHMSG);
        // Empty or missing text selects type true. Otherwise the type is true only when SEARCHTYPE
        // is LOCATION, which is also the default when the extra is absent. Example: SEARCHTYPE 1
        // with non-empty text gives false.
        if (StringUtils.isEmpty(searchMsg)){
            install_searchbox.setSearchType(true);
        }else{
            int searchType = intent.getIntExtra(SEARCHTYPE, LOCATION);
            install_searchbox.setSearchType(searchType == LOCATION ? true : false);
        }
        install_searchbox.setInputText(searchMsg);
        searchEditTextView = install_searchbox.getSearchEditTextView();
        searchEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a new suggestion request, and the replies are handled in
                // onGetSuggestionResult.
                getLocationInfo(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 初始化搜索模块，注册搜索事件监听
        initSearch();

        // Runs the first suggestion request for the passed text. It relies on initSearch, just
        // above, having created mSuggestionSearch.
        getLocationInfo(searchMsg);


    }

    private void getLocationInfo(CharSequence s) {
        // A request is sent only for non-empty text and only when the box's current type is not 2.
        // The city comes from the global config, and stripToEmpty sends a null city as an empty
        // string.
        if (s != null && s.length() > 0 && install_searchbox.getCurrentSearchType() != 2) {
            //地址搜索
            currentCity = (String) Supplies.getConfigurator().getLatteConfigs().get(GlobalConfigKeys.MAP_CITY);
            LoggerUtil.e(TAG, "当前城市：" + currentCity);
            mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(StringUtils.stripToEmpty(currentCity)));
        }
    }


    @NeedsPermission({Manifest.permission.CAMERA})
    void openScanCameraPage() {
        Intent intent = new Intent();
        intent.setClass(this, ScanCodeActivity.class);
        // Request code 1001 is the one onActivityResult matches to read the scanned text.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the close animation after the default back handling.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 1001 scan request with data is handled. The text in its scanResult extra
        // replaces the box input.
        if (requestCode == 1001 && data != null) {
            String content = data.getStringExtra("scanResult");
            //设置搜索内容
            install_searchbox.setInputText(content);
        }
    }

    public void openScanCameraPageWithCheck() {
        // Goes through the dispatcher, which opens the scan page at once if CAMERA is granted, or
        // asks for it and opens the page from onRequestPermissionsResult.
        MapLocationSearchActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(this);
    }

    //跳转扫码页面
    @Override
    public void openCamera() {
        openScanCameraPageWithCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so that a granted CAMERA request can open the scan page.
        MapLocationSearchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {//关闭页面时不使用切换动画
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_black:
                finish();
                overridePendingTransition(0,0);
                break;
            default:
                break;
        }
    }

    private void initSearch() {
        // Both searchers report to this activity and are released in onDestroy.
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * 销毁搜索
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each searcher is destroyed and its reference dropped. The null checks cover one that was
        // never created.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        LoggerUtil.e(TAG, "onGetPoiResult");
        if (poiResult.getAllPoi() == null) {
            return;
        }

        // Uses only the first POI, whose uid starts a detail search that is answered in the detail
        // callbacks.
        PoiInfo poiInfo = poiResult.getAllPoi().get(0);
        mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUids(poiInfo.uid));

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        LoggerUtil.e(TAG, "onGetPoiDetailResult");
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
        LoggerUtil.e(TAG, "onGetPoiDetailResult");
        List<PoiDetailInfo> poiDetailInfoList = poiDetailResult.getPoiDetailInfoList();
        // A null list shows a toast and leaves the page open, so another place can be chosen.
        if (poiDetailInfoList == null) {
            ToastTip.show("当前位置信息查询失败，请选择更精准的地理位置进行查询" );
            return;
        }

        final int size = poiDetailInfoList.size();
        for (int i = 0; i < size; i++) {
            PoiDetailInfo poiDetailInfo = poiDetailInfoList.get(i);
            LatLng location = poiDetailInfo.getLocation();

            LoggerUtil.e(TAG, "当前经纬度：" + location.longitude + "----" + location.latitude);

            // lat and lon go back as doubles, with the type fixed to MAP_SEARCH. searchMsg is the
            // text saved in onItemClick, so it is null when the detail search came from
            // onGetPoiResult.
            Intent intent = new Intent();
            intent.putExtra("lat", location.latitude);
            intent.putExtra("lon", location.longitude);
            intent.putExtra("searchMsg", inputSearchMsg);
            intent.putExtra("currentSearchType", InstallSearchEditView.MAP_SEARCH);
            setResult(MAP_LOCATION_SUCCESS, intent);
            finish();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null reply or suggestion list leaves the current list as it is.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }

        ArrayList<MultipleItemEntity> entities = new ArrayList<>();

        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            // Suggestions missing a key, district or city are dropped. The key becomes the row
            // text, and the uid is kept in TAG for onItemClick.
            if (info.getKey() != null && info.getDistrict() != null && info.getCity() != null) {

                String tipText = info.getKey();
                MultipleItemEntity build = MultipleItemEntity.builder()
                        .setField(MultipleFields.ITEM_TYPE, ItemType.MAP_SEARCH_LOCATION)
                        .setField(MultipleFields.TEXT, tipText)
                        .setField(MultipleFields.TAG, info.getUid())
                        .build();

                entities.add(build);

                //打印一下内容：
                LoggerUtil.e(TAG, "key:" + info.getKey());
                LoggerUtil.e(TAG, "city:" + info.getCity());
                LoggerUtil.e(TAG, "dis:" + info.getDistrict());
                LoggerUtil.e(TAG, "uid:" + info.getUid());

            }
        }

        //输入框为空时清空列表
        if (StringUtils.isEmpty(searchEditTextView.getText())) {
            // The box is checked when the reply arrives, so a reply that lands after the text was
            // cleared empties the list instead of refilling it.
            searchMapLocationAdapter.getData().clear();
            searchMapLocationAdapter.notifyDataSetChanged();

            emptyview.setVisibility(View.VISIBLE);
            return;
        }

        // Replaces the adapter data with this reply's entities, also when it has none.
        searchMapLocationAdapter.setNewInstance(entities);

        // The empty view follows the new row count: shown at zero rows, hidden otherwise.
        if (searchMapLocationAdapter.getData().size() > 0) {
            emptyview.setVisibility(View.INVISIBLE);
        } else {
            emptyview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 地址模糊搜索
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
        // Stores the row text for the result's searchMsg, then runs a detail search on the stored
        // uid. The TAG field must hold a String uid.
        MultipleItemEntity item = (MultipleItemEntity) baseQuickAdapter.getData().get(i);
        inputSearchMsg = (String) item.getField(MultipleFields.TEXT);
        String uuid = (String) item.getField(MultipleFields.TAG);
        mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUids(uuid));

    }

    @Override
    public void search(String searchMsg) {
        // Returns the typed text with the box's current type. Here lat and lon go in as the int
        // -1, while the detail path puts doubles.
        int currentSearchType = install_searchbox.getCurrentSearchType();

        Intent intent = new Intent();
        intent.putExtra("lat", -1);
        intent.putExtra("lon", -1);
        intent.putExtra("searchMsg", searchMsg);
        intent.putExtra("currentSearchType", currentSearchType);
        setResult(MAP_LOCATION_SUCCESS, intent);
        finish();

    }
}
