/*
 * Shows the read-only details of a finished install task, fetched from the server by the id passed
 * in the Intent. onCreate binds the views and attaches five adapters to their backing lists, then
 * calls getDetailData. getDetailData sends a GET request and parses the JSON response on the
 * thread pool. It then posts back through Supplies' handler to fill in the remark and box code,
 * append the parsed rows and refresh the adapters. Tapping a photo stores the tapped entity and
 * opens it in LookImageActivity, but only after the generated dispatcher checks storage
 * permissions.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.pelnotra.supplieshousekeeper.adapter.InstallGoodsAdapter;
import com.pelnotra.supplieshousekeeper.adapter.InstallOldDevicesSnCodeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.PhotoDownloadAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * This activity is the item click listener for all three photo adapters, so onItemClick must work
 * with whichever photo grid fired.
 */
public class InstallFinishDetailsActivity extends BaseActivity implements OnItemClickListener {

    private MyClickEditView et_remark;
    private RecyclerView ry_install_start;
    private RecyclerView ry_install_end;
    private RecyclerView ry_install_olddevices;
    private RecyclerView ry_supplies;
    private RecyclerView ry_sn;
    private TextView tv_boxcode;

    private static final String TAG = "InstallFinishDetailsActivity";

    /**
     * These lists are handed to the adapters by reference in initAdapter. They are therefore
     * changed in place and followed by notifyDataSetChanged, never replaced.
     */
    private ArrayList<MultipleItemEntity> installStartPhotoList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> installEndPhotoList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> oldDevicesPhotoList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> goodsList = new ArrayList<>();
    private ArrayList<MultipleItemEntity> oldSnCodeList = new ArrayList<>();

    private PhotoDownloadAdapter startPhotoDownloadAdapter;
    private PhotoDownloadAdapter endPhotoDownloadAdapter;
    private PhotoDownloadAdapter oldDevicesPhotoDownloadAdapter;
    private InstallGoodsAdapter installGoodsAdapter;
    private InstallOldDevicesSnCodeAdapter installOldDevicesSnCodeAdapter;

    /**
     * Holds the photo entity tapped last. onItemClick sets it before the permission check, so
     * startLookImageActivity can still read it if it runs later, once the permission dialog
     * returns.
     */
    private MultipleItemEntity multipleItemEntity;

    /**
     * This is the Intent extra key for the install task id, which is sent as the id parameter of
     * the detail request.
     */
    public static final String ID = "ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instll_finish_details);

        TextView textView = findViewById(R.id.tv_title);
        View tv_operate = findViewById(R.id.tv_operate);
        textView.setText("安装详情");
        tv_operate.setVisibility(View.INVISIBLE);
        et_remark = findViewById(R.id.et_remark);
        rl_back = findViewById(R.id.rl_back);
        // Back clicks come to this activity's onClick, where rl_back calls finish.
        rl_back.setOnClickListener(this);
        tv_boxcode = findViewById(R.id.tv_boxcode);
        tv_boxcode = findViewById(R.id.tv_boxcode);

        ry_supplies = findViewById(R.id.ry_supplies);
        ry_supplies.setLayoutManager(new LinearLayoutManager(this));

        ry_install_start = findViewById(R.id.ry_install_start);
        // The three photo grids each use two columns, and every photo takes one span of them.
        ry_install_start.setLayoutManager(new GridLayoutManager(this, 2));

        ry_install_end = findViewById(R.id.ry_install_end);
        ry_install_end.setLayoutManager(new GridLayoutManager(this, 2));

        ry_install_olddevices = findViewById(R.id.ry_install_olddevices);
        ry_install_olddevices.setLayoutManager(new GridLayoutManager(this, 2));

        ry_sn = findViewById(R.id.ry_sn);
        ry_sn.setLayoutManager(new LinearLayoutManager(this));

        // The adapters must be attached before getDetailData runs, because the posted result only
        // appends to their lists and notifies them.
        initAdapter();

