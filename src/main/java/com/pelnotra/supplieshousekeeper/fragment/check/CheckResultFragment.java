/*
 * Shows the materials packed in one scanned box as an expandable tree, then lets the user confirm
 * the box or report a problem with it. The box code arrives through the arguments set by
 * newInstance. getBundleData runs on create and each time the fragment is shown again, and it
 * starts getGoods only while no tree is loaded yet. getGoods picks a warehouse or construction
 * endpoint by role, parses the reply on the shared thread pool and posts the finished nodes to the
 * adapter. Role also decides which buttons are visible; the confirm buttons POST status BOX_OK,
 * and the feedback buttons hand the box code to the feedback screen.
 */
package com.pelnotra.supplieshousekeeper.fragment.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.CheckResultNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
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
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Works inside a host activity (mActivity) that switches between check screens by
 * CheckFragmentType, so navigation back to scanning or on to feedback goes through
 * mActivity.showFragment instead of being done here.
 */
public class CheckResultFragment extends BaseFragment {

    /**
     * Sent as the "status" parameter by all three confirm requests (installCommit, install and
     * okClose).
     */
    public static final int BOX_OK = 1;

    /**
     * Filled by getBundleData from the arguments; used as the request parameter, as the title of
     * the tree's root node and as the extra passed to InstallTaskActivity.
     */
    private String boxQRCode;
    private RecyclerView ry_result;
    /**
     * Which of these are visible is set per role at the end of bindView, so each role sees only
     * its own confirm and feedback pair.
     */
    private Button bt_install, bt_errorfeedback, bt_okclose, bt_install_commit, bt_install_errorfeedback;

    /**
     * Created lazily by the first successful fetch; until then it is null, and its item count is
     * what getBundleData checks to avoid fetching twice.
     */
    private CheckResultNodeTreeAdapter checkResultNodeTreeAdapter;

