/*
 * Shows a paged, searchable list of open-and-inspect tasks as a three-level tree. A RefreshHandler
 * loads pages from /warehouse/open/getInspectTaskList with a boxCode filter. Each page's
 * resultList groups entries under a date, and every entry becomes a top-level box row whose
 * children and grandchildren form the second and third levels. Date groups make no rows of their
 * own; the date rides on each box row. A header is set only on the first entry of a group whose
 * date differs from the row before it. search swaps the filter and reloads from the first page.
 */
package com.pelnotra.supplieshousekeeper.fragment.entityadmin;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminOpenCheckFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

public class EntityAdminOpenCheckTaskFragment extends FinishTaskFragment {
    /**
     * Created in initAdapter; search returns early while it is still null.
     */
    private RefreshHandler refreshHandler;

    private EntityAdminOpenCheckFinishNodeTreeAdapter entityAdminOpenCheckFinishNodeTreeAdapter;

    @Override
    protected void initAdapter() {
        this.entityAdminOpenCheckFinishNodeTreeAdapter = new EntityAdminOpenCheckFinishNodeTreeAdapter();
        //设置布局
        rv_finishtask.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        //设置Adapter
        rv_finishtask.setAdapter(entityAdminOpenCheckFinishNodeTreeAdapter);

        // The handler gets the adapter, the refresh layout and the list so it can page with
        // PAGING_GET; boxCode starts as an empty string until search sets it.
        refreshHandler = RefreshHandler.create(entityAdminOpenCheckFinishNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);
        refreshHandler.putParam("boxCode","").url("/warehouse/open/getInspectTaskList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        /**
                         * {
                         *     "status": 0,
                         *     "message": "ok",
                         *     "data": {
                         *         "resultList": [
                         *             {
                         *                 "date": "2021-11-08",
                         *                 "list": [
                         *                     {
                         *                         "boxCode": "111",
                         *                         "status": 16,
                         *                         "children": [
                         *                             {
                         *                                 "id": 1,
                         *                                 "name": "222",
                         *                                 "children": [
                         *                                     {
                         *                                         "id": 1,
                         *                                         "name": "333",
                         *                                         "children": [
                         *
                         *                                         ]
                         *                                     }
                         *                                 ]
                         *                             }
                         *                         ]
                         *                     }
                         *                 ]
                         *             }
                         *         ],
                         *         "pageNum": 1,
                         *         "pageSize": 6,
                         *         "total": 0
                         *     }
                         * }
                         */
                        JSONObject result = JSON.parseObject(response);
                        // Expects data.resultList; each item pairs a date with a list of box
                        // entries.
                        JSONObject objectData = result.getJSONObject("data");
                        JSONArray resultArray = objectData.getJSONArray("resultList");
                        final int parentNodeNum = resultArray.size();
                        //多个父节点
                        List<BaseNode> parentNodeList = new ArrayList<>();
                        // Entries from every date group land in one flat parentNodeList in reply
                        // order, which is appended to the adapter after the loops.
                        for (int i = 0; i < parentNodeNum; i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);
                            String date = resultObject.getString("date");
                            JSONArray listArray = resultObject.getJSONArray("list");
                            final int listSize = listArray.size();

                            for (int j = 0; j < listSize; j++) {
                                JSONObject object = listArray.getJSONObject(j);
                                String boxCode = object.getString("boxCode");
                                // status is unboxed into an int, so every entry is expected to
                                // carry it.
                                int status = object.getInteger("status");
                                //一个父节点
                                MyBaseExpandNode parentNode = null;
                                //下层节点
                                List<BaseNode> childNodeList = new ArrayList<>();
                                //子节点
                                JSONArray children = object.getJSONArray("children");
                                int childrenSize = children.size();
                                // Each child becomes a second-level row with ISBOXNUM true. Each
                                // of its own children becomes a third-level leaf with ISBOXNUM
                                // false and no child list; anything below that is not read.
                                for (int k = 0; k < childrenSize; k++) {
                                    List<BaseNode> childChildNodeList = new ArrayList<>();
                                    JSONObject childJsonObject = children.getJSONObject(k);
                                    JSONArray childrenChildren = childJsonObject.getJSONArray("children");
                                    int childrenChildrenSize = childrenChildren.size();
                                    for (int l = 0; l < childrenChildrenSize; l++) {
                                        JSONObject childJsonObjectObject = childrenChildren.getJSONObject(l);
                                        String name = childJsonObjectObject.getString("name");
                                        MyBaseExpandNode tempNode = MyBaseExpandNode.build();
                                        tempNode.setField(ExpandNodeFields.TYPE, NodeType.ENTITYADMINRECEIVE_THIRD_NODE);
                                        tempNode.setField(ExpandNodeFields.ISBOXNUM, false);
                                        tempNode.setField(ExpandNodeFields.TITLE, name);
                                        childChildNodeList.add(tempNode);
                                    }
                                    String parentTitle = childJsonObject.getString("name");
                                    MyBaseExpandNode tempNode = MyBaseExpandNode.build();
                                    tempNode.setField(ExpandNodeFields.TYPE, NodeType.ENTITYADMINRECEIVE_SECOND_NODE);
                                    tempNode.setField(ExpandNodeFields.TITLE, parentTitle);
                                    tempNode.setField(ExpandNodeFields.ISBOXNUM, true);
                                    tempNode.setField(ExpandNodeFields.CHILDNODE, childChildNodeList);
                                    childNodeList.add(tempNode);
                                }
                                // DATE1 is set on every box row and is what the header check
                                // compares against. DATE, the visible header, is set further down
                                // only when the check passes.
                                parentNode = MyBaseExpandNode.build();
                                parentNode.setField(ExpandNodeFields.TYPE, NodeType.ENTITYADMINOPENCHECK_NODE_FIRST);
                                parentNode.setField(ExpandNodeFields.TITLE, boxCode);
                                parentNode.setField(ExpandNodeFields.STATE, status);
                                parentNode.setField(ExpandNodeFields.DATE1, date);
                                parentNode.setField(ExpandNodeFields.CHILDNODE, childNodeList);

                                // 与上一条同日期时不再显示日期头
                                boolean visibility = true;
                                // Once the adapter holds rows, such as from an earlier page, the
                                // comparison is against its last row carrying DATE1. The walk goes
                                // back over second- and third-level rows, which never get DATE1,
                                // and stops at index 0 without testing it. With rows [box
                                // 2021-11-08, child, child] it steps from 2 to 0 and compares with
                                // 2021-11-08.
                                int sizes = entityAdminOpenCheckFinishNodeTreeAdapter.getData().size();
                                if (sizes > 0) {
                                    List<BaseNode> baseNodes = entityAdminOpenCheckFinishNodeTreeAdapter.getData();
                                    int last = sizes - 1;
                                    while (last > 0 && ((MyBaseExpandNode) baseNodes.get(last)).getField(ExpandNodeFields.DATE1) == null) {
                                        last--;
                                    }
                                    BaseNode node = baseNodes.get(last);
                                    // These casts expect the adapter rows to be MyBaseExpandNode
                                    // and the last row carrying DATE1 to hold a String.
                                    MyBaseExpandNode lastNode = (MyBaseExpandNode) node;
                                    String field1 = (String) lastNode.getField(ExpandNodeFields.DATE1);
                                    visibility = !field1.equals(date);
                                } else {
                                    // With an empty adapter, the comparison is against the last
                                    // box row already built in this page. The very first entry has
                                    // nothing before it and keeps its header.
                                    int parentNodeCount = parentNodeList.size();
                                    if (parentNodeCount > 0) {
                                        BaseNode node = parentNodeList.get(parentNodeCount - 1);
                                        MyBaseExpandNode lastNode = (MyBaseExpandNode) node;
                                        String field1 = (String) lastNode.getField(ExpandNodeFields.DATE1);
                                        visibility = !field1.equals(date);
                                    }
                                }
                                // Only the first entry of a date group can get a header. On an
                                // empty adapter, take groups 2021-11-08 (3 entries) then
                                // 2021-11-07: entry 0 of the first gets DATE, entries 1 and 2 do
                                // not, and entry 0 of the second differs from 2021-11-08, so it
                                // gets DATE too. While the adapter is non-empty, each group's
                                // first entry is compared with the adapter's last row, not with
                                // the previous group in this page.
                                if (j == 0 && visibility) {
                                    parentNode.setField(ExpandNodeFields.DATE, date);
                                }

                                parentNodeList.add(parentNode);
                            }
                        }
                        //加载主树
                        entityAdminOpenCheckFinishNodeTreeAdapter.addData(parentNodeList);
                        // New rows are appended to what the adapter already holds. The empty view
                        // then follows the total row count, so a page with no entries leaves it
                        // hidden when earlier rows remain.
                        entityAdminOpenCheckFinishNodeTreeAdapter.notifyDataSetChanged();
                        if (entityAdminOpenCheckFinishNodeTreeAdapter.getData().size() > 0) {
                            emptyview.setVisibility(View.INVISIBLE);
                        } else {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .error(new IError() {
                    // Error and failure only show the empty view; rows already in the adapter stay
                    // in place.
                    @Override
                    public void onError(int code, JSONObject message) {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                });
        // The first load starts only after the URL, boxCode and all three callbacks are set on the
        // handler.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String filter) {
        if (refreshHandler == null) {
            return;
        }
        // The new text replaces the earlier boxCode value, and firstPage() reloads with it.
        refreshHandler.putParam("boxCode",filter);
        refreshHandler.firstPage();
    }

    @Override
    public void onClick(View view) {

    }
}
