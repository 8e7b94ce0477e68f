/*
 * Shows a paged list of finished courier tasks grouped by date. Each task is an entry, shown
 * expanded, whose children are single-line detail rows. initAdapter registers this fragment as the
 * adapter's child-click listener and binds the tree adapter. It then sets up a RefreshHandler for
 * the list URL and loads the first page. Each response becomes entry nodes appended to the
 * adapter, and the adapter's current rows decide which entry gets a date header. search sets a
 * query parameter and reloads, and tapping the details view of a row opens a details screen with
 * that row's ID.
 */
package com.pelnotra.supplieshousekeeper.fragment.entityadmin;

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

/**
 * Implementing OnItemChildClickListener lets the adapter report taps on views inside rows to
 * onItemChildClick.
 */
public class EntityAdminSendExpressTaskFragment extends FinishTaskFragment implements OnItemChildClickListener {
    private ExpressFinishTaskNodeTreeAdapter expressFinishTaskNodeTreeAdapter;
    private RefreshHandler refreshHandler;
    @Override
    protected void initAdapter() {
        expressFinishTaskNodeTreeAdapter = new ExpressFinishTaskNodeTreeAdapter();
        // Registered before any data arrives, so rows from the first page already respond to taps.
        expressFinishTaskNodeTreeAdapter.setOnItemChildClickListener(this);
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(expressFinishTaskNodeTreeAdapter);
        (refreshHandler = RefreshHandler.create(expressFinishTaskNodeTreeAdapter,mActivity,refresh_finishtask,rv_finishtask,HttpMethod.PAGING_GET))
                .url("/warehouse/courier/getQCList")
                .success(new ISuccess() {
                    // Expects data.resultList as an array of {date, list}. Each list item has an
                    // id and a children object holding courierCompany, courierNum, qcName, boxCode
                    // and a serial string array.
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
                                String orderId = jsonObject1.getString("id");
                                // Despite its key name, children is a single JSON object, not an
                                // array, and it must be present for the reads below.
                                JSONObject detail = jsonObject1.getJSONObject("children");
                                String courierCom = detail.getString("courierCompany");
                                String courierNum = detail.getString("courierNum");
                                String qcName = detail.getString("qcName");
                                String boxCode = detail.getString("boxCode");
                                //子节点
                                List<BaseNode> children = new ArrayList<>();
                                // The first four detail rows always appear in this order: tracking
                                // number, company, box code, then inspection body name. Each title
                                // is a fixed label prefix plus the raw value, so a missing value
                                // shows as the text null through string concatenation.
                                children.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_SECOND_NODE)
                                        .setField(ExpandNodeFields.TITLE,"快递单号："+courierNum)
                                );
                                children.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_SECOND_NODE)
                                        .setField(ExpandNodeFields.TITLE,"快递公司："+courierCom)
                                );
                                children.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_SECOND_NODE)
                                        .setField(ExpandNodeFields.TITLE,"包装箱号："+boxCode)
                                );
                                children.add(MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_SECOND_NODE)
                                        .setField(ExpandNodeFields.TITLE,"质检机构名称："+qcName)
                                );
                                // Adds one more detail row per serial. For example, an entry with
                                // two serials ends up with six children. The serial array must be
                                // present.
                                JSONArray serials = detail.getJSONArray("serial");
                                int size1 = serials.size();
                                for (int k = 0; k < size1; k++) {
                                    String orderCode = serials.getString(k);
                                    children.add(MyBaseExpandNode.build()
                                            .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_SECOND_NODE)
                                            .setField(ExpandNodeFields.TITLE,"产品序列号："+orderCode)
                                    );
                                }
                                // The entry row repeats the tracking number as its title. It keeps
                                // the id for the details screen and carries DATE1 for later date
                                // comparisons.
                                innode = MyBaseExpandNode.build()
                                        .setField(ExpandNodeFields.TYPE,NodeType.EXPRESS_FIRST_NODE)
                                        .setField(ExpandNodeFields.TITLE,"快递单号："+courierNum)
                                        .setField(ExpandNodeFields.ID,orderId)
                                        .setField(ExpandNodeFields.DATE1,date)
                                        .setField(ExpandNodeFields.CHILDNODE,children);
                                // Entries start expanded, so their detail rows show without a tap.
                                innode.setExpanded(true);
                                // Only the first entry of a date group can get DATE, and only when
                                // its date differs from the last entry already in the adapter. When
                                // the adapter is empty, it is compared with the last entry built
                                // from this response instead. Example: the previous page ended on
                                // A and this page has A, then B. Only the first B entry gets DATE.
                                boolean isNewDate;
                                int size11 = expressFinishTaskNodeTreeAdapter.getData().size();
                                // Entries start expanded, so the last rows are detail rows without
                                // DATE1: the date comes from the last entry row before them.
                                while (size11 > 0 && ((MyBaseExpandNode) expressFinishTaskNodeTreeAdapter.getData().get(size11 - 1)).getField(ExpandNodeFields.DATE1) == null) {
                                    size11--;
                                }
                                if(size11>0){
                                    //判断当前日期是否新，不新忽略
                                    isNewDate = !((MyBaseExpandNode) expressFinishTaskNodeTreeAdapter.getData().get(size11-1)).getField(ExpandNodeFields.DATE1).equals(date);
                                }else{
                                    int size2 = pageNodes.size();
                                    if(size2>0){
                                        isNewDate = !pageNodes.get(size2 - 1).getField(ExpandNodeFields.DATE1).equals(date);
                                    }else{
                                        // The first entry of an empty list always starts a date
                                        // group.
                                        isNewDate = true;
                                    }
                                }
                                // Only the first entry of each date group, j==0, can get the DATE
                                // header, even if later entries were judged new.
                                if(j==0&&isNewDate){
                                    innode.setField(ExpandNodeFields.DATE,date);
                                }
                                pageNodes.add(innode);
                            }
                        }
                        // Appended once per response. Until this call, the adapter holds only rows
                        // from earlier pages, which the date check above relies on.
                        expressFinishTaskNodeTreeAdapter.addData(pageNodes);
                        expressFinishTaskNodeTreeAdapter.notifyDataSetChanged();
                        if(expressFinishTaskNodeTreeAdapter.getData().size()>0){
                            // The empty view is hidden only when the adapter holds rows after the
                            // append; INVISIBLE keeps its layout space.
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
        // Loads the first page right after setup.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // Ignored until initAdapter has created the handler.
        if(refreshHandler==null)
            return;
        // No query is set at setup, so the first search adds the parameter and each later search
        // overwrites it before reloading from the first page.
        refreshHandler.putParam("query",query);
        refreshHandler.firstPage();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MyBaseExpandNode item = (MyBaseExpandNode) adapter.getData().get(position);
        switch (view.getId()){
            // Only the details view is handled; taps on any other child view do nothing.
            case R.id.tv_opendetails:
                Intent intent = new Intent(mActivity, FinishSendExpressTaskDetailsActivity.class);
                // Passes the entry's id field as the "id" extra.
                intent.putExtra("id", (String) item.getField(ExpandNodeFields.ID));
                startActivity(intent);
                break;
        }
    }
}
