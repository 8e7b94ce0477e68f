/*
 * Builds the screen for creating a courier shipping-out task. The user fills in a courier number
 * and box code (typed, or scanned via ScanCodeActivity), picks a courier company and an inspection
 * body from bottom popups, takes four photos in a 2x2 grid and chooses whether the goods are sent
 * back. Both popup lists are fetched from the server once, parsed on a worker thread and appended
 * on the main thread. Submitting checks permissions, validates every field, waits for a location
 * fix with short retries, then uploads the photos and fields in one multipart request and closes
 * the screen on success. The isUploading flag is shared by submit, the location retry, the request
 * callbacks and the back key.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.pelnotra.supplieshousekeeper.adapter.BottomMenueAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpressTaskUploadPhotoAdapter;
import com.pelnotra.supplieshousekeeper.adapter.NoChooseGoodsAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyRadioView;
import com.pelnotra.supplieshousekeeper.ui.photo.GlideEngine;
import com.pelnotra.supplieshousekeeper.ui.popup.BottomMenuePopup;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.DisplayUtil;
import com.pelnotra.supplieshousekeeper.util.dimen.DimenUtil;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

import permissions.dispatcher.NeedsPermission;

public class ExpressTaskActivity extends BaseActivity implements OnItemChildClickListener {

    /**
     * Used only as the log tag when a photo result arrives.
     */
    private static final String TAG = "ExpressTaskActivity";
    /**
     * EXPRESS_SCAN and BOX_SCAN are stored in currerntScanType before the scanner opens. Both
     * fields launch the scanner with the same request code, so this value is the only way
     * onActivityResult knows which field gets the scanned text.
     */
    private static final int EXPRESS_SCAN = 1;
    private static final int BOX_SCAN = 2;

    //选择框容器
    private RelativeLayout rl_container;

    //扫描快递条形码
    private MyEditView tv_expresscode;

    //扫描箱号
    private MyEditView tv_boxcode;

    //选择快递公司
    private MyClickEditView select_expresscompanyname;
    /**
     * Created lazily on the first tap of the courier field. It wraps expressEntityList itself, so
     * items that getExpressList appends later show up after a notifyDataSetChanged without
     * building a new adapter.
     */
    private BottomMenueAdapter expressBottomMenueAdapter;

    //选择质检公司
    private MyClickEditView select_testcompanyname;
    private BottomMenueAdapter testBottomMenueAdapter;

    //是否寄回
    private MyRadioView radio_sendback;

    private ImageView iv_expresstask;
    private RecyclerView rv_photo;
    /**
     * Holds exactly the four photo slots built by initPhotoSize. A slot's PHOTO_PATH stays unset
     * or empty until a photo is taken, and upload refuses to send while any slot is empty.
     */
    private ArrayList<MultipleItemEntity> photoList = new ArrayList<MultipleItemEntity>();
    private ExpressTaskUploadPhotoAdapter expressTaskUploadPhotoAdapter;

    private Button bt_expresscommit;

    /**
     * Replaced by a new popup on every tap of either selector, so this field only ever points at
     * the most recently opened popup.
     */
    private BottomMenuePopup bottomMenuePopup;
    /**
     * Each entry carries the inspection body's display name in TEXT and its server id as a string
     * in ID. upload uses this list to map the selected name back to an id.
     */
    private ArrayList<MultipleItemEntity> qualityEntityList = new ArrayList<MultipleItemEntity>();
    /**
     * Entries carry only a TEXT name and no ID, because the courier list from the server is plain
     * strings.
     */
    private ArrayList<MultipleItemEntity> expressEntityList = new ArrayList<MultipleItemEntity>();
    /**
     * These two flags stop a second request for the same list while one is in flight. Error,
     * failure and success each set them back to false, so a failed fetch can be retried by tapping
     * the selector again.
     */
    private boolean isLoadingInspection = false;
    private boolean isLoadingExpress = false;

    /**
     * Set by the photo grid click handler just before startLookImageActivityWithCheck, and read
     * later by startLookImageActivity once permissions are granted.
     */
    private LocalMedia localMedia;

    /**
     * Finds the views and wires the two scan icons, the two popup selectors and the photo grid. At
     * the end it starts both list fetches, so the popups usually already have data when first
     * opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expresstask);

        rl_container = findViewById(R.id.rl_container);
        // rl_back, tv_title and tv_operate are not declared here. rl_back and the submit button
        // both send their clicks to this activity's onClick.
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);
        radio_sendback = findViewById(R.id.radio_sendback);
        bt_expresscommit = findViewById(R.id.bt_expresscommit);
        bt_expresscommit.setOnClickListener(this);
        setTopBarTitle("创建快递出库任务");
        hideTopBarOperateName();

        tv_expresscode = findViewById(R.id.tv_expresscode);
        // Records which field the scan is for before opening the scanner. The result only arrives
        // later in onActivityResult.
        tv_expresscode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currerntScanType = EXPRESS_SCAN;
                openScanCameraPageWithCheck();
            }
        });

        tv_boxcode = findViewById(R.id.tv_boxcode);
        tv_boxcode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currerntScanType = BOX_SCAN;
                openScanCameraPageWithCheck();
            }
        });

        select_expresscompanyname = findViewById(R.id.select_expresscompanyname);
        select_expresscompanyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is built on the first tap and reused afterwards, so it keeps
                // pointing at the same expressEntityList that the fetch fills.
                if (expressBottomMenueAdapter == null) {
                    expressBottomMenueAdapter = new BottomMenueAdapter(expressEntityList);
                }

                // getExpressList returns at once if the list already has entries or a fetch is
                // running. Otherwise it starts a fetch whose result arrives after the popup is
                // shown and refreshes this adapter at that point.
                getExpressList();

                expressBottomMenueAdapter.notifyDataSetChanged();

                bottomMenuePopup = new BottomMenuePopup(ExpressTaskActivity.this, expressBottomMenueAdapter);
                bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                    @Override
                    public void selectItem(MultipleItemEntity entity) {
                        // Only the display name is written into the field. upload later reads this
                        // text as the courier company value.
                        String text = (String) entity.getField(MultipleFields.TEXT);
                        select_expresscompanyname.getInputTextView().setText(text);

                    }
                });
                // The vertical offset is the screen height minus what DisplayUtil.dip2px returns
                // for 311. For example, with a screen height of 2340 and a converted value of 933,
                // the offset is 1407.
                bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER, 0, DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311));
            }
        });

        select_testcompanyname = findViewById(R.id.select_testcompanyname);
        select_testcompanyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern as the courier selector, but backed by qualityEntityList,
                // whose entries also carry an ID.
                if (testBottomMenueAdapter == null) {
                    testBottomMenueAdapter = new BottomMenueAdapter(qualityEntityList);
                }

                //从后台读取质检机构列表
                getInspectionList();

                testBottomMenueAdapter.notifyDataSetChanged();

                bottomMenuePopup = new BottomMenuePopup(ExpressTaskActivity.this, testBottomMenueAdapter);
                bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                    @Override
                    public void selectItem(MultipleItemEntity entity) {
                        String text = (String) entity.getField(MultipleFields.TEXT);
                        // The field keeps only the name. upload looks this name up in
                        // qualityEntityList to find the id, so a name that is not in the list is
                        // rejected at submit time.
                        select_testcompanyname.getInputTextView().setText(text);

                    }
                });
                bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER, 0, DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311));
            }
        });


        rv_photo = findViewById(R.id.rv_photo);
        // The four slots must exist before the adapter is created so the first layout already
        // shows them. With two grid columns they appear as two rows of two.
        initPhotoSize();
        rv_photo.setLayoutManager(new GridLayoutManager(this, 2));
        expressTaskUploadPhotoAdapter = new ExpressTaskUploadPhotoAdapter(photoList);
        expressTaskUploadPhotoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The entity is captured here so the camera callback below can write the new path
                // straight into the same slot object.
                MultipleItemEntity multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);

                String path = (String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
                // A slot that already has a photo opens the preview. An empty slot (no path, or a
                // path cleared by the delete icon) opens the camera instead.
                if (!StringUtils.isEmpty(path)) {
                    localMedia = new LocalMedia();
                    localMedia.setPath(path);
                    startLookImageActivityWithCheck();
                } else {
                    // PictureSelector opens the camera for a single image and reports back through
                    // the listener. Cancelling does nothing, so the slot stays empty.
                    PictureSelector.create(ExpressTaskActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .maxSelectNum(1)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    //拍照
                                    LoggerUtil.e(TAG, "result:" + result.get(0).getPath());
                                    // Stores the path that FileUtil.getImagePath derives from the
                                    // first result, then refreshes only this grid position.
                                    multipleItemEntity.setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(result.get(0)));

                                    expressTaskUploadPhotoAdapter.notifyItemChanged(position);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        });
        // Child-view clicks inside a slot, such as the delete icon, are routed to
        // onItemChildClick.
        expressTaskUploadPhotoAdapter.setOnItemChildClickListener(this);
        rv_photo.setAdapter(expressTaskUploadPhotoAdapter);

        //从后台读取快递公司列表
        getExpressList();

        //从后台读取质检机构列表
        getInspectionList();
    }

    /**
     * Loads the inspection bodies from /common/getInspectionList, at most once while the list
     * holds data. The response is parsed on getThreadPool() so JSON work stays off the main
     * thread. The finished items are then posted to the main handler, where the shared list, the
     * loading flag and the adapter are all updated.
     */
    private void getInspectionList() {
        // Example: a tap after a successful load returns here because the size is above 0, and a
        // tap during a load returns because the flag is set. After an error, the list is still
        // empty and the flag is false, so the next tap fetches again.
        if (qualityEntityList.size() > 0 || isLoadingInspection) return;
        isLoadingInspection = true;
        HttpClient.builder().url("/common/getInspectionList").owner(this)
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
                        ToastTip.show("获取质检机构失败");
                        isLoadingInspection = false;
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取质检机构失败");
                        isLoadingInspection = false;
                    }
                })
                .success(new ISuccess() {
                    NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Expects a top-level "data" array of objects, each with "name"
                                // and "id". The id is kept as a string and parsed to an int only
                                // in upload.
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int size = jsonArray.size();
                                final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject contentJsonObject = jsonArray.getJSONObject(i);
                                    String name = contentJsonObject.getString("name");
                                    String id = contentJsonObject.getString("id");
                                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.TEXT, name)
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.ID, id)
                                            .build();
                                    items.add(multipleItemEntity);
                                }

                                // The items are built in a local list and handed to the main
                                // thread in one step. The shared list and the adapter are
                                // therefore only touched on the main thread, as RecyclerView
                                // adapters require.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A fetch only starts when the list is empty, so this
                                        // addAll fills an empty list rather than adding
                                        // duplicates.
                                        qualityEntityList.addAll(items);
                                        isLoadingInspection = false;
                                        // The adapter exists only if the user has already opened
                                        // this popup. If not, it is created later over the already
                                        // filled list.
                                        if (testBottomMenueAdapter != null) {
                                            testBottomMenueAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).build().send(HttpMethod.GET);
    }

    /**
     * Same flow as getInspectionList, but against /common/getExpressList. Its "data" array holds
     * plain names, so each entry gets only TEXT and no ID.
     */
    private void getExpressList() {
        if (expressEntityList.size() > 0 || isLoadingExpress) return;
        isLoadingExpress = true;
        HttpClient.builder().url("/common/getExpressList").owner(this)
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
                        ToastTip.show("获取快递公司失败");
                        isLoadingExpress = false;
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取快递公司失败");
                        isLoadingExpress = false;
                    }
                })
                .success(new ISuccess() {
                    NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int size = jsonArray.size();
                                final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    // Each array element is cast directly to String, so the
                                    // response must contain string elements rather than objects.
                                    String content = (String) jsonArray.get(i);
                                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.TEXT, content)
                                            .build();
                                    items.add(multipleItemEntity);
                                }

                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        expressEntityList.addAll(items);
                                        isLoadingExpress = false;
                                        if (expressBottomMenueAdapter != null) {
                                            expressBottomMenueAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).build().send(HttpMethod.GET);
    }

    /**
     * 初始化4个item项
     */
    private void initPhotoSize() {
        // Builds the four fixed photo slots, each with a label, a hint in REMARK_PHOTO_NAME and a
        // PHOTO1 to PHOTO4 tag for the adapter. The order here is both the grid order and the
        // order of files in the upload.
        MultipleItemEntity multipleItemEntity1 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "快递面单照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（单号）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO1)
                .build();
        photoList.add(multipleItemEntity1);

        MultipleItemEntity multipleItemEntity2 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "原始唛头照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（箱号）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO2)
                .build();
        photoList.add(multipleItemEntity2);

        MultipleItemEntity multipleItemEntity3 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "开箱照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（填充方式）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO3)
                .build();
        photoList.add(multipleItemEntity3);

        MultipleItemEntity multipleItemEntity4 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "产品照片")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（产品串号）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO4)
                .build();
        photoList.add(multipleItemEntity4);

    }

    /**
     * Tapping a slot's delete icon resets its path to an empty string and redraws that slot. The
     * slot returns to its camera state, and upload rejects the form until a new photo is taken.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_delete:
                MultipleItemEntity multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
                multipleItemEntity.setField(MultipleFields.PHOTO_PATH, "");
                adapter.notifyItemChanged(position);
                break;
            default:
                break;
        }
    }

    /**
     * super.onClick sees every click first, including rl_back. Submit is ignored while isUploading
     * is true, which covers both a running request and a pending location retry.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_expresscommit:
                if (!isUploading) {
                    startUploadWithCheck();
                }
                break;
        }
    }

    /**
     * 上传图片任务标志
     */
    private boolean isUploading = false;

    /**
     * Runs only after the storage and fine-location permissions are granted. Checks run in this
     * order: courier number, box code, inspection body, courier company, all four photos, then
     * location. Each failing check shows a toast and returns before isUploading is set, except the
     * location wait below.
     */
    @NeedsPermission( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION})
    void upload() {
        String expressCode = tv_expresscode.getInputText();
        if (StringUtils.isEmpty(expressCode)) {
            ToastTip.show("请输入快递单号");
            return;
        }

        String boxCode = tv_boxcode.getInputText();
        if (StringUtils.isEmpty(boxCode)) {
            ToastTip.show("请输入包装箱号");
            return;
        }

        int qcId;
        String qcName = select_testcompanyname.getText();
        if (StringUtils.isEmpty(qcName)) {
            ToastTip.show("请选择质检机构名称");
            return;
        } else {
            int size = qualityEntityList.size();
            // -1 marks "not found". Example: if the inspection list failed to load, the loop finds
            // nothing even for a typed name, qcId stays -1, and the form is rejected.
            qcId = -1;
            for (int i = 0; i < size; i++) {
                MultipleItemEntity multipleItemEntity = qualityEntityList.get(i);
                String text = (String) multipleItemEntity.getField(MultipleFields.TEXT);
                if (qcName.equals(text)) {
                    // The stored id string is parsed here, so the server must send numeric ids for
                    // this to succeed.
                    qcId = Integer.parseInt((String) multipleItemEntity.getField(MultipleFields.ID));
                    break;
                }
            }
            if (qcId == -1) {
                ToastTip.show("质检机构名称错误");
                return;
            }
        }

        String express = select_expresscompanyname.getText();
        if (StringUtils.isEmpty(express)) {
            ToastTip.show("请选择快递公司名称");
            return;
        }

        List<MultipleItemEntity> listItem = expressTaskUploadPhotoAdapter.getData();

        // The keys are the form fields sent to the save endpoint. The map goes straight into the
        // HttpClient builder.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        ArrayList<File> fileList = new ArrayList<>();

        // Walks the slots in adapter order, so fileList ends up ordered like the four slots. The
        // first empty slot stops the submit.
        int size = listItem.size();
        //检测每个item是否有文件路径
        for (int i = 0; i < size; i++) {
            MultipleItemEntity multipleItemEntity = listItem.get(i);
            String currentImagePath = (String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
            if (StringUtils.isEmpty(currentImagePath)) {
                String photoName = (String) multipleItemEntity.getField(MultipleFields.TEXT);
                ToastTip.show("选择图片不能为空");
                return;
            } else {
                fileList.add(new File(currentImagePath));
            }
        }

        // With no location fix, upload re-runs itself after 200 ms while getGetLocationNum() is
        // below 5. On every retry it repeats all the checks above. isUploading is held true during
        // the wait so submit and back are blocked. It is cleared just before the retry so a check
        // that fails on retry does not leave the screen locked.
        if (!getLocation()) {
            if (BaseActivity.getGetLocationNum() < 5) {
                isUploading = true;
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUploading = false;
                        upload();
                    }
                }, 200);
            } else {
                // Giving up resets the counter, so the next submit tap starts its location wait
                // from zero.
                ToastTip.show("位置信息获取失败，寄出失败。");
                resetLocationNum();
            }
            return;
        }
        // The counter is also reset on success, so both ways out of the wait leave it at its start
        // value.
        resetLocationNum();

        params.put("files", fileList);

        params.put("boxCode", boxCode);
        params.put("courierNum", expressCode);
        params.put("qcId", qcId);

        params.put("qcName", qcName);
        params.put("courierCompany", express);

        // These coordinates are read from BaseActivity only after getLocation() has returned true
        // on this pass.
        params.put("lng", BaseActivity.longitude);
        params.put("lat", BaseActivity.latitude);

        // The yes/no choice is sent as 1 or 0.
        params.put("sendBack", radio_sendback.isChooseYes() ? 1 : 0);

        // Set before the request is built so a second tap cannot start another upload before
        // onRequestStart runs.
        isUploading = true;
        // Sent with HttpMethod.UPLOAD so the file list travels along with the text fields in the
        // same request.
        HttpClient.builder().params(params).url("/warehouse/courier/saveCourier").owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        isUploading = true;
                    }

                    @Override
                    public void onRequestEnd() {
                        isUploading = false;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject jsonObject) {
                        // Shows the "msg" text from the server's error body.
                        ToastTip.show(jsonObject.getString("msg"));
                        isUploading = false;
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("寄出失败，请稍后重试。");
                        isUploading = false;
                    }
                })
                .success(new ISuccess() {
                    NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        // After the toast, the activity is closed after a 200 ms delay on the main
                        // handler.
                        ToastTip.show("寄出成功");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                }).build().send(HttpMethod.UPLOAD);
    }

    /**
     * Leaving is blocked while isUploading is true, which covers both the location wait and the
     * running request.
     */
    @Override
    public void onBackPressed() {
        if (isUploading) {
            ToastTip.show("任务正在上传，请稍后。");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stays -1 until a scan icon is tapped. While it is -1, onActivityResult writes a scan result
     * to neither field.
     */
    private int currerntScanType = -1;

    /**
     * Runs only once the camera permission is granted. Request code 1001 is the value
     * onActivityResult checks for.
     */
    @NeedsPermission( {Manifest.permission.CAMERA})
    void openScanCameraPage() {
        Intent intent = new Intent();
        intent.setClass(this, ScanCodeActivity.class);
        startActivityForResult(intent, 1001);
    }

    /**
     * Hands the permission results to the PermissionsDispatcher helper, which then runs the
     * pending permission-guarded method if the permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        ExpressTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the full-size preview for the photo chosen in the grid, passing it under the
     * "LOCALMEDIA" extra. A toast is shown instead if no photo has been selected.
     */
    @NeedsPermission( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void startLookImageActivity() {
        if (localMedia != null) {
            Intent intent = new Intent(this, LookImageActivity.class);
            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        } else {
            ToastTip.show("查看图片详情失败");
        }
    }

    /**
     * A scan result arrives only when the scanner returns data. The text goes to one field, chosen
     * by currerntScanType. With no data, or a type of -1, nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {
            String scanResult = data.getStringExtra("scanResult");
            if (currerntScanType == EXPRESS_SCAN) {
                tv_expresscode.setInputText(scanResult);
            }
            if (currerntScanType == BOX_SCAN) {
                tv_boxcode.setInputText(scanResult);
            }
        }
    }

    //***************权限申请******************
    public void openScanCameraPageWithCheck() {
        // Each ...WithCheck method asks the PermissionsDispatcher helper to request any missing
        // permissions first. The matching @NeedsPermission method runs once they are granted.
        ExpressTaskActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(this);
    }

    public void startLookImageActivityWithCheck() {
        ExpressTaskActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    public void startUploadWithCheck() {
        // resetLocation runs once per submit tap, before the permission check. The 200 ms location
        // retries call upload directly and skip this step.
        resetLocation();
        ExpressTaskActivityPermissionsDispatcher.uploadWithPermissionCheck(this);
    }

}
