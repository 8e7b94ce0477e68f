/*
 * Loads one finished repair record by the "ID" extra and shows the old and replacement serial
 * numbers and names, plus three two-column photo grids. The GET runs on the main path. Its success
 * body is parsed on the thread pool into fresh lists, and the handler then moves them into the
 * adapter-backed lists. Tapping a photo stores that item in multipleItemEntity.
 * RepairFinishDetailsActivityPermissionsDispatcher then checks storage permissions and calls
 * startLookImageActivity, either at once or after the grant result.
 */
package com.pelnotra.supplieshousekeeper.activitys.repairman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.adapter.PhotoDownloadAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 已完成维修详情
 */
public class RepairFinishDetailsActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "RepairFinishDetailsActivity";
    /**
     * Intent extra key that callers use to pass the repair record id; getDetailData reads it.
     */
    public static final String ID = "ID";
    private TextView tv_oldsn;
    private TextView tv_replacename;
    private TextView tv_replacesn;
    private TextView tv_oldname;
    /**
     * Grid for the "before" photos, shown through startPhotoDownloadAdapter.
     */
    private RecyclerView ry_repair_start;
    /**
     * Grid for the "after" photos, shown through endPhotoDownloadAdapter.
     */
    private RecyclerView ry_repair_end;
    private RecyclerView ry_repair_olddevices;
    /**
     * Each adapter is built over one of the lists below, so it renders whatever those lists hold
     * at its next notify.
     */
    private PhotoDownloadAdapter startPhotoDownloadAdapter;
    private PhotoDownloadAdapter endPhotoDownloadAdapter;
    private PhotoDownloadAdapter oldDevicesPhotoDownloadAdapter;
    /**
     * These lists back the adapters directly. They are only filled on the main thread through the
     * handler, and the adapters are notified afterwards.
     */
    private ArrayList<MultipleItemEntity> repairStartPhotoList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> repairEndPhotoList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> oldDevicesPhotoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_finish_details);

        ((TextView)findViewById(R.id.tv_title)).setText("维修详情");
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);



        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);



        tv_oldsn = findViewById(R.id.tv_oldsn);
        tv_replacename = findViewById(R.id.tv_replacename);
        tv_replacesn = findViewById(R.id.tv_replacesn);
        tv_oldname = findViewById(R.id.tv_oldname);
        ry_repair_start = ((RecyclerView) findViewById(R.id.ry_repair_start));
        // Two columns, and each item's span is 1 in initAdapter, so photos sit two per row: five
        // photos give three rows, the last with one cell.
        ry_repair_start.setLayoutManager(new GridLayoutManager(this, 2));
        ry_repair_end = ((RecyclerView) findViewById(R.id.ry_repair_end));
        ry_repair_end.setLayoutManager(new GridLayoutManager(this, 2));
        ry_repair_olddevices = ((RecyclerView) findViewById(R.id.ry_repair_olddevices));
        ry_repair_olddevices.setLayoutManager(new GridLayoutManager(this, 2));
        // Adapters must be attached before getDetailData, because its success path notifies them.
        initAdapter();
        getDetailData();
    }

    /**
     * Wires the three grids the same way, and this activity is the click listener for all three.
     * onItemClick therefore reads from whichever adapter was tapped.
     */
    private void initAdapter() {

        startPhotoDownloadAdapter = new PhotoDownloadAdapter(repairStartPhotoList);
        startPhotoDownloadAdapter.setOnItemClickListener(this);
        // A span of 1 out of the grid's 2 makes every cell half width, whatever the view type.
        startPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_repair_start.setAdapter(startPhotoDownloadAdapter);

        endPhotoDownloadAdapter = new PhotoDownloadAdapter(repairEndPhotoList);
        endPhotoDownloadAdapter.setOnItemClickListener(this);
        endPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_repair_end.setAdapter(endPhotoDownloadAdapter);


        oldDevicesPhotoDownloadAdapter = new PhotoDownloadAdapter(oldDevicesPhotoList);
        oldDevicesPhotoDownloadAdapter.setOnItemClickListener(this);
        oldDevicesPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_repair_olddevices.setAdapter(oldDevicesPhotoDownloadAdapter);
    }

    /**
     * The photo picked by the last tap. It is kept in a field because startLookImageActivity may
     * run later, after the permission dialog returns.
     */
    private MultipleItemEntity multipleItemEntity;
    /**
     * Package-private so the permission dispatcher can call it. It sends the stored item's full
     * photo URL to LookImageActivity inside a LocalMedia under the "LOCALMEDIA" extra, or shows a
     * toast if no item was tapped.
     */
    void startLookImageActivity() {
        if (multipleItemEntity != null){
            Intent intent = new Intent(this, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            // PHOTO_PATH already holds the base URL plus the server path, as built in
            // getDetailData.
            localMedia.setPath((String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        }else {
            ToastTip.show("查看图片详情失败");
        }
    }

    /**
     * Goes through the dispatcher, so the viewer opens at once only when both storage permissions
     * are already held.
     */
    public void startLookImageActivityWithCheck(){
        RepairFinishDetailsActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant result on so the dispatcher can open the viewer for its own request
        // code.
        RepairFinishDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Fetches the record by id. On success it parses off the main thread and posts one UI update
     * that fills the text views and appends to all three photo lists. Error and failure only show
     * a toast and leave the screen empty.
     */
    private void getDetailData() {
        String id = getIntent().getStringExtra(ID);
        // A missing or empty id closes the screen before any request is sent.
        if (StringUtils.isEmpty(id)) {
            ToastTip.show("维修任务查看失败");
            closeActivity();
            return;
        }

        HttpClient.builder()
                .params("id", id)
                .url("/repair/getRepairDetail")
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
                    public void onError(int code, JSONObject jsonObject) {
                        // Shows the server's "msg" text together with the error code callback.
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A transport-level failure gets a fixed message, because no response body
                        // is available.
                        ToastTip.show("获取维修详情失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        // JSON parsing and building entities run on the pool thread. Only the
                        // posted Runnable below touches views and adapter lists.
                        getThreadPool()
                                .submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoggerUtil.e(TAG, response);
                                        // The response must contain "data" with "base". A missing
                                        // "after", "before" or "old" array counts as empty.
                                        JSONObject resultJson = JSON.parseObject(response)
                                                .getJSONObject("data");

                                        // New lists are filled here so the adapter-backed lists
                                        // are never changed off the main thread.
                                        final ArrayList<MultipleItemEntity> newEndList = new ArrayList<>();
                                        final ArrayList<MultipleItemEntity> newStartList = new ArrayList<>();
                                        final ArrayList<MultipleItemEntity> newOldList = new ArrayList<>();
                                        // "after" photos go to the end list, and so to
                                        // ry_repair_end.
                                        JSONArray after = resultJson.getJSONArray("after");

                                        // j is 0 for a missing array, so the loop is skipped and
                                        // no entities are built.
                                        for (int i = 0, j = after == null ? 0 : after.size(); i < j; i++) {
                                            String string = after.getString(i);
                                            // The path is the base URL with the server string
                                            // appended, with no separator added. A server string
                                            // "/a.jpg" becomes the base URL followed by "/a.jpg".
                                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + string)
                                                    .build();
                                            newEndList.add(entity);
                                        }

                                        // "before" photos feed the start list shown in
                                        // ry_repair_start.
                                        JSONArray before = resultJson.getJSONArray("before");

                                        for (int i = 0, j = before == null ? 0 : before.size(); i < j; i++) {
                                            String string = before.getString(i);
                                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + string)
                                                    .build();
                                            newStartList.add(entity);
                                        }

                                        // "old" photos are those of the replaced device, shown in
                                        // ry_repair_olddevices.
                                        JSONArray old = resultJson.getJSONArray("old");

                                        for (int i = 0, j = old == null ? 0 : old.size(); i < j; i++) {
                                            String string = old.getString(i);
                                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + string)
                                                    .build();
                                            newOldList.add(entity);
                                        }


                                        // The four base fields are read here as final locals so
                                        // the posted Runnable can use them.
                                        final JSONObject base = resultJson.getJSONObject("base");
                                        final String sn = base.getString("sn");
                                        final String oldSn = base.getString("oldSn");
                                        final String materialName = base.getString("materialName");
                                        final String oldMaterialName = base.getString("oldMaterialName");

                                        // All view and list updates happen together in this one
                                        // posted Runnable.
                                        Supplies.getHandler()
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_oldsn.setText(oldSn);
                                                        tv_replacesn.setText(sn);
                                                        tv_oldname.setText(oldMaterialName);
                                                        tv_replacename.setText(materialName);
                                                        // addAll appends rather than replaces. A second
                                                        // successful load in the same activity would show
                                                        // each photo twice.
                                                        repairEndPhotoList.addAll(newEndList);
                                                        repairStartPhotoList.addAll(newStartList);
                                                        oldDevicesPhotoList.addAll(newOldList);
                                                        // Each adapter is notified only after its list has
                                                        // been filled.
                                                        startPhotoDownloadAdapter.notifyDataSetChanged();
                                                        endPhotoDownloadAdapter.notifyDataSetChanged();
                                                        oldDevicesPhotoDownloadAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .build().send(HttpMethod.GET);
    }

    /**
     * Runs BaseActivity's handling first, then closes the screen for the back area that onCreate
     * wired up.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // getData() is the tapped adapter's own list, so the position indexes the grid that was
        // touched.
        multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
        startLookImageActivityWithCheck();
    }
}
