/*
 * Lists finished product QC reports in a flat RecyclerView, loaded by paged GET requests to
 * /qc/getQCList. bindView binds this fragment's own views, sets the layout manager and then calls
 * initAdapter. initAdapter builds the adapter over the multipleItemEntities list, attaches a
 * RefreshHandler and loads page one. Each response appends one entry per report to that list and
 * redraws the adapter. search reloads page one with a query parameter, and tapping an entry opens
 * its details when it has an id.
 */
package com.pelnotra.supplieshousekeeper.fragment.qa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.activitys.qa.FinishQaCheckTaskDetailsActivity;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.FinishQaReportAdapter;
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

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GoodQaCheckFinishFragment extends FinishTaskFragment implements OnItemClickListener {
    /**
     * Bound in bindView from this fragment's own layout, and shown or hidden by the success
     * callback.
     */
    private EmptyView emptyview;
    private RefreshHandler refreshHandler;

    private FinishQaReportAdapter finishQaReportAdapter;


    /**
     * The list given to the adapter's constructor. The success callback appends entries to it
     * directly, and onItemClick reads entries from it by position.
     */
    private ArrayList<MultipleItemEntity> multipleItemEntities = new ArrayList<>();


    @Override
    protected void initAdapter() {
        // The adapter is built over multipleItemEntities, so entries added to that list reach it
        // without an addData call.
        finishQaReportAdapter = new FinishQaReportAdapter(multipleItemEntities);
        finishQaReportAdapter.setOnItemClickListener(this);
        rv_finishtask.setAdapter(finishQaReportAdapter);

        // Paged GET handler for this adapter and list; the URL and callbacks are set before the
        // firstPage call at the end.
        refreshHandler = RefreshHandler.create(finishQaReportAdapter, mActivity, refresh_finishtask, rv_finishtask, HttpMethod.PAGING_GET);

        refreshHandler.url("/qc/getQCList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        // Expects data.resultList to hold date groups, each with a date and a list
                        // of reports carrying name, id and sn.
                        final JSONArray resultList = JSON.parseObject(response).getJSONObject("data").getJSONArray("resultList");
                        final int size1 = resultList.size();
                        for (int i = 0; i < size1; i++) {
                            final JSONObject itemResult = resultList.getJSONObject(i);
                            final String date = itemResult.getString("date");
                            final JSONArray list = itemResult.getJSONArray("list");
                            final int size = list.size();
                            for (int j=0;j<size;j++){
                                final JSONObject jsonObject = list.getJSONObject(j);
                                String name = jsonObject.getString("name");
                                final String id = jsonObject.getString("id");
                                String sn = jsonObject.getString("sn");
                                // One FINISH_REPORT entry per report. It carries the id for the
                                // details screen, the name and serial for display, and the group
                                // date in DATE1.
                                MultipleItemEntity multipleItemEntity = MultipleItemEntity.builder().setField(MultipleFields.ITEM_TYPE, ItemType.FINISH_REPORT)
                                        .setField(MultipleFields.ID, id)
                                        .setField(MultipleFields.REPORT_GOOD_NAME, name)
                                        .setField(MultipleFields.REPORT_GOOD_SERIAL, sn)
                                        .setField(MultipleFields.DATE1, date)
                                        .build();

                                // Every entry carries DATE1, so the last one is read directly and
                                // there are no child rows to skip. It compares with the adapter's
                                // last entry if there is one, otherwise with the last entry in
                                // multipleItemEntities, and otherwise treats the report as new.
                                boolean notSame = false;
                                final int size2 = finishQaReportAdapter.getData().size();
                                if(size2>0){
                                    final String date2 = (String) finishQaReportAdapter.getData().get(size2 - 1).getField(MultipleFields.DATE1);
                                    notSame = !date2.equals(date);
                                }else{
                                    //判断 待添加数据集合中有无数据
                                    final int size3 = multipleItemEntities.size();
                                    if(size3>0){
                                        final String date2 = (String) multipleItemEntities.get(size3 - 1).getField(MultipleFields.DATE1);
                                        notSame = date2.equals(date) ? false : true;
                                    }else{
                                        notSame=true;
                                    }
                                }
                                // Example: the last entry is dated A and an incoming group is
                                // dated B. The first B report gets the DATE header, and later
                                // reports in the group never do.
                                if(j==0 && notSame){
                                    multipleItemEntity.setField(ExpandNodeFields.DATE, date);
                                }

                                multipleItemEntities.add(multipleItemEntity);
                            }
                        }
                        // No data is passed here, because the entries were already appended to the
                        // list given to the adapter's constructor.
                        finishQaReportAdapter.notifyDataSetChanged();
                        // The empty view shows only when the adapter has no entries after this
                        // page.
                        if (finishQaReportAdapter.getData().size() <= 0) {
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
        // Loads page one once the URL and callbacks are set.
        refreshHandler.firstPage();
    }

    @Override
    public void search(String query) {
        // search can be called before bindView has run initAdapter; the query is then ignored.
        if (refreshHandler == null) {
            return;
        }
        // Keeps the query as a request parameter and reloads from page one.
        refreshHandler.putParam("query", query);
        refreshHandler.firstPage();
    }

    @Override
    protected Object setLayout() {
        // Supplies the layout resource from which bindView looks up the list, the swipe layout and
        // the empty view.
        return R.layout.fragment_good_qa_check_finish;
    }

    @Override
    protected void bindView(Bundle savedInstanceState, View rootView) {
        emptyview = (EmptyView) rootView.findViewById(R.id.emptyview);
        // The list lives at R.id.ry_qa_report and is stored in the inherited field that
        // initAdapter and the handler use.
        rv_finishtask = (RecyclerView) rootView.findViewById(R.id.ry_qa_report);
        refresh_finishtask = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_finishtask);
        // The layout manager is set here with the application context, which is why initAdapter
        // does not set one.
        rv_finishtask.setLayoutManager(new LinearLayoutManager(Supplies.getApplicationContext()));
        // Runs last, because it needs the list, the swipe layout and the empty view bound above.
        initAdapter();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Looks up the entry in multipleItemEntities at the clicked position.
        final MultipleItemEntity myBaseExpandNode = multipleItemEntities.get(position);
        final String id = (String) myBaseExpandNode.getField(MultipleFields.ID);
        // An entry with a null or empty id only shows a toast and opens nothing.
        if (StringUtils.isEmpty(id)) {
            ToastTip.show("当前产品检测信息异常无法查看详情");
            return;
        }
        final String reportGoodPdfPath = (String) myBaseExpandNode.getField(MultipleFields.REPORT_GOOD_PDF_PATH);

        Intent intent = new Intent(mActivity, FinishQaCheckTaskDetailsActivity.class);
        // Only the id is passed to the details screen, as the "id" extra.
        intent.putExtra("id", id);
        startActivity(intent);

    }
}
