/*
 * Shows the signed-in user's profile, read from configuration as JSON text, plus a QR code of the
 * user id, and offers logout. onCreate binds every view first. Only when the stored user id is
 * non-empty does it fill the fields through initData and render the QR bitmap. The logout button
 * opens a confirmation popup whose Yes callback starts LoginActivity in a cleared task.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.popup.ConfirmPopup;

import org.apache.commons.lang3.StringUtils;

import qiu.niorgai.StatusBarCompat;

public class PersonInfoActivity extends BaseActivity {


    /**
     * JSON object text holding the profile fields; initData parses it.
     */
    private String userInfo;
    /**
     * User id from configuration. It gates the data fill and is also the QR code content.
     */
    private String userId;
    private TextView tv_role;
    private TextView tv_id;
    private TextView tv_name;
    private ImageView iv_personqrcode;
    private TextView tv_carcode;
    private TextView tv_servicescompany;
    private LinearLayout ll_carcode_container;
    private TextView tv_phone;
    private TextView tv_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is set before the layout is inflated.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#191B3A"));
        setContentView(R.layout.activity_personinfo);
        ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
        userId = (String) Supplies.getConfiguration(GlobalConfigKeys.USERID);
        userInfo = (String) Supplies.getConfiguration(GlobalConfigKeys.USERINFO);
        tv_company = findViewById(R.id.tv_company);
        tv_carcode = findViewById(R.id.tv_carcode);
        ll_carcode_container = findViewById(R.id.ll_carcode_container);
        tv_servicescompany = findViewById(R.id.tv_servicescompany);
        tv_role = findViewById(R.id.tv_role);
        tv_id = findViewById(R.id.tv_id);
        tv_name = findViewById(R.id.tv_name);
        iv_personqrcode = findViewById(R.id.iv_personqrcode);
        tv_phone = findViewById(R.id.tv_phone);
        // initData runs only with a non-empty id, and it expects userInfo to hold a JSON object
        // whenever the id is set.
        if (!StringUtils.isEmpty(userId)) {
            initData();
        }
        if (!StringUtils.isEmpty(userId)) {
            // Encodes the id synchronously on the main thread into a QR bitmap of size 200.
            Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(userId, 200);
            // The in-memory bitmap goes through Glide with center crop, tied to the application
            // context rather than this activity.
            Glide.with(Supplies.getApplicationContext()).load(bitmap).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_personqrcode);
        }
    }

    private void initData() {
        // getString returns null for a key the JSON lacks, so that field's text view receives
        // null.
        JSONObject userObj = JSON.parseObject(userInfo);
        String serviceCompany = userObj.getString("serviceCompany");
        tv_servicescompany.setText(serviceCompany);

        String subordinateCompany = userObj.getString("subordinateCompany");
        tv_company.setText(subordinateCompany);

        String position = userObj.getString("position");
        tv_role.setText(position);

        String idCard = userObj.getString("idCard");
        String plateNum = userObj.getString("plateNum");//车牌
        // isEmpty is true for both null and "". A missing or blank plate hides the whole plate row
        // with GONE, removing its space; otherwise the row is shown with the plate.
        if (StringUtils.isEmpty(plateNum)) {
            ll_carcode_container.setVisibility(View.GONE);
        } else {
            ll_carcode_container.setVisibility(View.VISIBLE);
            tv_carcode.setText(plateNum);
        }
        tv_id.setText(idCard);
        String name = userObj.getString("name");
        tv_name.setText(name);
        String phone = userObj.getString("phone");
        tv_phone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_logout:
                ConfirmPopup confirmPop = new ConfirmPopup(this);
                confirmPop.setConfirText("是否确认注销？");
                confirmPop.setYesText("确认");
                confirmPop.setNoText("放弃");
                // Only Yes has a handler; choosing No runs nothing here.
                confirmPop.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack() {
                    @Override
                    public void Yes() {
                        Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
                        //Flags：
                        //FLAG_ACTIVITY_NEW_TASK 设置过后，重新开启一个activity
                        //FLAG_ACTIVITY_CLEAR_TASK 设置过后，会清除之前存在的activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                confirmPop.show();
                break;
        }
    }
}
