/*
 * Shows one transport task to the driver. It takes the task id from the launching intent and
 * renders that id as a QR code image. It then loads the task's details from the server and fills
 * in the text fields and a read-only list of box codes. The id field is set in onCreate before
 * getData reads it, and both the QR code and the request are skipped when the id is missing or
 * empty.
 */
package com.pelnotra.supplieshousekeeper.activitys.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.adapter.NoChooseGoodsAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DriverQRCodeActivity extends BaseActivity {
    private RecyclerView rv_box;
    private TextView tv_carcode;
    private TextView tv_companyname;
    private TextView tv_dingdan;
    private TextView tv_boxnum;
    private String transportTaskId;
    private ArrayList<MultipleItemEntity> boxList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driverqrcode);
        // The top bar's operate button is hidden rather than removed, so the title stays where the
        // layout puts it.
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("运输任务");
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rv_box = findViewById(R.id.rv_box);
        ImageView qrcodeview = findViewById(R.id.iv_qrcode);
        tv_companyname = findViewById(R.id.tv_companyname);
        tv_dingdan = findViewById(R.id.tv_dingdan);
        tv_carcode = findViewById(R.id.tv_carcode);
        tv_boxnum = findViewById(R.id.tv_boxnum);
        // The id is expected under the "transportTaskId" extra; if it is absent, the screen shows
        // only its static layout.
        transportTaskId = getIntent().getStringExtra("transportTaskId");
        if(!StringUtils.isEmpty(transportTaskId))
        {
            // Encodes the raw task id string into a 200-pixel square QR bitmap on the calling
            // thread.
            Bitmap qrcode = QRCodeEncoder.syncEncodeQRCode(transportTaskId, 200);
            // Glide displays the in-memory bitmap with centerCrop scaling. It uses the application
            // context, so the load is not tied to this activity's lifecycle.
            Glide.with(Supplies.getApplicationContext()).load(qrcode).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(qrcodeview);
        }
        getData();
    }

    /**
     * Makes a GET request to /driver/getShipTaskInfo with taskId set to the intent's id. The
     * request is owned by this activity. Both an error response and a transport failure show the
     * same retry toast.
     */
    private void getData() {
        if(!StringUtils.isEmpty(transportTaskId))
        {
            HttpClient.builder().params("taskId",transportTaskId).url("/driver/getShipTaskInfo").owner(this)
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
                        public void onError(int errorCode, JSONObject object) {
                            ToastTip.show("获取运输任务失败,请重新获取");
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            ToastTip.show("获取运输任务失败,请重新获取");
                        }
                    })
                    .success(new ISuccess() {
                        // Created on the first successful response and attached to the
                        // RecyclerView; it wraps boxList itself rather than a copy.
                        private NoChooseGoodsAdapter noChooseGoodsAdapter;
                        @Override
                        public void onSuccess(String response) {
                            // The response is expected to look like
                            // {"data":{"boxs":[{"boxCode":...}],"taskInfo":{...}}}. Each box
                            // becomes a NO_CHOOSE list row whose TEXT is its boxCode.
                            JSONObject object = JSON.parseObject(response);
                            JSONObject data = object.getJSONObject("data");
                            JSONArray boxs = data.getJSONArray("boxs");
                            int size = boxs.size();
                            for(int i=0;i<size;i++)
                            {
                                JSONObject jsonObject = boxs.getJSONObject(i);
                                String boxCode = jsonObject.getString("boxCode");
                                MultipleItemEntity build = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.NO_CHOOSE)
                                        .setField(MultipleFields.TEXT, boxCode)
                                        .build();
                                // boxList is never cleared, so each successful response appends to
                                // the rows already there; onCreate calls getData only once.
                                boxList.add(build);
                            }
                            // The summary fields are read as strings and shown as they are, with
                            // no number formatting.
                            JSONObject task_data = data.getJSONObject("taskInfo");
                            String orderCode = task_data.getString("orderId");
                            String driverCompany = task_data.getString("driverCompany");
                            String shipBoxCount = task_data.getString("shipBoxCount");
                            String shipPalletCount = task_data.getString("shipPalletCount");
                            String plateNum = task_data.getString("plateNum");
                            tv_carcode.setText("运输车辆："+plateNum);
                            tv_companyname.setText("发货公司："+driverCompany);
                            tv_dingdan.setText("订单号："+orderCode);
                            // For example, shipPalletCount "3" and shipBoxCount "12" produce
                            // "共计:3托,12箱".
                            tv_boxnum.setText("共计:"+shipPalletCount+"托,"+shipBoxCount+"箱");
                            noChooseGoodsAdapter = new NoChooseGoodsAdapter(boxList);
                            // The layout manager and adapter are set only after the data arrives,
                            // so the list is empty until the request succeeds.
                            rv_box.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
                            rv_box.setAdapter(noChooseGoodsAdapter);
                        }
                    }).build().send(HttpMethod.GET);
        }
    }

    /**
     * The super call runs first so BaseActivity can handle its shared views; the back row then
     * closes this screen.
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
}
