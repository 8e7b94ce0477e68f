/*
 * Creates a receive record for a courier parcel. The user enters or scans a courier number and a
 * box code, picks a courier company from a list loaded from the server, fills four required photo
 * slots, and submits everything with the device location through HttpMethod.UPLOAD. Scanning,
 * image viewing and submitting each go through ReceiveExpressTaskActivityPermissionsDispatcher,
 * which calls back into the package-private methods here. A scan result returns in
 * onActivityResult, and currerntScanType decides which field receives it. A courier number that
 * arrives by scan, or that is left behind when its field loses focus, triggers getSendBackState.
 * That call sets isAccordance and the send-back radio, and upload refuses to proceed while
 * isAccordance is false.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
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

/**
 * Implements OnItemChildClickListener so that the delete icon inside each photo slot calls
 * onItemChildClick here.
 */
public class ReceiveExpressTaskActivity extends BaseActivity implements OnItemChildClickListener {

    /**
     * Values for currerntScanType, which tell onActivityResult whether a scanned code goes to the
     * courier number field or the box code field.
     */
    private static final int EXPRESS_SCAN = 1;
    private static final int BOX_SCAN = 2;


    private static final String TAG = "ExpressTaskActivity";
    /**
     * The photo entity tapped most recently. The item click listener writes it, and both the
     * camera result callback and startLookImageActivity read it later, after the camera or the
     * permission check returns.
     */
    private MultipleItemEntity multipleItemEntity;
    private ExpressTaskUploadPhotoAdapter expressTaskUploadPhotoAdapter;
    /**
     * Adapter for the company popup. It is created on the first click on the company field and
     * reused afterwards, and it wraps expressEntityList, so entries added to that list show up in
     * it.
     */
    private BottomMenueAdapter expressBottomMenueAdapter;
    private BottomMenueAdapter testBottomMenueAdapter;

    /**
     * Replaced with a new popup on every click on the company field.
     */
    private BottomMenuePopup bottomMenuePopup;


    /**
     * Backing list of the photo adapter. initPhotoSize fills it with four fixed slots, and upload
     * requires a PHOTO_PATH in each of them.
     */
    private ArrayList<MultipleItemEntity> photoList = new ArrayList<>();

    /**
     * Courier company entries shown in the popup. Once it is non-empty, getExpressList returns
     * without sending a request.
     */
    private ArrayList<MultipleItemEntity> expressEntityList = new ArrayList<>();


    private RecyclerView rv_photo;
    private RelativeLayout rl_container;

    private MyEditView tv_expresscode;
    private MyEditView tv_boxcode;
    private MyClickEditView select_expresscompanyname;
    private MyRadioView radio_sendback;
    private ImageView iv_expresstask;
    private Button bt_expresscommit;

    /**
     * True while an upload is pending or its request is running. While it is set, onBackPressed
     * refuses to leave the screen.
     */
    private boolean isUploading = false;
    /**
     * Stays -1 until one of the scan icons is tapped. While it is -1, a scan result matches
     * neither branch in onActivityResult and is dropped.
     */
    private int currerntScanType = -1;

