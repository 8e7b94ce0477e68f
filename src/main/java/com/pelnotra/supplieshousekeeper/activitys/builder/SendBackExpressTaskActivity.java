/*
 * Builds the form for creating a courier task that sends a product back after quality inspection.
 * It collects the inspection agency, courier company, receiver name, box code, serial number,
 * courier number, two required photos and a yes/no status. onCreate wires the views, creates the
 * two photo slots and fetches the agency and courier company lists into entity lists that back
 * bottom-menu popups. Scans go through ScanCodeActivity, and currerntScanType records which field
 * the next result fills. Submitting checks the fields in a fixed order, waits for a GPS fix with
 * bounded retries, then sends files and fields in one upload request, with isUploading blocking
 * resubmission and back navigation meanwhile.
 */
package com.pelnotra.supplieshousekeeper.activitys.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pelnotra.supplieshousekeeper.adapter.BottomMenueAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpressTaskUploadPhotoAdapter;
import com.pelnotra.supplieshousekeeper.adapter.NoChooseGoodsAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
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

// 质检创建寄回快递任务
public class SendBackExpressTaskActivity extends BaseActivity implements OnItemChildClickListener{

    /**
     * Used only to log the path of a newly captured photo.
     */
    private final static String TAG = "ExpressTaskActivity";
    private RelativeLayout rl_container;
    private RecyclerView rv_photo;
    /**
     * Holds the two photo slots made by initPhotoSize. The adapter is built on this list, so a
     * PHOTO_PATH written into an entity shows once notifyItemChanged runs for that position.
     */
    private ArrayList<MultipleItemEntity> photoList = new ArrayList<>();
    private ExpressTaskUploadPhotoAdapter expressTaskUploadPhotoAdapter;
    /**
     * select_testcompanyname is prefilled from configuration, and upload matches its text against
     * the agency names to find an ID.
     */
    private MyClickEditView select_expresscompanyname,select_testcompanyname;
    /**
     * The photo slot tapped last. The item click handler sets it, the camera callback writes the
     * new path into it, and startLookImageActivity reads it after the permission check.
     */
    private MultipleItemEntity multipleItemEntity;
    /**
     * Agency entries with TEXT as the name and ID as a string. They are appended on the main
     * thread by getInspectionList, and upload searches them by name.
     */
    private ArrayList<MultipleItemEntity> qualityEntityList = new ArrayList<>();
    /**
     * Courier company entries, which carry only TEXT. The list backs expressBottomMenueAdapter, so
     * the popup shows whatever has loaded so far.
     */
    private ArrayList<MultipleItemEntity> expressEntityList = new ArrayList<>();
    private BottomMenueAdapter testBottomMenueAdapter,expressBottomMenueAdapter;
    private BottomMenuePopup bottomMenuePopup;
    private MyEditView tv_expresscode,tv_boxcode,tv_goodserial;// 快递单号，原箱号，产品序列号
    private ImageView iv_expresstask;
    private MyRadioView radio_goodstate;// 收件状态
    private Button bt_expresscommit;
    private MyEditView myeditview_receive_person;// 收件人姓名
    /**
     * True while the save request runs and also during each 200 ms GPS retry wait. Both onClick
     * and onBackPressed check it.
     */
    private boolean isUploading = false;// 是否正在上传寄回任务
    /**
     * Set before the courier list request is sent. It is cleared on error, on failure, or after
     * the items are appended, so repeated taps on the company field do not start parallel
     * requests.
     */
    private boolean isLoadingExpress = false;

