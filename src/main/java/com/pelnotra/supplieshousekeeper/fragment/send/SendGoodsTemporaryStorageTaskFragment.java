/*
 * Shows the "待分配任务" screen, where the scanned boxes are reviewed and the shipping task is saved.
 * Each time the fragment is created or shown again, it rebuilds its box list from the host
 * activity's scan list on a pool thread. When a task id exists, it also fetches the order number
 * and plate number into the inputs. Both buttons run `finish`, which builds the request on a pool
 * thread, then posts back to the main thread to send it. After a successful send, a temporary save
 * returns to the task list, while a full save stores the returned task id and moves to the QR-code
 * screen.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.SaveCodeAdapter;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.MyEditView;
import com.pelnotra.supplieshousekeeper.ui.loader.SuppliesLoader;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

//待分配任务暂存
public class SendGoodsTemporaryStorageTaskFragment extends BaseFragment {

    /**
     * Log tag used when printing the save response.
     */
    private static final String TAG = "SendGoodsTemporaryStorageTaskFragment";
    private RecyclerView ry_boxcode;
    /**
     * Backing list of the adapter. Its contents are replaced in place, never the list object
     * itself, so an adapter that is already attached keeps working.
     */
    private ArrayList<MultipleItemEntity> saveBoxList;
    private TextView tv_boxnum;
    private MyEditView ed_digndan;
    private MyEditView ed_carcode;
    private Button bt_commit;
    private Button bt_zancun;
    /**
     * `status` value sent for a temporary save ("暂存"), which does not require an order number.
     */
    private static final int ZANCUN = 1;
    /**
     * `status` value sent for a full save ("保存"), which requires an order number.
     */
    private static final int BAOCUN = 2;
    private SaveCodeAdapter saveCodeAdapter;
    /**
     * Its values are sent as "disassociate" in the save request; `setTemporaryStorage` clears it
     * on each rebuild.
     */
    private HashMap<String, String> disassociateMap;
    /**
     * Task id copied from the activity on each refresh; when empty, the save request omits
     * "taskId".
     */
    private String taskId;
    private SendGoodsCurrentTaskActivity sendGoodsCurrentTaskActivity;
    /**
     * Box codes keyed by themselves, so repeated codes in the scan list collapse to one entry in
     * the "boxs" parameter.
     */
    private HashMap<String, String> boxsMap;

    {
        // The collections are created in an instance initializer, so they exist before `onCreate`
        // triggers the first rebuild.
        disassociateMap = new HashMap<>();
        boxsMap = new HashMap<>();
        saveBoxList = new ArrayList<>();
    }

    /**
     * Sets the top bar title as a side effect of supplying the layout.
     */
    @Override
    protected Object setLayout() {
        mActivity.setTopBarTitle("待分配任务");
        return R.layout.fragment_temporarystorage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a `SendGoodsCurrentTaskActivity`; any other host throws
        // `ClassCastException`.
        sendGoodsCurrentTaskActivity = (SendGoodsCurrentTaskActivity) mActivity;
        getScanListItemData();
    }

    /**
     * 无论是第一次创建的时候或者是回退回来的时候发生变化的时候都需要进行更新操作
     */
    private void getScanListItemData() {
        // The inputs are null on the first call from `onCreate`, which runs before `bindView`. On
        // later calls they are blanked so stale values do not stay while the fetch runs.
        if (ed_digndan != null) {
            ed_digndan.setInputText("");
        }
        if (ed_carcode != null) {
            ed_carcode.setInputText("");
        }
        // The task id is taken fresh from the activity each time, because saving can change it.
        taskId = sendGoodsCurrentTaskActivity.getSendTaskId();
        // Only an existing task has saved order and plate numbers to load.
        if (StringUtils.isEmpty(taskId) == false) {
            getDataOrderAndCarNum();
        }
        setTemporaryStorage();
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        tv_boxnum = rootView.findViewById(R.id.tv_boxnum);
        ry_boxcode = rootView.findViewById(R.id.ry_boxcode);
        bt_commit = rootView.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(this);
        bt_zancun = rootView.findViewById(R.id.bt_zancun);
        bt_zancun.setOnClickListener(this);
        ed_digndan = rootView.findViewById(R.id.ed_digndan);
        // For role "3" the order field is relabelled as a requisition number ("申领单号").
        String accountType = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        if ("3".equals(accountType)) {
            ed_digndan.setInputTitle("申领单号");
        }
        ed_carcode = rootView.findViewById(R.id.ed_carcode);
        // Rebuilds the list once the views exist, since the rebuild started from `onCreate` may
        // run before they do.
        setTemporaryStorage();
    }

    /**
     * 设置暂存
     */
    private void setTemporaryStorage() {
        // The loading indicator shown here is stopped in `initAdapter` once the list is displayed.
        SuppliesLoader.showLoading(mActivity,"");
        BaseActivity.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Builds a separate list off the main thread, so the adapter's data is changed
                // only on the main thread.
                final ArrayList<MultipleItemEntity> newList = new ArrayList<>();
                disassociateMap.clear();
                boxsMap.clear();
                int size = sendGoodsCurrentTaskActivity.getScanBoxCodeList().size();
                for (int i = 0; i < size; i++) {
                    MultipleItemEntity itemEntity = sendGoodsCurrentTaskActivity.getScanBoxCodeList().get(i);
                    // Each scanned code is copied into a new row of type `SENG_TEMPORARY_STORAGE`,
                    // with the same text.
                    MultipleItemEntity saveBoxItem = MultipleItemEntity.builder()
                            .setField(MultipleFields.ITEM_TYPE, ItemType.SENG_TEMPORARY_STORAGE)
                            .setField(MultipleFields.TEXT, itemEntity.getField(MultipleFields.TEXT))
                            .build();
                    newList.add(saveBoxItem);
                    boxsMap.put(itemEntity.getField(MultipleFields.TEXT), itemEntity.getField(MultipleFields.TEXT));
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // `saveBoxList` is updated in place so that an adapter already bound to it
                        // sees the new rows.
                        saveBoxList.clear();
                        saveBoxList.addAll(newList);
                        if (saveCodeAdapter != null) {
                            saveCodeAdapter.notifyDataSetChanged();
                        }
                        initAdapter();
                    }
                });
            }
        });

    }

    /**
     * Posts the refresh again to the main handler. The first time it creates the adapter and
     * layout manager; on later calls it only refreshes. Either way the count label is set, for
     * example three rows give "共3箱货物".
     */
    private void initAdapter() {
        //刷新数据显示在界面上
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // When the adapter already exists, it is refreshed in place.
                if (saveCodeAdapter != null) {
                    SuppliesLoader.stopLoading(true);
                    saveCodeAdapter.notifyDataSetChanged();
                    tv_boxnum.setText("共" + saveCodeAdapter.getData().size() + "箱货物");
                } else {
                    // The adapter is created once around `saveBoxList`, which is why the list is
                    // never reassigned.
                    saveCodeAdapter = new SaveCodeAdapter(saveBoxList);
                    ry_boxcode.setLayoutManager(new LinearLayoutManager(mActivity));
                    ry_boxcode.setAdapter(saveCodeAdapter);
                    tv_boxnum.setText("共" + saveCodeAdapter.getData().size() + "箱货物");
                    SuppliesLoader.stopLoading(false);
                }
            }
        });
    }

    /**
     * 获取上次保存的数据
     * 如果taskId为空，则获取订单号和车牌号就为空
     */
    private void getDataOrderAndCarNum() {
        // The role chooses the task-info endpoint; an unknown role shows "获取数据失败" and sends
        // nothing.
        String url = "";
        String accountType = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        if ("2".equals(accountType)) {
            url = "/ship/getShipTaskInfo";
        }
        if ("3".equals(accountType)) {
            url = "/warehouse/ship/warehouseGetShipTaskInfo";
        }
        if (StringUtils.isEmpty(url)) {
            ToastTip.show("获取数据失败");
            return;
        }
        // Sends a GET request for the current task; the server's "msg" is shown on error.
        HttpClient.builder()
                .params("taskId", taskId)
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
                    public void onError(int code, JSONObject error) {
                        ToastTip.show(error.getString("msg"));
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
                        // The response is parsed on the pool thread, and only the two input
                        // updates are posted back to the main thread.
                        BaseActivity.threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject parseObject = JSON.parseObject(response);
                                JSONObject data = parseObject.getJSONObject("data");
                                JSONObject taskInfo = data.getJSONObject("taskInfo");
                                String shipBoxCount = taskInfo.getString("shipBoxCount");
                                final String plateNum = taskInfo.getString("plateNum");
                                final String orderId = taskInfo.getString("orderId");
                                JSONArray boxs = data.getJSONArray("boxs");
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Fills the plate and order inputs with the server's
                                        // "plateNum" and "orderId".
                                        ed_carcode.setInputText(plateNum);
                                        ed_digndan.setInputText(orderId);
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
     * The commit button runs a full save (`BAOCUN`) and the "暂存" button a temporary save
     * (`ZANCUN`).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_commit:
                finish(BAOCUN);
                break;
            case R.id.bt_zancun:
                //暂存
                finish(ZANCUN);
                break;
        }
    }

    /**
     * Runs in two stages: `getParams` builds the parameters on a pool thread, then the request is
     * sent from the main thread. A null result means validation failed, a toast has already been
     * posted, and nothing is sent.
     */
    private void finish(final int type) {
        BaseActivity.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                final WeakHashMap<String, Object> params = getParams(type);
                if (params == null) {
                    return;
                }
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The save endpoint depends on the role: "2" uses the ship path and "3"
                        // the warehouse path; any other role shows "操作失败".
                        String url = "";
                        String accountType = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
                        if ("2".equals(accountType)) {
                            url = "/ship/saveShipTask";
                        }
                        if ("3".equals(accountType)) {
                            url = "/warehouse/ship/warehouseSaveShipTask";
                        }
                        if (StringUtils.isEmpty(url)) {
                            ToastTip.show("操作失败");
                            return;
                        }
                        // The parameters are sent as a JSON POST, and the server's "msg" is shown
                        // on error.
                        HttpClient.builder()
                                .params(params)
                                .url(url)
                                .owner(SendGoodsTemporaryStorageTaskFragment.this)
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
                                    public void onError(int code, JSONObject error) {
                                        ToastTip.show(error.getString("msg"));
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
                                        LoggerUtil.e(TAG, response);
                                        // The local variable shadows the field of the same name,
                                        // and the `instanceof` check makes the navigation below
                                        // skip any host of another type.
                                        SendGoodsCurrentTaskActivity sendGoodsCurrentTaskActivity = null;
                                        if (mActivity instanceof SendGoodsCurrentTaskActivity) {
                                            sendGoodsCurrentTaskActivity = (SendGoodsCurrentTaskActivity) mActivity;
                                        }
                                        if (sendGoodsCurrentTaskActivity == null) {
                                            return;
                                        }
                                        // A temporary save goes back to the current task list.
                                        if (type == ZANCUN) {
                                            sendGoodsCurrentTaskActivity.showFragment(SendFragmentType.SEND_CURRETN_TASK_LIST);
                                        } else {
                                            // A full save reads "data" as the task id and stores
                                            // it on the activity through the field, then shows the
                                            // QR-code screen.
                                            JSONObject parseObject = JSON.parseObject(response);
                                            String data = parseObject.getString("data");
                                            SendGoodsTemporaryStorageTaskFragment.this.sendGoodsCurrentTaskActivity.setSendTaskId(data);
                                            sendGoodsCurrentTaskActivity.showFragment(SendFragmentType.SEND_QR_CODE);
                                        }
                                    }
                                })
                                .build()
                                .send(HttpMethod.POSTJSON);
                    }
                });
            }
        });
    }

    /**
     * Returns null when a full save has no order number; the role-specific prompt is posted to the
     * main handler because this method runs on a pool thread.
     */
    private WeakHashMap<String, Object> getParams(final int type) {
        if (StringUtils.isEmpty(ed_digndan.getInputText().toString().trim()) && type == BAOCUN) {
            Supplies.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String accountType = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
                    if ("2".equals(accountType)) {
                        ToastTip.show("请输入订单号");
                    }
                    if ("3".equals(accountType)) {
                        ToastTip.show("请输入申领单号");
                    }
                }
            });
            return null;
        }
        // `status` is sent as a string, "1" for `ZANCUN` or "2" for `BAOCUN`, and the order and
        // plate values are trimmed.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("status", "" + type);
        params.put("orderCode", ed_digndan.getInputText().toString().trim());
        params.put("plateNum", ed_carcode.getInputText().toString().trim());
        // "taskId" is sent only for an existing task, so a new task is saved without it.
        if (!StringUtils.isEmpty(taskId)) {
            params.put("taskId", taskId);
        }
        params.put("disassociate", new ArrayList<String>(disassociateMap.values()));
        // The codes come from `boxsMap.values()`; a `HashMap` keeps no order, so "boxs" need not
        // follow the scan order.
        params.put("boxs", new ArrayList<String>(boxsMap.values()));
        return params;
    }

    /**
     * Showing the screen again reruns the whole refresh, so the inputs and list match the
     * activity's current scans and task.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getScanListItemData();
        }
    }
}
