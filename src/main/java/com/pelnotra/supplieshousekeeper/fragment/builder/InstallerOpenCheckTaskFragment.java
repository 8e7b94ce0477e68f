/*
 * Loads a paged list of installer open-check tasks from "/construction/open/getInspectTaskList"
 * through a RefreshHandler and turns each page into a three-level expandable tree: box, group,
 * then named leaf. Parsing runs on the activity's thread pool, and the finished list is posted to
 * the main handler, where it is appended to the adapter and the empty view is toggled. Every box
 * stores its date in DATE1. The first box of a date group also gets DATE, but only when that date
 * differs from the last dated node already shown or already built on this page. Searching sets a
 * boxCode parameter and reloads from the first page.
 */
package com.pelnotra.supplieshousekeeper.fragment.builder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.InstallerOpenCheckFinishNodeTreeAdapter;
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

public class InstallerOpenCheckTaskFragment extends FinishTaskFragment {
    /**
     * Created in initAdapter; search does nothing while it is still null.
     */
    private RefreshHandler refreshHandler;
    private InstallerOpenCheckFinishNodeTreeAdapter installerOpenCheckFinishNodeTreeAdapter;

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initAdapter() {
        // The adapter is created first because RefreshHandler.create takes it along with the
        // refresh layout and recycler view.
        installerOpenCheckFinishNodeTreeAdapter = new InstallerOpenCheckFinishNodeTreeAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(Supplies.getApplicationContext());
        rv_finishtask.setLayoutManager(layoutManager);
        rv_finishtask.setAdapter(installerOpenCheckFinishNodeTreeAdapter);
        // The url and callbacks are chained onto the handler before firstPage at the end of this
        // method, so the first response already has a success callback to reach.
        refreshHandler = RefreshHandler.create(installerOpenCheckFinishNodeTreeAdapter,
                mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);
        refreshHandler.url("/construction/open/getInspectTaskList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        // JSON parsing and node building run on the activity's thread pool; only
                        // the adapter and view updates are posted back to the main handler below.
                        mActivity.getThreadPool().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Expected shape: data.resultList holds date groups, each with
                                // date and list; each box in list has boxCode, status and children
                                // groups; each group has name and children whose name becomes a
                                // leaf.
                                JSONObject object = JSON.parseObject(response).getJSONObject("data");
                                JSONArray resultList = object.getJSONArray("resultList");
                                // This is the number of date groups in this page's response, not a
                                // total page count.
                                int pageTotal = resultList.size();

                                List<BaseNode> firstList = new ArrayList<>();
                                for (int i = 0; i < pageTotal; i++) {

                                    JSONObject object2 = resultList.getJSONObject(i);
                                    String date = object2.getString("date");
                                    JSONArray bchildList1 = object2.getJSONArray("list");
                                    int bchildList1Size = bchildList1.size();//二级有多少条数据
                                    for (int n2 = 0; n2 < bchildList1Size; n2++) {
                                        MyBaseExpandNode item2 = null;
                                        JSONObject object1 = bchildList1.getJSONObject(n2);
                                        String boxCode = object1.getString("boxCode");
                                        int state = object1.getInteger("status");
                                        JSONArray cchildren1 = object1.getJSONArray("children");
                                        int cchildrenSize = cchildren1.size();//第三级有多少条数据
                                        List<BaseNode> mbnes3 = new ArrayList<>();//存放第3级的节点信息
                                        for (int n3 = 0; n3 < cchildrenSize; n3++) {
                                            List<BaseNode> cnodes = new ArrayList<>();
                                            MyBaseExpandNode cmbne = null;
                                            JSONObject objectcdata = cchildren1.getJSONObject(n3);
                                            JSONArray cchildrenarr = objectcdata.getJSONArray("children");
                                            int cchildrenarrsize = cchildrenarr.size();//当前第3级数据有多少个子节点
                                            // Each grandchild becomes a third-level node titled
                                            // with its name and flagged as a box number.
                                            for (int n4 = 0; n4 < cchildrenarrsize; n4++) {
                                                JSONObject ocdata1 = cchildrenarr.getJSONObject(n4);
                                                String sncode = ocdata1.getString("name");
                                                MyBaseExpandNode cmbne1 = MyBaseExpandNode.build()
                                                        .setField(ExpandNodeFields.TYPE, NodeType.INSTALLER_OPENCHECKFINISH_THIRD_NODE)//type的值不同加载不同的item
                                                        .setField(ExpandNodeFields.ISBOXNUM,true)//是箱号
                                                        .setField(ExpandNodeFields.TITLE, sncode);
                                                cnodes.add(cmbne1);
                                            }
                                            String groupName = objectcdata.getString("name");
                                            // Second-level group node titled with the group name,
                                            // not flagged as a box number, and holding the leaves
                                            // built above as its children.
                                            cmbne = MyBaseExpandNode.build()
                                                    .setField(ExpandNodeFields.TYPE, NodeType.INSTALLER_OPENCHECKFINISH_SECOND_NODE)//type的值不同加载不同的item
                                                    .setField(ExpandNodeFields.TITLE, groupName)
                                                    .setField(ExpandNodeFields.ISBOXNUM,false)
                                                    .setField(ExpandNodeFields.CHILDNODE, cnodes);
                                            mbnes3.add(cmbne);
                                        }
                                        // DATE1 is set on every box so that later header checks
                                        // can find the date; the visible DATE field is added only
                                        // below.
                                        item2 = MyBaseExpandNode.build()
                                                .setField(ExpandNodeFields.TYPE, NodeType.INSTALLER_OPENCHECKFINISH_FIRST_NODE)//type的值不同加载不同的item
                                                .setField(ExpandNodeFields.TITLE, boxCode)
                                                .setField(ExpandNodeFields.STATE, state)
                                                .setField(ExpandNodeFields.DATE1, date)//时间
                                                .setField(ExpandNodeFields.CHILDNODE, mbnes3);
                                        // Only the first box in a date group can carry the header,
                                        // because the rest of the group shares its date.
                                        if (n2 == 0) {//前提是如果是箱子第一条数据,日期相同则不显示
                                            boolean isAdd = false;
                                            //判断前后需要是同一天
                                            int adapterSize = installerOpenCheckFinishNodeTreeAdapter.getData().size();
                                            if (adapterSize > 0) {
                                                List<BaseNode> adapterNodes = installerOpenCheckFinishNodeTreeAdapter.getData();
                                                int last = adapterSize - 1;
                                                // Walks back past trailing nodes that have no DATE1,
                                                // such as group or leaf nodes, to the nearest box.
                                                // Example: data [box(A), group, leaf] gives last 2,
                                                // then 1, and stops at 0, so the comparison uses A.
                                                // Index 0 itself is never tested.
                                                while (last > 0 && ((MyBaseExpandNode) adapterNodes.get(last)).getField(ExpandNodeFields.DATE1) == null) {
                                                    last--;
                                                }
                                                // A different date starts a new day. If the last
                                                // shown box is dated A and this group is dated B, a
                                                // header is added; if it is also A, the next page
                                                // continues under the existing header.
                                                if (!((String) ((MyBaseExpandNode) adapterNodes.get(last)).getField(ExpandNodeFields.DATE1)).equals(date)) {
                                                    isAdd = true;
                                                }
                                            } else {
                                                // Every node in firstList is a box with DATE1 set,
                                                // so its last entry can be compared directly; the
                                                // first box of the page gets a header when nothing
                                                // precedes it.
                                                int firstDatelistsize = firstList.size();
                                                if (firstDatelistsize > 0) {
                                                    if (!((String) ((MyBaseExpandNode) firstList.get(firstDatelistsize - 1))
                                                            .getField(ExpandNodeFields.DATE1)).equals(date)) {
                                                        isAdd = true;
                                                    }
                                                } else {
                                                    isAdd = true;
                                                }
                                            }
                                            // DATE is the field shown as a header; boxes without
                                            // it still keep DATE1 for comparisons.
                                            if (isAdd) {
                                                item2.setField(ExpandNodeFields.DATE, date);
                                            }
                                        }
                                        firstList.add(item2);
                                    }
                                }
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // addData appends this page after the existing nodes
                                        // rather than replacing them.
                                        installerOpenCheckFinishNodeTreeAdapter.addData(firstList);
                                        installerOpenCheckFinishNodeTreeAdapter.notifyDataSetChanged();
                                        // The empty view is hidden whenever the adapter holds at
                                        // least one node after the append, so an empty later page
                                        // leaves earlier rows visible.
                                        if (installerOpenCheckFinishNodeTreeAdapter.getData().size() > 0) {
                                            emptyview.setVisibility(View.INVISIBLE);
                                        } else {
                                            emptyview.setVisibility(View.VISIBLE);
                                        }


                                    }
                                });
                            }
                        });

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject msg) {
                        // Both the error and failure paths only show the empty view; any rows
                        // already in the adapter are left in place.
                        emptyview.setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        emptyview.setVisibility(View.VISIBLE);
                    }
                });
        refreshHandler.firstPage();
    }

    @Override
    public void search(String searchStr) {
        // A search that arrives before initAdapter has created the handler is ignored.
        if (refreshHandler == null) {
            return;
        }
        // The search text is passed as given, including an empty string, and the list reloads from
        // page one with it.
        refreshHandler.putParam("boxCode", searchStr);
        refreshHandler.firstPage();
    }
}
