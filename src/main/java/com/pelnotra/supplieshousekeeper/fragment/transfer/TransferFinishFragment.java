/*
 * Shows the paged list of finished transfer tasks and opens TransferLocationActivity with a tapped
 * task's coordinates. bindView looks up the views and then calls initAdapter. initAdapter ties
 * TransferFinishAdapter to the multipleItemEntities list and gives the adapter, RecyclerView and
 * SwipeRefreshLayout to a RefreshHandler that pages GET requests to /transfer/getTransferList.
 * Each successful response is flattened from date groups into items appended to that list. The
 * first item of a new date gets a date header field, and the empty view is toggled from the
 * adapter's data size. search sets a query parameter and asks for the first page again.
 */
package com.pelnotra.supplieshousekeeper.fragment.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.transfer.TransferLocationActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.TransferFinishAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class TransferFinishFragment extends FinishTaskFragment implements OnItemClickListener {
    private static final String TAG = "TransferFinishFragment";
    private RefreshHandler refreshHandler;
    private TransferFinishAdapter transferFinishAdapter;
    /**
     * Backing list handed to the adapter in initAdapter; the success callback appends to it and
     * onItemClick indexes into it by adapter position, so positions line up only while the adapter
     * shows this same list.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntities = new ArrayList<>();
    /**
     * Assigned in bindView before initAdapter runs; shown only when a successful load leaves the
     * adapter with no data.
     */
    private EmptyView emptyview;
    @Override
    protected void initAdapter() {
        this.transferFinishAdapter = new TransferFinishAdapter(multipleItemEntities);
        this.transferFinishAdapter.setOnItemClickListener(this);
        this.rv_finishtask.setAdapter(this.transferFinishAdapter);
        // Needs rv_finishtask and refresh_finishtask already assigned, which bindView ensures by
        // looking them up before calling this method.
        this.refreshHandler = RefreshHandler.create(this.transferFinishAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);
        this.refreshHandler.url("/transfer/getTransferList").success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                LoggerUtil.e(TAG, "已转资任务===" + response);
                // Expected shape: data.resultList is an array of groups, each with a "date" and a
                // "list" of tasks. Every task becomes one item of type 25 that carries its group date.
                JSONObject parseObject = JSON.parseObject(response);
                JSONArray jsonArray = parseObject.getJSONObject("data").getJSONArray("resultList");
                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String date = jsonObject.getString("date");
                    JSONArray jsonArray2 = jsonObject.getJSONArray("list");
                    int size2 = jsonArray2.size();
                    for (int j = 0; j < size2; j++) {
                        MultipleItemEntity snTaskItem;
                        JSONObject jsonObject1 = jsonArray2.getJSONObject(j);
                        String goodsNmae = jsonObject1.getString("materialName");
                        String id = jsonObject1.getString("userId");
                        String sn = jsonObject1.getString("sn");
                        String lng = jsonObject1.getString("lng");
                        String lat = jsonObject1.getString("lat");
                        snTaskItem = MultipleItemEntity.builder()
                                .setField(MultipleFields.ITEM_TYPE, ItemType.TRANSFER_FINISH_LIST)
                                .setField(MultipleFields.ID, id)
                                .setField(MultipleFields.REPORT_GOOD_NAME, goodsNmae)
                                .setField(MultipleFields.REPORT_GOOD_SERIAL, sn)
                                .setField(MultipleFields.LNG, lng)
                                .setField(MultipleFields.LAT, lat)
                                .setField(MultipleFields.DATE1, date)
                                .build();
                        // A date header is shown unless the previous item already has the same date
                        boolean isAddExpandNodeField = true;
                        // The previous date comes from the adapter's last item when it has data,
                        // otherwise from the backing list; with both empty the flag stays true, so
                        // the very first item always gets a header. Example: the last shown item
                        // has date A; a new group dated A adds no header, while a group dated B
                        // puts one on its first task.
                        if (transferFinishAdapter.getData().size() > 0) {
                            String date1 = transferFinishAdapter.getData().get(transferFinishAdapter.getData().size() - 1).getField(MultipleFields.DATE1);
                            isAddExpandNodeField = !date1.equals(date);
                        }else{
                            if (multipleItemEntities.size()>0) {
                                String tempDate = (String) multipleItemEntities.get(multipleItemEntities.size() - 1).getField(MultipleFields.DATE1);
                                isAddExpandNodeField = !tempDate.equals(date);
                            }
                        }
                        // Only the first task of a group can carry the header, because later tasks
                        // in the same group share its date.
                        if (j == 0 && isAddExpandNodeField) {
                            snTaskItem.setField(ExpandNodeFields.DATE, date);

                        }
                        multipleItemEntities.add(snTaskItem);
                    }
                }
                // Redraws the whole list, since items were appended to the backing list directly
                // rather than through the adapter's add methods.
                transferFinishAdapter.notifyDataSetChanged();
                // INVISIBLE rather than GONE keeps the empty view's layout space while the list
                // has rows.
                if (transferFinishAdapter.getData().size()<=0) {
                    emptyview.setVisibility(View.VISIBLE);
                }else{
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
        // Loads the first page as soon as the adapter and callbacks are wired.
        this.refreshHandler.firstPage();
    }


    @Override
    public void search(String question) {
        // Stores the search text as the query request parameter, then asks for the first page so
        // the results reflect the new search.
        this.refreshHandler.putParam("query", question);
        this.refreshHandler.firstPage();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_good_qa_check_finish;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        this.emptyview = rootView.findViewById(R.id.emptyview);
        this.rv_finishtask = (RecyclerView) rootView.findViewById(R.id.ry_qa_report);
        TextView tv = rootView.findViewById(R.id.tv_function);
        tv.setText("位置");
        this.refresh_finishtask = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_finishtask);
        // Views are looked up before initAdapter because it reads rv_finishtask and
        // refresh_finishtask.
        this.rv_finishtask.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        initAdapter();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter position is used directly as an index into the backing list; item fields
        // come back untyped, hence the String casts.
        MultipleItemEntity m = multipleItemEntities.get(position);
        String lng = (String) m.getField(MultipleFields.LNG);
        String lat = (String) m.getField(MultipleFields.LAT);
        // StringUtils.isEmpty treats null and the empty string alike, so a task missing either
        // coordinate only shows a toast and opens nothing.
        if (StringUtils.isEmpty(lat)||StringUtils.isEmpty(lng)){
            ToastTip.show("当前转资任务位置信息异常，无法查看");
            return;
        }
        // The coordinates are passed on as the raw strings read from the response, under the keys
        // lng and lat.
        Intent intent = new Intent(mActivity, TransferLocationActivity.class);
        intent.putExtra("lng", lng);
        intent.putExtra("lat", lat);
        startActivity(intent);
    }
}
