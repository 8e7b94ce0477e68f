/*
 * Shows the boxes of one shipping task, together with its order number, vehicle plate and pallet
 * and box totals. The task comes from the task Id held by the hosting
 * SendGoodsCurrentTaskActivity. initAdapter only starts a GET request whose path depends on the
 * configured user role. The response is parsed on a shared thread pool, and the view updates run
 * back on the main-thread handler. Fetched rows go into saveBoxList, on which the list adapter is
 * built once; later loads refill that list and just notify the adapter. Toggling a row's check box
 * posts that box to an edit endpoint and flips the box back when the call fails.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.QRcodeFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.QRCodeRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**重写QRCodeFrament中的RecyclerView的Adapter即可实现其他状态下的布局
 * 比如减少一个按钮，删除一个view等等
 */
public class SendGoodsQRCodeFrament extends QRcodeFragment {
    private static final String TAG="SendGoodsQRCodeFrament";
    /**
     * Set in onCreate by casting mActivity, so this fragment can only be hosted by that activity;
     * setQRCode and getTaskData both read the task Id from it.
     */
    private SendGoodsCurrentTaskActivity sendGoodsCurrentTaskActivity;
    /**
     * Null until the first successful load; myInitAdapter uses that to choose between building the
     * adapter and only notifying it.
     */
    private QRCodeRecyclerAdapter choseAdapter;

    //需要保存装车清单中箱码的实体类
    private   ArrayList<MultipleItemEntity> saveBoxList = new ArrayList<>();

