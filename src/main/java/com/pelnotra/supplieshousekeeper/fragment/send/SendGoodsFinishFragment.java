/*
 * Shows shipping tasks from the ship task list endpoint as a three-level expandable list: one node
 * per task with driver name, box count and order code, pallet nodes under it, and box nodes under
 * each pallet. initAdapter wires up three things: the RecyclerView, its tree adapter, and a
 * RefreshHandler that sends GET requests carrying a query parameter. The success callback turns
 * each response into nodes and hands them to the adapter, while the error callback empties the
 * list. search swaps the query and reloads from the first page, so initAdapter must have run
 * before it.
 */
package com.pelnotra.supplieshousekeeper.fragment.send;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.adapter.SendGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;
import java.util.List;

public class SendGoodsFinishFragment extends FinishTaskFragment {

    private SendGoodsFinishNodeTreeAdapter sendGoodsFinishNodeTreeAdapter;
    private RefreshHandler refreshHandler;

    @Override
    protected void initAdapter() {
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        sendGoodsFinishNodeTreeAdapter = new SendGoodsFinishNodeTreeAdapter();
        rv_finishtask.setAdapter(sendGoodsFinishNodeTreeAdapter);
        refreshHandler = RefreshHandler.create(sendGoodsFinishNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.GET);
        // The query starts as an empty string before the first page is requested; later searches
        // overwrite this same parameter.
        refreshHandler.putParam("query", "");
        refreshHandler.url("/ship/getShipTaskList");
        refreshHandler.success(new ISuccess() {

            // These three values live on the callback object rather than inside the loops, so
            // every task or pallet read overwrites them and they only hold the last one
            // afterwards; each node receives the current value when it is built.
            private String boxCount;
            private String driverName;
            private String palletCode;

            @Override
            public void onSuccess(String response) {
                JSONObject json = JSON.parseObject(response);
                // Expects the list under data.resultList; an empty array yields no task nodes.
                JSONArray resultList = json.getJSONObject("data").getJSONArray("resultList");
                int totalSize = resultList.size();//最外层数量集合
                List<MyBaseExpandNode> driverNodes = new ArrayList<>();
                for (int i = 0; i < totalSize; i++) {

                    JSONObject taskDetails = resultList.getJSONObject(i);
                    String plateNum = taskDetails.getString("plateNum");
                    String orderCode = taskDetails.getString("orderCode");
                    String palletCount = taskDetails.getString("palletCount");
                    boxCount = taskDetails.getString("boxCount");
                    driverName = taskDetails.getString("driverName");
                    // Each task carries an array of pallets, each with its own palletCode and an
                    // optional boxCode array of plain strings.
                    JSONArray palletCodes = taskDetails.getJSONArray("palletCode");
                    int palletSize = palletCodes.size();
                    List<MyBaseExpandNode> palletNodes = new ArrayList<>();
                    for (int j = 0; j < palletSize; j++) {
                        JSONObject palletCodeDetails = palletCodes.getJSONObject(j);
                        palletCode = palletCodeDetails.getString("palletCode");
                        JSONArray boxCode = palletCodeDetails.getJSONArray("boxCode");
                        List<MyBaseExpandNode> boxNodes = new ArrayList<>();
                        // A pallet with no boxCode array still gets a type 3 node, flagged
                        // ISBOXNUM true and given an empty child list, so it shows no box
                        // children.
                        if (boxCode == null) {
                            palletNodes.add(
                                    MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, 3)
                                            .setField(ExpandNodeFields.TITLE, palletCode)
                                            .setField(ExpandNodeFields.ISBOXNUM, true)
                                            .setField(ExpandNodeFields.CHILDNODE, boxNodes)
                            );
                        } else {
                            int boxSize = boxCode.size();
                            // Example: boxCode ["B1","B2"] gives two type 4 nodes titled B1 and
                            // B2, which become the children of a pallet node flagged ISBOXNUM
                            // false.
                            for (int k = 0; k < boxSize; k++) {
                                String box = boxCode.getString(k);
                                boxNodes.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE, 4)
                                        .setField(ExpandNodeFields.TITLE, box)
                                );

                            }
                            palletNodes.add(
                                    MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, 3)
                                            .setField(ExpandNodeFields.TITLE, palletCode)
                                            .setField(ExpandNodeFields.ISBOXNUM, false)
                                            .setField(ExpandNodeFields.CHILDNODE, boxNodes)
                            );
                        }
                    }
                    // The top node takes driver name, box count and order code from the task and
                    // owns the pallet nodes built above.
                    driverNodes.add(
                            MyBaseExpandNode.build()
                                    .setField(ExpandNodeFields.TYPE, NodeType.SENDGOODS_FIRST_NODE)
                                    .setField(ExpandNodeFields.DRIVERNAME, driverName)
                                    .setField(ExpandNodeFields.BOXNUM, boxCount)
                                    .setField(ExpandNodeFields.PLATENUM, palletCount)
                                    .setField(ExpandNodeFields.ORDERCODE, orderCode)
                                    .setField(ExpandNodeFields.CHILDNODE, palletNodes)
                    );
                }

                // All task nodes from one response are handed over in a single batch, and the
                // full-list notify then redraws it.
                sendGoodsFinishNodeTreeAdapter.addData(driverNodes);
                sendGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
            }
        });
        refreshHandler.error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // On a server error the list is emptied, so results from an earlier query are not
                // left on screen beside the toast asking for a new search by box, order, pallet or
                // plate code.
                sendGoodsFinishNodeTreeAdapter.getData().clear();
                sendGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
                ToastTip.show("无法找到对应的发货信息，请重新输入 箱码/订单/托盘码/车牌号码 进行搜索");
            }
        });
        refreshHandler.failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        });

        refreshHandler.firstPage();
    }

    @Override
    public void search(String searchKey) {
        // The new key replaces the previous query and the list restarts at the first page;
        // refreshHandler is only assigned in initAdapter, so a search before that would reach a
        // null handler.
        refreshHandler.putParam("query", searchKey);
        refreshHandler.firstPage();

    }

    @Override
    public void onClick(View v) {

    }
}
