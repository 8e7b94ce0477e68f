/*
 * Lets the user submit an error report for a scanned box. On creation, and again whenever the
 * fragment is unhidden, it reads the box QR code from its arguments and fills in the order number
 * and supplier from "/warehouse/open/getOrderAndSupCompany", along with the user name from
 * configuration. The commit button goes through the permissions dispatcher for location access.
 * commitErrorFeedBack then waits for a location fix, picks an endpoint by role, and posts the box
 * code, coordinates, status 0 and message. On success it shows a toast and finishes the activity
 * after 300 ms.
 */
package com.pelnotra.supplieshousekeeper.fragment.check;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.fragment.FragmentKey;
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

public class CheckFeedBackFragment extends BaseFragment {
    private MyClickEditView myview_ordernum;
    private MyClickEditView myview_openboxname;
    private MyClickEditView myview_suppliername;
    private MyEditView myEditview_errormsg;
    /**
     * Filled by getBundleData from the QRCODE argument and sent as boxCode in both the lookup and
     * the feedback request.
     */
    private String boxQRCode;
    /**
     * Sent as the status value of every feedback this fragment posts.
     */
    private static final int BOX_ERROR = 0;

    @Nullable
    @Override
    protected Object setLayout() {
        return R.layout.view_checkfeedback;
    }

    @Override
    protected void bindView(@Nullable Bundle savedInstanceState, View rootView) {
        myview_ordernum = rootView.findViewById(R.id.myview_ordernum);
        myview_openboxname = rootView.findViewById(R.id.myview_openboxname);
        myview_suppliername = rootView.findViewById(R.id.myview_suppliername);
        myEditview_errormsg = rootView.findViewById(R.id.myEditview_errormsg);
        Button bt_commit = rootView.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.resetLocation();
                startCommitErrorFeedBackWithCheck();
            }
        });

    }

    private void startCommitErrorFeedBackWithCheck() {
        // The dispatcher calls commitErrorFeedBack at once when both location permissions are
        // held, and otherwise only after the request result grants them.
        CheckFeedBackFragmentPermissionsDispatcher.commitErrorFeedBackWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so the dispatcher can run the pending commit when its request
        // code comes back granted.
        CheckFeedBackFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * Package-private so the permissions dispatcher can call it.
     */
    void commitErrorFeedBack() {
        // While no location is available and BaseActivity's attempt count is below 5, the method
        // re-posts itself every 200 ms. Once the count reaches 5 it gives up with a toast and
        // resets the count. This method never increments the count itself.
        if (!mActivity.getLocation()) {
            if (BaseActivity.getGetLocationNum() <5) {
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitErrorFeedBack();
                    }
                }, 200);
            } else {
                ToastTip.show("位置信息获取失败，异常反馈失败。");
                BaseActivity.resetLocationNum();
            }
        } else {
            // The attempt count is reset on success too, so the next commit starts polling from
            // zero.
            BaseActivity.resetLocationNum();
            String role = (String) (Supplies.getConfiguration(GlobalConfigKeys.ROLE));
            String url = "";
            // Role "3" posts to the warehouse endpoint, and roles "5" and "10" post to the
            // construction endpoint. Any other role, including a null one, leaves url empty and
            // stops at the check below.
            if ("3".equals(role)) {
                url = "/warehouse/open/saveOpenBoxResult";
            }
            if ("5".equals(role) || "10".equals(role)) {
                url = "/construction/open/saveOpenBoxResult";
            }
            if (StringUtils.isEmpty(url)) {
                ToastTip.show("反馈失败");
                return;
            }
            // A description is required; an empty one shows a prompt and sends nothing.
            String message = myEditview_errormsg.getInputText();
            if (StringUtils.isEmpty(message)) {
                ToastTip.show("请填写问题描述。");
                return;
            }
            // The coordinates come from static BaseActivity fields that are read once a location
            // is reported.
            HttpClient.builder()
                    .params("lng", BaseActivity.longitude)
                    .params("lat", BaseActivity.latitude)
                    .params("boxCode", boxQRCode)
                    .params("status", BOX_ERROR)
                    .params("message", message)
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
                        public void onError(int code, JSONObject msg) {
                            // Server errors show the response's msg text; network failures are
                            // ignored silently.
                            ToastTip.show(msg.getString("msg"));
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {

                        }
                    })
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            ToastTip.show("异常反馈成功");
                            // The host activity is closed 300 ms after the success toast, not
                            // immediately.
                            Supplies.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.finish();
                                }
                            },300);
                        }
                    })
                    .build()
                    .send(HttpMethod.POST);
        }
    }

    /**
     * The scanned code is stored under the QRCODE key name, which getBundleData reads back.
     */
    public static CheckFeedBackFragment newInstance(String info) {
        Bundle args = new Bundle();
        args.putString(FragmentKey.QRCODE.name(), info);
        CheckFeedBackFragment fragment = new CheckFeedBackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onCreate and on each unhide, so the box details are fetched again every time the
     * fragment becomes visible. A null or empty code skips the fetch.
     */
    public final void getBundleData() {
        Bundle args = getArguments();
        boxQRCode = args.getString(FragmentKey.QRCODE.name());
        if (!StringUtils.isEmpty(boxQRCode)) {
            getContent();
        }
    }

    private void getContent() {
        HttpClient.builder()
                .params("boxCode", boxQRCode)
                .url("/warehouse/open/getOrderAndSupCompany")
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
                    public void onError(int code, JSONObject msg) {
                        ToastTip.show(msg.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The order number and supplier come from the response, but the opener's
                        // name comes from the locally configured USERNAME.
                        JSONObject object = JSON.parseObject(response);
                        JSONObject data = object.getJSONObject("data");
                        String orderNum = data.getString("orderNum");
                        String orderNo = data.getString("orderCode");
                        String company = data.getString("company");
                        myview_ordernum.setInputText(orderNum);
                        String configName = (String) Supplies.getConfigurator().getLatteConfigs().get(GlobalConfigKeys.USERNAME);
                        myview_openboxname.setInputText(configName);
                        myview_suppliername.setInputText(company);
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible triggers a reload; hiding does nothing extra.
        if (!hidden) {
            getBundleData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }

    @Override
    public void onClick(View v) {

    }

}
