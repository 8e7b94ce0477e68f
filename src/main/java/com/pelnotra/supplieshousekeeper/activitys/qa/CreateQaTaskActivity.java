/*
 * Builds a quality-check task form and uploads it with the device's coordinates. The form holds a
 * box code and a serial, each typed or filled by a scan, an optional PDF report picked from
 * storage, and up to nine camera shots. Clicks go through
 * CreateQaTaskActivityPermissionsDispatcher, which calls back into the package-private methods
 * once the needed permissions are held. photosList drives the photo grid and ends with an add tile
 * while there is room, and currentResult lists the same photos in the same order. currentScanType,
 * multipleItemEntity and pdfPath carry a choice from a click across to the scan result, the image
 * viewer and the upload.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.adapter.MorePhotoChooseAdapter;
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
import com.pelnotra.supplieshousekeeper.ui.photo.GlideEngine;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建检测任务 Activity
 */
public class CreateQaTaskActivity extends BaseActivity implements OnItemChildClickListener, OnItemClickListener {
    /**
     * Value of currentScanType when the serial field's icon started the scan; BOX marks the
     * box-code field, and -1 means no scan has been started yet.
     */
    private static final int SERIAL = 2;
    /**
     * Request code for the PDF picker; onActivityResult acts on it only together with RESULT_OK.
     */
    private static final int OPEN_PDF_REQUEST_CODE = 42;
    private static final String TAG = "CreateQaTaskActivity";
    private RelativeLayout rl_back;
    private Button bt_create_report;
    private MyEditView et_boxcode;//箱号
    private TextView tv_uploadreport;
    private MyEditView et_serial;//序列号
    private MyClickEditView et_reportname;
    private RecyclerView ry_photo;
    /**
     * Grid items: photo entries followed by one add tile, except when MAX_UPDATE_NUM photos fill
     * the grid and the tile has been removed.
     */
    private LinkedList<MultipleItemEntity> photosList = new LinkedList<>();
    private MorePhotoChooseAdapter morePhotoChooseAdapter;
    /**
     * Cap on grid entries: while the add tile is present at most 8 photos show, and the ninth shot
     * takes the tile's place.
     */
    private static final int MAX_UPDATE_NUM = 9;
    private static final int BOX = 1;
    /**
     * The shots taken so far, in grid order. It is passed back to the picker as its selection.
     */
    private List<LocalMedia> currentResult;
    /**
     * Filesystem path of the picked PDF, or null if none was picked; createReport checks the file
     * still exists before attaching it.
     */
    private String pdfPath;
    /**
     * Last clicked grid item, read later by startLookImageActivity, which may run only after a
     * permission prompt is answered.
     */
    private MultipleItemEntity multipleItemEntity;
    private int currentScanType = -1;//扫码类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createqatask);
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        tv_uploadreport = findViewById(R.id.tv_uploadreport);
        et_reportname = findViewById(R.id.et_reportname);
        tv_uploadreport.setOnClickListener(this);
        et_serial = findViewById(R.id.et_serial);

        MyClickEditView et_qaperson = findViewById(R.id.et_qaperson);
        // Inspector and company are filled from Supplies configuration values rather than typed
        // in.
        et_qaperson.setInputText((String) Supplies.getConfiguration(GlobalConfigKeys.USERNAME));

        MyClickEditView et_qacompany = findViewById(R.id.et_qacompany);
        et_qacompany.setInputText((String) Supplies.getConfiguration(GlobalConfigKeys.SUOSHU_COMPANY));

