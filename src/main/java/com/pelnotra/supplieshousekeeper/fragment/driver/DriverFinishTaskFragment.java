/*
 * Shows the driver's finished transport tasks as an expandable three-level tree of task rows,
 * their pallets and each pallet's boxes. initAdapter attaches the tree adapter, registers the
 * callbacks on a RefreshHandler and then loads the first page. The success callback walks
 * data.resultList, where each element holds a date and a list of tasks, and builds one first-level
 * node per task with its pallet and box children. A date header goes on the first task of a date
 * group only when its date differs from the task row before it, so a group that continues across
 * responses is not headed twice. search replaces the query and reloads from the first page.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.adapter.TransportFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;
import com.pelnotra.supplieshousekeeper.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DriverFinishTaskFragment extends FinishTaskFragment {
    private TransportFinishNodeTreeAdapter transportFinishNodeTreeAdapter;
    private RefreshHandler refreshHandler;
    @Override
    protected void initAdapter() {
        transportFinishNodeTreeAdapter = new TransportFinishNodeTreeAdapter();
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(transportFinishNodeTreeAdapter);
        // Plain GET is passed here, unlike the PAGING_GET of the ongoing-task list.
        refreshHandler = RefreshHandler.create(transportFinishNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask,HttpMethod.GET);
        refreshHandler.putParam("query","").url("/driver/getDriverTaskList")
                .success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject2 = JSON.parseObject(response);
                JSONArray resultList = jsonObject2.getJSONObject("data").getJSONArray("resultList");

                // Nodes collect in a local list and reach the adapter in one addData call, so the
                // adapter's contents stay unchanged for the whole loop.
                int resultCount = resultList.size();
                List<BaseNode> nodes = new ArrayList<>();
                for (int i = 0; i< resultCount;i++) {
                    JSONObject jsonObject1 = resultList.getJSONObject(i);
                    // Every task in this group carries this date as DATE1, and the header check
                    // below relies on it.
                    String date =  jsonObject1.getString("date");

                    JSONArray list = jsonObject1.getJSONArray("list");
                    int listCount = list.size();
                    for (int j = 0; j< listCount; j++) {
                        JSONObject jsonObject = list.getJSONObject(j);
                        String boxCount = jsonObject.getString("boxCount");
                        String orderCode = jsonObject.getString("orderCode");
                        String driverName = jsonObject.getString("driverName");
                        String driverCreateTime = jsonObject.getString("driverCreateTime");
                        String receiveCreateTime = jsonObject.getString("receiveCreateTime");

                        // Each pallet entry holds a "palletCode" string and an optional "boxCode"
                        // array of box-code strings.
                        JSONArray palletCode = jsonObject.getJSONArray("palletCode");
                        int palletCodeCount = palletCode.size();

                        List<BaseNode> listNode = new ArrayList<>();
                        for (int k = 0; k< palletCodeCount;k++) {
                            JSONObject jsonObject3 = palletCode.getJSONObject(k);
                            String code = jsonObject3.getString("palletCode");

                            JSONArray boxCode = jsonObject3.getJSONArray("boxCode");
                            List<BaseNode> boxNode = new ArrayList<>();

                            // Without a box array, the pallet row is built with ISBOXNUM true and
                            // an empty child list. With one, ISBOXNUM is false and each box code
                            // becomes a third-level node.
                            if (boxCode == null) {
                                listNode.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.TRANSPORT_TASK_FINISH_NODE_SECOND).setField(ExpandNodeFields.TITLE,code)
                                        .setField(ExpandNodeFields.ISBOXNUM,true).setField(ExpandNodeFields.TITLE, code).setField(ExpandNodeFields.CHILDNODE,boxNode));
                            } else {
                                int boxCodeCount = boxCode.size();

                                for (int l= 0; l< boxCodeCount; l++) {
                                    String code1 = boxCode.getString(l);
                                    boxNode.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.TRANSPORT_TASK_FINISH_NODE_THIRD).setField(ExpandNodeFields.TITLE,code1));
                                }

                                listNode.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.TRANSPORT_TASK_FINISH_NODE_SECOND).setField(ExpandNodeFields.TITLE,code).setField(ExpandNodeFields.ISBOXNUM,false).setField(ExpandNodeFields.CHILDNODE,boxNode));
                            }
                        }
                        // DATE2 joins the converted driver and receive times with a hyphen, as in
                        // "<driver time>-<receive time>". DATE1 keeps the raw group date for the
                        // header comparison, and DATE, the header that is shown, is set only
                        // further down.
                        MyBaseExpandNode baseNode = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, NodeType.TRANSPORT_TASK_FINISH_NODE_FIRST)
                                .setField(ExpandNodeFields.DRIVERNAME, driverName)
                                .setField(ExpandNodeFields.ORDERCODE,orderCode)
                                .setField(ExpandNodeFields.BOXNUM, boxCount)
                                .setField(ExpandNodeFields.DATE2, DateUtil.GTMToLocal(driverCreateTime) +"-"+ DateUtil.GTMToLocal(receiveCreateTime))
                                .setField(ExpandNodeFields.CHILDNODE, listNode)
                                .setField(ExpandNodeFields.DATE1,date);

                        // The date header is shown only when it differs from the previous entry's date
                        boolean add = true;
                        // When the adapter already holds task rows, the comparison is always
                        // against the adapter's last task row, even for later date groups in this
                        // response. Only an adapter without one falls back to the last node built here.
                        int dataSize = transportFinishNodeTreeAdapter.getData().size();
                        // expanded pallet and box rows carry no DATE1, so they are skipped
                        while (dataSize > 0 && ((MyBaseExpandNode) transportFinishNodeTreeAdapter.getData().get(dataSize - 1)).getField(ExpandNodeFields.DATE1) == null) {
                            dataSize--;
                        }

                        if (dataSize > 0) {
                            List<BaseNode> adapterNodes = transportFinishNodeTreeAdapter.getData();
                            MyBaseExpandNode node = (MyBaseExpandNode) adapterNodes.get(dataSize - 1);
                            // Example: the adapter's last task row has date A and the response
                            // holds groups A and B. A's first task gets no header. B's first task
                            // is compared with that same adapter row, so it gets one.
                            add = !((String) node.getField(ExpandNodeFields.DATE1)).equals(date);
                        } else {
                            // With no task row in the adapter, the previous task built in this
                            // response is used instead. For groups A then B on a fresh list, A's
                            // first task gets a header because nodes is empty, and B's first task
                            // gets one because it differs from the last A task.
                            int len = nodes.size();
                            if (len > 0) {
                                MyBaseExpandNode node = (MyBaseExpandNode) nodes.get(len - 1);
                                String date1 = (String) node.getField(ExpandNodeFields.DATE1);
                                if (date1.equals(date)) {
                                    add = false;
                                }
                            }
                        }
                        // Only the first task of each group can get the header; later tasks in the
                        // group run the comparison but ignore the result.
                        if (j == 0) {
                            if (add) {
                                baseNode.setField(ExpandNodeFields.DATE,date);
                            }
                        }
                        nodes.add(baseNode);
                    }
                }
                transportFinishNodeTreeAdapter.addData(nodes);
                transportFinishNodeTreeAdapter.notifyDataSetChanged();
                // Visibility follows the adapter's total row count, so an empty response after
                // earlier pages leaves emptyview hidden.
                if (transportFinishNodeTreeAdapter.getData().size() > 0) {
                    emptyview.setVisibility(View.INVISIBLE);
                } else {
                    emptyview.setVisibility(View.VISIBLE);
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // Both error and failure show emptyview without clearing the rows already listed.
                emptyview.setVisibility(View.VISIBLE);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                emptyview.setVisibility(View.VISIBLE);
            }
        });
        refreshHandler.firstPage();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void search(String TTFF) {
        // A search made before initAdapter has set refreshHandler is dropped.
        if (refreshHandler == null) {
            return;
        }
        refreshHandler.putParam("query",TTFF);
        refreshHandler.firstPage();
    }

}
