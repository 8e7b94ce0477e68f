/*
 * Shows one install task for a box code and submits it. When the view binds, adapters are attached
 * to the list fields, and then the box's materials are fetched and appended to the goods list.
 * Old-device SNs are added through setOldSnCode and removed by tapping a row child. Three photo
 * grids each keep up to four entries, with an add tile at the end while there is room. Commit,
 * scanning and photo viewing each pass through InstallDetailsFragmentPermissionsDispatcher first.
 * The upload checks photos and location, sends the form with its files and, on success, posts
 * InstallTaskSuccess and closes the activity.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.InstallGoodsAdapter;
import com.pelnotra.supplieshousekeeper.adapter.InstallOldDevicesSnCodeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.MorePhotoChooseAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.event.InstallTaskSuccess;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.photo.GlideEngine;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 安装任务详情
 */

public class InstallDetailsFragment extends BaseFragment implements OnItemChildClickListener, OnItemClickListener{
    private View view_oval;
    private TextView tv_boxcode;
    private RecyclerView ry_supplies, ry_sn, ry_install_start, ry_install_end, ry_install_olddevices;
    private MyEditView et_remark;
    private ImageView iv_openscan;
    private Button bt_commit;

    private static final String TAG = "InstallDetailsFragment";

    /**
     * Host activity, set in onCreate only when the host is an InstallDetailsActivity; initView and
     * uploadInstallTask read the box code and the error flag from it.
     */
    private InstallDetailsActivity installDetailsActivity;

    private InstallGoodsAdapter installGoodsAdapter;
    private InstallOldDevicesSnCodeAdapter installOldDevicesSnCodeAdapter;
    private MorePhotoChooseAdapter installStartPhotoChooseAdapter, installEndPhotoChooseAdapter, oldDevicesPhotoChooseAdapter;

    /**
     * Each photo list holds the photos taken, followed by one add tile whose ISADDIMAGE is true
     * while the list has fewer than MAX_UPDATE_NUM entries; onItemClick and onItemChildClick keep
     * this shape, so a list is never empty.
     */
    private LinkedList<MultipleItemEntity> installStartPhotoList = new LinkedList<>(), installEndPhotoList = new LinkedList<>(), oldDevicesPhotoList = new LinkedList<>();
    /**
     * goodsList holds the material rows from the server; oldSnCodeList holds SN rows, and
     * setOldSnCode rejects duplicates.
     */
    private ArrayList<MultipleItemEntity> goodsList = new ArrayList<>(), oldSnCodeList = new ArrayList<>();
    /**
     * Photo list of the grid last tapped in onItemClick; the camera result callback adds the new
     * photo to whichever list this field holds.
     */
    private LinkedList<MultipleItemEntity> photosList = null;

    /**
     * Cap on entries per photo grid, counting the add tile: once four photos are present the tile
     * is dropped.
     */
    private static final int MAX_UPDATE_NUM = 4;

    /**
     * Entry last tapped in onItemClick, kept in a field because startLookImageActivity may run
     * later, after a permission grant, and reads its photo path then.
     */
    private MultipleItemEntity multipleItemEntity;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other host leaves installDetailsActivity null, and initView would then fail when it
        // reads the box code.
        FragmentActivity activity = getActivity();
        if (activity instanceof InstallDetailsActivity) {
            installDetailsActivity = (InstallDetailsActivity) activity;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installdetails;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View view) {
        bt_commit = view.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);

        view_oval = view.findViewById(R.id.view_oval);
        tv_boxcode = view.findViewById(R.id.tv_boxcode);
        ry_supplies = view.findViewById(R.id.ry_supplies);
        ry_install_start = view.findViewById(R.id.ry_install_start);
        ry_install_end = view.findViewById(R.id.ry_install_end);
        ry_install_olddevices = view.findViewById(R.id.ry_install_olddevices);

        et_remark = view.findViewById(R.id.et_remark);
        ry_sn = view.findViewById(R.id.ry_sn);

        iv_openscan = view.findViewById(R.id.iv_openscan);
        iv_openscan.setOnClickListener(this);

