/*
 * Shows finished pallets page by page as expandable nodes, with each pallet holding its boxes as
 * children and date headers between date groups. initAdapter sets up
 * FinishPalletPrepareGoodsNodeAdapter, binds a paged GET of /stock/getFinishPalletList through
 * RefreshHandler and loads the first page. The success callback turns data.resultList into
 * first-level pallet nodes with second-level box children and appends them. search sets boxCode
 * and reloads from page one once the handler exists. A child-view click in a row launches
 * PrepareQRMainActivity with isBox false and the pallet code.
 */
package com.pelnotra.supplieshousekeeper.fragment.prepare;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.activitys.prepare.PrepareQRMainActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.FinishPalletPrepareGoodsNodeAdapter;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.NodeType;
import com.pelnotra.supplieshousekeeper.fragment.FinishTaskFragment;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.refref.RefreshHandler;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class PrepareGoodsFinishPalletFragment extends FinishTaskFragment implements OnItemChildClickListener {
    private RefreshHandler refreshHandler;
    private FinishPalletPrepareGoodsNodeAdapter adapter;
    /**
     * Tag for LoggerUtil output in the success callback.
     */
    private static final String TAG = "PrepareGoodsFinishPalletFragment";
    @Override
    protected void initAdapter() {
        adapter=new FinishPalletPrepareGoodsNodeAdapter();
        adapter.setOnItemChildClickListener(this);
        // Turns off the adapter's item animation, so appended or expanded rows appear without it.
        adapter.setAnimationEnable(false);
        rv_finishtask.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_finishtask.setAdapter(adapter);
        refreshHandler=RefreshHandler.create(adapter,mActivity,refresh_finishtask,rv_finishtask, HttpMethod.PAGING_GET);
        refreshHandler.url("/stock/getFinishPalletList").success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject res = JSON.parseObject(response);
                JSONObject data = res.getJSONObject("data");
                // Expected shape: data.resultList is an array of groups, each with a date and a
                // list of pallets; each pallet has a palletCode and a children array of entries
                // carrying boxCode.
                JSONArray resultList = data.getJSONArray("resultList");
                int resultListsize = resultList.size();
                List<BaseNode> list = new ArrayList<>();
                for (int i = 0; i < resultListsize; i++) {
                    JSONObject jo = resultList.getJSONObject(i);
                    String date = jo.getString("date");
                    JSONArray pallets = jo.getJSONArray("list");
                    int palletsSize = pallets.size();
                    for (int j = 0; j < palletsSize; j++) {
                        boolean isBeforeAdd = true;
                        JSONObject jsPallet = pallets.getJSONObject(j);
                        String palletCode = jsPallet.getString("palletCode");
                        JSONArray boxCodes = jsPallet.getJSONArray("children");
                        // 二级
                        int boxCodesSize = boxCodes.size();
                        List<MyBaseExpandNode> childNodes=new ArrayList<>();
                        for (int k = 0; k <boxCodesSize ; k++) {
                            JSONObject jsBoxCode = boxCodes.getJSONObject(k);
                            String boxCode = jsBoxCode.getString("boxCode");
                            // Box nodes get TITLE and DATE1 but no ID, so only pallet nodes carry
                            // a code for the click handler to read.
                            MyBaseExpandNode expandNode2=MyBaseExpandNode.build()
                                    .setField(ExpandNodeFields.TYPE,NodeType.PREPARE_PALLET_NODE_SECOND)
                                    .setField(ExpandNodeFields.TITLE,boxCode)
                                    .setField(ExpandNodeFields.DATE1,date);
                            childNodes.add(expandNode2);
                        }
                        // The pallet code goes into ID, which onItemChildClick later passes as the
                        // QRCode extra; the box nodes become this node's children.
                        MyBaseExpandNode expandNode=MyBaseExpandNode.build()
                                .setField(ExpandNodeFields.ID,palletCode)
                                .setField(ExpandNodeFields.TYPE,NodeType.PREPARE_PALLET_NODE_FIRST)
                                .setField(ExpandNodeFields.CHILDNODE,childNodes)
                                .setField(ExpandNodeFields.DATE1,date);
                        // Header rule as in the box list: compare against the last adapter row
                        // when one exists, so a new page continues an earlier page's date group.
                        int adapterSize=adapter.getData().size();
                        // 与上一条同日期时不再显示日期头
                        if(adapterSize>0){
                          // The last adapter row may be a box of an expanded pallet, so box nodes
                          // carry their pallet's DATE1 too.
                          isBeforeAdd=!((String)((MyBaseExpandNode)adapter.getData().get(adapterSize-1)).getField(ExpandNodeFields.DATE1)).equals(date);
                        }else if(list.size()>0){
                          // While the adapter is empty, compare against the previous pallet on
                          // this page; list holds only pallet nodes, since children sit inside
                          // CHILDNODE.
                          isBeforeAdd=!((String)(((MyBaseExpandNode)list.get(list.size()-1)).getField(ExpandNodeFields.DATE1))).equals(date);
                        }
                        // Only the first pallet of a group can carry the DATE header, and only
                        // when its date differs from the row before it.
                        if(j==0&&isBeforeAdd){
                            expandNode.setField(ExpandNodeFields.DATE,date);
                       }
                       list.add(expandNode);
                    }
                }
                adapter.addData(list);
                // Logs the total number of rows now in the adapter after the append.
                LoggerUtil.e(TAG,"adapter:"+adapter.getData().size());
                adapter.notifyDataSetChanged();
                // The empty view follows the adapter's total row count, not just this page's rows.
                if (adapter.getData().size() > 0) {
                    emptyview.setVisibility(View.INVISIBLE);
                } else {
                    emptyview.setVisibility(View.VISIBLE);
                }

            }
        }).error(new IError() {
            @Override
            public void onError(int code, JSONObject res) {

            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        });
        refreshHandler.firstPage();

    }

    @Override
    public void search(String s) {
        if(refreshHandler==null){
            return;
        }
        // The pallet list is filtered under the same boxCode key as the box list.
        refreshHandler.putParam("boxCode",s);
        refreshHandler.firstPage();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            Intent intent = new Intent(mActivity, PrepareQRMainActivity.class);
            // Reads the pallet code stored under ID when the row was built.
            MyBaseExpandNode myBaseExpandNode=(MyBaseExpandNode)adapter.getData().get(position);
            // false marks QRCode as a pallet code for PrepareQRMainActivity, as opposed to the box
            // list's true.
            intent.putExtra("isBox", false);
            intent.putExtra("QRCode",(String)myBaseExpandNode.getField(ExpandNodeFields.ID));
            mActivity.startActivity(intent);
      }
}