    //获取Activity的实例
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendGoodsCurrentTaskActivity = (SendGoodsCurrentTaskActivity) mActivity;
        // The activity's edit icon switches this screen over to the scan-code fragment.
        sendGoodsCurrentTaskActivity.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(SendFragmentType.SEND_SCAN_CODE);
            }
        });

        // The task Id is copied into qrcodeString here so the edit request sent from the box list
        // carries it.
        setQRCode();
    }

    @Override
    protected void bindView(@Nullable Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState, rootView);
        // The order, vehicle and summary labels are shown up front and filled in once task data
        // arrives.
        tv_dingdan.setVisibility(View.VISIBLE);
        tv_carcode.setVisibility(View.VISIBLE);
        tv_taskdetails.setVisibility(View.VISIBLE);
        rl_qr_operate.setVisibility(View.GONE);//隐藏编辑按钮与清除按钮
    }

    @Override
    protected Object setLayout() {
        // Sets the top bar title to the completed loading tasks heading before the parent supplies
        // the layout.
        mActivity.setTopBarTitle("已完成装车任务");
        return super.setLayout();
    }

    /**
     * 获取任务基本数据
     */
    private void getTaskData() {
        // Roles 2 and 3 read the task info from different paths; any other role, including a
        // missing one, leaves the path empty, shows a failure toast and sends nothing.
        String userRole = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        String url = "";
        if ("2".equals(userRole)) {
            url = "/ship/getShipTaskInfo";
        }
        if ("3".equals(userRole)) {
            url = "/warehouse/ship/warehouseGetShipTaskInfo";
        }
        if (StringUtils.isEmpty(url)) {
            ToastTip.show("获取数据失败");
            return;
        }
        // The task Id is read from the activity at call time, so a reload after the activity
        // changes task fetches the new one.
        HttpClient.builder()
                .params("taskId", sendGoodsCurrentTaskActivity.getSendTaskId())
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

                        // Shows the server's own msg text for this error.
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
                    public void onSuccess(final String response) {
                        // Parsing runs on the shared pool so the main thread stays free; nothing
                        // in this runnable touches views, which are only changed in the block
                        // posted below.
                        BaseActivity.threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject json = JSON.parseObject(response);//获取解析出来的JSON字符串
                                JSONObject data = json.getJSONObject("data");
                                JSONObject taskInfo = data.getJSONObject("taskInfo");

                                // getIntValue gives 0 when a count is absent, so the summary then
                                // shows zero rather than failing.
                                int shipBoxCount = taskInfo.getIntValue("shipBoxCount");
                                int shipPalletCount = taskInfo.getIntValue("shipPalletCount");
                                final String plateNum = taskInfo.getString("plateNum");
                                final String orderId = taskInfo.getString("orderId");

                                // Every box becomes a default QR-code row whose text is its
                                // boxCode; an empty boxs array leaves the list empty.
                                JSONArray boxs = data.getJSONArray("boxs");

                                int boxCount = boxs.size();
                                final ArrayList<MultipleItemEntity> boxList = new ArrayList<>();

                                //循环接收数据

                                for (int i = 0; i < boxCount; i++) {
                                    JSONObject boxDetails = boxs.getJSONObject(i);
                                    String boxCode = boxDetails.getString("boxCode");
                                    String boxStatus = boxDetails.getString("boxStatus");

                                    MultipleItemEntity entity = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.QRCODE_DEFAULT)
                                            .setField(MultipleFields.TEXT, boxCode).build();
                                    // Rows are collected in a local list; saveBoxList is replaced on
                                    // the main thread, so reloads never duplicate rows.
                                    boxList.add(entity);
                                }
                                // View changes and the list refill must run on the main thread, so
                                // they are posted to the app handler; clear and addAll keep the
                                // same list object the adapter was built on.
                                Supplies.getHandler()
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_dingdan.setText("订单号：" + orderId);
                                                tv_carcode.setText("运输车辆：" + plateNum);
                                                // Example: 3 pallets and 40 boxes give the line
                                                // 共计：3托盘40箱货物.
                                                tv_taskdetails.setText("共计：" + shipPalletCount + "托盘" + shipBoxCount + "箱货物");
                                                saveBoxList.clear();
                                                saveBoxList.addAll(boxList);
                                                myInitAdapter();
                                            }
                                        });
                            }
                        });
                    }
                }).build().send(HttpMethod.GET);
    }

    @Override
    protected void initAdapter() {

        // The list can only be built after the network data arrives, so this just starts the
        // request and myInitAdapter finishes the job.
        getTaskData();

    }

    /**
     * 自定义initAdapter的替身，用于获取任务数据后进行加载，因为要进行网络操作
     */
    private void myInitAdapter() {
        // After the first load the adapter already wraps saveBoxList, which was refilled in place,
        // so a notify is enough and the click listener is not attached a second time.
        if (choseAdapter != null) {
            choseAdapter.notifyDataSetChanged();
            return;
        }
        choseAdapter = new QRCodeRecyclerAdapter(saveBoxList);
        rv_fragment_qrcode.setAdapter(choseAdapter);

        //监听CheckBox
        choseAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LoggerUtil.e(TAG, "onItemChildClick---position:" + position);
                // The clicked child is taken to be the row's check box; the cast holds only for
                // child views of that type.
                final CheckBox checkBox = (CheckBox) view;
                final MultipleItemEntity entity = (MultipleItemEntity) adapter.getData().get(position);
                WeakHashMap<String, Object> params = new WeakHashMap<>();
                // The request pairs the row's box code with the task Id that setQRCode stored in
                // qrcodeString.
                params.put("boxCode", entity.getField(MultipleFields.TEXT));//箱号
                params.put("taskId", qrcodeString);//任务号
                LoggerUtil.e(TAG, params.toString());
                HttpClient.builder()
                        .params(params)
                        .url("/ship/editShipBoxCode")
                        .owner(SendGoodsQRCodeFrament.this)
                        .request(new IRequest() {
                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onRequestEnd() {

                            }
                        })
                        //自定义error和failure处理逻辑
                        .error(new IError() {
                            // Error and failure both invert the check box's current state to undo
                            // the tap, and show the same retry toast.
                            @Override
                            public void onError(int code, JSONObject msg) {
                                //编辑失败，反选
                                checkBox.setChecked(!checkBox.isChecked());
                                ToastTip.show("网络异常编辑失败请重试");
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                //编辑失败，反选
                                checkBox.setChecked(!checkBox.isChecked());
                                ToastTip.show("网络异常编辑失败请重试");
                            }
                        })
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // Success only logs the response and confirms with a toast; the
                                // check box keeps its new state.
                                LoggerUtil.e(TAG, response);
                                ToastTip.show("编辑成功");
                            }
                        })
                        .build()
                        .send(HttpMethod.POSTJSON);
            }
        });
    }

    /**
     * 重写获取二维码的方式，获取传递过来的任务Id
     */
    private void setQRCode() {
        // Depends on sendGoodsCurrentTaskActivity, so it only works from onCreate onward; each
        // call picks up the activity's current task Id.
        this.qrcodeString = sendGoodsCurrentTaskActivity.getSendTaskId();
    }

    /**
     * 当状态改变的时候调用此方法
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only on becoming visible: refresh the task Id, then fetch again; the old boxes are
        // replaced when the data arrives and the existing adapter is then just notified.
        if (!hidden) {
            //当状态改变为显示时根据任务Id重新加载装车单
            setQRCode();
            initAdapter();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {

    }
}