        // Adapters must exist before initView starts the materials request, because its success
        // callback notifies installGoodsAdapter.
        initAdapter();
        initView();
    }

    /**
     * Adds a scanned old-device SN unless the same text is already listed. If it is, a toast is
     * shown and the list is unchanged. The search, the add and the adapter updates run on the main
     * handler.
     */
    public void setOldSnCode(final String snCode){
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Exact, case-sensitive match against every listed SN; scanning SN01 twice leaves
                // one row and shows the duplicate toast.
                int size = oldSnCodeList.size();
                for(int i = 0; i < size; i++){
                    MultipleItemEntity multipleItemEntity = oldSnCodeList.get(i);
                    String text = multipleItemEntity.getField(MultipleFields.TEXT);
                    if(snCode.equals(text)){
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastTip.show("列表已包含当前SN号，请勿重复扫描。");
                            }
                        });
                        return;
                    }
                }
                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                .setField(MultipleFields.TEXT, snCode)
                .build();


                // The new row goes at the end, and the adapter is refreshed in a separate posted
                // task.
                oldSnCodeList.add(multipleItemEntity);

                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        installOldDevicesSnCodeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initView(){
        // The materials request is sent even when the box code is empty; only the oval badge and
        // the box code text are skipped.
        String boxCode = installDetailsActivity.getBoxCode();
        if(!StringUtils.isEmpty(boxCode)){
            view_oval.setVisibility(View.VISIBLE);
            tv_boxcode.setText(boxCode);
        }

        getGoodsByBoxCode(boxCode);
    }

    private void getGoodsByBoxCode(String boxCode){
        HttpClient.builder()
                .params("boxCode", boxCode)
                .url("/construction/install/getInstallBoxMaterial")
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
                        ToastTip.show(jsonObject.getString("msg"));

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取安装物料失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Expects a top-level data array; each element's name becomes one
                        // SCAN-type row appended after any rows already present.
                        JSONObject jsonObject = JSON.parseObject(response);
                        JSONArray array = jsonObject.getJSONArray("data");
                        int size = array.size();
                        for(int i = 0; i < size; i++){
                            JSONObject jObject = array.getJSONObject(i);
                            String name = jObject.getString("name");
                            MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                    .setField(MultipleFields.TEXT, name)
                                    .build();
                            goodsList.add(multipleItemEntity);
                        }

                        // The adapter is notified once, after all rows are appended.
                        Supplies.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                installGoodsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    private void initAdapter(){
        // Tapping a child view in an SN row removes that row at its adapter position;
        // uploadInstallTask later reads whatever rows remain.
        installOldDevicesSnCodeAdapter = new InstallOldDevicesSnCodeAdapter(oldSnCodeList);
        installOldDevicesSnCodeAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                oldSnCodeList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        ry_sn.setLayoutManager(new LinearLayoutManager(mActivity));
        ry_sn.setAdapter(installOldDevicesSnCodeAdapter);

        installGoodsAdapter = new InstallGoodsAdapter(goodsList);
        ry_supplies.setLayoutManager(new LinearLayoutManager(mActivity));
        ry_supplies.setAdapter(installGoodsAdapter);

        // Each grid starts with just the add tile. The fragment itself listens to all three grids
        // and tells them apart by adapter identity.
        installStartPhotoList.addLast(getAddEntity());
        installStartPhotoChooseAdapter = new MorePhotoChooseAdapter(installStartPhotoList);
        installStartPhotoChooseAdapter.setOnItemClickListener(this);
        installStartPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_install_start.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_install_start.setAdapter(installStartPhotoChooseAdapter);

        installEndPhotoList.addLast(getAddEntity());
        installEndPhotoChooseAdapter = new MorePhotoChooseAdapter(installEndPhotoList);
        installEndPhotoChooseAdapter.setOnItemClickListener(this);
        installEndPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_install_end.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_install_end.setAdapter(installEndPhotoChooseAdapter);

        oldDevicesPhotoList.addLast(getAddEntity());
        oldDevicesPhotoChooseAdapter = new MorePhotoChooseAdapter(oldDevicesPhotoList);
        oldDevicesPhotoChooseAdapter.setOnItemClickListener(this);
        oldDevicesPhotoChooseAdapter.setOnItemChildClickListener(this);
        ry_install_olddevices.setLayoutManager(new GridLayoutManager(mActivity, 2));
        ry_install_olddevices.setAdapter(oldDevicesPhotoChooseAdapter);
    }

    /**
     * Builds the add tile: a photo-type row with ISADDIMAGE true and no PHOTO_PATH.
     */
    private MultipleItemEntity getAddEntity(){
        return MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                .setField(MultipleFields.ISADDIMAGE, true)
                .build();
    }

    @Override
    public void onClick(View view) {
        // Both buttons go through the permissions dispatcher rather than acting directly.
        switch (view.getId()){

            case R.id.iv_openscan:

                startOpenScanCodePageWithCheck();
                break;

            case R.id.bt_commit:
                startUploadInstallTaskWithCheck();
                break;
        }

    }

    public void startUploadInstallTaskWithCheck() {
        // Runs uploadInstallTask at once if location permissions are held; otherwise it requests
        // them, and a grant reruns the upload.
        InstallDetailsFragmentPermissionsDispatcher.uploadInstallTaskWithPermissionCheck(this);
    }

    /**
     * Turns the photo entries into File objects and skips the add tile at the end. For [p1, p2,
     * add] the size drops from 3 to 2; with four photos there is no tile and all four are taken.
     */
    private ArrayList<File> getFileList(LinkedList<MultipleItemEntity> linkedList){
        ArrayList<File> list = new ArrayList<>();
        int size = linkedList.size();

        if((Boolean) linkedList.getLast().getField(MultipleFields.ISADDIMAGE)){
            size = size - 1;
        }

        for(int i = 0; i < size; i++){
            MultipleItemEntity itemEntity = linkedList.get(i);
            String photoPath = itemEntity.getField(MultipleFields.PHOTO_PATH);
            File file = new File(photoPath);
            if(!file.exists()) ToastTip.show("图片地址获取失败");
            list.add(file);
        }
        return list;
    }

    void uploadInstallTask() {
        // A grid holding only its add tile has no photo. Pre-install and post-install photos are
        // required; old-device photos are not.
        boolean installStartIsAddImage = installStartPhotoList.getFirst().getField(MultipleFields.ISADDIMAGE);
        if(installStartPhotoList.size() == 1 && installStartIsAddImage){
            ToastTip.show("创建安装任务失败，请上传安装前照片。");
            return;
        }

        boolean installEndIsAddImage = installEndPhotoList.getFirst().getField(MultipleFields.ISADDIMAGE);
        if(installEndPhotoList.size() == 1 && installEndIsAddImage){
            ToastTip.show("创建安装任务失败，请上传安装后照片。");
            return;
        }

        // While no location is available and the activity's attempt count is under 5, the whole
        // method runs again after 200 ms, so the photo checks above repeat each time. At 5 or
        // more, a toast asks the user to retry and the count is reset.
        if(!mActivity.getLocation()){
            if(mActivity.getGetLocationNum() < 5){
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadInstallTask();
                    }
                }, 200);
                return;
            }
            ToastTip.show("安装位置信息获取失败，请点击重试！");
            mActivity.resetLocationNum();
            return;
        }

        // Reset on success too, so the attempt count starts over for the next submission.
        mActivity.resetLocationNum();

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("boxCode", installDetailsActivity.getBoxCode());

        params.put("lng", mActivity.longitude);
        params.put("lat", mActivity.latitude);
        params.put("province", mActivity.province);
        params.put("city",mActivity.city);
        // status is 0 when the activity reports an error and 1 otherwise.
        params.put("status", installDetailsActivity.isError() ? 0 : 1);

        params.put("remarks", et_remark.getInputText());

        // SN texts are joined in list order, so rows A1 and B2 send "A1,B2" and no rows send an
        // empty string.
        int oldDevicesSize = oldSnCodeList.size();
        ArrayList<String> oldDevicesSns = new ArrayList<>();
        for(int i = 0; i < oldDevicesSize; i++){
            String oldSn = oldSnCodeList.get(i).getField(MultipleFields.TEXT);
            oldDevicesSns.add(oldSn);
        }
        String oldSns = StringUtils.join(oldDevicesSns, ",");
        params.put("oldSn", oldSns);

        // Each key maps to a list of Files. A grid holding only its add tile yields an empty list,
        // which is the usual case for old devices.
        params.put("beforeInstallFiles", getFileList(installStartPhotoList));
        params.put("installFiles", getFileList(installEndPhotoList));
        params.put("oldFiles", getFileList(oldDevicesPhotoList));

        // Sent with the GROUP_FILE_DATA method so the File lists go out alongside the plain
        // fields; an error shows the server's msg.
        HttpClient.builder()
                .params(params)
                .url("/construction/install/saveInstallTask")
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
                        ToastTip.show(jsonObject.getString("msg"));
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
                        ToastTip.show("创建安装任务成功");
                        // After 300 ms the success event is posted on the default EventBus and the
                        // host activity is finished.
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new InstallTaskSuccess());
                                mActivity.finish();
                            }
                        }, 300);

                    }
                })
                .build()
                .send(HttpMethod.GROUP_FILE_DATA);
    }

    public void startOpenScanCodePageWithCheck() {
        // Opens the scanner only once camera permission is held, either now or after a grant.
        InstallDetailsFragmentPermissionsDispatcher.openScanCodePageWithPermissionCheck(this);
    }

    /**
     * Reached from the dispatcher; starts ScanCodeActivity for a result under request code 1001.
     */
    void openScanCodePage(){
        Intent intent = new Intent();
        intent.setClass(mActivity, ScanCodeActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Deleting keeps the add-tile rule. From [p1, p2, p3, p4], removing p1 leaves 3 photos
        // with no tile, so a tile is appended. From [p1, p2, p3, add], removing p1 leaves size 3
        // with the tile already last, so nothing is added.
        if(view.getId() == R.id.iv_delete){
            if(adapter == installStartPhotoChooseAdapter){
                installStartPhotoList.remove(position);

                int size = installStartPhotoList.size();
                boolean isAddImage = installStartPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);
                if(size == MAX_UPDATE_NUM - 1 && !isAddImage){
                    installStartPhotoList.addLast(getAddEntity());
                }
                installStartPhotoChooseAdapter.notifyDataSetChanged();
            }

            if(adapter == installEndPhotoChooseAdapter){
                installEndPhotoList.remove(position);

                int size = installEndPhotoList.size();
                boolean isAddImage = installEndPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);

                if(size == MAX_UPDATE_NUM - 1 && !isAddImage){
                    installEndPhotoList.addLast(getAddEntity());
                }
                installEndPhotoChooseAdapter.notifyDataSetChanged();
            }

            if(adapter == oldDevicesPhotoChooseAdapter){
                oldDevicesPhotoList.remove(position);

                int size = oldDevicesPhotoList.size();
                boolean isAddImage = oldDevicesPhotoList.getLast().getField(MultipleFields.ISADDIMAGE);

                if(size == MAX_UPDATE_NUM - 1 && !isAddImage){
                    oldDevicesPhotoList.addLast(getAddEntity());
                }
                oldDevicesPhotoChooseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the viewer for the last tapped entry by passing a LocalMedia carrying its photo path
     * under the LOCALMEDIA extra; a null entry shows a toast instead.
     */
    void startLookImageActivity(){
        if(multipleItemEntity != null){
            Intent intent = new Intent(mActivity, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        }else{
            ToastTip.show("查看图片详情失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the dispatcher so a grant completes the action that asked for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        InstallDetailsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void startLookImageActivityWithCheck() {
        // Requests read and write storage permission before the viewer opens.
        InstallDetailsFragmentPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Both fields are cleared first, so a tap from an unknown adapter leaves nothing stale for
        // startLookImageActivity.
        photosList = null;
        multipleItemEntity = null;
        if(adapter == installStartPhotoChooseAdapter ) photosList = installStartPhotoList;
        if(adapter == installEndPhotoChooseAdapter) photosList = installEndPhotoList;
        if(adapter == oldDevicesPhotoChooseAdapter) photosList = oldDevicesPhotoList;

        if(photosList == null) return;

        multipleItemEntity = photosList.get(position);
        boolean isAddImage = multipleItemEntity.getField(MultipleFields.ISADDIMAGE);
        // The add tile opens the camera; any other entry is an existing photo to view.
        if(isAddImage){
            //拍摄照片
            PictureSelector.create(mActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(MAX_UPDATE_NUM)
                    .compressQuality(50)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // Only the first returned item is used, even though up to
                            // MAX_UPDATE_NUM may be selected.
                            if(result != null && result.size() > 0){

                                // Swaps the add tile for the photo and appends a new tile only if
                                // room remains. [p1, add] becomes [p1, p2, add]; [p1, p2, p3, add]
                                // becomes four photos with no tile.
                                photosList.removeLast();

                                LocalMedia media = result.get(0);
                                MultipleItemEntity itemEntity = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                                        .setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(media))
                                        .setField(MultipleFields.ISADDIMAGE, false)
                                        .build();
                                photosList.addLast(itemEntity);

                                if(photosList.size() < MAX_UPDATE_NUM) photosList.addLast(getAddEntity());

                                adapter.notifyDataSetChanged();

                                // Only a post-install photo starts mActivity's location client and
                                // asks it for a location.
                                if(adapter == installEndPhotoChooseAdapter && mActivity.mLocationClient != null){
                                    mActivity.mLocationClient.start();
                                    mActivity.mLocationClient.requestLocation();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } else {
            //查看照片
            startLookImageActivityWithCheck();
        }

    }
}
