/*
 * Shows a paged list of receive tasks, grouped by date, as a three-level expandable tree of order,
 * pallet and box nodes. initAdapter binds a tree adapter to the list and sets up a RefreshHandler
 * with an empty query and the list URL, then loads the first page. Each successful response is
 * parsed into order nodes, which are appended to the rows the adapter already holds. Those rows
 * also decide whether an order shows a date header, so parsing depends on rows kept from earlier
 * pages. search replaces the query and reloads, and error or failure only reveal the empty view.
 */
package com.pelnotra.supplieshousekeeper.fragment.entityadmin;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminReciveGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses rv_finishtask, refresh_finishtask, emptyview and mActivity, which it inherits from
 * FinishTaskFragment, so these must be set before initAdapter runs.
 */
public class EntityAdminReceiveTaskFragment extends FinishTaskFragment{
    /**
     * Its data list is both what the list shows and the reference used to decide date headers for
     * newly parsed orders.
     */
    private com.pelnotra.supplieshousekeeper.adapter.EntityAdminReciveGoodsFinishNodeTreeAdapter entityAdminReciveGoodsFinishNodeTreeAdapter;
    /**
     * Stays null until initAdapter runs, which is why search checks it first.
     */
    private RefreshHandler refreshHandler;
    @Override
    protected void initAdapter() {
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        entityAdminReciveGoodsFinishNodeTreeAdapter = new EntityAdminReciveGoodsFinishNodeTreeAdapter();
        rv_finishtask.setAdapter(entityAdminReciveGoodsFinishNodeTreeAdapter);
        (refreshHandler = RefreshHandler.create(entityAdminReciveGoodsFinishNodeTreeAdapter,mActivity,refresh_finishtask,rv_finishtask, HttpMethod.PAGING_GET))
                .putParam("query","")
                .url("/warehouse/receive/getReceiveTaskList")
                .success(new ISuccess() {
                    // Expects data.resultList as an array of {date, list}. Each list item is an
                    // order with plateNum, boxCount, receiveStatus, orderCode and a palletCode
                    // array, and each pallet item holds palletCode and an optional boxCode string
                    // array.
                    @Override
                    public void onSuccess(String response) {
                        //处理数据
                        JSONObject allDatas = JSON.parseObject(response);
                        // fastjson returns null for a missing key, so a response without data,
                        // resultList or list throws on the next access instead of showing an empty
                        // page.
                        JSONObject data1 = allDatas.getJSONObject("data");
                        JSONArray resultList = data1.getJSONArray("resultList");
                        int size = resultList.size();
                        // Collects only this response's order nodes. They are added in a single
                        // addData call at the end and also serve as the date reference while the
                        // adapter is still empty.
                        List<MyBaseExpandNode> pageNodes = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = resultList.getJSONObject(i);
                            String date = jsonObject.getString("date");
                            JSONArray data = jsonObject.getJSONArray("list");
                            MyBaseExpandNode innode;
                            int size_ = data.size();
                            for (int j = 0; j < size_; j++) {
                                JSONObject jsonObject1 = data.getJSONObject(j);
                                String plateNum = jsonObject1.getString("plateNum");
                                String boxCount = jsonObject1.getString("boxCount");
                                int receiveStatus = jsonObject1.getIntValue("receiveStatus");
                                String orderCode = jsonObject1.getString("orderCode");
                                JSONArray palletCode = jsonObject1.getJSONArray("palletCode");
                                // Every order must carry a palletCode array; only the inner
                                // boxCode array may be absent.
                                int size1 = palletCode.size();
                                List<BaseNode> children = new ArrayList<>();
                                for (int i1 = 0; i1 < size1; i1++) {
                                    JSONObject jsonObject2 = palletCode.getJSONObject(i1);
                                    // The local named boxCode actually holds the pallet code,
                                    // which becomes the second-level title after stripToEmpty, so
                                    // null becomes "" and " P1 " becomes "P1".
                                    String boxCode = jsonObject2.getString("palletCode");
                                    JSONArray boxCodes = jsonObject2.getJSONArray("boxCode");
                                    List<BaseNode> children_inner = new ArrayList<>();
                                    // A pallet with no boxCode array gets ISBOXNUM true and an
                                    // empty child list. A pallet with ["X1","X2"] goes to the else
                                    // branch and gets ISBOXNUM false with two third-level
                                    // children.
                                    if(boxCodes==null){
                                        children.add(MyBaseExpandNode.build()
                                                .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_SECOND_NODE)
                                                .setField(ExpandNodeFields.TITLE,StringUtils.stripToEmpty(boxCode))
                                                .setField(ExpandNodeFields.ISBOXNUM,true)
                                                .setField(ExpandNodeFields.CHILDNODE,children_inner)
                                        );
                                    }else{
                                        // Adds one third-level node per box code, in array order,
                                        // with the box code unstripped as its title.
                                        int size2 = boxCodes.size();
                                        for (int z=0;z < size2;z++){
                                            String goodBoxCode = boxCodes.getString(z);
                                            children_inner.add(MyBaseExpandNode.build()
                                                    .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_THIRD_NODE)
                                                    .setField(ExpandNodeFields.TITLE,goodBoxCode)
                                            );
                                        }
                                        children.add(MyBaseExpandNode.build()
                                                .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_SECOND_NODE)
                                                .setField(ExpandNodeFields.TITLE,StringUtils.stripToEmpty(boxCode))
                                                .setField(ExpandNodeFields.ISBOXNUM,false)
                                                .setField(ExpandNodeFields.CHILDNODE,children_inner)
                                        );
                                    }
                                }
                                // STATE keeps only 1 as 1: getIntValue yields 0 for a missing
                                // receiveStatus, and 0, 2 or 0-by-default all become STATE 0.
                                // Every order carries DATE1 so later pages can compare against it,
                                // while DATE, the visible header, is set only below.
                                innode = MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_FIRST_NODE)
                                        .setField(ExpandNodeFields.ORDERCODE,orderCode)
                                        .setField(ExpandNodeFields.BOXNUM,boxCount)
                                        .setField(ExpandNodeFields.STATE,receiveStatus==1?1:0)
                                        .setField(ExpandNodeFields.CARCODE,StringUtils.stripToEmpty(plateNum))
                                        .setField(ExpandNodeFields.CHILDNODE,children)
                                        .setField(ExpandNodeFields.DATE1,date);
                                // Only the first order of a date group can get DATE, and only when
                                // its date differs from the row before it. That row is the last
                                // order already in the adapter, or, when the adapter is empty, the
                                // last order built from this response. Example: the previous page
                                // ended on date A, and this page holds A with two orders, then B
                                // with one. The A orders get no DATE and the B order gets DATE=B,
                                // so a date running over two pages gets DATE once.
                                boolean isNewDate;
                                // Counts every row the adapter holds, including the child rows of
                                // any orders the user has expanded.
                                int size11 = entityAdminReciveGoodsFinishNodeTreeAdapter.getData().size();
                                if(size11>0){
                                    int last = size11 - 1;
                                    // Walks back from the last row to the nearest row carrying
                                    // DATE1 and skips pallet and box rows. The walk stops at index
                                    // 0 even if that row has no DATE1.
                                    while (last > 0 && ((MyBaseExpandNode) entityAdminReciveGoodsFinishNodeTreeAdapter.getData().get(last)).getField(ExpandNodeFields.DATE1) == null) {
                                        last--;
                                    }
                                    //判断当前日期是否新，不新忽略
                                    isNewDate = !((MyBaseExpandNode) entityAdminReciveGoodsFinishNodeTreeAdapter.getData().get(last)).getField(ExpandNodeFields.DATE1).equals(date);
                                }else{
                                    // The adapter is empty, as on the first page, so the previous
                                    // order built from this same response is compared instead.
                                    int size2 = pageNodes.size();
                                    if(size2>0){
                                        isNewDate = !pageNodes.get(size2 - 1).getField(ExpandNodeFields.DATE1).equals(date);
                                    }else{
                                        // The very first order of an empty list always starts a
                                        // date group.
                                        isNewDate = true;
                                    }
                                }
                                // isNewDate is computed for every order, but j==0 limits the
                                // header to the first order of each group, so the second and later
                                // orders of a date never get DATE.
                                if(j==0&&isNewDate){
                                    innode.setField(ExpandNodeFields.DATE,date);
                                }
                                pageNodes.add(innode);
                            }
                        }
                        // Appending happens only after all groups are parsed, so during the loop
                        // the adapter holds earlier pages only. notifyDataSetChanged then redraws
                        // the whole list.
                        entityAdminReciveGoodsFinishNodeTreeAdapter.addData(pageNodes);
                        entityAdminReciveGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
                        if(entityAdminReciveGoodsFinishNodeTreeAdapter.getData().size()>0){
                            // INVISIBLE hides the empty view but keeps its layout space.
                            emptyview.setVisibility(View.INVISIBLE);
                        }else{
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        // Existing rows are left in place, so the empty view can appear over a
                        // list that already has rows.
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                });
        // Loads the first page as soon as the adapter and handler are set up.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // Before initAdapter, there is no handler to carry the query, so the search is ignored.
        if(refreshHandler==null)
            return;
        // Overwrites the empty query set in initAdapter, then reloads from the first page so the
        // results match the new filter.
        refreshHandler.putParam("query",query);
        refreshHandler.firstPage();
    }

    @Override
    public void onClick(View v) {

    }
}
