/*
 * Shows the details of a finished send-back courier task. onCreate sets up the top bar, the detail
 * views and a two-column photo grid, then getData loads the task named by the intent's "id" extra.
 * The response fills the text fields, the functional-status radio and up to two photo entries, the
 * courier slip and the product photo, which the grid shows through
 * expressTaskDownloadPhotoAdapter. Tapping a photo stores it and opens the image viewer through
 * FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher, whose permission results are
 * forwarded from onRequestPermissionsResult.
 */
package com.pelnotra.supplieshousekeeper.activitys.qa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.LookImageActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpressTaskDownloadPhotoAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyRadioView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**完成寄回快递详情页面**/

public class FinishSendBackExpressTaskDetailsActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "FinishSendBackExpressTaskDetailsActivity";

    private MyClickEditView tv_check_unit;
    private MyClickEditView tv_send_express_person;
    private MyClickEditView tv_receive_person;
    private MyClickEditView tv_boxcode;
    private MyClickEditView tv_serial;
    private MyClickEditView tv_expresscompany;
    private MyClickEditView tv_expresscode;
    private MyRadioView radio_function;

    private RecyclerView rv_photo;
    private ExpressTaskDownloadPhotoAdapter expressTaskDownloadPhotoAdapter;

    /**
     * Backing list of the adapter; getData appends to it and then notifies the adapter, so this
     * same list object must stay in place.
     */
    private ArrayList<MultipleItemEntity> photoList = new ArrayList<>();

    private MultipleItemEntity multipleItemEntity;  //点击的图片item


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_send_back_express_taskdetails);

        // rl_back, tv_title and tv_operate are not declared in this class, so they are fields
        // inherited from BaseActivity, and because this class passes itself as the click listener,
        // a superclass supplies View.OnClickListener. They are assigned before setTopBarTitle and
        // hideTopBarOperateName are called.
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);

        radio_function = findViewById(R.id.radio_function);
        
        setTopBarTitle("已完成寄回任务");
        hideTopBarOperateName();

        tv_check_unit = findViewById(R.id.tv_check_unit);
        tv_send_express_person = findViewById(R.id.tv_send_express_person);
        tv_receive_person = findViewById(R.id.tv_receive_person);
        tv_boxcode = findViewById(R.id.tv_boxcode);
        tv_serial = findViewById(R.id.tv_serial);
        tv_expresscompany = findViewById(R.id.tv_expresscompany);
        tv_expresscode = findViewById(R.id.tv_expresscode);

        rv_photo = findViewById(R.id.rv_photo);

        expressTaskDownloadPhotoAdapter = new ExpressTaskDownloadPhotoAdapter(photoList);
        expressTaskDownloadPhotoAdapter.setOnItemClickListener(this);
        // Two-column grid for at most two photo entries.
        rv_photo.setLayoutManager(new GridLayoutManager(this,2));
        rv_photo.setAdapter(expressTaskDownloadPhotoAdapter);

        getData();
    }

    /**
     * Reads the "id" extra itself; a null or empty id closes the page instead of sending a
     * request.
     */
    private void getData(){
        String id = getIntent().getStringExtra("id");
        if(StringUtils.isEmpty(id)){
            ToastTip.show("获取详情失败，请稍后重试");
            // The page closes 1000 ms later through the shared Supplies handler rather than at
            // once, so it stays on screen for a second after the toast.
            Supplies.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);
            // Returning here keeps the request from being sent without an id.
            return;
        }
        // Sends GET /qc/getSendCourierTaskDetails. Server errors toast the response's "msg",
        // transport failures toast the generic retry message, and only the success callback
        // touches the views and photoList.
        HttpClient.builder().params("id",id)
                .url("/qc/getSendCourierTaskDetails").owner(FinishSendBackExpressTaskDetailsActivity.this).request(new IRequest() {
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
                String boxCode = dataJsonObject.getString("boxCode");
                String qcName = dataJsonObject.getString("qcName");
                String receiveUser = dataJsonObject.getString("receiveUser");
                String sn = dataJsonObject.getString("sn");
                // fastjson's getIntValue yields 0 for a missing key, so a missing status ends up
                // as false for the radio below.
                int functionStatus = dataJsonObject.getIntValue("functionStatus");
                tv_check_unit.setInputText(qcName);
                // The sender comes from the app configuration, not from the response.
                tv_send_express_person.setInputText((String) Supplies.getConfiguration(GlobalConfigKeys.USERNAME));  //当前登入的用户名
                tv_receive_person.setInputText(receiveUser);
                tv_boxcode.setInputText(boxCode);
                tv_serial.setInputText(sn);
                String newCourierNum = dataJsonObject.getString("newCourierNum");
                String courierCompany = dataJsonObject.getString("courierCompany");
                tv_expresscompany.setInputText(courierCompany);
                tv_expresscode.setInputText(newCourierNum);
                tv_boxcode.setInputText(boxCode);
                // Passes true only for exactly 1; 0, 2 or any other value passes false.
                radio_function.setChooseYes(functionStatus==1 ? true : false);
                String photoPath= dataJsonObject.getString("productImg"); //产品照片
                String courierImg = dataJsonObject.getString("courierNumberImg");  //快递单号地址

                // The courier slip is added before the product photo, so it takes the first grid
                // cell. Each entry is added only when its relative path is non-empty and is
                // prefixed with BASE_URL, giving 0, 1 or 2 items.
                if(!StringUtils.isEmpty(courierImg)){
                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                            .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                            .setField(MultipleFields.TEXT, "快递面单照")
                            .setField(MultipleFields.REMARK_PHOTO_NAME, "（单号）")
                            .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+courierImg)
                            .build();
                    photoList.add(multipleItemEntity);
                }


                if(!StringUtils.isEmpty(photoPath)){
                    MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                            .setField(MultipleFields.ITEM_TYPE, ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                            .setField(MultipleFields.TEXT, "产品照片")
                            .setField(MultipleFields.REMARK_PHOTO_NAME, "（产品串号）")
                            .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+photoPath)
                            .build();
                    photoList.add(multipleItemEntity);
                }

                // A single refresh after both checks.
                expressTaskDownloadPhotoAdapter.notifyDataSetChanged();
            }
        }).build().send(HttpMethod.GET);
    }



    /**
     * Builds the viewer intent from the tapped entry: its full URL becomes the LocalMedia path
     * under the "LOCALMEDIA" extra. If nothing has been tapped yet, a failure toast is shown
     * instead.
     */
    void startLookImageActivity(){
        if(multipleItemEntity != null){
            Intent intent = new Intent(FinishSendBackExpressTaskDetailsActivity.this, LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath((String) multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA",localMedia);
            startActivity(intent);
        }else {
            ToastTip.show("查看图片详情失败");
        }
    }

    public void startLookImageActivityWithCheck(){
        FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }

    /**
     * Forwards the grant result to FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher,
     * the same class that startLookImageActivityWithCheck goes through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FinishSendBackExpressTaskDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void initPhotoSize(){
        MultipleItemEntity multipleItemEntity1 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT, "快递面单照（单号）")
                .setField(MultipleFields.TAG,1)
                .build();
        photoList.add(multipleItemEntity1);
        MultipleItemEntity multipleItemEntity2 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT, "原始唛头照（箱号）")
                .setField(MultipleFields.TAG,2)
                .build();
        photoList.add(multipleItemEntity2);
        MultipleItemEntity multipleItemEntity3 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT, "开箱照（填充方式）")
                .setField(MultipleFields.TAG,3)
                .build();
        photoList.add(multipleItemEntity3);
        MultipleItemEntity multipleItemEntity4 = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT, "产品照片（产品串号）")
                .setField(MultipleFields.TAG,4)
                .build();
        photoList.add(multipleItemEntity4);

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped entry is kept in the field rather than passed along, since
        // startLookImageActivity takes no argument and reads it from there.
        multipleItemEntity = (MultipleItemEntity) adapter.getData().get(position);
        startLookImageActivityWithCheck();
    }

}
