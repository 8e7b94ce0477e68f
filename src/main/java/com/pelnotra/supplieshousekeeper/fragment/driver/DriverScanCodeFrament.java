/*
 * Turns scanned shipping-task codes into transport tasks for the driver. Each scanned code goes to
 * getTask, which looks the task up on the server. If the returned id is not yet in the inherited
 * codeLinkedHashSet, it adds an order row with its boxes to the child fragment's tree; deleting a
 * row takes its id back out of the set. When scanning ends, the permission dispatcher gates
 * createDriverTask on location access. That method waits for a location, sends one Transport per
 * task row, and on success opens DriverTaskActivity and closes the current activity.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.bean.Transport;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

//通过扫描发货任务二维码与货物二维码
public class DriverScanCodeFrament extends BaseScanCodeFragment {
    private static final String TAG = "BaseScanCodeFragment";

    /**
     * Set by getTask to the scanned code before the request goes out, so it holds that code even
     * when the lookup fails or turns out to be a duplicate.
     */
    private String currentTaskId = "";//当前获取的任务id

    /**
     * Owns the tree adapter whose rows createDriverTask reads; it is built in bindView, so it is
     * null until the view is bound.
     */
    private DriverScanCodeChildFrament driverScanCodeChildFrament;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState, rootView);
        tv_scan_tip_text.setText("请扫描上一环节任务码");
        setCommitText("获取运输任务");

        // The delete callback keeps codeLinkedHashSet matched to the rows on screen: removing a
        // row frees its id, so that task can be scanned and added again.
        driverScanCodeChildFrament = new DriverScanCodeChildFrament();
        driverScanCodeChildFrament.setOnDeleteCallBack(new DriverScanCodeChildFrament.OnDeleteCallBack() {
            @Override
            public void onDelete(String id) {
                codeLinkedHashSet.remove(id);
            }
        });
        setChildFragment(driverScanCodeChildFrament);//设置显示的内容
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Package-private so the dispatcher in this package can call it. It needs at least one
     * collected task and a location. While getLocation() reports none and
     * BaseActivity.getGetLocationNum() is below 5, it reposts itself every 200 ms. At 5 it shows a
     * toast, resets the count and stops without sending anything.
     */
    void createDriverTask() {
        //自动创建任务项
        if (codeLinkedHashSet.size() <= 0) {
            ToastTip.show("请至少扫描一个发货任务");
            return;
        }
        if (!this.mActivity.getLocation()) {
            if (BaseActivity.getGetLocationNum() < 5) {
                //重新获取失败
                Supplies.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createDriverTask();
                    }
                }, 200L);
                return;
            } else {
                ToastTip.show("位置信息获取失败，无法创建运输任务。");
                BaseActivity.resetLocationNum();
                return;
            }
        }
        // Reset on success as well as on giving up, so a later run does not inherit this run's
        // retry count.
        BaseActivity.resetLocationNum();
        //可以创建订单
        List<Transport> transports = new ArrayList<>();
        // Rows without a String ID are skipped, and the box rows getTask builds carry no ID, so
        // each Transport comes from one order row. Every row is cast to MyBaseExpandNode, so the
        // adapter is expected to hold only that type.
        List<BaseNode> mNodes = driverScanCodeChildFrament.getDriverScanReceiveGoodsNodeTreeAdapter().getData();
        for (int i = 0, size = mNodes.size(); i < size; i++) {
            MyBaseExpandNode entity = (MyBaseExpandNode) mNodes.get(i);
            Object o = entity.getField(ExpandNodeFields.ID);
            if (o != null) {
                String stringID = null;
                if (o instanceof String) {
                    stringID = (String) o;
                }
                if (stringID != null) {
                    // All Transports share one location snapshot read from BaseActivity; latitude
                    // and longitude are turned into strings with + "".
                    Transport transport = new Transport();
                    transport.setLat(BaseActivity.latitude + "");
                    transport.setLng(BaseActivity.longitude + "");
                    transport.setProvince(BaseActivity.province);
                    transport.setCity(BaseActivity.city);
                    transport.setTaskId(stringID);
                    transports.add(transport);
                }
            }
        }
        // Sends the whole list as the transports parameter with POSTJSONARRY. Error and failure
        // show the same toast and leave the set and the tree as they were, so the driver can retry
        // with the same tasks.
        HttpClient.builder()
                .params("transports", transports)
                .url("/driver/createDriverTask")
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
                    public void onError(int code, JSONObject message) {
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
                    @Override
                    public void onSuccess(String response) {
                        //任务获取成功
                        Intent intent = new Intent(mActivity, DriverTaskActivity.class);
                        // The response body is not read; success alone opens DriverTaskActivity
                        // with showIndex 2. finish() then closes this activity, so going back does
                        // not return to the scan screen.
                        intent.putExtra("showIndex", 2);
                        intent.getStringExtra("showIndex");
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                })
                .build()
                .send(HttpMethod.POSTJSONARRY);

    }

    //需要权限申请的
    public void startcreateDriverTaskWithCheck() {
        //执行请求权限处理
        DriverScanCodeFramentPermissionsDispatcher.createDriverTaskWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result must be forwarded: the dispatcher runs createDriverTask after the system
        // dialog only from its own result handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //转交给权限分发类处理
        DriverScanCodeFramentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void scanQRCodeFinish() {
        // Runs when scanning ends: the shared location state in BaseActivity is reset first, then
        // task creation starts.
        BaseActivity.resetLocation();
        // Goes through the dispatcher, so createDriverTask runs only while both location
        // permissions are held, either at once or after the user grants them.
        startcreateDriverTaskWithCheck();
    }

    /**
     * Each decoded code is taken as a shipping task id. No duplicate check happens here; the id
     * that counts is the one the server returns in getTask.
     */
    @Override
    public void setQRCode(String number) {
        //获取运输任务
        getTask(number);
    }

    /**
     * Looks the task up with a GET to /driver/getShipTaskInfo. Success builds one collapsed order
     * node with one child per box; error and failure only show a toast.
     */
    private void getTask(final String taskId) {
        currentTaskId = taskId;
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("taskId", taskId);
        HttpClient.builder()
                .params(params)
                .url("/driver/getShipTaskInfo")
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
                    public void onError(int code, JSONObject message) {
                        ToastTip.show("获取运输任务列表失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取运输任务列表失败,请重新扫描");
                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Parsing expects data and data.taskInfo to be present; the set and the
                        // row use the id from taskInfo rather than the scanned string.
                        JSONObject resultJson = JSON.parseObject(response);
                        JSONObject dataObject = resultJson.getJSONObject("data");

                        JSONObject taskInfoObject = dataObject.getJSONObject("taskInfo");
                        String id = taskInfoObject.getString("id");
                        // The duplicate check runs only after the server answers, and the task id
                        // joins the set only here, the same id a deleted row removes. A failed
                        // lookup leaves the set unchanged, so the same code can be scanned again.
                        if (!codeLinkedHashSet.add(id)) {
                            ToastTip.show("当前发货任务已在列表中显示，无需重复获取。");
                            return;
                        }
                        String orderId = taskInfoObject.getString("orderId");
                        // getIntValue gives 0 when shipBoxCount is absent. The count goes on the
                        // order row as BOXNUM and is not derived from the length of boxs, so a
                        // count of 3 can sit over 2 box rows.
                        int shipBoxCount = taskInfoObject.getIntValue("shipBoxCount");
                        List<BaseExpandNode> nodes = new ArrayList<>();
                        final MyBaseExpandNode parentNode;
                        List<BaseNode> boxNodes = new ArrayList<>();
                        JSONArray boxsArray = dataObject.getJSONArray("boxs");
                        final int size = boxsArray.size();
                        // Each box becomes a second-level node titled with its boxCode and given
                        // an empty child list, so the tree stops at this level.
                        for (int i = 0; i < size; i++) {
                            JSONObject boxsObject = boxsArray.getJSONObject(i);
                            String boxCode = boxsObject.getString("boxCode");
                            boxsObject.getString("boxStatus");
                            //构造二级子树节点
                            MyBaseExpandNode tempNode = MyBaseExpandNode.build()
                                    .setField(ExpandNodeFields.TYPE, NodeType.DRIVER_SCAN_RECEIVE_GOOD_SECOND)
                                    .setField(ExpandNodeFields.TITLE, boxCode)
                                    .setField(ExpandNodeFields.CHILDNODE, new ArrayList<BaseNode>());
                            boxNodes.add(tempNode);
                        }
                        //构建顶级节点
                        parentNode = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.DRIVER_SCAN_RECEIVE_GOOD_FIRST)
                                .setField(ExpandNodeFields.TITLE, orderId)
                                .setField(ExpandNodeFields.ID, id)
                                .setField(ExpandNodeFields.BOXNUM, shipBoxCount)
                                .setField(ExpandNodeFields.CHILDNODE, boxNodes);
                        // Only the order row carries ID, the field createDriverTask reads. It
                        // starts collapsed, so its box rows stay hidden until it is expanded.
                        parentNode.setExpanded(false);
                        nodes.add(parentNode);

                        // The list handed to the child fragment holds just this one order node.
                        driverScanCodeChildFrament.addNodeData(nodes);
                    }
                }).build()
                .send(HttpMethod.GET);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
