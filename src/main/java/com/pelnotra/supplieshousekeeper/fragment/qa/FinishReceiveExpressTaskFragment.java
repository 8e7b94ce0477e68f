/*
 * Shows finished courier-receiving tasks as an expandable tree list, loaded by paged GET requests
 * to /qc/getReceiveCourierTaskList. initAdapter wires the node-tree adapter into the RecyclerView,
 * hands the adapter to a RefreshHandler with a success callback, and asks for the first page. Each
 * response is flattened from date groups into one top-level node per task, with label child nodes
 * for its details, and the nodes are appended to the adapter. search sets a query parameter on the
 * same handler and reloads from page one. Tapping a row's details view opens the detail screen for
 * that task's id.
 */
package com.pelnotra.supplieshousekeeper.fragment.qa;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.FinishSendExpressTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.ExpressFinishTaskNodeTreeAdapter;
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

public class FinishReceiveExpressTaskFragment extends FinishTaskFragment implements OnItemChildClickListener {
    /**
     * Created in initAdapter and null until then, which search checks for.
     */
    private RefreshHandler refreshHandler;

    private ExpressFinishTaskNodeTreeAdapter expressFinishTaskNodeTreeAdapter;

    @Override
    protected void initAdapter() {
        expressFinishTaskNodeTreeAdapter = new ExpressFinishTaskNodeTreeAdapter();
        // Registering this fragment as the child-click listener sends clicks on a row's sub-views
        // to onItemChildClick.
        expressFinishTaskNodeTreeAdapter.setOnItemChildClickListener(this);

        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(expressFinishTaskNodeTreeAdapter);
        // The handler gets the adapter, the swipe layout and the list. url and the callbacks are
        // set on it before firstPage at the end of initAdapter makes the first request.
        refreshHandler = RefreshHandler.create(expressFinishTaskNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);

        refreshHandler.url("/qc/getReceiveCourierTaskList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Expects data.resultList to be an array of date groups, each with a date
                        // string and a list of tasks. Each task carries an id and a children
                        // object that holds the detail fields and a serial array.
                        final JSONArray resultList = JSON.parseObject(response).getJSONObject("data").getJSONArray("resultList");
                        final int size1 = resultList.size();
                        // Nodes built from this page are gathered here and appended to the adapter
                        // in one addData call after both loops.
                        final List<BaseNode> entities = new ArrayList<>();
                        for (int i = 0; i < size1; i++) {
                            final JSONObject itemResult = resultList.getJSONObject(i);
                            final String date = itemResult.getString("date");
                            final JSONArray list = itemResult.getJSONArray("list");
                            final int size = list.size();
                            for (int j=0;j<size;j++){
                                final JSONObject jsonObject = list.getJSONObject(j);
                                final String id = jsonObject.getString("id");
                                final JSONObject children = jsonObject.getJSONObject("children");
                                //快递公司
                                final String courierCompany = children.getString("courierCompany");
                                final  String  courierNum = children.getString("courierNum");
                                //包装箱号
                                final  String  boxCode = children.getString("boxCode");
                                //寄件人
                                final  String  userName = children.getString("userName");
                                // Each non-empty detail becomes one second-level label node, in
                                // the order company, tracking number, sender, box code.
                                // StringUtils.isEmpty is true for null as well as for an empty
                                // string, so a missing value adds no node.
                                List<BaseNode> childnodeList= new ArrayList<>();
                                if(!StringUtils.isEmpty(courierCompany)){
                                    String courierCompanyTitle="快递公司："+ courierCompany;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, courierCompanyTitle)
                                    );
                                }
                                if(!StringUtils.isEmpty(courierNum)){
                                    String courierNumTitle="快递单号："+ courierNum;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, courierNumTitle)
                                    );
                                }
                                if(!StringUtils.isEmpty(userName)){
                                    String userNameTitle="寄件人："+ userName;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, userNameTitle)
                                    );
                                }
                                //包装箱号
                                if(!StringUtils.isEmpty(boxCode)){
                                    String boxCodeTitle="包装箱号："+ boxCode;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, boxCodeTitle)
                                    );
                                }
                                // Adds one child node per serial element, in array order, after
                                // the detail labels; an empty array adds none.
                                JSONArray serial = children.getJSONArray("serial");
                                int size2 = serial.size();
                                for (int k=0;k<size2;k++){
                                    String serialStr = serial.getString(k);
                                    String serialTitle="产品序列号："+ serialStr;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, serialTitle)
                                    );
                                }
                                String courierNumtitle="快递单号："+ courierNum;
                                // The top-level row is titled with the tracking number whether or
                                // not courierNum was empty. It carries the id for the details
                                // screen, the group date in DATE1 for the section comparison, and
                                // the child labels under CHILDNODE.
                                final MyBaseExpandNode myBaseExpandNode = MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_FIRST_NODE)
                                        .setField(ExpandNodeFields.TITLE, courierNumtitle)
                                        .setField(ExpandNodeFields.ID, id)
                                        .setField(ExpandNodeFields.DATE1, date)
                                        .setField(ExpandNodeFields.CHILDNODE,childnodeList);
                                // Receive tasks start expanded, unlike the send-back list, which
                                // starts collapsed.
                                myBaseExpandNode.setExpanded(true);

                                // Decides whether this row starts a new date section. When the
                                // adapter already holds rows, the comparison is against its last
                                // task row (child rows carry no DATE1), not against rows pending
                                // in entities. Otherwise it compares against the last pending row,
                                // and the very first row stays new.
                                boolean notSame = true;
                                int size3 = expressFinishTaskNodeTreeAdapter.getData().size();
                                if(size3>0){
                                    String date2 = null;
                                    // Walks back from the last adapter row until one has DATE1. If
                                    // no row has it, date2 stays null, equals returns false, and
                                    // the row counts as new.
                                    while (date2 == null && size3 > 0) {
                                        date2 = ((MyBaseExpandNode) expressFinishTaskNodeTreeAdapter.getData().get(--size3)).getField(ExpandNodeFields.DATE1);
                                    }
                                    notSame = !date.equals(date2);
                                }else{
                                    //判断 待添加数据集合中有无数据
                                    final int size4 = entities.size();
                                    if(size4>0){
                                        // Example: an empty adapter loads a page with groups A
                                        // then B. B's first task finds A on the last pending node,
                                        // so it gets a header; a second A group would not.
                                        final String date2 = (String) ((MyBaseExpandNode) entities.get(size4 - 1)).getField(ExpandNodeFields.DATE1);
                                        if(date2.equals(date)){
                                            notSame = false;
                                        }
                                    }
                                    //最新添加的数据时第一条的数据默认就是一个新的时间段
                                }
                                // Only the first task of a date group can get the header, so for j
                                // > 0 the comparison result goes unused. DATE is set only on rows
                                // that start a section, while DATE1 stays on every task.
                                if(j==0 && notSame){
                                    myBaseExpandNode.setField(ExpandNodeFields.DATE, date);
                                }
                                entities.add(myBaseExpandNode);


                            }
                        }
                        //适配器加载更多数据
                        expressFinishTaskNodeTreeAdapter.addData(entities);
                        // After the append the whole list is redrawn. The empty view shows only
                        // when the adapter holds no rows at all, so an empty later page leaves
                        // earlier rows on screen.
                        expressFinishTaskNodeTreeAdapter.notifyDataSetChanged();
                        if (expressFinishTaskNodeTreeAdapter.getData().size() <= 0) {
                            emptyview.setVisibility(View.VISIBLE);
                        } else {
                            emptyview.setVisibility(View.INVISIBLE);
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {

            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        });
        // Requests the first page once the URL and callbacks are in place.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // search can be called before initAdapter has built the handler; in that case the query
        // has no effect.
        if (refreshHandler == null) {
            return;
        }
        // The query is kept as a request parameter and the list is reloaded from page one with it.
        refreshHandler.putParam("query", query);
        refreshHandler.firstPage();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's data, and every node built above is a MyBaseExpandNode,
        // so the cast holds for both task and child rows.
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) adapter.getData().get(position);

        switch (view.getId()) {
            // Only the details view is handled. It passes the node's ID field as the "id" extra,
            // and only top-level task nodes are given an ID.
            case R.id.tv_opendetails:
                Intent intent = new Intent(mActivity, FinishSendExpressTaskDetailsActivity.class);
                intent.putExtra("id", (String) myBaseExpandNode.getField(ExpandNodeFields.ID));
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onClick(View v) {

    }
}