    /**
     * These values are stored in currerntScanType so onActivityResult knows which field the
     * scanned text belongs to.
     */
    private final static int EXPRESS_SCAN = 1;// 快递面单扫描
    private final static int BOX_SCAN = 2;// 原箱扫描
    private final static int SERIAL = 3;// 产品序列号扫描

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendbackexpresstask);
        // The sender field is filled with the user name held in global configuration.
        MyClickEditView myClickEditView = (MyClickEditView)findViewById(R.id.select_sendexpressname);
        myClickEditView.setInputText((String)Supplies.getConfiguration(GlobalConfigKeys.USERNAME));

        rl_container = (RelativeLayout)findViewById(R.id.rl_container);
        rl_back = findViewById(R.id.rl_back);
        // The back area and the commit button both go to this activity's onClick, which hands the
        // click to super.onClick before checking for the commit button.
        rl_back.setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        myeditview_receive_person = (MyEditView)findViewById(R.id.myeditview_receive_person);
        tv_operate = (TextView)findViewById(R.id.tv_operate);
        radio_goodstate = (MyRadioView)findViewById(R.id.radio_sendback);
        bt_expresscommit = (Button)findViewById(R.id.bt_expresscommit);
        bt_expresscommit.setOnClickListener(this);
        setTopBarTitle("创建寄回任务");
        hideTopBarOperateName();
        tv_expresscode = (MyEditView)findViewById(R.id.tv_expresscode);// 快递单号
        // Each scan icon records its field before opening the scanner, because the scan result
        // carries only the text and onActivityResult chooses the target from currerntScanType.
        tv_expresscode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currerntScanType = EXPRESS_SCAN;
                openScanCameraPageWithCheck();
            }
        });
        tv_boxcode = (MyEditView)findViewById(R.id.tv_boxcode);// 原箱号
        tv_boxcode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currerntScanType = BOX_SCAN;
                openScanCameraPageWithCheck();
            }
        });
        tv_goodserial = (MyEditView)findViewById(R.id.tv_goodserial);// 产品序列号
        tv_goodserial.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currerntScanType = SERIAL;
                openScanCameraPageWithCheck();
            }
        });

        select_expresscompanyname = findViewById(R.id.select_expresscompanyname);
        // On each tap, the adapter is created once over expressEntityList and getExpressList runs
        // again. If the first fetch failed or is still running, the list fills later when the
        // fetch appends its items and notifies this adapter. A new popup is built on every tap.
        select_expresscompanyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expressBottomMenueAdapter == null){
                    expressBottomMenueAdapter = new BottomMenueAdapter(expressEntityList);
                }
                getExpressList();// 缓存快递公司
                expressBottomMenueAdapter.notifyDataSetChanged();
                bottomMenuePopup = new BottomMenuePopup(SendBackExpressTaskActivity.this,expressBottomMenueAdapter);
                bottomMenuePopup.setOnSelect(new BottomMenuePopup.OnSelect() {
                    @Override
                    public void selectItem(MultipleItemEntity multipleItemEntity) {
                        String expressCompanyName = (String)multipleItemEntity.getField(MultipleFields.TEXT);
                        select_expresscompanyname.getInputTextView().setText(expressCompanyName);
                    }
                });
                // The popup is placed with Gravity.CENTER, using a y offset equal to the screen
                // height minus 311 dp converted to pixels.
                bottomMenuePopup.showAtLocation(rl_container, Gravity.CENTER,0,
                        DimenUtil.getScreenHeight() - DisplayUtil.dip2px(Supplies.getApplicationContext(),311));
            }
        });
        select_testcompanyname = findViewById(R.id.select_testcompanyname);
        select_testcompanyname.setInputText((String)Supplies.getConfiguration(GlobalConfigKeys.SUOSHU_COMPANY));
        // 从公共参数中获取所属公司
        rv_photo = (RecyclerView)findViewById(R.id.rv_photo);
        // Must run before the adapter is created so the adapter starts with both slots.
        initPhotoSize();
        // Two columns, so the two photo slots sit side by side in a single row.
        rv_photo.setLayoutManager(new GridLayoutManager(this,2));
        expressTaskUploadPhotoAdapter = new ExpressTaskUploadPhotoAdapter(photoList);
        expressTaskUploadPhotoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The tapped entity is stored in the field rather than a local, because
                // startLookImageActivity is reached later through the permission dispatcher and
                // reads it from there.
                multipleItemEntity = (MultipleItemEntity)adapter.getData().get(position);
                String photo_path = (String)multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
                // A non-empty path means this slot already has a photo, so it opens the viewer. An
                // empty or null path opens the camera for a single image instead.
                if (!StringUtils.isEmpty(photo_path)) {
                    // 查看图片
                    startLookImageActivityWithCheck();
                }else{
                    // 拍照
                    PictureSelector.create(SendBackExpressTaskActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .setRequestedOrientation(-1)
                            .maxSelectNum(1)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    LoggerUtil.e(TAG,"result:"+result.get(0).getPath());
                                    // Only the first result is read, and maxSelectNum(1) limits
                                    // the selection to one. The stored path comes from
                                    // FileUtil.getImagePath, while the log shows the raw
                                    // LocalMedia path.
                                    multipleItemEntity.setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(result.get(0)));
                                    expressTaskUploadPhotoAdapter.notifyItemChanged(position);
                                }

                                @Override
                                public void onCancel() {}
                            });
                }
            }
        });
        // Taps on child views such as the delete icon go to onItemChildClick instead of the item
        // click handler.
        expressTaskUploadPhotoAdapter.setOnItemChildClickListener(this);
        rv_photo.setAdapter(expressTaskUploadPhotoAdapter);
        // Both lists are requested at start. The courier list can be requested again from the
        // company popup while it is still empty.
        getExpressList();
        getInspectionList();// 获取质检机构
    }

    // 查看图片
    void startLookImageActivity(){
        // Opens LookImageActivity with a LocalMedia that carries the slot's path under the key
        // "LOCALMEDIA". If no slot has been tapped yet, it shows a failure toast instead.
        if(multipleItemEntity != null) {
            if(multipleItemEntity.getField(MultipleFields.PHOTO_PATH)!=null){
                Intent intent = new Intent(this, LookImageActivity.class);
                LocalMedia localmedia = new LocalMedia();
                localmedia.setPath((String)multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
                intent.putExtra("LOCALMEDIA", localmedia);
                startActivity(intent);
                return;
            }
        } else {
            ToastTip.show("查看图片详情失败");
            return;
        }
    }

    // 查看图片
    public void startLookImageActivityWithCheck() {
        // Goes through the dispatcher so the needed permission is checked before
        // startLookImageActivity runs.
        SendBackExpressTaskActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    private void getInspectionList(){
        // Returns as soon as the list holds any entry, so the agencies are fetched at most until
        // one load succeeds.
        if (qualityEntityList.size()>0){
            return;
        }
        HttpClient.builder()
                .url("/common/getInspectionList")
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
                    public void onError(int code, JSONObject result) {
                        ToastTip.show("获取质检机构失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取质检机构失败");
                    }
                })
                .success(new ISuccess() {
                    NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String result) {
                        // JSON is parsed on the thread pool, and the built items are handed to the
                        // main handler. That handler is the only code shown that changes
                        // qualityEntityList, so the adapter's list is changed on the main thread
                        // only.
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                // Expects a body shaped like {"data":[{"name":"A","id":"12"}]}.
                                // Each element becomes a bottom-menu entity with TEXT "A" and ID
                                // "12".
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int size = jsonArray.size();
                                final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    String qcName = data.getString("name");
                                    String id=data.getString("id");
                                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.TEXT, qcName)
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.ID,id)
                                            .build();
                                    items.add(multipleItemEntity);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        qualityEntityList.addAll(items);
                                        if(testBottomMenueAdapter!=null){
                                            testBottomMenueAdapter.notifyDataSetChanged();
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

    // 获取快递公司
    private void getExpressList(){
        // Same one-time fetch as the inspection list. Each click on the company field calls this,
        // but it only reaches the server while the list is still empty and no request is in flight.
        if (expressEntityList.size()>0 || isLoadingExpress){
            return;
        }
        isLoadingExpress = true;
        HttpClient.builder()
                .url("/common/getExpressList")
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
                    public void onError(int code, JSONObject result) {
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
                    public void onSuccess(String result) {
                        getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int size = jsonArray.size();
                                final ArrayList<MultipleItemEntity> items = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    // Here each element of "data" is a plain string holding the
                                    // company name, so these entities have no ID field.
                                    String expressName = (String)jsonArray.get(i);
                                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOTTOM_MENUE)
                                            .setField(MultipleFields.TEXT, expressName)
                                            .build();
                                    items.add(multipleItemEntity);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        expressEntityList.addAll(items);
                                        // The flag is cleared only after the items are appended on
                                        // the main thread, so the next tap finds a non-empty list
                                        // and returns early.
                                        isLoadingExpress = false;
                                        if(expressBottomMenueAdapter != null){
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

    //初始化照片
    private void initPhotoSize() {
        // Creates two slots, tagged PHOTO1 and PHOTO4. Because upload requires a path in every
        // slot, each slot added here becomes another required photo.
        MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "快递面单照")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（单号）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO1)
                .build();
        photoList.add(multipleItemEntity);

        multipleItemEntity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_UPLOAD_PHOTO)
                .setField(MultipleFields.TEXT, "产品照片")
                .setField(MultipleFields.REMARK_PHOTO_NAME, "（产品串号）")
                .setField(MultipleFields.TAG, ExpressTaskUploadPhotoAdapter.PHOTO4)
                .build();
        photoList.add(multipleItemEntity);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the delete icon is handled. Setting PHOTO_PATH to "" returns the slot to camera
        // mode, because both the item click handler and upload treat an empty path as no photo.
        if(view.getId() == R.id.iv_delete){
            ((MultipleItemEntity) adapter.getData().get(position)).setField(MultipleFields.PHOTO_PATH, "");
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_expresscommit:// 创建任务
                // Taps are ignored while a save request or a GPS retry is pending.
                if (!isUploading) {
                    startUplodWithCheck();
                }
                break;
            default:
                break;
        }
    }

    public void startUplodWithCheck(){
        // Location state is reset on every commit tap, before the dispatcher runs upload.
        BaseActivity.resetLocation();
        SendBackExpressTaskActivityPermissionsDispatcher.uploadWithPermissionCheck(this);
    }

    // 创建快递任务
    void upload(){
        // 1、获取质检单位
        String inspection = select_testcompanyname.getText();
        // Each check shows its own toast and returns, so nothing is sent until every check passes.
        // The order decides which message appears first.
        if (StringUtils.isEmpty(inspection)){
            ToastTip.show("请选择检测单位");
            return;
        }
        int inspectionId = -1;
        // The field text must exactly equal a loaded agency name. With an entry
        // {"name":"A","id":"12"} and the field showing "A", inspectionId becomes 12. If the list
        // has not loaded or no name matches, the value stays -1 and the same toast as for an empty
        // field appears.
        for (MultipleItemEntity multipleItemEntity:qualityEntityList){
            String text = (String)multipleItemEntity.getField(MultipleFields.TEXT);
            if (inspection.equals(text)){
                inspectionId = Integer.parseInt((String)multipleItemEntity.getField(MultipleFields.ID));
                break;
            }
        }
        if (inspectionId==-1){
            ToastTip.show("请选择检测单位");
            return;
        }

        // 2、收件人姓名(签收)
        String receivePerson = myeditview_receive_person.getInputText();
        if(StringUtils.isEmpty(receivePerson)){
            ToastTip.show("请填写收件人姓名");
            return;
        }

        // 3、箱码
        String boxNum = tv_boxcode.getInputText();// 箱码
        if(StringUtils.isEmpty(boxNum)){
            ToastTip.show("原箱号不能为空");
            return;
        }

        // 4、产品串号（序列号）
        String serialNumber = tv_goodserial.getInputText();
        if(StringUtils.isEmpty(serialNumber)){
            ToastTip.show("请填写产品序列号");
            return;
        }

        // 5、寄回快递公司
        String expressName = select_expresscompanyname.getText();
        if (StringUtils.isEmpty(expressName)){
            ToastTip.show("请选择寄回快递公司");
            return;
        }

        // 6、快递单号
        String expressNum = tv_expresscode.getInputText();
        if (StringUtils.isEmpty(expressNum)){
            ToastTip.show("请输入快递单号");
            return;
        }

        // 7、照片
        List<MultipleItemEntity> photos = expressTaskUploadPhotoAdapter.getData();
        // Collects every field, the photo files and the location into a single UPLOAD request.
        WeakHashMap<String, Object> params = new WeakHashMap<>();

        ArrayList<File> files = new ArrayList<>();

        int size = photos.size();
        // Every slot must hold a photo. The first empty slot stops the upload with one generic
        // toast that does not name the slot.
        for (int i=0;i<size;i++){
            MultipleItemEntity multipleItemEntity = photos.get(i);
            String photoPath = (String)multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
            if (StringUtils.isEmpty(photoPath)) {
                String text = (String) multipleItemEntity.getField(MultipleFields.TEXT);
                ToastTip.show("选择图片不能为空");
                return;
            } else {
                files.add(new File(photoPath));
            }
        }

        // 8、位置GPS信息，未获取到时延迟重试
        if(!getLocation()){
            if(BaseActivity.getGetLocationNum() < 5){
                isUploading = true;
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the retry so that retry can reach the request or schedule
                        // another wait. If it stayed true, onClick would stay blocked.
                        isUploading = false;
                        upload();
                    }
                },200);
                return;
            } else{
                ToastTip.show("位置信息获取失败，创建寄回任务失败。");
                resetLocationNum();
                return;
            }
        }else{
            resetLocationNum();
        }

        // Longitude and latitude are sent as strings and qcId as an int. functionStatus is 1 when
        // the radio's yes option is chosen and 0 otherwise.
        params.put("files",files);
        params.put("lng",""+BaseActivity.longitude);
        params.put("lat",""+BaseActivity.latitude);
        params.put("boxCode", boxNum);// 箱码
        params.put("newCourierNum", expressNum);// 寄回快递单号
        params.put("sn", serialNumber);// 产品序列号
        params.put("qcId",inspectionId);// 质检机构ID
        params.put("qcName",inspection);// 质检机构
        params.put("courierCompany",expressName);// 快递公司
        params.put("receiveUser",receivePerson);// 收件人
        params.put("functionStatus",radio_goodstate.isChooseYes() ? 1 : 0);
        HttpClient.builder()
                .params(params)
                .url("/qc/saveSendCourier")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        // Set from the request's start to its end. While true, onBackPressed
                        // refuses to leave the page.
                        isUploading = true;// 开始上传
                    }

                    @Override
                    public void onRequestEnd() {
                        isUploading = false;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject result) {
                        // Shows the server's "msg" text from the error body.
                        ToastTip.show(result.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("创建失败，请稍后重试。");
                    }
                })
                .success(new ISuccess() {
                    NoChooseGoodsAdapter noChooseGoodsAdapter;

                    @Override
                    public void onSuccess(String result) {
                        ToastTip.show("创建成功");
                        // Shows the success toast and then closes the page 200 ms later.
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SendBackExpressTaskActivity.this.finish();
                            }
                        },200);

                    }
                })
                .build()
                .send(HttpMethod.UPLOAD);
    }

    /**
     * 创建寄回任务过程中，禁止返回键返回
     */
    @Override
    public void onBackPressed() {
        // Blocks leaving the page while a save request or a GPS retry wait is in progress.
        if(isUploading){
            ToastTip.show("任务正在上传，请稍后。");
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Stays at -1 until a scan icon is tapped, and a result that arrives while it is -1 fills no
     * field. It is not reset after a scan, so it keeps the last field chosen.
     */
    private int currerntScanType = -1;
    void openScanCameraPage() {
        Intent i = new Intent();
        i.setClass(this,ScanCodeActivity.class);
        // onActivityResult accepts only results for request code 1001.
        startActivityForResult(i,1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on so the dispatcher can run the pending action once
        // permission is granted.
        SendBackExpressTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void openScanCameraPageWithCheck() {
        SendBackExpressTaskActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(this);
    }

    /**
     * 扫描回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1001 with non-null data is accepted. resultCode is not checked, so any
        // returned intent fills the field with its "scanResult" extra. Only one of the three
        // checks below can match.
        if(requestCode==1001&&data!=null){
            String scanResult = data.getStringExtra("scanResult");
            if (currerntScanType == EXPRESS_SCAN){// 快递单号
                tv_expresscode.setInputText(scanResult);
            }
            if (currerntScanType == BOX_SCAN){// 箱码
                tv_boxcode.setInputText(scanResult);
            }
            if (currerntScanType == SERIAL){// 产品序列号
                tv_goodserial.setInputText(scanResult);
            }
        }
    }
}
