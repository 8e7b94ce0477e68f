/*
 * Shows the profile page. It reads the stored user-info JSON from the global configuration and
 * shows its name field. Taps on the profile rows open their own pages. Logout asks for
 * confirmation in a popup, then starts the login page in a fresh, cleared task.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.ui.popup.ConfirmPopup;

public class UserActivity extends BaseActivity {
    private TextView name;
    private Button bt_logout;
    /**
     * JSON text read from GlobalConfigKeys.USERINFO in onCreate; only its name field is shown.
     */
    private String userInfo;//用户信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        TextView title = findViewById(R.id.tv_title);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView operate = findViewById(R.id.tv_operate);
        operate.setVisibility(View.INVISIBLE);
        name = findViewById(R.id.content_name);
        rl_back.setOnClickListener(this);
        title.setText("我的");
        RelativeLayout rl_name = findViewById(R.id.rl_name);
        RelativeLayout rl_qrcode = findViewById(R.id.rl_qrcode);
        RelativeLayout rl_feedback = findViewById(R.id.rl_feedback);
        RelativeLayout rl_privacy = findViewById(R.id.rl_privacy);
        rl_name.setOnClickListener(this);
        rl_qrcode.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_privacy.setOnClickListener(this);
        bt_logout = findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(this);
        // Cast to String, so the stored configuration value is expected to be JSON text, which is
        // parsed for the name.
        userInfo = (String) Supplies.getConfiguration(GlobalConfigKeys.USERINFO);
        JSONObject jsonObject = JSON.parseObject(userInfo);
        name.setText(jsonObject.getString("name"));
    }

    @Override
    public void onClick(View v) {
        // Assigned only by the navigation cases. The logout case builds its own Intent inside the
        // callback.
        Intent intent;
        switch (v.getId()){
            case R.id.bt_logout:{
                ConfirmPopup confirmPopup = new ConfirmPopup(this);
                confirmPopup.setConfirText("是否确认退出登录？");
                confirmPopup.setYesText("确认");
                confirmPopup.setNoText("放弃");
                // Only the Yes callback is set here, so nothing in this class runs when the other
                // choice is taken.
                confirmPopup.setOnConfirmCallBack(new ConfirmPopup.OnConfirmCallBack() {
                    @Override
                    public void Yes() {
                        Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task, so pressing
                        // back on the login page cannot lead back to this logged-in screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                confirmPopup.show();
                break;
            }
            case R.id.rl_back: {
                finish();
                break;
            }
            // Each remaining row opens its page on top of this one and leaves this page in the
            // back stack.
            case R.id.rl_name: {
                intent = new Intent(this,PersonInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_feedback: {
                intent = new Intent(this,FeedBackActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_qrcode: {
                intent = new Intent(this,DownQrCodeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_privacy: {
                intent = new Intent(this,PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


}
