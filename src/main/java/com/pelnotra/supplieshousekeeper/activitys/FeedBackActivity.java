/*
 * Shows a feedback form with a content field and a contact field, and cuts the content to 200
 * characters while it is typed. Tapping the top-bar operate text checks that content is not empty,
 * then posts both fields to the server. The screen closes only once the server accepts the post.
 * The back area and the operate text both use this activity as their click listener, and onClick
 * tells them apart by view id.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import org.apache.commons.lang3.StringUtils;

public class FeedBackActivity extends BaseActivity {
    private EditText feedback;
    private EditText contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        TextView tv_title = findViewById(R.id.tv_title);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        TextView tv_operate = findViewById(R.id.tv_operate);
        // The shared top-bar operate text is shown here and labelled as the submit action, so its
        // click is what triggers postData.
        tv_operate.setVisibility(View.VISIBLE);
        tv_operate.setText("提交");
        rl_back.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        tv_title.setText("意见反馈");
        feedback = findViewById(R.id.feedback);
        contact = findViewById(R.id.contact);
        // Only the content field has a length limit; the contact field is sent as typed.
        feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Calling setText from inside this watcher runs it again, but the second pass sees
            // exactly 200 characters and stops. For example, pasting 250 characters keeps
            // characters 0 to 199.
            @Override
            public void afterTextChanged(Editable s) {
                // 判断EditText的字符长度
                if (s.length() > 200){
                    // 设置新的字符的长度
                    feedback.setText(s.subSequence(0, 200));
                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue after the kept text.
                    feedback.setSelection(feedback.getText().length());
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two handled cases fall through without any action.
        switch (view.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_operate:
                // isEmpty treats only "" as empty, so content made only of spaces passes and is
                // posted; an empty contact is allowed.
                if (StringUtils.isEmpty(feedback.getText().toString())){
                    ToastTip.show("请输入反馈内容");
                }else{
                    postData();
                }
                break;
        }
    }

    // 提交反馈
    private void postData(){
        // Posts the content and contact to /feedback. On success it shows a toast and closes the
        // screen. Errors and failures show a toast to the user.
        HttpClient.builder()
                .params("content",feedback.getText().toString())
                .params("contact",contact.getText().toString())
                .url("/feedback")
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
                        ToastTip.show("反馈提交失败，请稍后重试");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("反馈提交失败，请稍后重试");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSON.parseObject(response);
                        ToastTip.show("反馈成功");
                        finish();
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }
}
