/*
 * Lists finished shipping tasks as an expandable tree, loaded in pages through RefreshHandler from
 * /ship/getShipTaskList with a query parameter. Each successful page is turned into task nodes;
 * each task holds pallet nodes, which in turn hold box-code nodes. The nodes are appended to the
 * adapter and the empty view is toggled, while errors and failures only show the empty view. A
 * search, whether typed or taken from a camera scan through setCameraResult, replaces the query
 * and reloads from the first page.
 */
package com.pelnotra.supplieshousekeeper.activitys.send;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishTaskActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.adapter.SendGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.edit.FinishTaskSearchEditView;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @decrption 发货已完成任务
 */

public class SendGoodsFinishTaskAcitivity extends FinishTaskActivity implements FinishTaskSearchEditView.OnSearch{
    private static final String TAG = "SendGoodsFinishTaskAcitivity";


    private ImageView iv_camera;
    private FinishTaskSearchEditView finishTaskSearchEditView;
    private RelativeLayout rl_back;

    private SwipeRefreshLayout refresh_finishtask;
    private RecyclerView ry_finish_task;
    private EmptyView emptyview;


    private RefreshHandler refreshHandler;
    private SendGoodsFinishNodeTreeAdapter sendGoodsFinishNodeTreeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_send_task);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("已完成发货");
        // INVISIBLE hides the operate label but keeps its space in the top bar.
        findViewById(R.id.tv_operate).setVisibility(View.INVISIBLE);
        iv_camera = findViewById(R.id.my_iv_camera);
        iv_camera.setOnClickListener(this);
        finishTaskSearchEditView = findViewById(R.id.tv_searchinput);
        finishTaskSearchEditView.setOnSearch(this);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);

        refresh_finishtask = findViewById(R.id.refresh_finishtask);
        ry_finish_task = findViewById(R.id.ry_finish_task);
        emptyview = findViewById(R.id.emptyview);
        // Stays hidden until the first response decides whether any rows exist.
        emptyview.setVisibility(View.INVISIBLE);

        initAdapter();

    }

    private void initAdapter() {
        sendGoodsFinishNodeTreeAdapter = new SendGoodsFinishNodeTreeAdapter();
        ry_finish_task.setLayoutManager(new LinearLayoutManager(this));
        ry_finish_task.setAdapter(sendGoodsFinishNodeTreeAdapter);
        // The handler is built with the same adapter the success callback appends to, plus the
        // swipe layout and list; the URL, parameter and callbacks are set on it before the first
        // request.
        refreshHandler = RefreshHandler.create(sendGoodsFinishNodeTreeAdapter,this,refresh_finishtask,ry_finish_task, HttpMethod.GET);
        // Starts with an empty query; search later replaces this value.
        refreshHandler.putParam("query","");
        refreshHandler.url("/ship/getShipTaskList").success(new ISuccess() {

            // Hold the values of the task currently being parsed and are overwritten on every
            // iteration, so they are meaningful only inside the task loop.
            private String carCode;
            private String boxNum;
            private String plateNum;
            private String orderCode;
            private int containerNum;
            private String boxCode;

            @Override
            public void onSuccess(String response) {
                // Expected shape: data.resultList is an array of date groups, each with date and a
                // list of tasks. A task has plateNum, boxCount, driverName, orderCode, palletCount
                // and a palletCode array of objects, each with palletCode and an optional boxCode
                // string array. A missing data or resultList ends in a NullPointerException inside
                // this callback.
                JSONArray dataArray = JSON.parseObject(response).getJSONObject("data").getJSONArray("resultList");
                int dateNum = dataArray.size();
                List<MyBaseExpandNode> dateNodeList = new ArrayList<>();
                for (int j = 0; j < dateNum; j++){
                    JSONObject dateJO = dataArray.getJSONObject(j);
                    String date = dateJO.getString("date");
                    JSONArray taskArray = dateJO.getJSONArray("list");
                    int num = taskArray.size();
                    boolean isAddDate;
                    for (int i= 0; i < num; i++){
                        JSONObject taskJo = taskArray.getJSONObject(i);
                        carCode = taskJo.getString("plateNum");
                        boxNum = taskJo.getString("boxCount");
                        plateNum = taskJo.getString("driverName");
                        orderCode = taskJo.getString("orderCode");
                        // palletCount reads as 0 when absent, and this value is what goes into the
                        // PLATENUM field below.
                        containerNum = taskJo.getIntValue("palletCount");
                        JSONArray CodeArray = taskJo.getJSONArray("palletCode");
                        int nodeNum = CodeArray.size();
                        List<MyBaseExpandNode> expandNodeList = new ArrayList<>();
                        for (int k = 0; k < nodeNum; k++) {
                            JSONObject codeJo = CodeArray.getJSONObject(k);
                            boxCode = codeJo.getString("palletCode");
                            JSONArray boxCodeArray = codeJo.getJSONArray("boxCode");
                            List<MyBaseExpandNode> childNodeList = new ArrayList<>();
                            // A pallet without a boxCode array still gets a second-level node,
                            // with ISBOXNUM true and an empty child list. A pallet with the array
                            // gets ISBOXNUM false and one third-level node per code; for example,
                            // ["B1","B2"] yields two children.
                            if (boxCodeArray == null) {
                                expandNodeList.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.SEND_TASK_FINISH_TASK_NODE_SECOND)
                                        .setField(ExpandNodeFields.TITLE, boxCode)
                                        .setField(ExpandNodeFields.ISBOXNUM, true)
                                        .setField(ExpandNodeFields.CHILDNODE, childNodeList));
                            } else {
                                int length = boxCodeArray.size();
                                for (int n = 0; n < length; n++) {
                                    String str = boxCodeArray.getString(n);
                                    childNodeList.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.SEND_TASK_FINISH_TASK_NODE_THIRD).setField(ExpandNodeFields.TITLE, str));
                                }
                                expandNodeList.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.SEND_TASK_FINISH_TASK_NODE_SECOND)
                                        .setField(ExpandNodeFields.TITLE, boxCode)
                                        .setField(ExpandNodeFields.ISBOXNUM, false)
                                        .setField(ExpandNodeFields.CHILDNODE, childNodeList));
                            }
                        }
                        // The first-level task node carries boxCount, plate, order code, pallet
                        // count and DATE1 (its group date, which the comparison below reads), plus
                        // its pallet nodes as children. It starts collapsed.
                        MyBaseExpandNode mybaseExpandNode = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.SENDGOODS_FIRST_NODE)
                                .setField(ExpandNodeFields.BOXNUM, boxNum)
                                .setField(ExpandNodeFields.CARCODE, carCode).setField(ExpandNodeFields.ORDERCODE, orderCode)
                                .setField(ExpandNodeFields.PLATENUM, containerNum)
                                .setField(ExpandNodeFields.DATE1, date)
                                .setField(ExpandNodeFields.CHILDNODE, expandNodeList);
                        mybaseExpandNode.setExpanded(false);

                        // Compares this task's date with the last task node already in the adapter
                        // from earlier pages (expanded child rows carry no DATE1, so they are
                        // skipped). When the adapter holds none, it compares with the last node
                        // of this batch.
                        int dateNodeNum = sendGoodsFinishNodeTreeAdapter.getData().size();
                        while (dateNodeNum > 0 && ((MyBaseExpandNode) sendGoodsFinishNodeTreeAdapter.getData().get(dateNodeNum - 1)).getField(ExpandNodeFields.DATE1) == null) {
                            dateNodeNum--;
                        }
                        if (dateNodeNum > 0) {
                            isAddDate = !((String) ((MyBaseExpandNode) sendGoodsFinishNodeTreeAdapter.getData().get(dateNodeNum - 1)).getField(ExpandNodeFields.DATE1)).equals(date);
                        } else {
                            int nodeNumber = dateNodeList.size();
                            if (nodeNumber > 0) {
                                isAddDate = !((String) dateNodeList.get(nodeNumber - 1).getField(ExpandNodeFields.DATE1)).equals(date);
                            } else {
                                isAddDate = true;
                            }
                        }
                        // Only the first task of a date group can receive DATE, which is distinct
                        // from the DATE1 set on every task node. For example, if the adapter's
                        // last task node has DATE1 d1 and this page opens with group d1, that task
                        // gets no DATE, so the date is not repeated across the page boundary; a
                        // group d2 would get it.
                        if (i == 0 && isAddDate){
                            mybaseExpandNode.setField(ExpandNodeFields.DATE,date);
                        }
                        dateNodeList.add(mybaseExpandNode);
                    }
                }
                // The whole page is appended at once, and notifyDataSetChanged then redraws the
                // list.
                sendGoodsFinishNodeTreeAdapter.addData(dateNodeList);
                sendGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
                // The empty view shows only when the adapter holds no rows after the append, so an
                // empty later page leaves earlier rows visible.
                if (sendGoodsFinishNodeTreeAdapter.getData().size() > 0){
                    emptyview.setVisibility(View.INVISIBLE);
                }else{
                    emptyview.setVisibility(View.VISIBLE);
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // Changes only the empty view; the adapter's rows are not touched here, and the
                // same holds for the failure callback below.
                emptyview.setVisibility(View.VISIBLE);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                emptyview.setVisibility(View.VISIBLE);
            }
        });
        // Sends the first request only after every callback is registered; search repeats this
        // step with a new query.
        refreshHandler.firstPage();
    }


    @Override
    public void onClick(View v) {
        // FinishTaskActivity handles each click first, before the back and camera cases here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.my_iv_camera:
                openScanCameraPageWithCheck();
                break;

        }
    }

    @Override
    public void setCameraResult(String result) {
        // A scanned result is written into the search box and searched immediately, the same as
        // typed input.
        super.setCameraResult(result);
        finishTaskSearchEditView.setInputText(result);
        search(result);
    }

    @Override
    public void search(String str) {
        // Overwrites the query set in initAdapter and reloads from the first page; an empty string
        // returns to the starting value.
        refreshHandler.putParam("query",str);
        refreshHandler.firstPage();
    }
}
