/*
 * Shows a paged list of ship tasks grouped by date as an expandable tree of order, pallet and box
 * nodes. initAdapter binds the tree adapter and sets up a RefreshHandler with an empty query and
 * the ship list URL, then loads the first page. Each successful response is parsed into order
 * nodes appended to the adapter. Whether an order shows a date header depends on the date of the
 * last order already in the adapter, so results depend on rows kept from earlier pages. search
 * replaces the query and reloads, while error and failure only show the empty view.
 */
package com.pelnotra.supplieshousekeeper.fragment.entityadmin;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminSendGoodsFinishNodeTreeAdapter;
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

public class EntityAdminSendTaskFragment extends FinishTaskFragment{
    private EntityAdminSendGoodsFinishNodeTreeAdapter entityAdminSendGoodsFinishNodeTreeAdapter;
    private RefreshHandler refreshHandler;
    @Override
    protected void initAdapter() {
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        entityAdminSendGoodsFinishNodeTreeAdapter = new EntityAdminSendGoodsFinishNodeTreeAdapter();
        rv_finishtask.setAdapter(entityAdminSendGoodsFinishNodeTreeAdapter);
        (refreshHandler = RefreshHandler.create(entityAdminSendGoodsFinishNodeTreeAdapter,mActivity,refresh_finishtask,rv_finishtask, HttpMethod.PAGING_GET))
                .putParam("query","")
                .url("/warehouse/ship/warehouseGetShipTaskList")
                .success(new ISuccess() {
                    // These fields live on the success callback, not in onSuccess, so they are
                    // shared across calls. They are overwritten for each order and pallet, and
                    // after a response they still hold the last values parsed.
                    private String palletCode;
                    private String orderCode;
                    private String boxCount;

                    // Expects data.resultList as an array of {date, list}. Each order has
                    // plateNum, boxCount, orderCode and a palletCode array whose items hold
                    // palletCode and an optional boxCode string array.
                    @Override
                    public void onSuccess(String response) {
                        JSONObject allDatas = JSON.parseObject(response);
                        JSONObject data1 = allDatas.getJSONObject("data");
                        JSONArray resultList = data1.getJSONArray("resultList");
                        int size = resultList.size();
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
                                // Written to the callback fields and read back when this order's
                                // node is built below, before the next order overwrites them.
                                boxCount = jsonObject1.getString("boxCount");
                                orderCode = jsonObject1.getString("orderCode");
                                JSONArray palletCodes = jsonObject1.getJSONArray("palletCode");
                                // Every order must carry a palletCode array; only the inner
                                // boxCode array may be absent.
                                int size1 = palletCodes.size();
                                List<BaseNode> children = new ArrayList<>();
                                for (int i1 = 0; i1 < size1; i1++) {
                                    JSONObject jsonObject2 = palletCodes.getJSONObject(i1);
                                    // Overwritten for each pallet and used right away for that
                                    // pallet's node.
                                    palletCode = jsonObject2.getString("palletCode");
                                    JSONArray boxCodes = jsonObject2.getJSONArray("boxCode");
                                    List<BaseNode> children_inner = new ArrayList<>();
                                    // A pallet without boxes uses stripToNull for its title, so a
                                    // blank code such as "  " becomes null rather than "". The
                                    // pallet is also marked ISBOXNUM true with an empty child
                                    // list.
                                    if(boxCodes==null){
                                        //只有托盘下没有箱的情况
                                        children.add(MyBaseExpandNode.build()
                                                .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_SECOND_NODE)
                                                .setField(ExpandNodeFields.TITLE, StringUtils.stripToNull(palletCode))
                                                .setField(ExpandNodeFields.ISBOXNUM,true)
                                                .setField(ExpandNodeFields.CHILDNODE,children_inner)
                                        );
                                    }else{
                                        // Builds one third-level node per box code, stripped to
                                        // empty, then a pallet node marked ISBOXNUM false that
                                        // holds them.
                                        int size2 = boxCodes.size();
                                        for (int z = 0; z < size2; z++) {
                                            String boxCode = boxCodes.getString(z);
                                            children_inner.add(MyBaseExpandNode.build()
                                                    .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_THIRD_NODE)
                                                    .setField(ExpandNodeFields.TITLE,StringUtils.stripToEmpty(boxCode))
                                            );
                                        }
                                        children.add(MyBaseExpandNode.build()
                                                .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINRECEIVE_SECOND_NODE)
                                                .setField(ExpandNodeFields.TITLE,StringUtils.stripToEmpty(palletCode))
                                                .setField(ExpandNodeFields.ISBOXNUM,false)
                                                .setField(ExpandNodeFields.CHILDNODE,children_inner)
                                        );
                                    }
                                }
                                // Order, plate and box-count values are stripped to empty, so null
                                // becomes "". Unlike receive orders, these carry no STATE. DATE1
                                // is set on every order so later pages can compare against it.
                                innode = MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.ENTITYADMINSEND_NODR_FIRST)
                                        .setField(ExpandNodeFields.ORDERCODE,StringUtils.stripToEmpty(orderCode))
                                        .setField(ExpandNodeFields.CARCODE,StringUtils.stripToEmpty(plateNum))
                                        .setField(ExpandNodeFields.BOXNUM,StringUtils.stripToEmpty(boxCount))
                                        .setField(ExpandNodeFields.CHILDNODE,children)
                                        .setField(ExpandNodeFields.DATE1,date);
                                // Only the first order of a date group can get DATE, and only when
                                // its date differs from the row before it. That row is the last
                                // order in the adapter (expanded child rows carry no DATE1 and are
                                // skipped), or, when the adapter holds none, the last order built
                                // from this response. Example: the previous page ended on A, and
                                // this page holds A with two orders, then B. Only the B order gets
                                // DATE=B.
                                boolean isNewDate;
                                int size11 = entityAdminSendGoodsFinishNodeTreeAdapter.getData().size();
                                // When no row has DATE1, size11 reaches 0 and the orders built so
                                // far from this response decide instead.
                                while (size11 > 0 && ((MyBaseExpandNode) entityAdminSendGoodsFinishNodeTreeAdapter.getData().get(size11 - 1)).getField(ExpandNodeFields.DATE1) == null) {
                                    size11--;
                                }
                                if(size11>0){
                                    //判断当前日期是否新，不新忽略
                                    isNewDate = !((MyBaseExpandNode) entityAdminSendGoodsFinishNodeTreeAdapter.getData().get(size11-1)).getField(ExpandNodeFields.DATE1).equals(date);
                                }else{
                                    int size2 = pageNodes.size();
                                    if(size2>0){
                                        isNewDate = !pageNodes.get(size2 - 1).getField(ExpandNodeFields.DATE1).equals(date);
                                    }else{
                                        // The first order of an empty list always starts a date
                                        // group.
                                        isNewDate = true;
                                    }
                                }
                                // Only the first order of a date group, j==0, can get the DATE
                                // header.
                                if(j==0&&isNewDate){
                                    innode.setField(ExpandNodeFields.DATE,date);
                                }
                                pageNodes.add(innode);
                            }
                        }
                        // Appended once all groups are parsed, so the adapter holds only earlier
                        // pages while the loop runs. notifyDataSetChanged redraws the whole list.
                        entityAdminSendGoodsFinishNodeTreeAdapter.addData(pageNodes);
                        entityAdminSendGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
                        if(entityAdminSendGoodsFinishNodeTreeAdapter.getData().size()>0){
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
                        // Existing rows stay in place; only the empty view is shown.
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                });
        // Loads the first page as soon as setup is done.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // Ignored until initAdapter has created the handler.
        if(refreshHandler==null)
            return;
        // Replaces the empty query set at setup, then reloads from the first page.
        refreshHandler.putParam("query",query);
        refreshHandler.firstPage();
    }

    @Override
    public void onClick(View v) {

    }
}
