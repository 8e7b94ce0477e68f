/*
 * Loads and shows the box list of a transport task for the receiving screen. The parent fragment
 * passes a scanned task code to getTransportTask, which sends a GET request to an endpoint chosen
 * by the user's role. The response is parsed on the activity's thread pool into list rows, an
 * ErrorFeedBack holding driver, order, plate and suppliers, and a fresh NO_SCAN_MAP in the global
 * config that holds every box code of the task. The text views and the list are then updated on
 * the main handler through initScanTransportTaskAdapter. The parent reads the list, adapter and
 * feedback back through the getters, and clearing the list also tells the parent that box scanning
 * has not started.
 */
package com.pelnotra.supplieshousekeeper.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.bean.ErrorFeedBack;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.recycle.ScanRecyclerAdapter;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ScanTaskReceiveGoodsChildFrament extends BaseFragment {
    private static final String TAG ="ScanTaskReceiveGoodsChildFrament";
    private RecyclerView ry_boxcode;
    private TextView ordercode;
    private TextView carcode;
    private RelativeLayout rl_delete_orderdetails;
    /**
     * The same list object is kept for the life of the fragment and handed to the adapter once;
     * later loads and clears change it in place, so the adapter has to be notified after each
     * change.
     */
    private ArrayList<MultipleItemEntity> transportTaskBoxList=new ArrayList<>();
    private ScanRecyclerAdapter scanTransportTaskAdapter;
    private ScanTaskReceiveGoodsFrament scanTaskReceiveGoodsFrament;
    private TextView tv_pallet_box_totalnum;
    private LinearLayout ll_container;
    private ErrorFeedBack errorFeedBack;
    private String driverName;
    private String orderId;
    private String plateNum;
    private JSONArray supplierCompJsonArray;

    /**
     * Null until a task load succeeds; it is built on the pool thread before the list is filled on
     * the handler, so once isTransportTaskBoxListEmpty returns false the feedback is set.
     */
    public ErrorFeedBack getErrorFeedBack() {
        return errorFeedBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is kept only if it is a ScanTaskReceiveGoodsFrament; clearTransportTaskList
        // uses this reference to reset the parent's box-scanning flag.
        Fragment fragment=getParentFragment();
        if(fragment instanceof ScanTaskReceiveGoodsFrament){
            this.scanTaskReceiveGoodsFrament= (ScanTaskReceiveGoodsFrament) fragment;
        }
    }

    public ScanRecyclerAdapter getScanTransportTaskAdapter() {
        return scanTransportTaskAdapter;
    }

    /**
     * 清除集合中的成员，并隐藏任务详情
     * */
    public final void clearTransportTaskList(){
        // Emptying the list lets getTransportTask accept a new task code again, and resetting the
        // parent's flag makes later scans count as task codes; the caller still has to notify the
        // adapter.
        transportTaskBoxList.clear();
        scanTaskReceiveGoodsFrament.setStartEveryGoods(false);
        ll_container.setVisibility(View.INVISIBLE);
    }


    @Override
    protected Object setLayout() {
        return R.layout.fragment_scan_task_receive_goods_child;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        ry_boxcode=rootView.findViewById(R.id.ry_code);
        // The recycler gets a vertical linear layout here, but its adapter is only set on the
        // first successful task load.
        ry_boxcode.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        ordercode=rootView.findViewById(R.id.ordercode);
        carcode=rootView.findViewById(R.id.carcode);
        rl_delete_orderdetails=rootView.findViewById(R.id.rl_delete_orderdetails);
        rl_delete_orderdetails.setOnClickListener(this);
        tv_pallet_box_totalnum=rootView.findViewById(R.id.tv_pallet_box_totalnum);
        ll_container=rootView.findViewById(R.id.ll_container);
        // The task details stay hidden until a task has been loaded.
        ll_container.setVisibility(View.INVISIBLE);
    }



    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rl_delete_orderdetails){
            // The list is cleared first and the adapter refreshed afterwards, so the rows
            // disappear together with the hidden details.
            clearTransportTaskList();
            scanTransportTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set while a task request is in flight and reset in onRequestEnd, so further scans during one
     * request start no second request.
     */
    private boolean isGetTransportTasking=false;
    /**
     * 获取运输任务码的任务详情，并刷新列表
     * @param taskId 运输任务码
     *
     *               如果正在加载，或者已经加载成功任务，并且还未开始扫码收货，则不允许加载。
     *
     * * */
    public void getTransportTask(String taskId){
        LoggerUtil.e(TAG,"taskId=="+taskId);
        if(isGetTransportTasking){
            return;
        }
        // A loaded, non-empty list blocks new loads until the delete button clears it.
        if(transportTaskBoxList.size()>0){
            ToastTip.show("已有成功获取的任务，请开始扫码收货。");
            return;
        }
        isGetTransportTasking=true;
        String role=(String) Supplies.getConfiguration(GlobalConfigKeys.ROLE);
        String url="";
        // Roles "5" and "10" use the construction endpoint and role "3" the warehouse endpoint.
        // Any other role leaves url empty, so the flag is reset and the load ends with a toast
        // before a request is made.
        if("5".equals(role)|| "10".equals(role)) {

           url = "/construction/receive/getDriverTaskInfo"; //施工司机

        }
        if("3".equals(role)){
             url="/warehouse/receive/getDriverTaskInfo";  //仓库司机
        }
        if(StringUtils.isEmpty(url)){
            isGetTransportTasking=false;
            ToastTip.show("获取任务失败");
            return;
        }
        LoggerUtil.e(TAG,"taskId=="+taskId);
        HttpClient.builder()
                .params("taskId",taskId)
                .url(url)
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {
                        // Runs at the end of each request, so the busy flag is cleared on success,
                        // error and failure alike.
                        isGetTransportTasking=false;
                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        LoggerUtil.e(TAG,msg.toJSONString());
                        ToastTip.show(msg.getString("msg"));

                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastTip.show("获取任务失败,请重新扫描");
                    }
                }).success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // Parsing and list building run on the activity's thread pool. Text, the
                        // shown list and adapter changes are handed to Supplies.getHandler()
                        // instead of being made on the pool thread.
                        mActivity.getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                final ArrayList<MultipleItemEntity> boxList=new ArrayList<>();
                                // A new empty map replaces any earlier one in the global config
                                // before parsing, so codes of a previous task are no longer
                                // expected; it is read back below and filled with one entry per
                                // box.
                                HashMap<String,String> codeMap=new HashMap<>();
                                Supplies.getConfigurator().getLatteConfigs().put(MultipleFields.NO_SCAN_MAP,codeMap);
                                JSONObject jsonObject=JSON.parseObject(response);
                                jsonObject=jsonObject.getJSONObject("data");
                                JSONArray boxdetailsJsonArray=jsonObject.getJSONArray("boxs");
                                supplierCompJsonArray=jsonObject.getJSONArray("supplierComp");
                                // From here jsonObject holds only taskInfo, which supplies the
                                // order, driver, plate and shipped counts; getIntValue yields 0
                                // for a missing count.
                                jsonObject=jsonObject.getJSONObject("taskInfo");
                                orderId=jsonObject.getString("orderId");
                                driverName=jsonObject.getString("driverName");
                                plateNum=jsonObject.getString("plateNum");
                                int shipBoxCount=jsonObject.getIntValue("shipBoxCount");
                                int shipPalletCount=jsonObject.getIntValue("shipPalletCount");

                                LoggerUtil.e(TAG,"orderId:"+orderId+",plateNum:"+plateNum);
                                errorFeedBack=new ErrorFeedBack();
                                errorFeedBack.setDriver(driverName);
                                errorFeedBack.setOrder(orderId);
                                errorFeedBack.setPlate(plateNum);
                                // Without a supplierComp array the feedback's supplier list is
                                // left unset.
                                if(supplierCompJsonArray!=null){
                                    errorFeedBack.setSupplier(supplierCompJsonArray.toArray(new String[supplierCompJsonArray.size()]));
                                }
                                int size=boxdetailsJsonArray.size();
                                HashMap<String,String> map=(HashMap<String, String>) Supplies.getConfigurator().
                                        getLatteConfigs().get(MultipleFields.NO_SCAN_MAP);
                                // Each box becomes one SCAN row and one map entry keyed and valued
                                // by its box code. For boxs [A1, A2] this yields two rows and the
                                // map {A1=A1, A2=A2}; a repeated code gives two rows but only one
                                // map entry.
                                for (int i = 0; i < size; i++) {
                                    JSONObject jo=boxdetailsJsonArray.getJSONObject(i);
                                    String boxcode=jo.getString("boxCode");
                                    MultipleItemEntity entity =MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE,ItemType.SCAN)
                                            .setField(MultipleFields.TEXT,boxcode)
                                            .build();
                                    boxList.add(entity);
                                    map.put(boxcode,boxcode);
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Role "5" labels the number as a requisition, and every
                                        // other role, including "10", labels it as an order.
                                        if("5".equals(Supplies.getConfiguration(GlobalConfigKeys.ROLE))){
                                            ordercode.setText("申领单："+orderId);
                                        }else{
                                            ordercode.setText("订单："+orderId);
                                        }
                                        carcode.setText("车牌号码："+plateNum);
                                        // With shipPalletCount 2 and shipBoxCount 30 this shows
                                        // "（共计2托30箱货物）".
                                        tv_pallet_box_totalnum.setText("（共计"+shipPalletCount+"托"+shipBoxCount+"箱货物）");
                                        // The contents are replaced in place, so the field stays
                                        // the list object the adapter was built with.
                                        transportTaskBoxList.clear();
                                        transportTaskBoxList.addAll(boxList);
                                        initScanTransportTaskAdapter();
                                    }
                                });
                            }
                        });

                    }
                }).build().send(HttpMethod.GET);
    }

    /**
     * 初始化适配器，并且刷新控件显示
     * 若适配器为空，则直接创建适配器，如果不为空，则刷新。
     * */
    public void  initScanTransportTaskAdapter(){
        // Showing the container here reveals the details that bindView and clearTransportTaskList
        // hide.
        ll_container.setVisibility(View.VISIBLE);
        // The adapter is created once over transportTaskBoxList with its delete icons hidden;
        // later calls only notify it that the list changed.
        if(scanTransportTaskAdapter==null){
            scanTransportTaskAdapter=new ScanRecyclerAdapter(transportTaskBoxList);
            scanTransportTaskAdapter.setShowDeleteIcon(false);
            ry_boxcode.setAdapter(scanTransportTaskAdapter);
        }else {
            scanTransportTaskAdapter.notifyDataSetChanged();
        }


    }

    /**
     * The parent checks this to refuse starting box scanning before a task is loaded.
     */
    public boolean isTransportTaskBoxListEmpty(){
        return  transportTaskBoxList.isEmpty();
    }

}
