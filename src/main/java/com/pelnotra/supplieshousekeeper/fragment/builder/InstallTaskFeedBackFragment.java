/*
 * Shows an error-feedback form for an install task whose scan found missing serial numbers. In
 * onCreate it keeps the host activity only when that is an InstallTaskVerifyActivity. bindView
 * fills the form from that activity. Pressing commit checks both fields, POSTs the box code and
 * message to "/construction/install/saveInstallErrorFeedback", and on success opens
 * InstallDetailsActivity flagged as an error case.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallDetailsActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskVerifyActivity;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyClickEditView;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class InstallTaskFeedBackFragment extends BaseFragment {

    private MyClickEditView et_boxcode;
    private MyEditView et_errordescribe;
    private Button bt_commit;
    private InstallTaskVerifyActivity installTaskVerifyActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof InstallTaskVerifyActivity) {
            // installTaskVerifyActivity stays null under any other host, and bindView calls it
            // directly, so this fragment needs an InstallTaskVerifyActivity host.
            installTaskVerifyActivity = (InstallTaskVerifyActivity) activity;
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_installtaskfeedback;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        et_boxcode = rootView.findViewById(R.id.et_boxcode);
        et_errordescribe = rootView.findViewById(R.id.et_errordescribe);
        bt_commit = rootView.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        et_boxcode.setInputText(installTaskVerifyActivity.getBoxCode());
        // The unscanned serials are joined with commas. For example, a list of A and B gives
        // "序列号：A,B未找到。", which the user may edit before committing.
        et_errordescribe.setInputText("序列号："+StringUtils.join(installTaskVerifyActivity.getNoScanCodeList(),",")+"未找到。");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_commit) {
            commitFeedBackError();
        }
    }

    private void commitFeedBackError() {
        // Either field being empty shows a toast and returns before any request is built.
        if (StringUtils.isEmpty(et_boxcode.getText())) {
            ToastTip.show("箱码不能为空");
            return;
        }
        if (StringUtils.isEmpty(et_errordescribe.getInputText())) {
            ToastTip.show("问题描述不能为空");
            return;
        }
        // The request sends boxCode and message as parameters. The request-start and request-end
        // hooks do nothing.
        HttpClient.builder().params("boxCode", et_boxcode.getText()).params("message", et_errordescribe.getInputText()).url("/construction/install/saveInstallErrorFeedback").owner(this).request(new IRequest() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // Server-side errors show the "msg" text from the error body. Transport failures
                // show a fixed message instead.
                ToastTip.show(msg.getString("msg"));
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                ToastTip.show("异常反馈失败");
            }
        }).success(new ISuccess() {
            @Override
            public void onSuccess(String result) {
                ToastTip.show("异常反馈成功");
                Intent intent = new Intent(mActivity, InstallDetailsActivity.class);
                // The box code passed on comes from the host activity, not from the possibly
                // edited text field.
                intent.putExtra("BOXCODE", installTaskVerifyActivity.getBoxCode());
                intent.putExtra("ISERROR", true);
                mActivity.startActivity(intent);
            }
        }).build().send(HttpMethod.POST);
    }
}
