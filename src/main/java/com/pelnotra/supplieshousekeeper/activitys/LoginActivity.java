/*
 * Sign-in screen that opens first. onCreate swaps in the login form. Until agreement is stored in
 * the "login" preferences, it also shows the privacy dialog, and cancelling that dialog closes the
 * screen. login checks the phone and password locally and posts them to /login. On success it
 * stores the token, role, user id, user info, name and company, then opens the role's home screen
 * chosen by getHomeActivity and closes itself. Other screens also use getHomeActivity to return
 * home after a task.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.admin.TransferAndRepairAdminMapActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.entityadmin.EntityAdminMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareGoodMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.qa.QaCheckMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.repairman.RepairManMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodMainActivity;
import com.pelnotra.supplieshousekeeper.activitys.supperadmin.SupperAdminMapActivity;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferMainActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.RoleType;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.dialog.PrivacyDialogFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.VerifyUtils;
import com.pelnotra.supplieshousekeeper.util.file.SharedPreferencesUitl;

import org.apache.commons.lang3.StringUtils;

/**
 * Launcher. Signs the user in, stores the login state that the other screens read and opens the
 * home screen of the user's role. The privacy dialog shows until the user agrees once.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Key of the agreement flag in the "login" preferences. Once the flag is true, the dialog is
     * not shown again.
     */
    private static final String PRIVACY_AGREED = "privacyAgreed";
    private EditText et_phone;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces activity_base, so the top bar that BaseActivity bound is not on this screen.
        setContentView(R.layout.activity_login);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        final SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        if (!preferences.getBoolean(PRIVACY_AGREED, false)) {
            // Cancel closes the screen without storing anything, so the dialog comes back on the
            // next launch. Only Confirm stores the flag.
            PrivacyDialogFragment.create().setConcelAndConfirmListener(new PrivacyDialogFragment.ConcelAndConfirmListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    // apply writes to disk in the background, but getBoolean sees the new value at
                    // once.
                    preferences.edit().putBoolean(PRIVACY_AGREED, true).apply();
                }
            }).showDialog(getFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these three fall through with no action.
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }

    private void login() {
        // The phone number is trimmed before the checks, so leading or trailing spaces do not fail
        // the format test.
        String phone = et_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastTip.show("手机号不能为空");
            return;
        }
        // Emptiness is checked first so the user sees the more specific message. isMobilePhone
        // decides whether the format is valid.
        if (!VerifyUtils.isMobilePhone(phone)) {
            ToastTip.show("手机号格式异常");
            return;
        }
        // The password is not trimmed, so any spaces are sent as typed.
        String password = et_password.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastTip.show("密码不能为空");
            return;
        }
        HttpClient.builder()
                .params("phone", phone)
                .params("password", password)
                .url("/login")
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
                        // On an error reply, the server's msg field is shown as it comes.
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("登录失败，请检查网络");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply must carry a data object holding userInfo, token, role and
                        // userId.
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        // The token is saved through SharedPreferencesUitl. The role, ids and user
                        // info go into the in-memory configuration that other screens read.
                        SharedPreferencesUitl.saveLoginToken(data.getString("token"));
                        // USERNAME and SUOSHU_COMPANY are written straight into the same map that
                        // getLatteConfigs returns, alongside the values set through the
                        // configurator's setters.
                        Supplies.getConfigurator()
                                .withUserRole(data.getString("role"))
                                .withUserId(data.getString("userId"))
                                .withUserInfo(userInfo.toJSONString())
                                .getLatteConfigs().put(GlobalConfigKeys.USERNAME, userInfo.getString("name"));
                        Supplies.getConfigurator().getLatteConfigs()
                                .put(GlobalConfigKeys.SUOSHU_COMPANY, userInfo.getString("subordinateCompany"));
                        Class<?> home = getHomeActivity(data.getString("role"));
                        // If the role has no home screen, the user stays on the login screen and
                        // sees a message. Nothing stored above is cleared.
                        if (home == null) {
                            ToastTip.show("该角色暂无可用功能");
                            return;
                        }
                        startActivity(new Intent(LoginActivity.this, home));
                        // finish removes the login screen, so Back from the home screen does not
                        // return to it.
                        finish();
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }

    /**
     * The home screen of each role code, or null for a code without one.
     */
    static Class<?> getHomeActivity(String role) {
        // Needed because a switch on a null String throws NullPointerException.
        if (role == null) {
            return null;
        }
        switch (role) {
            case RoleType.SUPPERADMIN:
                return SupperAdminMapActivity.class;
            case RoleType.PREPARE:
                return PrepareGoodMainActivity.class;
            case RoleType.SEND:
                return SendGoodMainActivity.class;
            case RoleType.GOODSADMIN:
                return EntityAdminMainActivity.class;
            case RoleType.TRANSPORTDRIVER:
                return DriverMainActivity.class;
            case RoleType.WORKER:
                return BuilderMainActivity.class;
            case RoleType.CHECKER:
                return QaCheckMainActivity.class;
            case RoleType.TRANSFER:
                return TransferMainActivity.class;
            // The two admin roles share one map screen.
            case RoleType.TRANSFER_ADMIN:
            case RoleType.REPAIRMAN_ADMIN:
                return TransferAndRepairAdminMapActivity.class;
            case RoleType.REPAIRMAN:
                return RepairManMainActivity.class;
            // Unknown codes return null, and each caller has to handle that case.
            default:
                return null;
        }
    }
}