    @Override
    protected Object setLayout() {
        return R.layout.view_checkresult;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        ry_result = rootView.findViewById(R.id.ry_result);
        ry_result.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        bt_errorfeedback = rootView.findViewById(R.id.bt_errorfeedback);
        bt_errorfeedback.setOnClickListener(this);
        bt_okclose = rootView.findViewById(R.id.bt_okclose);
        bt_okclose.setOnClickListener(this);
        bt_install_commit = rootView.findViewById(R.id.bt_install_commit);
        bt_install_commit.setOnClickListener(this);
        //无误后安装
        bt_install = rootView.findViewById(R.id.bt_install);
        bt_install.setOnClickListener(this);
        //错误反馈
        bt_install_errorfeedback = rootView.findViewById(R.id.bt_install_errorfeedback);
        bt_install_errorfeedback.setOnClickListener(this);
        // Roles "3" and "10" get the confirm-and-close pair, role "5" the install trio; any other
        // role keeps whatever visibility the layout declares.
        String role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        if ("3".equals(role) || "10".equals(role)) {
            bt_okclose.setVisibility(View.VISIBLE);
            bt_errorfeedback.setVisibility(View.VISIBLE);
            bt_install_commit.setVisibility(View.GONE);
            bt_install.setVisibility(View.GONE);
            bt_install_errorfeedback.setVisibility(View.GONE);
        }
        //安装
        if ("5".equals(role)) {
            bt_okclose.setVisibility(View.GONE);
            bt_errorfeedback.setVisibility(View.GONE);
            bt_install_commit.setVisibility(View.VISIBLE);
            bt_install.setVisibility(View.VISIBLE);
            bt_install_errorfeedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The code is stored under FragmentKey.QRCODE's name, the same key getBundleData reads back.
     */
    public static CheckResultFragment newInstance(String qrCode) {
        Bundle args = new Bundle();
        args.putString(FragmentKey.QRCODE.name(), qrCode);
        CheckResultFragment fragment = new CheckResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: on first creation the adapter is null, size stays 0 and a non-empty code triggers
     * getGoods; once a fetch has filled the adapter, size is above 0 and showing the fragment
     * again issues no request. The guard matters because the success path appends with addData, so
     * a second fetch would add a second root node.
     */
    public final void getBundleData() {
        Bundle arguments = getArguments();
        boxQRCode = arguments.getString(FragmentKey.QRCODE.name());
        int size = 0;
        if (checkResultNodeTreeAdapter != null)
            size = checkResultNodeTreeAdapter.getData().size();
        if (!StringUtils.isEmpty(boxQRCode)) {
            if (size <= 0)
                getGoods();//查询商品信息
        }
    }

    /**
     * The endpoint depends on role: "3" uses the warehouse path, "5" and "10" the construction
     * path. For any other role url stays empty, so a toast is shown and no request is sent.
     */
    private void getGoods() {
        String role = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        String url = "";
        if ("3".equals(role))
            url = "/warehouse/open/getBoxMaterielInfo";

        if ("5".equals(role) || "10".equals(role))
            url = "/construction/open/getBoxMaterielInfo";
        if (StringUtils.isEmpty(url)) {
            ToastTip.show("获取开箱物料信息失败");
            return;
        }
        HttpClient.builder()
                .params("boxCode", boxQRCode)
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
                    public void onError(int statusCode, JSONObject jsonObject) {
                        // Shows the server's own message, then after 300 ms returns the host to
                        // the scan screen so the user can try another box.
                        ToastTip.show(jsonObject.getString("msg"));
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showFragment(CheckFragmentType.CHECK_SCAN);
                            }
                        }, 300);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network-level failure gets a fixed message and the same delayed return
                        // to scanning as a server error.
                        ToastTip.show("获取箱码信息失败");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showFragment(CheckFragmentType.CHECK_SCAN);
                            }
                        }, 300);
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Parsing and node building run on the shared pool; only the finished list
                        // is handed back through the app handler, and the adapter is touched only
                        // inside that posted runnable.
                        BaseActivity.threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                // Expects "data" to be an array of objects, each with a "name" and
                                // a "children" array of objects that also have a "name".
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int size = jsonArray.size();
                                List<MyBaseExpandNode> entity = new ArrayList<>();
                                List<MyBaseExpandNode> data = new ArrayList<>();
                                // Example: data [{name:A, children:[{name:a1},{name:a2}]}] gives
                                // one SECOND_NODE "A" marked ISBOXNUM true, holding two THIRD_NODE
                                // leaves "a1" and "a2" marked ISBOXNUM false.
                                for (int i = 0; i < size; i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String name = json.getString("name");
                                    JSONArray children = json.getJSONArray("children");
                                    int childrenSize = children.size();
                                    List<MyBaseExpandNode> childrenData = new ArrayList<>();
                                    for (int j = 0; j < childrenSize; j++) {
                                        JSONObject innerJson = children.getJSONObject(j);
                                        String innerName = innerJson.getString("name");
                                        childrenData.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.THIRD_NODE).setField(ExpandNodeFields.ISBOXNUM, false).setField(ExpandNodeFields.TITLE, innerName));
                                    }
                                    data.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.SECOND_NODE).setField(ExpandNodeFields.TITLE, name).setField(ExpandNodeFields.ISBOXNUM, true).setField(ExpandNodeFields.CHILDNODE, childrenData));
                                }
                                // All second-level nodes hang under one root titled with the box
                                // code; expanding it up front lets the second level show without a
                                // tap.
                                MyBaseExpandNode node = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.CHECK_RESULT_FIRST_NODE).setField(ExpandNodeFields.TITLE, boxQRCode).setField(ExpandNodeFields.CHILDNODE, data);
                                node.setExpanded(true);
                                entity.add(node);
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is set on the RecyclerView only when it is
                                        // first created; later calls reuse it.
                                        if (checkResultNodeTreeAdapter == null) {
                                            checkResultNodeTreeAdapter = new CheckResultNodeTreeAdapter();
                                            ry_result.setAdapter(checkResultNodeTreeAdapter);
                                        }
                                        // addData appends rather than replaces, which is why
                                        // getBundleData refuses to fetch while data is present.
                                        checkResultNodeTreeAdapter.addData(entity);
                                        checkResultNodeTreeAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    /**
     * Only becoming visible triggers a reload check; hiding does nothing. The size guard in
     * getBundleData keeps an already loaded tree from being fetched again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getBundleData();
        }
    }

    @Override
    public void onClick(View v) {
        // The two feedback buttons, one per role group, lead to the same handler.
        switch (v.getId()) {
            case R.id.bt_errorfeedback://错误反馈
                errorFeedBack();
                break;
            case R.id.bt_okclose:
                okClose();
                break;
            case R.id.bt_install_commit:
                installCommit();
                break;
            case R.id.bt_install://无误后安装
                install();
                break;
            case R.id.bt_install_errorfeedback://错误反馈
                errorFeedBack();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the box code with status BOX_OK to the construction endpoint. On success it waits 500
     * ms after the toast before finishing the host activity; errors and failures only toast and
     * leave the screen open.
     */
    private void installCommit() {
        HttpClient.builder()
                .params("boxCode", boxQRCode)
                .params("status", BOX_OK)
                .url("/construction/open/saveOpenBoxResult")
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
                    public void onError(int statusCode, JSONObject jsonObject) {
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("确认失败");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastTip.show("确认成功");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.finish();
                            }
                        },500);
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }

    /**
     * Sends the same request as installCommit but, once the server accepts it, moves on instead of
     * just closing: after 500 ms it opens InstallTaskActivity with the box code as "boxCode" and
     * finishes the current activity.
     */
    private void install() {
        HttpClient.builder()
                .params("boxCode", boxQRCode)
                .params("status", BOX_OK)
                .url("/construction/open/saveOpenBoxResult")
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
                    public void onError(int statusCode, JSONObject jsonObject) {
                        ToastTip.show(jsonObject.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("开箱校验失败，无法安装。");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ToastTip.show("开箱校验成功，开始安装。");
                        Supplies.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(mActivity, InstallTaskActivity.class);
                                i.putExtra("boxCode", boxQRCode);
                                mActivity.startActivity(i);
                                mActivity.finish();
                            }
                        },500);
                    }
                })
                .build()
                .send(HttpMethod.POST);
    }

    /**
     * Confirmation of roles "3" (warehouse path) and "10" (construction path, like its fetch and
     * feedback). Server errors show their message, but a network failure shows nothing and leaves
     * the screen open.
     */
    private void okClose() {
        // Only role "10" uses the construction endpoint; every other role, including "3", falls to
        // the warehouse endpoint. equals works here on the uncast configuration value.
        String url = "10".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE)) ? "/construction/open/saveOpenBoxResult" : "/warehouse/open/saveOpenBoxResult";
        HttpClient.builder()
                .params("boxCode", boxQRCode)
                .params("status", BOX_OK)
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
                    public void onError(int statusCode, JSONObject jsonObject) {
                        ToastTip.show(jsonObject.getString("msg"));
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
                        // On success the toast shows first and the activity closes 300 ms later.
                        ToastTip.show("提交成功");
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

    /**
     * Sends the host to the feedback screen with the current box code; no request is made here.
     */
    private void errorFeedBack() {
        mActivity.showFragment(CheckFragmentType.CHEK_FEEBBACK, boxQRCode);
    }

    /**
     * The first load happens here because onHiddenChanged fires only when the hidden state
     * changes, not for the initial show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }
}
