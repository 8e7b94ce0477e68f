/*
 * Lists the driver's ongoing transport tasks and opens a QR-code screen for the tapped one.
 * initAdapter attaches the adapter to rv_finishtask, then gives a RefreshHandler the query
 * parameter, the endpoint and the success, error and failure callbacks before it calls firstPage,
 * so the first response already has its handlers. Each success appends the parsed rows to the
 * adapter and sets emptyview from the adapter's total size. search reuses the same handler: it
 * replaces the query and restarts from the first page.
 */
package com.pelnotra.supplieshousekeeper.fragment.driver;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.activitys.driver.DriverQRCodeActivity;
import com.pelnotra.supplieshousekeeper.adapter.DriverCurrentTaskAdapter;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

public class DriverCurrentTaskFragment extends FinishTaskFragment {
    private DriverCurrentTaskAdapter driverCurrentTaskAdapter;
    private RefreshHandler refreshHandler;

    @Override
    protected void initAdapter() {
        // The adapter starts empty, and rows arrive only through the success callback below.
        driverCurrentTaskAdapter = new DriverCurrentTaskAdapter(new ArrayList<>());
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(driverCurrentTaskAdapter);
        driverCurrentTaskAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                // The tapped row's ID field, taken from the response's "id", is passed as the
                // transportTaskId extra. The cast to String matches how the success callback
                // stores that field.
                MultipleItemEntity entity = (MultipleItemEntity) baseQuickAdapter.getData().get(i);
                Intent intent = new Intent();
                intent.putExtra("transportTaskId", (String) entity.getField(MultipleFields.ID));
                intent.setClass(mActivity, DriverQRCodeActivity.class);
                mActivity.startActivity(intent);
            }
        });

            // PAGING_GET is passed here, while the finished-task list uses plain GET.
            refreshHandler = RefreshHandler.create(driverCurrentTaskAdapter, mActivity, refresh_finishtask, rv_finishtask,HttpMethod.PAGING_GET);
        // The empty query lists all ongoing tasks until search supplies one.
        refreshHandler.putParam("query","").url("/driver/getDriverOngoingTaskList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<MultipleItemEntity> multipleItemEntities = new ArrayList<>();
                        JSONObject jsonObject2 = JSON.parseObject(response);
                        // The response is expected to look like {data: {resultList: [...]}}, and
                        // each element needs "id" and "orderId".
                        JSONArray resultList = jsonObject2.getJSONObject("data").getJSONArray("resultList");
                        for (int i = 0, len = resultList.size(); i < len; i++) {
                            JSONObject jsonObject1 = resultList.getJSONObject(i);
                            String orderCode = jsonObject1.getString("orderId");
                            String ID = jsonObject1.getString("id");
                            MultipleItemEntity itemEntity = MultipleItemEntity.builder()
                                    .setField(MultipleFields.ITEM_TYPE, ItemType.DRIVER_CURRENTTASK)
                                    .setField(MultipleFields.ID, ID)
                                    .setField(MultipleFields.TEXT, orderCode)
                                    .build();
                            multipleItemEntities.add(itemEntity);
                        }
                        // addData appends, so each loaded page follows the rows already shown.
                        driverCurrentTaskAdapter.addData(multipleItemEntities);
                        driverCurrentTaskAdapter.notifyDataSetChanged();
                        // The check counts every row in the adapter, not just this response, so an
                        // empty page after earlier rows keeps emptyview hidden.
                        if (driverCurrentTaskAdapter.getData().size() > 0) {
                            emptyview.setVisibility(View.INVISIBLE);
                        } else {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                }).error(new IError() {
            @Override
            public void onError(int code, JSONObject msg) {
                // Error and failure show emptyview even when earlier rows are still listed.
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
    public void onClick(View v) {

    }

    @Override
    public void search(String TTFF) {
        // refreshHandler is set only in initAdapter, so a search made before that is ignored
        // instead of failing.
        if (refreshHandler == null) {
            return;
        }
        refreshHandler.putParam("query",TTFF);
        refreshHandler.firstPage();
    }
}
