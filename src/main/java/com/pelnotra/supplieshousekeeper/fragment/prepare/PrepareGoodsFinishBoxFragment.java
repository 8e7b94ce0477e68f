/*
 * Lists finished boxes page by page, grouped under date headers, and opens the QR detail screen
 * for a tapped box. initAdapter wires a paged GET of /stock/getFinishBoxesList through
 * RefreshHandler and loads the first page. Each successful page is parsed into rows and appended
 * to the adapter. A row shows a date header only when it opens a date group whose date differs
 * from the row before it. search adds a boxCode parameter and reloads from page one, but does
 * nothing until initAdapter has created the handler. Tapping a row starts PrepareQRMainActivity
 * with isBox true and the row's code.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareQRMainActivity;
import com.pelnotra.supplieshousekeeper.adapter.PrepareGoodsFinishBoxAdapter;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;

import java.util.ArrayList;
import java.util.List;

public class PrepareGoodsFinishBoxFragment extends FinishTaskFragment  implements OnItemClickListener {
    /**
     * Null until initAdapter runs, which is why search returns early while it is unset.
     */
    private RefreshHandler refreshHandler;
    private PrepareGoodsFinishBoxAdapter prepareGoodsFinishBoxAdapter;
    @Override
    protected void initAdapter() {
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        prepareGoodsFinishBoxAdapter=new PrepareGoodsFinishBoxAdapter(new ArrayList<MultipleItemEntity>());
        prepareGoodsFinishBoxAdapter.setOnItemClickListener(this);
        rv_finishtask.setAdapter(prepareGoodsFinishBoxAdapter);
        // The handler owns the refresh layout, the recycler and paging, and feeds each page's raw
        // response to the success callback below.
        refreshHandler= RefreshHandler.create(prepareGoodsFinishBoxAdapter,mActivity,refresh_finishtask,rv_finishtask, HttpMethod.PAGING_GET);
        refreshHandler.url("/stock/getFinishBoxesList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Rows for this page are collected first and appended to the adapter in a
                        // single call after parsing.
                        List<MultipleItemEntity> list = new ArrayList<>();
                        JSONObject res = JSON.parseObject(response);
                        JSONObject data = res.getJSONObject("data");
                        // Expected shape: data.resultList is an array of groups, each with a date
                        // and a list of entries carrying code and id.
                        JSONArray resultLists = data.getJSONArray("resultList");
                        for (int i = 0; i < resultLists.size(); i++) {
                            JSONObject jo = resultLists.getJSONObject(i);
                            String date = jo.getString("date");
                            JSONArray qrCodeList = jo.getJSONArray("list");
                            for (int j = 0; j < qrCodeList.size(); j++) {
                                // Defaults to showing the header; the comparisons below only turn
                                // it off.
                                boolean isBeforeAdd=true;
                                JSONObject js = qrCodeList.getJSONObject(j);
                                String QRCode = js.getString("code");
                                String id=js.getString("id");
                                // DATE1 holds the group date on every row so that later rows can
                                // compare against it, while DATE is set only on rows that display
                                // the header.
                                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder()
                                        .setField(MultipleFields.ITEM_TYPE, ItemType.PREPAREGOODS_FINSHBOX)
                                        .setField(MultipleFields.ID,id)
                                        .setField(MultipleFields.TEXT, QRCode)
                                        .setField(MultipleFields.DATE1, date)
                                        .build();
                                int adapterSize=prepareGoodsFinishBoxAdapter.getData().size();
                                // 与上一条同日期时不再显示日期头
                                if(adapterSize>0){
                                    // When the adapter already holds rows, the comparison is
                                    // always against its last row, so a new page continues an
                                    // earlier page's date group without repeating its header. This
                                    // holds for every group on the page, not just the first.
                                    isBeforeAdd=!((String)prepareGoodsFinishBoxAdapter.getData().get(adapterSize-1).getField(MultipleFields.DATE1)).equals(date);
                                }else if(list.size()>0){
                                    // Only reached while the adapter is empty, for example on the
                                    // first page: with groups D1[a,b] then D1[c], a gets the
                                    // header, and c compares against b's D1 and gets none.
                                    isBeforeAdd=!((String)list.get(list.size()-1).getField(MultipleFields.DATE1)).equals(date);
                                }
                                // Only the first entry of a group can carry the header; later
                                // entries in the same group never do, even if isBeforeAdd stayed
                                // true.
                                if(j==0&&isBeforeAdd){
                                    multipleItemEntity.setField(MultipleFields.DATE,date);
                                }
                                list.add(multipleItemEntity);
                            }
                        }
                        prepareGoodsFinishBoxAdapter.addData(list);
                        // Redraws every row, including the earlier pages' rows.
                        prepareGoodsFinishBoxAdapter.notifyDataSetChanged();
                        // The empty view follows the total number of rows shown, not only this
                        // page's row count.
                        if (prepareGoodsFinishBoxAdapter.getData().size() > 0) {
                            emptyview.setVisibility(View.INVISIBLE);
                        } else {
                            emptyview.setVisibility(View.VISIBLE);
                        }
                    }
                });
        refreshHandler.firstPage();

    }

    @Override
    public void search(String s) {
        if(refreshHandler==null){
            return;
        }
        // Sets the filter under the key boxCode, then reloads from the first page.
        refreshHandler.putParam("boxCode",s);
        refreshHandler.firstPage();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Intent intent = new Intent(mActivity, PrepareQRMainActivity.class);
        // The adapter's list holds MultipleItemEntity rows built above, so the cast matches what
        // initAdapter added.
        MultipleItemEntity multipleItemEntity=(MultipleItemEntity)adapter.getData().get(position);
        // isBox true tells PrepareQRMainActivity that QRCode is a box code; the pallet list passes
        // false with a pallet code.
        intent.putExtra("isBox",true);
        intent.putExtra("QRCode",(String)multipleItemEntity.getField(MultipleFields.TEXT));
        mActivity.startActivity(intent);
    }
}
