/*
 * Shows the box-scanning screen of the shipping flow. Each scanned code goes to the
 * `ScanBoxChildFragment` list: a plain box code is added directly, and a pallet code is expanded
 * through the server into its box codes. Whenever the screen starts or becomes visible again and
 * its list is empty, it reloads the current task's saved boxes from the server, using the task id
 * held by the host activity. The inherited `codeLinkedHashSet` and the child adapter's data are
 * kept in step by rebuild, reset and delete. Saving hands control back to the activity, which
 * moves on to the temporary-storage screen.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.send.SendGoodsCurrentTaskActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.fragment.prepare.ScanBoxChildFragment;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

//发货扫描箱码
public class SendGoodsScanCodeFrament extends BaseScanCodeFragment implements ScanBoxChildFragment.OnDeleteCallBack {

    /**
     * Log tag for this class.
     */
    private static final String TAG = "SendGoodsScanCodeFrament";
    /**
     * Host activity, cast in `onCreate`; it supplies the task id and switches between the shipping
     * screens.
     */
    private SendGoodsCurrentTaskActivity sendGoodsCurrentTaskActivity;
    /**
     * Prefix that marks a scanned code as a pallet code rather than a box code.
     */
    private static final String BOXFLAG = "TP@";
    /**
     * Child list that holds and displays the scanned box codes; it is created in `bindView`, so it
     * is null before the view is bound.
     */
    private ScanBoxChildFragment scanBoxChildFragment;

    /**
     * Refuses to continue when `codeLinkedHashSet` is empty; otherwise asks the host activity to
     * show the temporary-storage screen, which reads the scan list back through the activity.
     */
    @Override
    public void scanQRCodeFinish() {
        //完成保存数据
        if (codeLinkedHashSet.size() <= 0) {
            // Nothing has been scanned, so the screen stays on scanning.
            ToastTip.show("扫描的箱码不能为空");
            return;
        }
        sendGoodsCurrentTaskActivity.showFragment(SendFragmentType.SEND_TEMPORARY_STORAGE);
    }

    /**
     * Empties the child list; it does nothing before `bindView` has created the child.
     */
    public void clearScanData() {
        if (scanBoxChildFragment != null) {
            scanBoxChildFragment.clearScanList();
        }
    }

    /**
     * 获取扫描的结果集合
     */
    @Override
    public List<MultipleItemEntity> getScanList() {
        // Before the child exists there are no scans, so a fresh empty list is returned instead of
        // null.
        if (scanBoxChildFragment == null) {
            return new LinkedList<>();
        }
        // Returns the adapter's own data list, so callers that change it change what is displayed.
        return scanBoxChildFragment.getAdapter().getData();
    }

    /**
     * 这个设置扫描结果的方法是由子类继承父类处理的
     * 这里处理扫描到的结果即可
     *
     * @param code 扫描的结果
     */
    @Override
    public void setQRCode(final String code) {
        // A code without the "TP@" prefix is a single box, while "TP@..." is a pallet whose boxes
        // must be fetched. For example, "TP@12" goes to the server and "BX9" is added at once.
        if (!StringUtils.startsWith(code, BOXFLAG)) {
            //扫描箱码
            addBox(code);
            // `addBox` does not refresh the list itself, so the refresh is done here after a
            // single box scan.
            scanBoxChildFragment.getAdapter().notifyDataSetChanged();
        } else {
            //扫描的托盘号
            getPalletBoxDetails(code);
        }
    }

    /**
     * 这里添加箱码到界面上显示
     */
    private void addBox(final String code) {
        // Duplicate scans are rejected with a toast, so each code appears once in the list.
        if (isContainCode(code)) {
            ToastTip.show("箱码已扫描请勿重复扫描");
        } else {
            // The new row uses the `SCAN` item type and carries the code as its text.
            final MultipleItemEntity entity = MultipleItemEntity.builder()
                    .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                    .setField(MultipleFields.TEXT, code)
                    .build();
            // The row is inserted at the top of the list, and the box count label is updated right
            // away.
            scanBoxChildFragment.addCodeToFirst(entity);
            scanBoxChildFragment.setScanBoxNum();
        }
    }

    /**
     * 获取托盘下的所有箱码
     * 这里的箱码也需要去重处理
     */
    private void getPalletBoxDetails(String code) {
        // The endpoint depends on the account role. Role "2" uses the ship path, role "3" uses the
        // warehouse path, and any other role has no endpoint.
        String url = "";
        String accountType = (String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        if ("2".equals(accountType)) {
            url = "/ship/getBoxCodeByPallet";
        }
        if ("3".equals(accountType)) {
            url = "/warehouse/ship/getBoxCodeByPallet";
        }
        // With no endpoint for this role, the user sees a failure toast and no request is sent.
        if (StringUtils.isEmpty(url)) {
            ToastTip.show("获取数据失败");
            return;
        }

        // Sends a GET request with the pallet code; the server's "msg" is shown on error, and a
        // failure is ignored.
        HttpClient.builder()
                .params("palletCode", code)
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
                    public void onSuccess(String response) {
                        //获取箱码
                        JSONObject parseObject = JSON.parseObject(response);
                        // "data" is read as an array of plain box-code strings.
                        JSONArray jsonArray = parseObject.getJSONArray("data");
                        // Each code passes through `addBox`, so boxes already in the list are
                        // skipped with a toast, and only new ones are added.
                        int size = jsonArray.size();
                        for (int i = 0; i < size; i++) {
                            //箱码
                            String boxCode = jsonArray.getString(i);
                            //判断箱码是否回去过
                            addBox(boxCode);
                        }
                        // The list is refreshed once after the whole pallet has been added, rather
                        // than once per box.
                        scanBoxChildFragment.getAdapter().notifyDataSetChanged();
                        scanBoxChildFragment.setScanBoxNum();
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    /**
     * Sets the scan hint, creates the child list, registers this fragment to hear its deletions,
     * and labels the finish button "保存".
     */
    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        super.bindView(savedInstanceState, rootView);
        tv_scan_tip_text.setText("请对准箱码或托盘码进行扫描");
        scanBoxChildFragment = new ScanBoxChildFragment();
        scanBoxChildFragment.setOnDeleteCallBack(this);
        setChildFragment(scanBoxChildFragment);
        //设置完成按钮呈现的文字
        setCommitText("保存");
    }

    /**
     * 扫描缓存起来的数据，在对应的地方呈现出现来
     */
    @Override
    public void onStart() {
        // Reloads the history each time the fragment starts, in addition to the reload in
        // `onHiddenChanged` when it is shown again.
        super.onStart();
        getHistoryData();
    }

    /**
     * The cast requires the host to be a `SendGoodsCurrentTaskActivity`; any other host throws
     * `ClassCastException`.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendGoodsCurrentTaskActivity = (SendGoodsCurrentTaskActivity) mActivity;
    }

    /**
     * 无论第一次或者是那次都要获取历史数据
     * 走到这里的时候可能用户操作的时候已经先进行页面的切换了
     * 但是还是需要请求一下
     */
    private void getHistoryData() {
        // The role chooses the task-info endpoint the same way `getPalletBoxDetails` does; an
        // unknown role shows a toast and stops, even before the reset branch.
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
        //获取当前的id
        final String sendTaskId = sendGoodsCurrentTaskActivity.getSendTaskId();
        // The server is asked only when a task id exists and the list is empty, so boxes already
        // scanned in this session are never overwritten by a reload.
        int size = scanBoxChildFragment.getAdapter().getData().size();
        if (!StringUtils.isEmpty(sendTaskId) && size <= 0) {
            //从服务器上拉取数据
            HttpClient.builder()
                    .params("taskId", sendTaskId)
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
                            // Parsing and rebuilding are posted to the main handler, because the
                            // list and the code set are read on the main thread. The view refresh
                            // follows in a further post.
                            Supplies.getHandler().post(new Runnable() {
                                // The set and the list are both cleared before the rebuild, so the
                                // response replaces the old contents rather than being merged into
                                // them.
                                @Override
                                public void run() {
                                    codeLinkedHashSet.clear();
                                    scanBoxChildFragment.getAdapter().getData().clear();
                                    JSONObject parseObject = JSON.parseObject(response);
                                    JSONObject data = parseObject.getJSONObject("data");
                                    // `taskInfo` fields are read here but only the "boxs" array
                                    // drives the list.
                                    JSONObject taskInfo = data.getJSONObject("taskInfo");
                                    String shipBoxCount = taskInfo.getString("shipBoxCount");
                                    String plateNum = taskInfo.getString("plateNum");
                                    String orderId = taskInfo.getString("orderId");
                                    //箱码集合
                                    JSONArray jsonArray = data.getJSONArray("boxs");
                                    int size = jsonArray.size();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String boxCode = jsonObject.getString("boxCode");
                                        String boxStatus = jsonObject.getString("boxStatus");
                                        // Each server box code is recorded in `codeLinkedHashSet`
                                        // and in the list, so a later scan of the same box counts
                                        // as a duplicate.
                                        codeLinkedHashSet.add(boxCode);
                                        final MultipleItemEntity entity = MultipleItemEntity.builder()
                                                .setField(MultipleFields.ITEM_TYPE, ItemType.SCAN)
                                                .setField(MultipleFields.TEXT, boxCode)
                                                .build();
                                        scanBoxChildFragment.getAdapter().addEntityToFirst(entity);

                                    }
                                    Supplies.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The null check guards the refresh in case the child
                                            // has gone by the time this second post runs.
                                            if (scanBoxChildFragment != null) {
                                                scanBoxChildFragment.notifyDataSetChanged();
                                                //设置箱码的数量
                                                scanBoxChildFragment.setScanBoxNum();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .build()
                    .send(HttpMethod.GET);
        } else {
            // There is no task id (a new task) and nothing scanned, so the duplicate set is
            // cleared to match the empty list.
            if (size <= 0) {
                resetScanData();
            }
        }
    }

    /**
     * 重置
     */
    private void resetScanData() {
        // Only the code set is cleared here; the list is already empty when this is called, so the
        // adapter is just refreshed and the count updated.
        codeLinkedHashSet.clear();
        scanBoxChildFragment.getAdapter().notifyDataSetChanged();
        //设置箱码的数量
        scanBoxChildFragment.setScanBoxNum();
    }

    /**
     * 当隐藏发生变化的时候
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again, for example on returning from the storage screen, triggers the
        // same history reload as `onStart`.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getHistoryData();
        }
    }

    /**
     * 删除一个条码
     */
    @Override
    public void onDelete(final String code) {
        // Removing the code from the set lets it be scanned again. The removal is posted to the
        // main handler, where the set is also read and rebuilt.
        Supplies.getHandler().post(new Runnable() {
            @Override
            public void run() {
                codeLinkedHashSet.remove(code);
            }
        });
    }
}
