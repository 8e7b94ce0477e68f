/*
 * Loads and shows the logistics history of one box whose code arrives in the launching intent.
 * onCreate wires the views and an adapter around the shared multipleItemEntities list, then
 * getData sends one GET to /superAdmin/logisticsTrackInfo. A successful response fills the header
 * texts from "baseInfo", refills the shared list in place from "list" in reverse order, and
 * notifies the adapter. Any row's child click opens the install details screen with the installId
 * captured from the last successful response, so clicks only work after data has loaded.
 */
package com.pelnotra.supplieshousekeeper.activitys.supperadmin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.InstallFinishDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.BoxHistoryDetailAdapter;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.empty.EmptyView;
import com.pelnotra.supplieshousekeeper.ui.recycle.ItemType;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/********************************************************************
 *                  Project=> SuppliesHousekeeper
 *              Description=> Supper_Admin 装箱历史
 *********************************************************************/
public class SupperAdminActivity extends BaseActivity implements OnItemChildClickListener {

    /**
     * Intent extra key that onCreate reads to get the box code to query; callers must put the code
     * under this key.
     */
    public static final String BOX_CODE = "BOX_CODE";
    private RecyclerView ry_history_record;
    private BoxHistoryDetailAdapter boxHistoryDetailAdapter;
    /**
     * The adapter is built around this exact instance, so the success callback clears and refills
     * it in place instead of reassigning it.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntities = new ArrayList<>();
    private TextView tv_boxcode, tv_boxdetails, tv_ordercode, tv_sncode, tv_orderdate;
    /**
     * Both are overwritten from each successful response's baseInfo; boxCode holds the server's
     * value rather than the intent extra, and installId is what item clicks forward.
     */
    private String installId,boxCode;
    private EmptyView emptyview;
    private RelativeLayout rl_back;
    private ImageView iv_person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supperadmin);
        rl_back = findViewById(R.id.rl_back);
        // The back control just closes this screen.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        emptyview = findViewById(R.id.emptyview);
        tv_boxcode = findViewById(R.id.tv_boxcode);

        tv_ordercode = findViewById(R.id.tv_ordercode);
        tv_boxdetails = findViewById(R.id.tv_boxdetails);
        tv_sncode = findViewById(R.id.tv_sncode);
        tv_orderdate = findViewById(R.id.tv_orderdate);
        ry_history_record = findViewById(R.id.ry_history_record);
        ry_history_record.setLayoutManager(new LinearLayoutManager(this));
        boxHistoryDetailAdapter = new BoxHistoryDetailAdapter(multipleItemEntities);
        // Clicks on child views inside rows are routed to onItemChildClick below.
        boxHistoryDetailAdapter.setOnItemChildClickListener(this);
        ry_history_record.setAdapter(boxHistoryDetailAdapter);

        // The history is requested once per creation, so a recreated activity sends the request
        // again.
        getData(getIntent().getStringExtra(BOX_CODE));
    }

    /**
     * Builds the request with the box code as the "boxCode" parameter and sends it as a GET;
     * results arrive through the error and success callbacks below.
     */
    private void getData(final String boxCode){
        HttpClient.builder()
                .params("boxCode",boxCode)
                .url("/superAdmin/logisticsTrackInfo")
                .owner(this)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, JSONObject jsonBean) {
                        // On a server-reported error, the empty view is shown and the response's
                        // "msg" text is toasted.
                        emptyview.setVisibility(View.VISIBLE);
                        ToastTip.show(jsonBean.getString("msg"));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // When "data" is absent, only the server message is shown and the previous
                        // header and rows stay as they were.
                        if (data==null){
                            ToastTip.show(jsonObject.getString("msg"));
                        }else{
                            // The list is cleared only once data is known to be present, so a
                            // response without data leaves the old rows in place.
                            multipleItemEntities.clear();
                            JSONObject baseInfo = data.getJSONObject("baseInfo");
                            // Qualified with the outer class because the parameter boxCode shadows
                            // the field.
                            SupperAdminActivity.this.boxCode = baseInfo.getString("boxCode");
                            installId = baseInfo.getString("installId");
                            tv_boxcode.setText("箱码："+SupperAdminActivity.this.boxCode);
                            String orderCode = baseInfo.getString("orderCode");
                            tv_ordercode.setText("订单号："+orderCode);
                            String orderDate = baseInfo.getString("date");
                            tv_orderdate.setText("订单日期："+orderDate);
                            JSONArray snarray = baseInfo.getJSONArray("SN");
                            // StringUtils.join treats the JSON array as an iterable and
                            // comma-joins its elements, e.g. ["S1","S2"] becomes "SN号：S1,S2".
                            tv_sncode.setText("SN号："+StringUtils.join(snarray,","));
                            JSONArray install = baseInfo.getJSONArray("install");
                            tv_boxdetails.setText("装箱明细："+ StringUtils.join(install,","));
                            // Each entry of "list" becomes one history row.
                            JSONArray list = data.getJSONArray("list");
                            if (list!=null&&list.size()>0){
                                int size = list.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject1 = list.getJSONObject(i);
                                    String title = jsonObject1.getString("title");
                                    String userInfo = jsonObject1.getString("userInfo");
                                    String plateCode = jsonObject1.getString("plateCode");
                                    String msg = jsonObject1.getString("msg");
                                    String datetime = jsonObject1.getString("datetime");
                                    // getIntValue yields 0 when "type" is missing; the value is
                                    // stored under TAG on the row.
                                    int type = jsonObject1.getIntValue("type");
                                    MultipleItemEntity build = MultipleItemEntity.builder()
                                            .setField(MultipleFields.ITEM_TYPE, ItemType.BOX_HISTORY_DETAIL)
                                            .setField(MultipleFields.TITLE, title)
                                            .setField(MultipleFields.DATE, datetime)
                                            .setField(MultipleFields.USERINFO, userInfo)
                                            .setField(MultipleFields.TEXT, msg)
                                            .setField(MultipleFields.TAG, type)
                                            .build();
                                    multipleItemEntities.add(build);

                                }
                                // Reversing after the loop shows rows in the opposite order to the
                                // server's list, e.g. server order A, B, C is displayed as C, B,
                                // A.
                                Collections.reverse(multipleItemEntities);

                                // The visibility change and adapter notification run later as a
                                // message on the handler from Supplies.getHandler(), after the
                                // list has been fully rebuilt.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (multipleItemEntities.size() > 0) {
                                            //隐藏没有内容时的显示空
                                            emptyview.setVisibility(View.INVISIBLE);
                                        } else {
                                            //没有记录时显示空
                                            emptyview.setVisibility(View.VISIBLE);
                                        }
                                        boxHistoryDetailAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            else{
                                // An empty or missing "list" shows a toast and the empty view.
                                Supplies.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastTip.show("暂无数据");
                                        emptyview.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        }
                    }
                })
                .build()
                .send(HttpMethod.GET);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // installId stays null until a successful response sets it, so taps before that only show
        // a toast.
        if (StringUtils.isEmpty(installId)){
            ToastTip.show("数据获取失败");
            return;
        }
        Intent intent = new Intent();
        // The same installId is sent under "ID" whatever row was tapped; position is not used.
        intent.putExtra("ID", installId);
        intent.setClass(this, InstallFinishDetailsActivity.class);
        startActivity(intent);
    }
}
