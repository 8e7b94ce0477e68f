/*
 * Loads the paged list of finished receive tasks and shows it as an expandable three-level tree.
 * The levels are order, then pallet, then box code. initAdapter sets up the RecyclerView, its
 * adapter and a RefreshHandler that pages through "/construction/receive/getReceiveTaskList". The
 * success callback flattens each page's date groups into order nodes and appends them to the
 * adapter. It also decides which orders start a date header, looking at the adapter's existing
 * rows or at nodes built earlier in the same page. search reuses the same handler with a new
 * "query" parameter and restarts from the first page.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.adapter.EntityAdminReciveGoodsFinishNodeTreeAdapter;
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

import org.apache.commons.lang3.StringUtils;

public class InstallReceiveGoodsFinishTaskFragment extends FinishTaskFragment {

    private EntityAdminReciveGoodsFinishNodeTreeAdapter entityAdminReciveGoodsFinishNodeTreeAdapter;
    private RefreshHandler refreshHandler;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initAdapter() {
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        entityAdminReciveGoodsFinishNodeTreeAdapter = new EntityAdminReciveGoodsFinishNodeTreeAdapter();
        rv_finishtask.setAdapter(entityAdminReciveGoodsFinishNodeTreeAdapter);
        // The handler is given the adapter, host activity, refresh layout and list, and uses
        // PAGING_GET. Each page it fetches arrives as the result string passed to the onSuccess
        // callback below.
        refreshHandler = RefreshHandler.create(entityAdminReciveGoodsFinishNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);
        // The query starts empty, so the first load is unfiltered until search replaces it.
        refreshHandler.putParam("query", "");
        refreshHandler.url("/construction/receive/getReceiveTaskList").success(new ISuccess() {

            private String boxCount;
            private String orderCode;
            private String palletCode;

            @Override
            public void onSuccess(String result) {
                // The expected shape is data.resultList[], each holding a date and list[] of
                // orders. Each order carries plateNum, boxCount, orderCode, receiveStatus and
                // palletCode[]. Each pallet entry holds palletCode and an optional boxCode[] of
                // strings.
                JSONObject json = JSON.parseObject(result);
                json = json.getJSONObject("data");
                JSONArray dateArray = json.getJSONArray("resultList");
                int dateSize = dateArray.size();
                List<MyBaseExpandNode> firstList = new ArrayList<>();
                for (int i = 0; i < dateSize; i++) {
                    JSONObject dateObj = dateArray.getJSONObject(i);
                    final String date = dateObj.getString("date");
                    JSONArray orderArray = dateObj.getJSONArray("list");
                    int orderSize = orderArray.size();
                    for (int x = 0; x < orderSize; x++) {
                        JSONObject orderObj = orderArray.getJSONObject(x);
                        final String plateNum = orderObj.getString("plateNum");
                        boxCount = orderObj.getString("boxCount");
                        orderCode = orderObj.getString("orderCode");
                        // fastjson's getIntValue yields 0 when receiveStatus is absent, so STATE
                        // is never null.
                        int state = orderObj.getIntValue("receiveStatus");
                        JSONArray palletCodeArray = orderObj.getJSONArray("palletCode");
                        int palletCodeSize = palletCodeArray.size();
                        List<MyBaseExpandNode> childlist = new ArrayList<>();
                        for (int y = 0; y < palletCodeSize; y++) {
                            JSONObject palletObj = palletCodeArray.getJSONObject(y);
                            palletCode = palletObj.getString("palletCode");
                            JSONArray boxCodeJsonArray = palletObj.getJSONArray("boxCode");
                            List<MyBaseExpandNode> boxChildlist = new ArrayList<>();
                            // With box codes, the pallet node gets ISBOXNUM false and one
                            // third-level child per box, each with ISBOXNUM true and a stripped
                            // title. Without them, the pallet node itself is marked ISBOXNUM true,
                            // keeps the unstripped pallet code and has an empty child list.
                            if (boxCodeJsonArray != null) {
                                final int boxSize = boxCodeJsonArray.size();
                                for (int z = 0; z < boxSize; z++) {
                                    String boxCode = boxCodeJsonArray.getString(z);
                                    boxChildlist.add(MyBaseExpandNode.build().setField(ExpandNodeFields.ISBOXNUM, true).setField(ExpandNodeFields.TYPE,
                                            NodeType.ENTITYADMINRECEIVE_THIRD_NODE).setField(ExpandNodeFields.TITLE,
                                            StringUtils.stripToEmpty(boxCode)));
                                }
                                childlist.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE,
                                        NodeType.ENTITYADMINRECEIVE_SECOND_NODE).setField(ExpandNodeFields.TITLE,
                                        StringUtils.stripToEmpty(palletCode)).setField(ExpandNodeFields.ISBOXNUM, false).setField(ExpandNodeFields.CHILDNODE, boxChildlist));
                            } else {
                                childlist.add(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE,
                                        NodeType.ENTITYADMINRECEIVE_SECOND_NODE).setField(ExpandNodeFields.TITLE,
                                        palletCode).setField(ExpandNodeFields.ISBOXNUM, true).setField(ExpandNodeFields.TITLE,
                                        palletCode).setField(ExpandNodeFields.CHILDNODE, boxChildlist));
                            }
                        }
                        // Every order node carries DATE1, used later for header comparison. The
                        // visible DATE field is set only when a header is wanted.
                        final MyBaseExpandNode level3MyBaseExpandNode = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE,
                                NodeType.ENTITYADMINRECEIVE_FIRST_NODE).setField(ExpandNodeFields.ORDERCODE,
                                StringUtils.stripToEmpty(orderCode)).setField(ExpandNodeFields.BOXNUM, StringUtils.stripToEmpty(boxCount)).setField(ExpandNodeFields.CARCODE,
                                StringUtils.stripToEmpty(plateNum)).setField(ExpandNodeFields.STATE, state).setField(ExpandNodeFields.DATE1, date)
                                .setField(ExpandNodeFields.CHILDNODE, childlist);
                        // The date header is shown only when the date differs from the previous node's date
                        boolean isdate = true;
                        // When the adapter already holds rows from earlier pages, its last row
                        // carrying DATE1 is the one compared. A page that continues the previous
                        // page's date therefore shows no header.
                        if (entityAdminReciveGoodsFinishNodeTreeAdapter.getData().size() > 0) {
                            // This walk skips trailing rows that have no DATE1, such as the pallet
                            // and box nodes built here, which never set it. It stops at index 0
                            // without testing that row.
                            int last = entityAdminReciveGoodsFinishNodeTreeAdapter.getData().size() - 1;
                            while (last > 0 && ((MyBaseExpandNode) entityAdminReciveGoodsFinishNodeTreeAdapter.getData().get(last)).getField(ExpandNodeFields.DATE1) == null) {
                                last--;
                            }
                            MyBaseExpandNode lastBaseNode = (MyBaseExpandNode) entityAdminReciveGoodsFinishNodeTreeAdapter.getData().get(last);
                            String dt = (String) lastBaseNode.getField(ExpandNodeFields.DATE1);
                            // Once the adapter is non-empty, each order on this page is compared
                            // with that adapter row, not with firstList.
                            isdate = dt.equals(date) ? false : true;

                        } else {
                            // On a first page, the order just built is compared with the last
                            // order node added to firstList.
                            if (firstList.size() > 0) {
                                MyBaseExpandNode lastBaseNode = firstList.get(firstList.size() - 1);
                                String dt = (String) lastBaseNode.getField(ExpandNodeFields.DATE1);
                                isdate = dt.equals(date) ? false : true;
                            }
                        }
                        // Only the first order of each date entry can get a header. For example,
                        // on an empty adapter with dates A (two orders) then B (one order), the
                        // first A order has no predecessor, so it gets a header. The second A
                        // order has x = 1 and gets none. The B order differs from A, so it gets
                        // one.
                        if (x == 0 && isdate) {
                            level3MyBaseExpandNode.setField(ExpandNodeFields.DATE, date);
                        }
                        firstList.add(level3MyBaseExpandNode);
                    }
                }
                // The adapter and empty view are changed only inside this Runnable, posted to the
                // handler from Supplies.getHandler().
                Supplies.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // addData appends, so each page's nodes follow the rows already shown.
                        entityAdminReciveGoodsFinishNodeTreeAdapter.addData(firstList);
                        entityAdminReciveGoodsFinishNodeTreeAdapter.notifyDataSetChanged();
                        // The empty view is hidden whenever any rows exist in total, even if this
                        // page added none.
                        if (entityAdminReciveGoodsFinishNodeTreeAdapter.getData().size() > 0) {
                            emptyview.setVisibility(View.INVISIBLE);
                        } else {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // On an error or failure the empty view is shown, while rows already in the
                // adapter stay in place.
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
    public void search(String query) {
        // Calls that arrive before initAdapter has created the handler are ignored.
        if (refreshHandler == null) {
            return;
        }
        refreshHandler.putParam("query", query);
        refreshHandler.firstPage();
    }
}
