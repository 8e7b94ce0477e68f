/*
 * Drives pull-to-refresh and load-more paging for a BaseQuickAdapter list fed from one URL. create
 * builds it with a fresh PagingBean and registers it as both the SwipeRefreshLayout listener and
 * the adapter's load-more listener; chained setters then supply the url, extra parameters and
 * callbacks. A pull or a firstPage call clears the rows, requests page 1 and stores the total from
 * the response. Each load-more then asks for the page after the stored index until index times
 * page size reaches that total, and the caller's success callback must put the rows into the
 * adapter.
 */
package com.pelnotra.supplieshousekeeper.ui.refref;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description recyclerview加载更多工具类
 */
public class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    private final SwipeRefreshLayout REFRESH_LAYOUT;
    private final RecyclerView RECYCLERVIEW;
    /**
     * getLoadMoreModule is called on it throughout, so it has to be an adapter that implements
     * LoadMoreModule, as MultipleRecyclerAdapter does.
     */
    private BaseQuickAdapter mAdapter = null;
    //分页信息
    private final PagingBean BEAN;

    private  String url;//请求地址
    /**
     * Extra parameters kept across requests; firstPage and paging both copy them into each
     * request, so they still apply after a pull until clearParam.
     */
    private  WeakHashMap<String, Object> parrams= new WeakHashMap<String, Object>();
    private  HttpMethod httpMethod;
    private final BaseActivity BASEACTIVITY;
    /**
     * Gets the raw response body; paging reads the adapter's size right after it returns, so it
     * has to add the new rows to the adapter before returning.
     */
    private  ISuccess iSuccess;
    private IError iError;
    private IFailure iFailure;
    private void initLoadMore() {

    }
    //构造函数，初实例化成员变量
    private RefreshHandler(BaseQuickAdapter adapter,BaseActivity baseActivity,SwipeRefreshLayout swipeRefreshLayout,
                           RecyclerView recyclerView,PagingBean bean,HttpMethod httpMethod) {

        //adapter
        this.mAdapter = adapter;
        //activity
        this.BASEACTIVITY=baseActivity;
        //刷新控件
        this.REFRESH_LAYOUT = swipeRefreshLayout;
        //recyclerview
        this.RECYCLERVIEW = recyclerView;
        //分页信息
        this.BEAN = bean;
        //请求方法
        this.httpMethod=httpMethod;
        //刷新控件监听
        REFRESH_LAYOUT.setOnRefreshListener(this);

        //加载更多监听
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                paging();
            }
        });
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);//自动加载
        // Load-more may trigger even when the rows do not fill the screen, so a short list still
        // reaches paging, where the total check ends it.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);

    }

    public final RefreshHandler success(ISuccess iSuccess) {
        this.iSuccess = iSuccess;
        return this;
    }

    public final RefreshHandler putParam(String key, Object value){
        parrams.put(key,value);
        return this;
    }
    /**
     * Empties every stored parameter; the key and value arguments are not used.
     */
    public final RefreshHandler clearParam(String key, Object value){
        parrams.clear();
        return this;
    }
    public final RefreshHandler error(IError error) {
        this.iError = error;
        return this;
    }
    public final RefreshHandler failure(IFailure failure) {
        this.iFailure = failure;
        return this;
    }
    /**
     * Must be set before the first pull or firstPage call, because firstPage returns without a
     * request while url is null or empty.
     */
    public final RefreshHandler url(String url) {
        this.url = url;
        return this;
    }

    //初始化时候调用
    public static RefreshHandler create(
            BaseQuickAdapter adapter, BaseActivity baseActivity,SwipeRefreshLayout swipeRefreshLayout,
            RecyclerView recyclerView, HttpMethod httpMethod) {
        // The constructor is private, so this is the only way to build one, and each handler gets
        // its own PagingBean.
        return new RefreshHandler(adapter, baseActivity,swipeRefreshLayout, recyclerView, new PagingBean(),httpMethod);
    }


    //请求第一页数据，分页参数加上已设置的参数
    public void firstPage(){
        // StringUtils.isEmpty is true for both null and empty, and in either case neither the
        // spinner nor the list is touched.
        if(StringUtils.isEmpty(url)){
            new Throwable("url is null");
            return;
        }
        int numbers=1;
        WeakHashMap<String, Object> parrammap = new WeakHashMap<String, Object>();
        //请求page
        parrammap.put("page",numbers);
        //请求pageSize
        parrammap.put("pageSize",BEAN.getPageSize());
        // Caller parameters are copied after page and pageSize, so a stored key named page or
        // pageSize overrides the computed value.
        for (Map.Entry<String,Object> entry:parrams.entrySet()) {
            parrammap.put(entry.getKey(),entry.getValue());
        }

        HttpClient.
                builder().
                owner(BASEACTIVITY).
                params(parrammap).
                url(url).
                request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                        // Shows the spinner and disables load-more, so the footer cannot start a
                        // paging request while page 1 is loading.
                        refreshStart();
                    }

                    @Override
                    public void onRequestEnd() {

                    }
                }).
                error(new IError() {
                    @Override
                    public void onError(int code, JSONObject response_msg) {
                        if (iError != null) {
                            iError.onError(code, response_msg);
                        }
                        // Error and failure both end in refreshFinish after the caller's callback,
                        // hiding the spinner and enabling load-more again.
                        refreshFinish();
                    }
                }).
                failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (iFailure != null) {
                            iFailure.onFailure();
                        }
                        refreshFinish();
                    }
                }).
                success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Paging state is reset only on success; an error or failure keeps the
                        // earlier index and total.
                        BEAN.reset();
                        //先清空数据，再交给回调处理
                        if (iSuccess != null) {
                            // The old rows are cleared only when a success callback is set, and
                            // before it runs, so the callback should add rows rather than replace
                            // the list.
                            mAdapter.getData().clear();
                            iSuccess.onSuccess(response);
                            // Read after the callback from the response's data object: total
                            // becomes the stored total and the length of resultList is this page's
                            // size; a missing total cannot be unboxed to int.
                            JSONObject jsonObject = JSON.parseObject(response).getJSONObject("data");
                            int total = jsonObject.getInteger("total");
                            //重新设置全部长度
                            BEAN.setTotal(total);
                            int size=jsonObject.getJSONArray("resultList").size();
                            //第一页已包含全部数据时结束加载更多
                            if(total<=size){
                                mAdapter.getLoadMoreModule().loadMoreEnd();
                            }else{
                                mAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            //加载完成监听
                            refreshFinish();
                        }
                    }
                }).
                build().
                send(httpMethod);
    }
    //刷新控件刷新完成
    private void refreshFinish(){
        REFRESH_LAYOUT.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
    }

    //刷新控件刷新开始
    private void refreshStart(){
        REFRESH_LAYOUT.setRefreshing(true);
        mAdapter.getLoadMoreModule().setEnableLoadMore(false);
    }


    /**
     * Runs from the load-more listener; it either ends load-more once all pages are in or requests
     * the next page.
     */
    private void paging() {
        BEAN.getPageSize();
        BEAN.getCurrentCount();
        final int total = BEAN.getTotal();
        BEAN.getPageIndex();
        // Compares the pages loaded with the total from the last first-page response, as rows of
        // expanded nodes are not items. Example: total 25 after page 1 of 20 sends the next page
        // request; after page 2 loading ends.
        if (BEAN.getPageIndex() * BEAN.getPageSize() >= total) {
            mAdapter.getLoadMoreModule().loadMoreEnd();//结束加载更多
        } else {
            //获取到下次分页从哪开始
            BEAN.setCurrentCount(mAdapter.getData().size());

            REFRESH_LAYOUT.setRefreshing(false);

                // This request asks for the next page; the index advances only when it succeeds,
                // so a failed page is asked for again.
                WeakHashMap<String, Object> parrammap = new WeakHashMap<String, Object>();
                //请求page
                parrammap.put("page",BEAN.getPageIndex() + 1);
                //请求pageSize
                parrammap.put("pageSize",BEAN.getPageSize());
                // As in firstPage, stored parameters are copied last and can override page and
                // pageSize; example: with page index 2 the request asks for page 3.
                for (Map.Entry<String,Object> entry:parrams.entrySet()) {
                    parrammap.put(entry.getKey(),entry.getValue());
                }
                HttpClient.
                        builder().
                        owner(BASEACTIVITY).
                        params(parrammap).
                        url(url).
                        request(new IRequest() {
                            @Override
                            public void onRequestStart() {
                                mAdapter.getLoadMoreModule().loadMoreToLoading();
                            }

                            @Override
                            public void onRequestEnd() {
                                REFRESH_LAYOUT.setRefreshing(false);
                                mAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }).
                        error(new IError() {
                            @Override
                            public void onError(int code, JSONObject response_msg) {
                                if (iError != null) {
                                    iError.onError(code, response_msg);
                                }
                                // Puts the footer in its failed state; the index is not advanced.
                                mAdapter.getLoadMoreModule().loadMoreFail();
                            }
                        }).
                        failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                if (iFailure != null) {
                                    iFailure.onFailure();
                                }
                                mAdapter.getLoadMoreModule().loadMoreFail();
                            }
                        }).
                        success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                    // The index advances on every successful page, even without a
                                    // success callback, while the shown-row count is refreshed
                                    // only after the callback has added its rows.
                                    BEAN.addIndex();
                                    if (iSuccess != null) {
                                        iSuccess.onSuccess(response);
                                        BEAN.setCurrentCount(mAdapter.getData().size());
                                    }
                            }
                        }).
                        build().
                        send(httpMethod);

        }
    }



    @Override
    public void onRefresh() {
        // Every pull reloads from page 1 with the current url and stored parameters.
        firstPage();
    }
}