    /**
     * Starts true, so a submit is allowed before any membership check has run. getSendBackState
     * sets it false on a server error and true on success; a network failure leaves it unchanged.
     */
    private boolean isAccordance = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiveexpresstask);
        rl_container = findViewById(R.id.rl_container);
        // rl_back, tv_title and tv_operate are inherited fields. Clicks on rl_back and on the
        // commit button both go to onClick, which passes the click to the base class first.
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);
        radio_sendback = findViewById(R.id.radio_sendback);
        bt_expresscommit = findViewById(R.id.bt_expresscommit);
        bt_expresscommit.setOnClickListener(this);

        setTopBarTitle("创建接收任务");
        hideTopBarOperateName();
        tv_expresscode = findViewById(R.id.tv_expresscode);
        // Runs the membership check when the courier number field loses focus, so typed numbers
        // are checked as well as scanned ones.
        tv_expresscode.getInputView().setOnFocusChangeListener(new myOnFocusChangeListener());
        tv_expresscode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                // The scan type is set before the scanner opens so that onActivityResult can route
                // the returned code to the right field.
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
            public void onClick(View view) {
                if (null == expressBottomMenueAdapter) {
                    expressBottomMenueAdapter = new BottomMenueAdapter(expressEntityList);
                }
                // Returns at once if the list is already loaded. Otherwise the list fills in
                // later, and the posted update notifies this same adapter.
                getExpressList();
                expressBottomMenueAdapter.notifyDataSetChanged();
                bottomMenuePopup = new BottomMenuePopup(ReceiveExpressTaskActivity.this, expressBottomMenueAdapter);
                bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                    @Override
                    public void selectItem(MultipleItemEntity multipleItemEntity) {
                        String text = multipleItemEntity.getField(MultipleFields.TEXT);
                        select_expresscompanyname.getInputTextView().setText(text);
                    }
                });

                // The popup is centred horizontally, with a vertical offset of the screen height
                // minus 311dp converted to pixels.
                bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER, 0, DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(), 311));
            }
        });

        rv_photo = findViewById(R.id.rv_photo);
        // Fills photoList with its four slots before the adapter is built on that list.
        initPhotoSize();
        rv_photo.setLayoutManager(new GridLayoutManager(this, 2));
        expressTaskUploadPhotoAdapter = new ExpressTaskUploadPhotoAdapter(photoList);
        // With two columns and a span size of 1 per item, the four slots form a 2x2 grid.
        expressTaskUploadPhotoAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position, int maxSize) {
                return 1;
            }
        });
        expressTaskUploadPhotoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // Stores the tapped entity in a field because the permission-checked viewer and
                // the camera callback run after this method has returned.
                multipleItemEntity = (MultipleItemEntity) baseQuickAdapter.getData().get(position);

                // A slot that already has a photo opens the viewer; an empty slot opens the camera
                // to take exactly one image.
                if (!StringUtils.isEmpty(multipleItemEntity.getField(MultipleFields.PHOTO_PATH))) {
                    startLookImageActivityWithCheck();
                } else {
                    PictureSelector.create(ReceiveExpressTaskActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .maxSelectNum(1)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    // 结果回调
                                    LoggerUtil.e(TAG, "result:" + result.get(0).getPath());
                                    //这里将图片路径放到实体类里
                                    multipleItemEntity.setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(result.get(0)));
                                    // Uses the position captured at the click so that only the
                                    // tapped slot is redrawn with its new image.
                                    expressTaskUploadPhotoAdapter.notifyItemChanged(position);
                                }

                                @Override
                                public void onCancel() {
                                    // 取消

                                }
                            });
                }

            }
        });
        expressTaskUploadPhotoAdapter.setOnItemChildClickListener(this);
        rv_photo.setAdapter(expressTaskUploadPhotoAdapter);

        // Preloads the company list so the popup usually has entries by the time it is first
        // opened.
        getExpressList();
    }

    /**
     * 显示图片详情
     */
    void startLookImageActivity() {
        // Shows a toast instead when no slot has been tapped yet. Otherwise the stored path is
        // wrapped in a LocalMedia and passed to LookImageActivity under the "LOCALMEDIA" extra.
        if (multipleItemEntity != null) {
            Intent intent = new Intent(ReceiveExpressTaskActivity.this, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA", localMedia);
            startActivity(intent);
        } else {
            ToastTip.show("查看图片详情失败");
        }
    }

    public void startLookImageActivityWithCheck() {
        // Runs startLookImageActivity directly when storage permissions are held. Otherwise the
        // permissions are requested and the viewer opens only after they are granted.
        ReceiveExpressTaskActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(ReceiveExpressTaskActivity.this);
    }

    /**
     * 获取快递列表
     */
    private void getExpressList() {
        // Only the list size is checked here, so two calls made before the first response arrives
        // both send a request. The emptiness check at the merge step keeps only the first batch.
        if (expressEntityList.size() > 0) {
            return;
        }
        HttpClient.builder()
                .url("/common/getExpressList")
                .owner(ReceiveExpressTaskActivity.this)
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
                        ToastTip.show("网络异常，请稍后重试");
                        // On an error or a failure the screen shows a toast and closes itself 200
                        // ms later through the main handler.
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("网络异常，请稍后重试");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                })
                .success(new ISuccess() {
                    private NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        // Parses the response on the thread pool and builds the entries in a local
                        // list, so expressEntityList is only ever changed on the main thread.
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSON.parseObject(response);
                                // Expects "data" to be an array of plain strings, each of which is
                                // cast to a company name.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int length = jsonArray.size();
                                String expressName;
                                MultipleItemEntity multipleItemEntity;
                                final List<MultipleItemEntity> loaded = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    expressName = (String) jsonArray.get(i);
                                    multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.TEXT, expressName)
                                            .build();
                                    loaded.add(multipleItemEntity);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Adds the batch only while the list is still empty, so
                                        // completion of a duplicate request does not double the
                                        // entries.
                                        if (expressEntityList.isEmpty()) {
                                            expressEntityList.addAll(loaded);
                                        }
                                        // The adapter is null if the popup has never been opened.
                                        // The list is filled anyway and is picked up when the
                                        // adapter is created.
                                        if (null != expressBottomMenueAdapter) {
                                            expressBottomMenueAdapter.notifyDataSetChanged();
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
     * 初始化图片
     */
    private void initPhotoSize() {
        // Called once from onCreate. It appends four slots, each with a label, a remark and a TAG
        // from PHOTO1 to PHOTO4, in the order they appear in the grid.
        MultipleItemEntity photoEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "快递面单照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "(单号)")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO1)
                .build();
        photoList.add(photoEntity);
        photoEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "原始唛头照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "(箱号)")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO2)
                .build();
        photoList.add(photoEntity);
        photoEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "开箱照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "(填充方式)")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO3)
                .build();
        photoList.add(photoEntity);
        photoEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "产品照片")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "(产品串号)")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO4)
                .build();
        photoList.add(photoEntity);
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Clearing PHOTO_PATH to an empty string makes the slot empty again. Tapping it then opens
        // the camera, and upload rejects the form until it is filled.
        if (view.getId() == R.id.iv_delete) {
            MultipleItemEntity entity = (MultipleItemEntity) adapter.getData().get(position);
            entity.setField(MultipleFields.PHOTO_PATH, "");
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks, such as the back area; the commit button goes
        // through the location permission check.
        super.onClick(view);
        if (view.getId() == R.id.bt_expresscommit) {
            startUploadWithCheck();
        }
    }

    /**
     * 判断当前快递是否属于自己所属公司
     */
    private void getSendBackState(String courierNum) {
        // Sends courierNum to the server. An error sets isAccordance to false and shows the
        // server's "msg". Success sets it to true and reads data.sendBack: 1 checks the yes option
        // of the radio, and any other value, such as 0, checks no.
        HttpClient.builder()
                .params("courierNum", courierNum)
                .url("/qc/getSendBackByCourierNum")
                .owner(ReceiveExpressTaskActivity.this)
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
                        isAccordance = false;
                        ToastTip.show(jsonObject.getString("msg"));

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    private NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        isAccordance = true;
                        JSONObject jsonObkect = JSON.parseObject(response);
                        JSONObject data = jsonObkect.getJSONObject("data");
                        int sendBack = data.getIntValue("sendBack");
                        radio_sendback.setChooseYes(sendBack==1);
                    }

                })
                .build()
                .send(HttpMethod.GET);
    }

    public void startUploadWithCheck() {
        // Calls the static resetLocation before each submit attempt, then runs upload behind the
        // location permission check.
        ReceiveExpressTaskActivity.resetLocation();
        ReceiveExpressTaskActivityPermissionsDispatcher.uploadWithPermissionCheck(ReceiveExpressTaskActivity.this);

    }

    /**
     * 上传
     */
    void upload() {
        // Returns while a location retry is pending or a request is in flight, so repeated taps
        // cannot send the form twice.
        if (isUploading) {
            return;
        }
        // Blocks the submit when the last membership check for the courier number returned an
        // error.
        if (!isAccordance) {
            ToastTip.show("当前快递不属于您所属的公司,无法接收成功。");
            return;
        }
        String expresscode = tv_expresscode.getInputText();
        if (StringUtils.isEmpty(expresscode)) {
            ToastTip.show("请输入快递单号");
            return;
        }
        String boxcode = tv_boxcode.getInputText();
        if (StringUtils.isEmpty(boxcode)) {
            ToastTip.show("请输入包装箱号");
            return;
        }
        String expresscompanyname = select_expresscompanyname.getText();
        if (StringUtils.isEmpty(expresscompanyname)) {
            ToastTip.show("请选择快递公司名称");
            return;
        }
        List<MultipleItemEntity> datas = expressTaskUploadPhotoAdapter.getData();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        List<File> images = new ArrayList<>();
        String imagePath;

        int dataSize = datas.size();
        // Every slot must have a photo. The first empty slot stops the submit with a toast, and no
        // request is sent.
        for (int i = 0; i < dataSize; i++) {
            MultipleItemEntity element = datas.get(i);
            imagePath = element.getField(MultipleFields.PHOTO_PATH);
            if (StringUtils.isEmpty(imagePath)) {
                String text = element.getField(MultipleFields.TEXT);
                ToastTip.show("选择图片不能为空");
                return;
            }
            images.add(new File(imagePath));
        }
        // When getLocation reports no location yet and the inherited counter is below 5, upload is
        // scheduled again after 200 ms. Each retry repeats all of the validation above. Once the
        // counter reaches 5, the submit fails with a toast and the counter is reset.
        if (getLocation()) {
            ReceiveExpressTaskActivity.resetLocationNum();
        } else {
            // 位置尚未获取到时，稍后重试，最多 5 次
            if (BaseActivity.getGetLocationNum() < 5) {
                // Set during the wait so that taps and the back button are refused until the retry
                // runs.
                isUploading = true;
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared just before the retry, because otherwise the guard at the top of
                        // upload would return at once.
                        isUploading = false;
                        upload();
                    }
                }, 200L);
                return;
            }else{
            ToastTip.show("位置信息获取失败，接收快递失败。");
            ReceiveExpressTaskActivity.resetLocationNum();
            return;
            }
        }
        // The request carries the four photo files, both codes, the inherited longitude and
        // latitude as strings, the company name, and sendBack as 1 or 0 from the radio.
        params.put("files", images);
        params.put("boxCode", boxcode);
        params.put("lng", ""+longitude);
        params.put("lat", ""+latitude);

        params.put("courierNum", expresscode);
        params.put("courierCompany", expresscompanyname);
        params.put("sendBack", radio_sendback.isChooseYes() ? 1 : 0);
        // Set before the request is built so that a second tap arriving before onRequestStart is
        // still refused.
        isUploading = true;
        HttpClient.builder()
                .params(params)
                .url("/qc/saveReceiveCourier")
                .owner(ReceiveExpressTaskActivity.this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        isUploading = true;
                    }

                    @Override
                    public void onRequestEnd() {
                        // The end callback, the error callback and the failure callback all clear
                        // the flag, so the form can be submitted again after a failed attempt.
                        isUploading = false;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject jsonObject) {
                        isUploading = false;
                        ToastTip.show(jsonObject.getString("msg"));

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        isUploading = false;
                        ToastTip.show("接收失败，请稍后重试。");
                    }
                })
                .success(new ISuccess() {
                    private NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String response) {
                        // On success the screen shows a toast and closes itself after 200 ms.
                        ToastTip.show("接收成功");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);

                    }

                })
                .build()
                .send(HttpMethod.UPLOAD);


    }

    @Override
    public void onBackPressed() {
        // Back is refused while isUploading is set, which includes the wait before a location
        // retry.
        if (isUploading) {
            ToastTip.show("任务正在上传，请稍后。");
        } else {
            super.onBackPressed();
        }
    }


    void openScanCameraPage() {
        Intent intent = new Intent();
        intent.setClass(this,ScanCodeActivity.class);
        // Request code 1001 is the only one that onActivityResult accepts as a scan result.
        this.startActivityForResult(intent, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results to the dispatcher, which runs the pending action only if
        // all the requested permissions were granted.
        ReceiveExpressTaskActivityPermissionsDispatcher.onRequestPermissionsResult(ReceiveExpressTaskActivity.this, requestCode, grantResults);
    }

    public void openScanCameraPageWithCheck(){
        ReceiveExpressTaskActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(ReceiveExpressTaskActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled scans and missing data. The code is read from the
        // "scanResult" extra.
        if(requestCode==1001&&resultCode!=RESULT_CANCELED&&null!=data){
            String code = data.getStringExtra("scanResult");
            if(currerntScanType==EXPRESS_SCAN){
                tv_expresscode.setInputText(code);
                // Only a scanned courier number triggers the membership check; a scanned box code
                // just fills its field.
                getSendBackState(code);
            }
            if(currerntScanType==BOX_SCAN){
                tv_boxcode.setInputText(code);
            }

        }

    }

    private class myOnFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Acts only when the courier field loses focus and is not empty, so an empty field
            // never sends a check.
            if(!hasFocus){
                String code = tv_expresscode.getInputText();
                if(!StringUtils.isEmpty(code)){
                    getSendBackState(code);
                }
            }
        }
    }

}
