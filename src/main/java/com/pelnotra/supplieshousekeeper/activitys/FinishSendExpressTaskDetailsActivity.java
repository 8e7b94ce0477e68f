/*
 * Shows read-only details of one finished express task. It reads the task id from the launching
 * intent and picks a detail endpoint by the stored user role. From the response it fills the
 * courier company, tracking number, box code and send-back choice, and lists up to four task
 * photos in a two-column grid. Tapping a photo stores the tapped row in multipleItemEntity and
 * runs the storage-permission check, after which startLookImageActivity opens the full image. The
 * adapter is built on photoList, so rows are added to that same list and the adapter is then
 * notified.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnotra.supplieshousekeeper.R;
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

/**
 * Implements OnItemClickListener so that taps on grid photos arrive in onItemClick.
 */
public class FinishSendExpressTaskDetailsActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "FinishSendExpressTaskDetailsActivity";
    private MyClickEditView tv_expresscode;
    private MyClickEditView select_expresscompanyname;
    private MyClickEditView tv_boxcode;
    private RecyclerView rv_photo;
    /**
     * The adapter reads this same list, so it must be changed in place; assigning a new list would
     * leave the grid showing the old one.
     */
    private ArrayList<MultipleItemEntity> photoList = new ArrayList<>();
    private ExpressTaskDownloadPhotoAdapter expressTaskDownloadPhotoAdapter;
    private MyRadioView radio_sendback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_send_express_task);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_operate = findViewById(R.id.tv_operate);
        radio_sendback = findViewById(R.id.radio_sendback);
        // The send-back choice stays hidden until the response sets it, so its default state is
        // never shown as real data. INVISIBLE, unlike GONE, keeps its space in the layout.
        radio_sendback.setVisibility(View.INVISIBLE);
        // The role is compared as a String, "6" or "3". Any other role leaves the title unchanged.
        String role = (String)Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        if("6".equals(role)){
            setTopBarTitle("已接收任务");
        }
        if("3".equals(role)){
            setTopBarTitle("已出库任务");
        }
        hideTopBarOperateName();
        tv_expresscode = findViewById(R.id.tv_expresscode);
        tv_boxcode = findViewById(R.id.tv_boxcode);
        select_expresscompanyname = findViewById(R.id.select_expresscompanyname);
        rv_photo = findViewById(R.id.rv_photo);
        expressTaskDownloadPhotoAdapter = new ExpressTaskDownloadPhotoAdapter(photoList);
        rv_photo.setLayoutManager(new GridLayoutManager(this,2));
        rv_photo.setAdapter(expressTaskDownloadPhotoAdapter);
        expressTaskDownloadPhotoAdapter.setOnItemClickListener(this);
        // getData runs after the adapter is attached, so rows added on success can be shown once
        // the adapter is notified.
        getData();
    }

    private void getData(){
        String id = getIntent().getStringExtra("id");
        // Without an id, no request is made. The toast is shown and the screen closes after 1000
        // ms through the shared handler.
        if(StringUtils.isEmpty(id)){
            ToastTip.show("获取详情失败，请稍后重试");
            Supplies.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        String role = (String)Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        // The two role checks are independent, and at most one can match. For any other role, for
        // example "1", url stays empty, the check below shows "获取数据失败" and returns, and the screen
        // stays open with empty fields.
        String url = "";
        // 出库角色
        if("3".equals(role)){
            url = "/warehouse/courier/getQCTaskDetails";
        }
        // 质检角色
        if("6".equals(role)){
            url = "/qc/getReceiveCourierTaskDetails";
        }
        if(StringUtils.isEmpty(url)){
            ToastTip.show("获取数据失败");
            return;
        }
        HttpClient.builder()
                .params("id",id)
                .url(url)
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
                        // Shows the server's own msg field from the error body.
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取详情失败，请稍后重试");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The fields are read from the nested data object. fastjson's getIntValue
                        // yields 0 when sendBack is absent, so the radio shows yes only for an
                        // exact 1.
                        JSONObject jsonObject = JSON.parseObject(response).getJSONObject("data");
                        String boxCode = jsonObject.getString("boxCode");
                        String courierNum = jsonObject.getString("courierNum");
                        String courierCompany = jsonObject.getString("courierCompany");
                        int sendBack = jsonObject.getIntValue("sendBack");
                        select_expresscompanyname.setInputText(courierCompany);
                        tv_expresscode.setInputText(courierNum);
                        tv_boxcode.setInputText(boxCode);
                        radio_sendback.setVisibility(View.VISIBLE);
                        radio_sendback.setChooseYes(sendBack == 1);
                        String productImg = jsonObject.getString("productImg");
                        String openBoxImg = jsonObject.getString("openBoxImg");
                        String shippingMarkImg = jsonObject.getString("shippingMarkImg");
                        String courierNumberImg = jsonObject.getString("courierNumberImg");
                        // Photos are added in a fixed order: waybill, shipping mark, open box,
                        // product. Any photo whose path is null or empty is skipped, so the grid
                        // holds zero to four rows. Each full path is the configured base URL
                        // followed by the returned relative path.
                        if(!StringUtils.isEmpty(courierNumberImg)){
                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE,ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.TEXT,"快递面单照")
                                    .setField(MultipleFields.REMARK_PHOTO_NAME,"（单号）")
                                    .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+courierNumberImg)
                                    .build();
                            // photoList is not cleared first; getData is called only once, from
                            // onCreate, so each photo appears once.
                            photoList.add(entity);
                        }
                        if(!StringUtils.isEmpty(shippingMarkImg)){
                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE,ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.TEXT,"原始唛头照")
                                    .setField(MultipleFields.REMARK_PHOTO_NAME,"（单号）")
                                    .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+shippingMarkImg)
                                    .build();
                            photoList.add(entity);
                        }
                        if(!StringUtils.isEmpty(openBoxImg)){
                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE,ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.TEXT,"开箱照")
                                    .setField(MultipleFields.REMARK_PHOTO_NAME,"（填充方式）")
                                    .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+openBoxImg)
                                    .build();
                            photoList.add(entity);
                        }
                        if(!StringUtils.isEmpty(productImg)){
                            MultipleItemEntity entity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE,ItemType.EXPRESS_TASK_DOWNLOAD_PHOTO)
                                    .setField(MultipleFields.TEXT,"产品照片")
                                    .setField(MultipleFields.REMARK_PHOTO_NAME,"（产品串号）")
                                    .setField(MultipleFields.PHOTO_PATH,Supplies.getConfiguration(GlobalConfigKeys.BASE_URL)+productImg)
                                    .build();
                            photoList.add(entity);
                        }
                        // A single notify after all the adds redraws the grid with every new row.
                        expressTaskDownloadPhotoAdapter.notifyDataSetChanged();
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    /**
     * Appends four rows of item type 12 with fixed labels, tags 1 to 4 and no photo path. It does
     * not notify the adapter, so a caller must do that for the rows to appear.
     */
    public void initPhotoSize(){
        MultipleItemEntity entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT,"快递面单照（单号）")
                .setField(MultipleFields.TAG,1)
                .build();
        photoList.add(entity);
        entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT,"原始唛头照（箱号）")
                .setField(MultipleFields.TAG,2)
                .build();
        photoList.add(entity);
        entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT,"开箱照（填充方式）")
                .setField(MultipleFields.TAG,3)
                .build();
        photoList.add(entity);
        entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 12)
                .setField(MultipleFields.TEXT,"产品照片（产品串号）")
                .setField(MultipleFields.TAG,4)
                .build();
        photoList.add(entity);
    }
    /**
     * Holds the row tapped last. It is set before the permission check because the image may open
     * only later, from the permission result, and must still be known then.
     */
    private MultipleItemEntity multipleItemEntity;
    /**
     * Package-private so that the permission dispatcher can call it. The null branch covers a call
     * before any photo was tapped. The row's remote path is wrapped in a LocalMedia and passed
     * under the "LOCALMEDIA" extra.
     */
    void startLookImageActivity() {
        if(multipleItemEntity != null) {
            Intent intent = new Intent(this,LookImageActivity.class);
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath((String)multipleItemEntity.getField(MultipleFields.PHOTO_PATH));
            intent.putExtra("LOCALMEDIA",localMedia);
            startActivity(intent);
        }else{
            ToastTip.show("查看图片详情失败");
        }
    }

    public void startLookImageActivityWithCheck(){
        FinishSendExpressTaskDetailsActivityPermissionsDispatcher.startLookImageActivityWithPermissionCheck(this);
    }
    /**
     * The super call runs first, then the result is forwarded so that a granted request reopens
     * the stored image.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FinishSendExpressTaskDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // position indexes the adapter's data; the cast relies on every row being a
        // MultipleItemEntity.
        multipleItemEntity = (MultipleItemEntity)adapter.getData().get(position);
        startLookImageActivityWithCheck();
    }
}
