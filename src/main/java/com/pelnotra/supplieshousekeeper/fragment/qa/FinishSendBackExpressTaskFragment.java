/*
 * Shows finished send-back courier tasks as a collapsible tree list, loaded by paged GET requests
 * to /qc/getSendCourierTaskList. initAdapter builds the tree adapter, attaches it to the
 * RecyclerView and a RefreshHandler, registers a success callback and requests page one. The
 * callback turns each date group's tasks into top-level nodes carrying the tracking number,
 * company and receiver, plus child nodes for the serial number and condition, and appends them to
 * the adapter. search reloads page one with a query parameter, and tapping a row's details view
 * opens the send-back detail screen for that id.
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
import com.pelnotra.supplieshousekeeper.activitys.qa.FinishSendBackExpressTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.adapter.SendBackExpressFinishTaskNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FinishSendBackExpressTaskFragment extends FinishTaskFragment implements OnItemChildClickListener {
    /**
     * Built in initAdapter; search returns early while it is still null.
     */
    private RefreshHandler refreshHandler;

    private SendBackExpressFinishTaskNodeTreeAdapter sendBackExpressFinishTaskNodeTreeAdapter;

    @Override
    protected void initAdapter() {
        sendBackExpressFinishTaskNodeTreeAdapter = new SendBackExpressFinishTaskNodeTreeAdapter();

        // Clicks on sub-views of a row reach onItemChildClick through this registration.
        sendBackExpressFinishTaskNodeTreeAdapter.setOnItemChildClickListener(this);

        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(sendBackExpressFinishTaskNodeTreeAdapter);

        // Paged GET handler over this adapter, swipe layout and list. The URL and callbacks set
        // next must be in place before firstPage runs.
        refreshHandler = RefreshHandler.create(sendBackExpressFinishTaskNodeTreeAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);

        refreshHandler.url("/qc/getSendCourierTaskList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Each element of data.resultList is a date group with a date and a list
                        // of tasks. Each task has an id and a children object holding
                        // courierCompany, newCourierNum, sn, receiveUser and functionStatus.
                        final JSONArray resultList = JSON.parseObject(response).getJSONObject("data").getJSONArray("resultList");
                        final int size1 = resultList.size();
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
                                final  String  newCourierNum = children.getString("newCourierNum");
                                final String sn = children.getString("sn");
                                //接收人
                                final  String  receiveUser= children.getString("receiveUser");
                                //功能状态：0 为破损，其余为正常
                                final int functionStatus = children.getIntValue("functionStatus");

                                // A task gets one serial-number child only when sn is non-empty.
                                List<BaseNode> childnodeList= new ArrayList<>();
                                if(!StringUtils.isEmpty(sn)){
                                    String serialTitle="产品序列号："+ sn;
                                    childnodeList.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE, serialTitle)
                                    );
                                }
                                // The condition remark is always added, so every task has at least
                                // one child. Example: functionStatus 0 gives the broken label, and
                                // 1 or any other value gives the normal label.
                                String remarkTitle="备注说明："+ (functionStatus==0?"破损":"正常");
                                childnodeList.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE, NodeType.EXPRESS_SECOND_NODE)
                                        .setField(ExpandNodeFields.TITLE, remarkTitle)
                                );
                                // Unlike the receive list, the top node holds tracking number,
                                // company and receiver as three separate prefixed fields instead
                                // of one title. ID and DATE1 serve the details screen and the date
                                // comparison.
                                final MyBaseExpandNode myBaseExpandNode = MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE, NodeType.SEND_EXPRESS_FINISH_FIRST_NODE)
                                        .setField(ExpandNodeFields.EXPRESS_CODE, "快递单号："+newCourierNum)
                                        .setField(ExpandNodeFields.EXPRESS_COMPANY, "快递公司："+courierCompany)
                                        .setField(ExpandNodeFields.RECEIVE_PERSON, "接收人："+receiveUser)
                                        .setField(ExpandNodeFields.ID, id)
                                        .setField(ExpandNodeFields.DATE1, date)
                                        .setField(ExpandNodeFields.CHILDNODE,childnodeList);
                                // Send-back tasks start collapsed, so only top-level rows show
                                // until a user expands one.
                                myBaseExpandNode.setExpanded(false);

                                // Same date-section rule as the receive list, with the first-ever
                                // row set to new explicitly. Example: the last shown task has date
                                // A and incoming groups are A then B. A gets no header, and the
                                // first B task gets one. An expanded task ends in child rows, which
                                // carry no DATE1, so the last task row is looked up.
                                boolean notSame = false;
                                int size3 = sendBackExpressFinishTaskNodeTreeAdapter.getData().size();
                                if(size3>0){
                                    String date2 = null;
                                    // Steps back from the last adapter row, past any child rows,
                                    // until it finds a DATE1. If none is found, date2 stays null
                                    // and the comparison marks the row as new.
                                    while (date2 == null && size3 > 0) {
                                        date2 = ((MyBaseExpandNode) sendBackExpressFinishTaskNodeTreeAdapter.getData().get(--size3)).getField(ExpandNodeFields.DATE1);
                                    }
                                    notSame = !date.equals(date2);
                                }else{
                                    //判断 待添加数据集合中有无数据
                                    final int size4 = entities.size();
                                    if(size4>0){
                                        final String date2 = (String) ((MyBaseExpandNode) entities.get(size4 - 1)).getField(ExpandNodeFields.DATE1);
                                        // Compares against the last node built earlier in this
                                        // same response, because the adapter had no rows when this
                                        // page arrived.
                                        notSame = date2.equals(date) ? false : true;
                                    }else{
                                        //最新添加的数据时第一条的数据默认就是一个新的时间段
                                        notSame=true;
                                    }
                                }
                                // Only a group's first task (j == 0) can carry the DATE header,
                                // and only when its date differs from the row before it.
                                if(j==0 && notSame){
                                    myBaseExpandNode.setField(ExpandNodeFields.DATE, date);
                                }
                                entities.add(myBaseExpandNode);


                            }
                        }
                        //适配器加载更多数据
                        sendBackExpressFinishTaskNodeTreeAdapter.addData(entities);
                        // Redraws the list after the append. The empty view is shown only if the
                        // adapter holds no rows at all.
                        sendBackExpressFinishTaskNodeTreeAdapter.notifyDataSetChanged();
                        if (sendBackExpressFinishTaskNodeTreeAdapter.getData().size() <= 0) {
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
        // Makes the first request once everything above has been configured.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // A search that arrives before initAdapter has run has no effect.
        if (refreshHandler == null) {
            return;
        }
        // The query stays on the handler as a parameter, and the list restarts from page one with
        // it.
        refreshHandler.putParam("query", query);
        refreshHandler.firstPage();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast holds because every node this fragment adds, top-level or child, is a
        // MyBaseExpandNode.
        MyBaseExpandNode myBaseExpandNode = (MyBaseExpandNode) adapter.getData().get(position);

        switch (view.getId()) {
            // The details view opens FinishSendBackExpressTaskDetailsActivity with the node's ID
            // as the "id" extra; child nodes were given no ID.
            case R.id.tv_opendetails:
                Intent intent = new Intent(mActivity, FinishSendBackExpressTaskDetailsActivity.class);
                intent.putExtra("id", (String) myBaseExpandNode.getField(ExpandNodeFields.ID));
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onClick(View v) {

    }
}
