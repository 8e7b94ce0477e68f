/*
 * Drives the screen for creating an installation task. A box code comes either from the ZBar scan
 * view or from the "boxCode" intent extra; it goes through onScanQRCodeSuccess to getBoxData,
 * which fills scanGoodsList with unchecked products for the user to tick. Photos taken with
 * PictureSelector collect in photosList, which holds at most MAX_UPDATE_NUM entries and ends with
 * an add entry while there is room. The commit button goes through
 * InstallTaskActivityPermissionsDispatcher for location permission. uploadInstallTask then waits
 * for location, checks that at least one product and one photo are chosen, and sends everything
 * with HttpMethod.UPLOAD.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.pelnotra.supplieshousekeeper.adapter.ChooseGoodsAdapter;
import com.pelnotra.supplieshousekeeper.adapter.MorePhotoChooseAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.photo.GlideEngine;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;
import com.pelnotra.supplieshousekeeper.ui.qr.QRCodeView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the scan delegate for zBarView and as the item listener for both adapters;
 * onItemChildClick tells the two lists apart by the clicked view id, while onItemClick is only set
 * on the photo adapter.
 */
public class InstallTaskActivity extends BaseActivity implements QRCodeView.Delegate, OnItemChildClickListener,
        OnItemClickListener {

    private static final String TAG = "InstallTaskActivity";
    private MyZBarView zBarView;

    private TextView tv_boxcode;
    private View view_oval;

    /**
     * Products of the current box, rebuilt from each getBoxData response; the CHECK flag on each
     * entry is what uploadInstallTask reads to build productIds.
     */
    private ArrayList<MultipleItemEntity> scanGoodsList = new ArrayList<>();// 待选产品
    private ChooseGoodsAdapter chooseGoodsAdapter;

    private RecyclerView rv_installphoto;
    private RecyclerView rv_installgoods;
    /**
     * Photo entry last clicked in onItemClick; startLookImageActivity reads its PHOTO_PATH, and it
     * may run later after a permission grant, so this must be set before the dispatcher call.
     */
    private MultipleItemEntity multipleItemEntity;// 中间变量

    /**
     * Box code of the last non-empty scan result; getBoxData queries it and uploadInstallTask
     * sends it, so a new scan replaces the box for both.
     */
    private String boxCode;
    /**
     * Caps photosList at 4 entries in total, so the add entry only fits while fewer than 4 photos
     * exist.
     */
    private static final int MAX_UPDATE_NUM = 4;// 可以上传的图片数量
    /**
     * Photo entries followed, while fewer than MAX_UPDATE_NUM photos exist, by one add entry whose
     * ISADDIMAGE is true; e.g. two photos give three entries, four photos give four entries and no
     * add entry.
     */
    private LinkedList<MultipleItemEntity> photosList = new LinkedList<>();
    private MorePhotoChooseAdapter morePhotoChooseAdapter;

    private Button bt_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installtask);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("创建施工安装任务");

        zBarView = findViewById(R.id.zBarView);
        // The width is read in a posted runnable because it is only known once the view has been
        // laid out; the scan box becomes the view width minus 30 dp converted to pixels, so a 360
        // dp wide view gets a 330 dp box.
        zBarView.post(new Runnable() {
            @Override
            public void run() {
                zBarView.getScanBoxView().setRectWidth(zBarView.getWidth() - DisplayUtil.dip2px(Supplies.
                        getApplicationContext(), 30));

                LoggerUtil.e(TAG, "扫描框宽度：" + zBarView.getWidth() + "---" +
                        zBarView.getHeight());
            }

        });

        bt_commit = findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);

        tv_boxcode = findViewById(R.id.tv_boxcode);

        view_oval = findViewById(R.id.view_oval);
        view_oval.setVisibility(View.INVISIBLE);

        rv_installgoods = findViewById(R.id.rv_installgoods);

        rv_installphoto = findViewById(R.id.rv_installphoto);

        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        TextView tv_operate = findViewById(R.id.tv_operate);
        tv_operate.setVisibility(View.INVISIBLE);

        // The adapter works on scanGoodsList itself, so changes to the list show only after
        // notifyDataSetChanged.
        chooseGoodsAdapter = new ChooseGoodsAdapter(scanGoodsList);
        chooseGoodsAdapter.setOnItemChildClickListener(this);

        rv_installgoods.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        rv_installgoods.setAdapter(chooseGoodsAdapter);

        // 装载数据
        photosList.add(getAddEntity());
        // Built over photosList seeded with just the add entry, so the grid first shows a single
        // button that opens the camera; the same child listener also handles its delete buttons.
        morePhotoChooseAdapter = new MorePhotoChooseAdapter(photosList);
        morePhotoChooseAdapter.setOnItemClickListener(this);
        morePhotoChooseAdapter.setOnItemChildClickListener(this);

        rv_installphoto.setLayoutManager(new GridLayoutManager(this, 2));
        rv_installphoto.setAdapter(morePhotoChooseAdapter);

        // Runs after both adapters exist because a passed-in box code is handled like a scan and
        // refreshes chooseGoodsAdapter.
        getData();
    }

    private void getData() {
        // This local shadows the boxCode field; the field is only set inside onScanQRCodeSuccess.
        String boxCode = getIntent().getStringExtra("boxCode");

        if (!StringUtils.isEmpty(boxCode)) {
            onScanQRCodeSuccess(boxCode);
        }
    }

    /**
     * 获取一个添加按钮的条目
     *
     * @return MultipleItemEntity
     */
    private MultipleItemEntity getAddEntity() {
        // The add entry has no PHOTO_PATH; the upload and delete code recognise it by ISADDIMAGE
        // alone.
        return MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                .setField(MultipleFields.ISADDIMAGE, true)
                .build();
    }

    /**
     * 开启查看图片详情的界面
     */
    void startLookImageActivity() {
        // Called by the dispatcher, either at once or after storage permission is granted; the
        // clicked entry's path is wrapped in a LocalMedia and passed under the "LOCALMEDIA" extra.
        if (multipleItemEntity != null) {
            Intent intent = new Intent(this, LookImageActivity.class);

            LocalMedia localMedia = new LocalMedia();
            String photoPath = multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
            localMedia.setPath(photoPath);

            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        } else {
            ToastTip.show("查看图片详情失败");
        }
    }

    public void startLookImageActivityWithCheck() {
        // Storage permission is checked first; if it has to be requested, the image opens only
        // when the grant arrives.
        InstallTaskActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }


    /**
     * 上传安装任务
     */
    void uploadInstallTask() {
        LoggerUtil.e(TAG, "longitude:" + longitude + "--latitude:" + latitude);

        // 检测定位信息是否刷新完成
        if (!getLocation()) {
            // While location is not ready, the method re-posts itself after 200 ms as long as
            // getGetLocationNum() is below 5; otherwise it shows a retry toast and resets the
            // count so the next commit starts over.
            if (getGetLocationNum() < 5) {
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadInstallTask();
                    }
                }, 200L);
                return;
            } else {
                ToastTip.show("安装位置信息获取失败，请点击重试！");
                resetLocationNum();
                return;
            }
        }
        // Reset after a successful wait as well, so a later commit starts with a fresh count.
        resetLocationNum();

        // 获取已经选中的产品信息
        int goodsNum = scanGoodsList.size();
        List<String> idList = new ArrayList<>();
        // Only ticked products go into idList, in list order.
        for (int i = 0; i < goodsNum; i++) {
            MultipleItemEntity entity = scanGoodsList.get(i);
            boolean check = entity.getField(MultipleFields.CHECK);
            if (check) {
                String id = entity.getField(MultipleFields.ID);
                idList.add(id);
            }
        }
        if (idList.size() <= 0) {
            ToastTip.show("请选择安装产品");
            return;
        }

        // 获取上传图片列表信息
        int photoNum = photosList.size();
        // A size of 1 means the list holds only the add entry, because the add entry is present
        // whenever fewer than 4 photos exist.
        if (photoNum <= 1) {
            ToastTip.show("至少上传一张安装图片");
            return;
        }

        // 开始上传信息
        WeakHashMap<String, Object> params = new WeakHashMap<>();

        // productIds
        String ids = StringUtils.join(idList, ",");
        // Ticked ids are joined with commas, e.g. ids 3 and 7 give "3,7".
        params.put("productIds", ids);

        // files，未满时最后一项是添加按钮，不上传
        List<File> fileList = new ArrayList<>();
        // A trailing add entry is excluded, e.g. two photos plus the add entry make photoNum 3 and
        // upload 2 files; with four photos there is no add entry and all four are sent.
        if ((Boolean) photosList.getLast().getField(MultipleFields.ISADDIMAGE)) {
            photoNum = photoNum - 1;
        }
        for (int i = 0; i < photoNum; i++) {
            MultipleItemEntity item = photosList.get(i);
            String filepath = item.getField(MultipleFields.PHOTO_PATH);
            File file = new File(filepath);
            fileList.add(file);
        }
        params.put("files", fileList);

        // boxCode
        params.put("boxCode", boxCode);

        // lng
        params.put("lng", longitude);

        // lat
        params.put("lat", latitude);

        // province
        params.put("province", province);

        // city
        params.put("city", city);

        // All fields, including the File list, go in one request sent with HttpMethod.UPLOAD;
        // onRequestEnd restarts barcode spotting.
        HttpClient.builder()
                .params(params)
                .url("/construction/install/saveInstallTask")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestEnd() {
                        zBarView.startSpot();
                    }

                    @Override
                    public void onRequestStart() {

                    }

                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject result) {
                        // Shows the "msg" field of the error body.
                        String msg = result.getString("msg");
                        ToastTip.show(msg);

                    }

                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("创建安装任务失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastTip.show("创建安装任务成功");

                        // The activity closes 300 ms after the success toast is shown.
                        Supplies.getHandler()
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300L);
                    }

                })
                .build()
                .send(HttpMethod.UPLOAD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run the action it was holding once permission
        // is granted.
        InstallTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delegate, camera and spotting are set up again on each resume because onStop calls
        // zBarView.onDestroy.
        zBarView.setDelegate(this);
        zBarView.startCamera();
        zBarView.startSpotAndShowRect();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    /**
     * 震动提示
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) Supplies.getApplicationContext()
                .getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zBarView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_commit:
                // Commit goes through the location permission check before uploadInstallTask runs.
                uploadInstallTaskWitchCheck();
                break;


        }
    }

    /**
     * 上传安装信息带权限检测
     */
    public void uploadInstallTaskWitchCheck() {
        InstallTaskActivityPermissionsDispatcher.uploadInstallTaskWithPermissionCheck(this);
    }

    /**
     * Called by zBarView after a scan and by getData for an intent extra; it vibrates on every
     * call, even when the result is empty and nothing else happens.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {


        // 如果扫描结果是箱码，则展示出来，成功获取带已安装产品信息
        if (!StringUtils.isEmpty(result)) {
            // Any non-empty text is taken as the box code; the old product list is cleared and
            // shown empty at once, so old products can't be ticked while getBoxData is in flight.
            boxCode = result;
            scanGoodsList.clear();
            chooseGoodsAdapter.notifyDataSetChanged();
            getBoxData();
        }

        // 震动
        vibrate();
    }

    /**
     * 获取箱子信息
     */
    private void getBoxData() {
        // Looks up the products of boxCode; the list is only rebuilt on success, so after an error
        // or failure it stays empty as onScanQRCodeSuccess left it.
        HttpClient.builder()
                .params("boxCode", boxCode)
                .url("/construction/install/getInstallBoxMaterielInfo")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestEnd() {
                        zBarView.startSpot();
                    }

                    @Override
                    public void onRequestStart() {

                    }

                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject result) {

                        String msg = result.getString("msg");
                        ToastTip.show(msg);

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

                        // 显示箱码部分布局信息
                        tv_boxcode.setText(boxCode);
                        // The box code and its marker show only once the server answers with
                        // success.
                        view_oval.setVisibility(View.VISIBLE);

                        LoggerUtil.e(TAG, response);
                        scanGoodsList.clear();

                        JSONObject jsonObject = JSON.parseObject(response);
                        // Products are read from "data"; each becomes an unchecked entry of item
                        // type 2 with its id and name, replacing the previous list.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        int goodsNum = jsonArray.size();

                        for (int i = 0; i < goodsNum; i++) {
                            JSONObject goodsObject = jsonArray.getJSONObject(i);

                            String name = goodsObject.getString("name");
                            String id = goodsObject.getString("id");

                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, 2)
                                    .setField(MultipleFields.CHECK, false)
                                    .setField(MultipleFields.ID, id)
                                    .setField(MultipleFields.TEXT, name)
                                    .build();
                            scanGoodsList.add(entity);

                        }
                        chooseGoodsAdapter.notifyDataSetChanged();
                    }
                })
                .build()
                .send(HttpMethod.GET);

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters send child clicks here: iv_delete comes from the photo grid and cb_check
        // from the product list, so position indexes photosList or scanGoodsList accordingly.
        if (view.getId() == R.id.iv_delete) {

            photosList.remove(position);

            int photoNum = photosList.size();
            boolean isAddImage = photosList.getLast().getField(MultipleFields.ISADDIMAGE);

            // The add entry is re-added only when a full list just lost a photo: 4 photos minus
            // one leaves 3 entries with a photo last. If the add entry was already there, it stays
            // last and nothing is added.
            if (photoNum == MAX_UPDATE_NUM - 1 && !isAddImage) {
                photosList.addLast(getAddEntity());
            }

            adapter.notifyDataSetChanged();

        } else if (view.getId() == R.id.cb_check) {

            MultipleItemEntity entity = scanGoodsList.get(position);
            boolean check = entity.getField(MultipleFields.CHECK);

            // Only the stored flag is flipped; uploadInstallTask reads it at commit time.
            entity.setField(MultipleFields.CHECK, !check);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released on stop and started again in onResume.
        zBarView.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Remembered for startLookImageActivity, which may run later after a permission grant.
        multipleItemEntity = photosList.get(position);

        boolean isAdd = multipleItemEntity.getField(MultipleFields.ISADDIMAGE);

        if (isAdd) {
            PictureSelector.create(InstallTaskActivity.this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(MAX_UPDATE_NUM)
                    .setRequestedOrientation(-1)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // The new shots go after the photos already taken, in their order;
                            // the add entry (always last, the only one that opens the camera)
                            // comes back at the end while there is room.
                            photosList.removeLast();

                            int resultNum = result.size();

                            // Stops once the list holds MAX_UPDATE_NUM photos; e.g. with 3 photos
                            // already taken only the first new shot is kept and no add entry
                            // returns.
                            for (int i = 0; i < resultNum && photosList.size() < MAX_UPDATE_NUM; i++) {
                                LocalMedia media = result.get(i);

                                MultipleItemEntity item = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                                        .setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(media))
                                        .setField(MultipleFields.ISADDIMAGE, false)
                                        .build();
                                photosList.addLast(item);
                            }

                            if (photosList.size() < MAX_UPDATE_NUM) {
                                photosList.addLast(getAddEntity());
                            }

                            morePhotoChooseAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // Any other entry is a photo and opens the viewer after the storage permission check.
            startLookImageActivityWithCheck();
        }


    }

}