        getDetailData();
    }

    private void initAdapter() {
        startPhotoDownloadAdapter = new PhotoDownloadAdapter(installStartPhotoList);
        startPhotoDownloadAdapter.setOnItemClickListener(this);
        // Each cell spans one column, so photos fill the two-column grid two to a row.
        startPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_install_start.setAdapter(startPhotoDownloadAdapter);

        endPhotoDownloadAdapter = new PhotoDownloadAdapter(installEndPhotoList);
        endPhotoDownloadAdapter.setOnItemClickListener(this);
        endPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_install_end.setAdapter(endPhotoDownloadAdapter);

        oldDevicesPhotoDownloadAdapter = new PhotoDownloadAdapter(oldDevicesPhotoList);
        oldDevicesPhotoDownloadAdapter.setOnItemClickListener(this);
        oldDevicesPhotoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                return 1;
            }
        });
        ry_install_olddevices.setAdapter(oldDevicesPhotoDownloadAdapter);

        installGoodsAdapter = new InstallGoodsAdapter(goodsList);
        ry_supplies.setAdapter(installGoodsAdapter);

        installOldDevicesSnCodeAdapter = new InstallOldDevicesSnCodeAdapter(oldSnCodeList);
        // Delete controls on the serial code rows are hidden, since this screen only displays a
        // finished task.
        installOldDevicesSnCodeAdapter.setShowDelete(false);
        ry_sn.setAdapter(installOldDevicesSnCodeAdapter);
    }

    /**
     * This method is package-private so the dispatcher can call it once permission is granted.
     * Only the photo path, wrapped in a LocalMedia, is passed to the viewer under the LOCALMEDIA
     * extra.
     */
    void startLookImageActivity() {
        if (multipleItemEntity != null) {
            Intent intent = new Intent(this, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath((String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        } else {
            ToastTip.show("查看图片详情失败");
        }
    }

    /**
     * This is the entry point for viewing an image. It opens the image now if storage permissions
     * are held, or after the user grants them.
     */
    public void startLookImageActivityWithCheck() {
        InstallFinishDetailsActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result here is what lets the dispatcher resume the image launch after the
        // permission dialog closes.
        InstallFinishDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void getDetailData() {
        Intent intent = getIntent();
        String id = intent.getStringExtra(ID);
        // With no id, no request is sent: a toast is shown and the screen finishes 300 ms later
        // through Supplies' handler.
        if (StringUtils.isEmpty(id)) {
            ToastTip.show("箱码为空，无法查询安装详情");
            Supplies.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
            return;
        }
        HttpClient.builder().params("id", id).url("/superAdmin/install/getFinishInstallTaskDetail")
                .owner(this).request(new IRequest() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject jsonObject) {
                // Error responses show the msg field of the returned JSON as a toast.
                ToastTip.show(jsonObject.getString("msg"));
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Other failures show a fixed load-error toast, and the lists stay empty.
                ToastTip.show("获取安装详情失败");
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                // Parsing runs on the thread pool. The entries are collected here, but the lists are
                // only filled and the adapters notified from the runnable posted to Supplies' handler below.
                getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtil.e(TAG, "id==" + id + "获取安装详情=" + response);
                        JSONObject jsonLevel2 = JSON.parseObject(response);
                        JSONObject jsonData = jsonLevel2.getJSONObject("data");
                        ArrayList<MultipleItemEntity> endPhotos = new ArrayList<>();
                        ArrayList<MultipleItemEntity> startPhotos = new ArrayList<>();
                        ArrayList<MultipleItemEntity> oldPhotos = new ArrayList<>();
                        ArrayList<MultipleItemEntity> goods = new ArrayList<>();

                        // The installImages array feeds the end-of-install grid, and
                        // beforeInstallImages feeds the start grid. Each entry is a relative path
                        // with BASE_URL put in front of it, so a base X and an entry /p.jpg give
                        // the path X/p.jpg.
                        JSONArray jsonEndImages = jsonData.getJSONArray("installImages");
                        String remarks = jsonData.getString("remarks");
                        int length = jsonEndImages.size();
                        for (int i = 0; i < length; i++) {
                            String imageUrl = jsonEndImages.getString(i);
                            MultipleItemEntity localEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + imageUrl).build();
                            endPhotos.add(localEntity);
                        }

                        JSONArray jsonStartImages = jsonData.getJSONArray("beforeInstallImages");
                        int size = jsonStartImages.size();
                        for (int i = 0; i < size; i++) {
                            String imageUrl = jsonStartImages.getString(i);
                            MultipleItemEntity localEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + imageUrl).build();
                            startPhotos.add(localEntity);
                        }

                        // The oldImages array feeds the old-device photo grid and uses the same
                        // BASE_URL prefixing as the two photo arrays above.
                        JSONArray jsonOldImages = jsonData.getJSONArray("oldImages");
                        int length1 = jsonOldImages.size();
                        for (int i = 0; i < length1; i++) {
                            String imageUrl = jsonOldImages.getString(i);
                            MultipleItemEntity localEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.PHOTO_PATH, Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + imageUrl).build();
                            oldPhotos.add(localEntity);
                        }

                        // Each entry of materials is a plain string, shown as a SCAN-type text row
                        // in the supplies list.
                        JSONArray jsonMaterials = jsonData.getJSONArray("materials");
                        int length2 = jsonMaterials.size();
                        for (int i = 0; i < length2; i++) {
                            String material = jsonMaterials.getString(i);
                            MultipleItemEntity localEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                    .setField(MultipleFields.TEXT, material).build();
                            goods.add(localEntity);
                        }

                        // oldSn comes back as a single comma-separated string, and it is split
                        // only later, inside the posted runnable.
                        String oldSn = jsonData.getString("oldSn");
                        String boxCode = jsonData.getString("boxCode");

                        // The posted runnable uses the local lists, remarks, oldSn and boxCode
                        // built above as captured effectively-final values. All view and
                        // backing-list changes happen here rather than on the pool thread.
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                et_remark.setInputText(remarks);
                                tv_boxcode.setText(boxCode);

                                // The lists are appended to and never cleared, so each load adds
                                // to what is already there. In this class, getDetailData is called
                                // only from onCreate.
                                installEndPhotoList.addAll(endPhotos);
                                installStartPhotoList.addAll(startPhotos);
                                oldDevicesPhotoList.addAll(oldPhotos);
                                goodsList.addAll(goods);
                                startPhotoDownloadAdapter.notifyDataSetChanged();
                                endPhotoDownloadAdapter.notifyDataSetChanged();
                                oldDevicesPhotoDownloadAdapter.notifyDataSetChanged();
                                installGoodsAdapter.notifyDataSetChanged();

                                // A null or empty oldSn leaves the serial code list and its
                                // adapter untouched. StringUtils.split treats neighbouring commas
                                // as a single separator, so "A1,,B2" still gives two rows.
                                if (!StringUtils.isEmpty(oldSn)) {
                                    String[] snCodes = StringUtils.split(oldSn, ",");
                                    int length3 = snCodes.length;
                                    for (int i = 0; i < length3; i++) {
                                        String snCode = snCodes[i];
                                        MultipleItemEntity localEntity = MultipleItemEntity.builder()
                                                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                                .setField(MultipleFields.TEXT, snCode).build();
                                        oldSnCodeList.add(localEntity);
                                    }


                                    installOldDevicesSnCodeAdapter.notifyDataSetChanged();
                                }

                            }
                        });

                    }
                });
            }
        }).build().send(HttpMethod.GET);
    }

    /**
     * The base class handles shared clicks first, and then rl_back closes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped item is read from whichever photo adapter fired, since all three photo lists
        // hold MultipleItemEntity rows built with a PHOTO_PATH.
        multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
        startLookImageActivityWithCheck();
    }
}