        // Each icon records which field the scan is for before starting it, so onActivityResult
        // writes the scanned text into that field.
        et_serial.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currentScanType = SERIAL;
                openScanCameraPageWithCheck();
            }
        });
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        et_boxcode = findViewById(R.id.et_boxcode);
        et_boxcode.setOnClickIcon(new MyEditView.OnClickIcon() {
            @Override
            public void clickIcon() {
                currentScanType = BOX;
                openScanCameraPageWithCheck();
            }
        });
        bt_create_report = findViewById(R.id.bt_create_report);
        bt_create_report.setOnClickListener(this);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("创建检测任务");

        ry_photo = findViewById(R.id.ry_photo);
        morePhotoChooseAdapter =  new MorePhotoChooseAdapter(photosList);
        // Every item, the add tile included, takes one of the grid's two columns.
        morePhotoChooseAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i, int i1) {
                return 1;
            }
        });
        morePhotoChooseAdapter.setOnItemClickListener(this);
        morePhotoChooseAdapter.setOnItemChildClickListener(this);
        // The add tile goes in before any click can happen, because onItemClick and the photo
        // insert at size()-1 rely on it being the last item.
        photosList.add(getAddEntity());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        ry_photo.setLayoutManager(gridLayoutManager);
        ry_photo.setAdapter(morePhotoChooseAdapter);
    }

    public void openScanCameraPageWithCheck(){
        // The scanner opens only with camera permission; if the user must be asked,
        // openScanCameraPage runs from onRequestPermissionsResult instead.
        CreateQaTaskActivityPermissionsDispatcher.openScanCameraPageWithPermissionCheck(this);
    }

    /**
     * Opens the viewer for the item saved by onItemClick, wrapping its path in a LocalMedia. A
     * null item shows a failure toast, while an item with no path does nothing.
     */
    void startLookImageActivity(){
        if(multipleItemEntity!=null){
            String imagePath = (String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH);
            if(imagePath!=null) {
                Intent intent = new Intent(CreateQaTaskActivity.this, LookImageActivity.class);
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(imagePath);
                intent.putExtra("LOCALMEDIA", localMedia);
                startActivity(intent);
            }
        }else{
            ToastTip.show("查看图片详情失败");
        }
    }

    void openScanCameraPage(){
        Intent intent = new Intent();
        intent.setClass(CreateQaTaskActivity.this,ScanCodeActivity.class);
        // Request code 1001 for the scanner.
        startActivityForResult(intent,1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher map its own request codes back to the gated method.
        CreateQaTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_create_report:
                startCreateReport();
                break;
            case R.id.tv_uploadreport:
                chooseReportWithPermissions();
                break;
            default:
                break;
        }
    }

    public void startCreateReport(){
        // resetLocation is called before the location permission check and before the first
        // createReport attempt.
        resetLocation();
        CreateQaTaskActivityPermissionsDispatcher.createReportWithPermissionCheck(this);
    }

    /**
     * Checks the box code, then the serial, then that a report or at least one photo is present;
     * the first failure shows a toast and stops. It then gathers the files, waits for a location
     * fix and sends a multipart upload.
     */
    void createReport(){
        String boxcode = et_boxcode.getInputText();
        if(StringUtils.isEmpty(boxcode)){
            ToastTip.show("请输入原箱号。");
            return;
        }

        String serial = et_serial.getInputText();
        if(StringUtils.isEmpty(serial)){
            ToastTip.show("请填写产品序列号。");
            return;
        }
        String reportName = et_reportname.getText();

        // A size of 1 means the list holds only the add tile and no photos, so a picked report
        // name is then required.
        int size = photosList.size();
        if(size<=1){
            if(StringUtils.isEmpty(reportName)){
                ToastTip.show("请上传一份质检报告或相关图片。");
                return;
            }
        }

        WeakHashMap<String,Object> params = new WeakHashMap<>();
        params.put("boxCode",boxcode);
        params.put("sn",serial);
        // pdfPath is set only by picking a file, and a file that has since vanished aborts the
        // task instead of uploading without it.
        if(!StringUtils.isEmpty(pdfPath)) {
            File file = new File(pdfPath);
            if(!file.exists()){
                ToastTip.show("当前PDF文件不存在");
                return;
            }
            params.put("pdfFile", file);
        }
        ArrayList<File> files = new ArrayList<>();

        // The add tile has no PHOTO_PATH and is skipped, so 3 photos plus the tile give 3 files.
        for (int i = 0; i < size; i++) {
            String photoPath = (String) photosList.get(i).getField(MultipleFields.PHOTO_PATH);
            if(!StringUtils.isEmpty(photoPath)){
                File file = new File(photoPath);
                files.add(file);
            }
        }

        if(files.size()>0){
            params.put("files", files);
        }

        // Without a fix, createReport runs itself again 200 ms later, rebuilding params from the
        // start, while getGetLocationNum() stays below 5; otherwise it reports failure and resets
        // the count. These retries call createReport directly, not through the permission check.
        if(!getLocation()){
            if(getGetLocationNum()<5){
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createReport();
                    }
                },200);
            }else{
                ToastTip.show("位置信息获取失败，创建质检任务失败。");
                resetLocationNum();
            }
            return;
        }
        // The count is reset on success as well as on failure, so a later tap gets its own
        // retries.
        resetLocationNum();

        // longitude and latitude come from BaseActivity and are sent only after getLocation()
        // returned true.
        params.put("lng",longitude);
        params.put("lat",latitude);

        HttpClient.builder()
                .params(params)
                .url("/qc/saveQCTask")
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
                        // A server-side error shows the msg field of the response body.
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("网络请求失败，创建检测任务失败。");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String reponse) {
                        ToastTip.show("创建检测报告成功");
                        LoggerUtil.e(TAG,reponse);
                        // The activity closes 300 ms after the success toast.
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },300);
                    }
                })
                .build()
                .send(HttpMethod.UPLOAD);
    }

    /**
     * Asks any openable-content picker for a PDF, and the result comes back in onActivityResult
     * under OPEN_PDF_REQUEST_CODE. If no app can pick, only a toast is shown.
     */
    void chooseReport(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf"); //pdf类型的MimeType值
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent,OPEN_PDF_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            ToastTip.show("打开本地文件夹搜索失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan branch is keyed on resultCode 1001 and fills the field chosen by
        // currentScanType; with -1, neither field changes.
        if(resultCode==1001){
            if(data!=null) {
                String scanResult = data.getStringExtra("scanResult");
                if (currentScanType == BOX) {
                    et_boxcode.setInputText(scanResult);
                }
                if (currentScanType == SERIAL) {
                    et_serial.setInputText(scanResult);
                }
            }
        }
        if (requestCode == OPEN_PDF_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // From Android N on, FileUtil resolves the URI to a file path; on earlier versions
                // the URI's own path is used.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    pdfPath = FileUtil.getFilePathFromURI(this,uri);
                }else{
                    pdfPath = uri.getPath();
                }
                LoggerUtil.e(TAG,new File(pdfPath).exists()+"" );
                // The field shows the provider's display name, while pdfPath is what createReport
                // uploads.
                String displayName = getFileName(uri);
                et_reportname.setInputText(displayName);
            }
        }
    }

    /**
     * For content URIs, reads OpenableColumns.DISPLAY_NAME from the first row, closing the cursor
     * in finally. If the scheme differs, no row comes back or the name is null, it falls back to
     * the URI's last path segment.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    private void chooseReportWithPermissions(){
        CreateQaTaskActivityPermissionsDispatcher.chooseReportWithPermissionCheck(this);
    }

    /**
     * The add tile has ISADDIMAGE set to true and no PHOTO_PATH, which createReport's file loop
     * and startLookImageActivity both rely on.
     */
    private MultipleItemEntity getAddEntity(){
        return MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                .setField(MultipleFields.ISADDIMAGE, true)
                .build();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if(view.getId()==R.id.iv_delete){
            // One position indexes both lists, since each shot was appended to both in the same
            // order.
            if(currentResult!=null)
            currentResult.remove(position);
            photosList.remove(position);

            int itemcount = photosList.size();
            // Example: deleting from a full grid of 9 photos leaves 8 with a photo last, so the
            // add tile comes back. If the tile is already last, nothing is added.
            boolean isFinalItem = (boolean) photosList.getLast().getField(MultipleFields.ISADDIMAGE);
            if(itemcount == (MAX_UPDATE_NUM-1)&&!isFinalItem){
                photosList.addLast(getAddEntity());
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?,?> adapter, View view, int position) {
        MultipleItemEntity item = photosList.get(position);
        // Saved for startLookImageActivity, which may run later from the permission callback.
        multipleItemEntity = item;
        boolean isAddImage = (boolean) item.getField(MultipleFields.ISADDIMAGE);
        // Only the add tile opens the camera, so once the tile is removed at the limit no more
        // shots can be taken until one is deleted.
        if(isAddImage){
            PictureSelector
                    .create(this)
                    .openCamera(PictureMimeType.ofImage())//拍照还是图标
                    .loadImageEngine(GlideEngine.createGlideEngine())//图片加载框架
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//方向
                    .selectionData(currentResult)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // The camera returns only the new shot: it goes after the earlier
                            // photos, before the add tile, which is dropped at the limit. The kept
                            // selection follows the same order, so a delete drops the same photo
                            // from both.
                            if(currentResult==null){
                                currentResult = new ArrayList<>();
                            }
                            LoggerUtil.e(TAG,"result:"+result.get(0).getPath());
                            for(LocalMedia media:result){
                                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.MORE_CHOOSE_PHOTO)
                                        .setField(MultipleFields.PHOTO_PATH, FileUtil.getImagePath(media))
                                        .setField(MultipleFields.ISADDIMAGE, false)
                                        .build();
                                photosList.add(photosList.size()-1, multipleItemEntity);
                                currentResult.add(media);
                            }
                            // Example: 8 photos plus the tile make 9 entries, and the insert makes
                            // 10, above MAX_UPDATE_NUM. removeLast then drops the tile and leaves
                            // 9 photos.
                            if(photosList.size()>MAX_UPDATE_NUM){
                                photosList.removeLast();
                            }
                            morePhotoChooseAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }else{
            startLookImageActivityWithCheck();
        }
    }

    public void startLookImageActivityWithCheck(){
        // The viewer is gated on storage permission; the item to show is already stored in
        // multipleItemEntity by onItemClick.
        CreateQaTaskActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }
}
