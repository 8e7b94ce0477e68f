/*
 * Shows the details of a finished quality-check task. onCreate wires the views and a two-column
 * photo grid, then getData fetches the task named by the intent's "id" extra and fills the text
 * fields, the report name and the photo list from the response's "data" object. Tapping the report
 * name tries to open a local copy of the PDF and, if none was opened, downloads pdfPath and tries
 * again. Tapping a photo stores the clicked entity and opens the image viewer. Both viewers go
 * through FinishQaCheckTaskDetailsActivityPermissionsDispatcher, which runs openPDFLookPage or
 * startLookImageActivity at once when storage permissions are held, or later from
 * onRequestPermissionsResult once they are granted.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookPDFActivity;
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
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**已完成质检任务详情页面**/
public class FinishQaCheckTaskDetailsActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private MyClickEditView et_qacompany;
    private MyClickEditView et_qaperson;
    private MyClickEditView et_boxcode;
    private MyClickEditView et_serial;
    private MyClickEditView et_reportname;
    /**
     * Server path of the report, set by getData's success callback; it stays null until that
     * response arrives, so taps on the report name before then do nothing.
     */
    private String pdfPath;
    /**
     * Only openPDFLookPage sets this to true, and only when the local file exists.
     */
    private boolean isOpenSuccess = false;  //pdf文件是否打开成功，主要用于下载文件

    /**
     * Set by openPDFLookPage, so a caller can tell whether the local-file check actually ran or
     * a permission prompt is still pending.
     */
    private boolean isOpenChecked = false;

    private RecyclerView ry_photo;

    private PhotoDownloadAdapter photoDownloadAdapter;

    /**
     * Backing list shared with photoDownloadAdapter; getData appends to it and then notifies the
     * adapter, so this list object must not be replaced.
     */
    private List<MultipleItemEntity> photoList = new ArrayList<>();

    /**
     * Null until the first tap on a photo, which is why startLookImageActivity falls back to a
     * failure toast.
     */
    private MultipleItemEntity multipleItemEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_qa_check_task_details);


        et_qacompany = findViewById(R.id.et_qacompany);
        et_qaperson = findViewById(R.id.et_qaperson);
        et_boxcode = findViewById(R.id.et_boxcode);
        et_serial = findViewById(R.id.et_serial);
        et_reportname = findViewById(R.id.et_reportname);
        et_reportname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until getData has delivered a non-empty pdfPath.
                if(!StringUtils.isEmpty(pdfPath)){
                    // Cleared first so that a success left from an earlier tap can't suppress the
                    // download.
                    isOpenSuccess = false;
                    openPDFLookPageWithPermissions();
                    // isOpenSuccess stays false both when no local file exists and when a
                    // permission prompt is still pending, so in either case the PDF is downloaded.
                    if(!isOpenSuccess){
                        // Here pdfPath itself is the request URL, while openPDFLookPage looks for
                        // the file under FileUtil.getExternalStoragePath() by its name alone.
                        HttpClient.builder().url(pdfPath).owner(FinishQaCheckTaskDetailsActivity.this)
                                .request(new IRequest() {
                                    @Override
                                    public void onRequestStart() {

                                    }

                                    @Override
                                    public void onRequestEnd() {
                                    }
                                }).error(new IError() {
                            @Override
                            public void onError(int code, JSONObject errorJsonObject) {
                                ToastTip.show(errorJsonObject.getString("msg"));
                            }
                        }).failure(new IFailure() {
                            @Override
                            public void onFailure() {

                            }
                        }).success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // After the download the same local-file check runs again; the
                                // failure toast shows only if the check ran and no file is at the
                                // expected path even then.
                                isOpenChecked = false;
                                openPDFLookPageWithPermissions();
                                if(isOpenChecked && !isOpenSuccess){
                                    ToastTip.show("PDF文件打开失败");
                                }
                            }
                        }).build().send(HttpMethod.DOWNLOAD);
                    }
                }
            }
        });

        TextView tv_operate = findViewById(R.id.tv_operate);
        tv_operate.setVisibility(View.INVISIBLE);

        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        TextView tv_title = findViewById(R.id.tv_title);

        ry_photo = findViewById(R.id.ry_photo);
        // Two columns; getSpanSize below gives every photo one span, so photos sit two per row.
        ry_photo.setLayoutManager(new GridLayoutManager(Supplies.getApplicationContext(), 2));

        tv_title.setText("已完成检测任务");

        photoDownloadAdapter = new PhotoDownloadAdapter(photoList);
        photoDownloadAdapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int orientation) {
                return 1;
            }
        });
        photoDownloadAdapter.setOnItemClickListener(this);
        ry_photo.setAdapter(photoDownloadAdapter);

        // The "id" extra is sent without a check; photoList starts empty here because this is
        // getData's only caller.
        getData(getIntent().getStringExtra("id"));

    }

    /**
     * Runs from the dispatcher once storage permissions are held; the tapped photo's full URL
     * becomes the path of a LocalMedia passed under the "LOCALMEDIA" extra.
     */
    void startLookImageActivity(){
        if(multipleItemEntity != null){
            Intent intent = new Intent(FinishQaCheckTaskDetailsActivity.this, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath((String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA",localMedia);
            startActivity(intent);
        }else {
            ToastTip.show("查看图片详情失败");
        }
    }

    public void startLookImageActivityWithCheck(){
        FinishQaCheckTaskDetailsActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    private void openPDFLookPageWithPermissions(){
        FinishQaCheckTaskDetailsActivityPermissionsDispatcher.openPDFLookPageWithPermissionCheck(this);
    }

    /**
     * Forwards the grant result so the dispatcher can resume the action whose request code came
     * back, 18 for the PDF and 19 for an image.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FinishQaCheckTaskDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Looks for the report under the external storage directory by its file name alone; on Android
     * File.separator is "/", so a pdfPath of "report/qa/a.pdf" gives the name "a.pdf" and the path
     * <storage>/a.pdf. If that file exists, LookPDFActivity is started with it in the "path"
     * extra, and isOpenSuccess records whether this happened.
     */
    void openPDFLookPage(){
        // Set on entry, so it marks that this check really ran rather than a permission request
        // being issued in its place.
        isOpenChecked = true;
        String fileName = StringUtils.substringAfterLast(pdfPath,File.separator); //获取pdf文件名
        String filePath = FileUtil.getExternalStoragePath() + File.separator + fileName;
        File file = new File(filePath);
        if(file.exists()){
            Intent intent = new Intent(FinishQaCheckTaskDetailsActivity.this,  LookPDFActivity.class);
            intent.putExtra("path", filePath);
            startActivity(intent);
            isOpenSuccess = true;
        }else{
            isOpenSuccess = false;
        }
    }

    /**
     * Sends GET /qc/getQCTaskDetails with the task id. Server errors toast the response's "msg",
     * transport failures toast a generic retry message, and only the success callback touches the
     * views and photoList.
     */
    private void getData(String id){
        HttpClient.builder().params("id",id)
                .url("/qc/getQCTaskDetails").owner(FinishQaCheckTaskDetailsActivity.this).request(new IRequest() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject errorJsonObject) {
                ToastTip.show(errorJsonObject.getString("msg"));
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastTip.show("获取详情失败，请稍后重试");
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject resultJsonObject = JSON.parseObject(response);
                JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                String userName = dataJsonObject.getString("userName");
                String boxCode = dataJsonObject.getString("boxCode");
                String sn = dataJsonObject.getString("sn");
                pdfPath = dataJsonObject.getString("pdfPath");
                String subordinateCompany = dataJsonObject.getString("subordinateCompany");
                JSONArray jsonArray = dataJsonObject.getJSONArray("images");  //图片的相对路径
                et_qacompany.setInputText(subordinateCompany);
                et_boxcode.setInputText(boxCode);
                et_qaperson.setInputText(userName);
                et_serial.setInputText(sn);
                // Shows the part after the first "/", so "report/qa/a.pdf" appears as "qa/a.pdf",
                // while openPDFLookPage keys on the part after the last separator, "a.pdf".
                et_reportname.setInputText(StringUtils.substringAfter(pdfPath,"/"));
                int size = jsonArray.size();
                for(int i =0;i<size;i++){
                    String photoPath = jsonArray.getString(i);
                    // Blank image entries are dropped, so the grid can hold fewer items than the
                    // array.
                    if(!StringUtils.isEmpty(photoPath)){
                        // Each image path from the server is relative, so the BASE_URL
                        // configuration value is prefixed to form the full URL stored as
                        // PHOTO_PATH.
                        MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                .setField(MultipleFields.ITEM_TYPE, ItemType.DOWNLOAD_PHOTO)
                                .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+photoPath)  //显示图片需要添加前缀
                                .build();
                        photoList.add(multipleItemEntity);
                    }
                }
                // A single full refresh after the loop rather than one per added item.
                photoDownloadAdapter.notifyDataSetChanged();
            }
        }).build().send(HttpMethod.GET);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick has already run; only the back button is handled here, and any other id
        // does nothing more.
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The entity is stored in the field before the permission check because
        // startLookImageActivity takes no argument and may run only later, from
        // onRequestPermissionsResult.
        multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
        startLookImageActivityWithCheck();
    }




}
