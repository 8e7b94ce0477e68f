/*
 * Builds authenticated HTTP requests with RxHttp against the configured base URL and routes each
 * reply to caller-supplied callbacks on the main thread. The target path, the parameter map and
 * four callbacks are set through the constructor or the chained setters. send(HttpMethod) notifies
 * mIRequest, shows a loader for most methods and hands off to one private sender. Each sender
 * turns PARAMS into a GET query, form, multipart, JSON object or JSON array body, adds the login
 * token as the Authorization header and binds the subscription to mOwner's lifecycle. Every sender
 * except download judges the reply by its resultCode field, and the terminal handlers stop the
 * loader.
 */
package com.pelnotra.supplieshousekeeper.net;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rxjava.rxlife.RxLife;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;
import com.pelnotra.supplieshousekeeper.fragment.BaseFragment;
import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;
import com.pelnotra.supplieshousekeeper.ui.loader.SuppliesLoader;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;
import com.pelnotra.supplieshousekeeper.util.file.FileUtil;
import com.pelnotra.supplieshousekeeper.util.file.SharedPreferencesUitl;
import com.pelnotra.supplieshousekeeper.util.log.LoggerUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;

import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import rxhttp.wrapper.param.RxHttpJsonArrayParam;
import rxhttp.wrapper.param.RxHttpJsonParam;
import rxhttp.wrapper.param.RxHttpNoBodyParam;

public class HttpClient {
    private static final String TAG = "HttpClient";

    /**
     * Holds the query or body parameters. The constructor stores the map it receives rather than a
     * copy, so a client made by build() or by HttpClientBuilder shares this map with its source.
     */
    private final WeakHashMap<String, Object> PARAMS;
    private String mUrl = null;
    private IRequest mIRequest = null;
    private ISuccess mISuccess = null;
    private IFailure mIFailure = null;
    private IError mIError = null;
    /**
     * Supplies the loader's context when it is a BaseActivity or BaseFragment, and the lifecycle
     * the subscription is bound to. When it is null, every sender returns before subscribing.
     */
    private LifecycleOwner mOwner;

    /**
     * Stores each argument as given. send() tests only mIRequest for null, and only before the
     * request starts. The reply handlers call the callbacks they use without a check, so set those
     * callbacks before sending.
     */
    public HttpClient(LifecycleOwner owner,String url, WeakHashMap<String, Object> params,
                      IRequest iRequest,
                      ISuccess iSuccess,
                      IFailure iFailure,
                      IError iError
                      ) {
        this.mOwner = owner;
        this.PARAMS = params;
        this.mUrl = url;
        this.mIRequest = iRequest;
        this.mISuccess = iSuccess;
        this.mIFailure = iFailure;
        this.mIError = iError;
    }

    /**
     * Starts the fluent setup. The builder's own map becomes this client's PARAMS.
     */
    public static HttpClientBuilder builder() {
        return new HttpClientBuilder();
    }

    /**
     * 设置请求url
     */
    public final HttpClient url(String url) {
        // Each sender appends this path to the BASE_URL configuration value when it builds the
        // request, so mUrl "list" targets BASE_URL + "list".
        this.mUrl = url;
        return this;
    }

    /**
     * RxLife.to(mOwner) reads the owner when a sender runs, so replacing it later does not affect
     * a subscription that is already bound.
     */
    public final HttpClient owner(LifecycleOwner owner) {
        this.mOwner = owner;
        return this;
    }

    /**
     * 设置参数
     */
    public final HttpClient params(WeakHashMap<String, Object> params) {
        // Copies the entries into the shared map, so existing keys are overwritten and every
        // holder of the same map sees the change.
        this.PARAMS.putAll(params);
        return this;
    }

    /**
     * 设置参数
     */
    public final HttpClient params(String key, Object value) {
        // put replaces any earlier value stored under the same key.
        this.PARAMS.put(key, value);
        return this;
    }

    /**
     * onRequestStart runs at the top of send(). onRequestEnd runs once the reply stream ends, from
     * onError or onComplete.
     */
    public final HttpClient request(IRequest request) {
        this.mIRequest = request;
        return this;
    }

    /**
     * Receives the raw reply string, but only when resultCode is 1. For DOWNLOAD it receives the
     * emitted string without any check.
     */
    public final HttpClient success(ISuccess success) {
        this.mISuccess = success;
        return this;
    }

    /**
     * Runs when a request errors, except for POST, PAGING_POST and DOWNLOAD, whose senders show a
     * toast instead.
     */
    public final HttpClient failure(IFailure failure) {
        this.mIFailure = failure;
        return this;
    }

    /**
     * Receives any resultCode other than 1 together with the parsed reply object.
     */
    public final HttpClient error(IError error) {
        this.mIError = error;
        return this;
    }

    /**
     * Makes a second client that holds the same PARAMS map and the current callbacks, so adding
     * params to either client later changes both.
     */
    public final HttpClient build() {
        return new HttpClient(mOwner,mUrl, PARAMS, mIRequest,
                mISuccess,mIFailure, mIError
        );
    }

    /**
     * onRequestStart fires before the loader is shown and before any request is built.
     */
    public final void send(HttpMethod method){
        if (mIRequest != null){
            mIRequest.onRequestStart();
        }
        // Paging requests and GET_MAP run without a loader. Every other method shows one when the
        // owner is a BaseActivity or BaseFragment, so PAGING_GET reaches sendGet with no loader
        // while GET shows it.
        if (method != HttpMethod.GET_MAP && method != HttpMethod.PAGING_POST && method != HttpMethod.PAGING_GET ){
            // An activity owner is itself the loader's Context.
            if (mOwner instanceof BaseActivity) {
                // UPLOAD and GROUP_FILE_DATA pass a text label to the loader, while the other
                // methods pass null.
                if (method ==HttpMethod.UPLOAD || method ==HttpMethod.GROUP_FILE_DATA){
                    SuppliesLoader.showLoading((Context) mOwner, "提交中");
                } else {
                    SuppliesLoader.showLoading((Context) mOwner, null);
                }
            }
            if (mOwner instanceof BaseFragment) {
                // A fragment owner lends its host activity as the loader's context.
                BaseActivity activity = ((BaseFragment) mOwner).getmActivity();
                if (method ==HttpMethod.UPLOAD || method ==HttpMethod.GROUP_FILE_DATA){
                    SuppliesLoader.showLoading(activity, "提交中");
                } else {
                    SuppliesLoader.showLoading(activity, null);
                }
            }
        }

        // GET_MAP and PAGING_GET share sendGet with GET, and PAGING_POST shares sendPost with
        // POST. They differ from those methods only in the loader step above.
        switch (method){
            case GET_MAP:
            case GET:
                sendGet();
                break;
            case POST:
                sendPost();
                break;
            case UPLOAD:
                upload();
                break;
            case POSTJSON:
                sendPostJson();
                break;
            case POSTJSONARRY:
                sendPostJsonArry();
                break;
            case PAGING_GET:
                sendGet();
                break;
            case PAGING_POST:
                sendPost();
                break;
            case DOWNLOAD:
                download();
                break;
            case  GROUP_FILE_DATA:
                uploadGroupFileData();
                break;
        }

    }

    /**
     * Posts a multipart form. Every ArrayList value goes out as a list of files under its own key,
     * and each other value as a plain field. So {"images": [a, b], "groupId": 3} gives two file
     * parts named images and one groupId field. ArrayList values must hold File objects.
     */
    private void uploadGroupFileData() {
        RxHttpFormParam param = RxHttp.postForm(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof ArrayList){
                param.addFile(key, (ArrayList<File>) value);
            } else {
                param.add(key, value);
            }
        }
        // Adds the stored login token as the Authorization header of the request.
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        // Without an owner the request is never sent and no callback fires.
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
        // The progress consumer only logs sizes and reports nothing to the callbacks.
        param.upload(new Consumer<Progress>() {
            @Override
            public void accept(Progress progress) throws Throwable {
                LoggerUtil.e(TAG, "CurrentSize" + progress.getCurrentSize());
                LoggerUtil.e(TAG, "Progress" + progress.getProgress());
                LoggerUtil.e(TAG, "TotalSize" + progress.getTotalSize());
            }
        }).asString()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(mOwner))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoggerUtil.e(TAG, "onSubscribe:" + d);
                    }

                    @Override
                    public void onNext(String s) {
                        LoggerUtil.e(TAG, "onNext:" + s);
                        // The reply must be a JSON object with a resultCode field, because the
                        // Integer read below is unboxed into an int. Code 1 counts as success, and
                        // any other code goes to mIError with the parsed object.
                        JSONObject parseObject = JSON.parseObject(s);
                        int code = parseObject.getInteger("resultCode");
                        if (code == 1){
                            mISuccess.onSuccess(s);
                        } else {
                            mIError.onError(code,parseObject);
                        }
                        // Stops the loader as soon as the reply is handled. onComplete stops it
                        // again afterwards.
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtil.e(TAG, "onError:" + e);
                        // A failed request ends with onRequestEnd followed by mIFailure. RxJava
                        // never calls onComplete after onError, so onRequestEnd runs once on
                        // either path.
                        mIRequest.onRequestEnd();
                        mIFailure.onFailure();
                        SuppliesLoader.stopLoading(false);

                    }

                    @Override
                    public void onComplete() {
                        LoggerUtil.e(TAG, "onComplete:");
                        // On success onRequestEnd arrives here, after onNext has already delivered
                        // the result.
                        mIRequest.onRequestEnd();
                        SuppliesLoader.stopLoading(false);
                    }
                });
    }

    /**
     * Multipart upload that treats keys differently from uploadGroupFileData. An ArrayList is sent
     * as files only under the key "files" and as a plain field otherwise. A single File value is
     * attached under the field name "pdfFile" whatever its key, so {"files": [a, b], "doc": x,
     * "id": 5} gives two files parts, one pdfFile part and an id field.
     */
    private void upload() {
        RxHttpFormParam param = RxHttp.postForm(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof ArrayList){
                if ("files".equals(key)){
                    param.addFile(key, (ArrayList<File>) value);
                } else {
                    param.add(key, value);
                }
            } else if (value instanceof File){
                param.addFile("pdfFile", (File) value);
            } else {
                param.add(key, value);
            }
        }
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
        param.upload(new Consumer<Progress>() {
                    @Override
                    public void accept(Progress progress) throws Throwable {
                        LoggerUtil.e(TAG, "CurrentSize" + progress.getCurrentSize());
                        LoggerUtil.e(TAG, "Progress" + progress.getProgress());
                        LoggerUtil.e(TAG, "TotalSize" + progress.getTotalSize());
                    }
                }).asString()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(mOwner))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoggerUtil.e(TAG, "onSubscribe:" + d);
                    }

                    @Override
                    public void onNext(String s) {
                        LoggerUtil.e(TAG, "onNext:" + s);
                        JSONObject parseObject = JSON.parseObject(s);
                        int code = parseObject.getInteger("resultCode");
                        if (code == 1){
                            mISuccess.onSuccess(s);
                        } else {
                            mIError.onError(code,parseObject);
                        }
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtil.e(TAG, "onError:" + e);
                        mIRequest.onRequestEnd();
                        mIFailure.onFailure();
                        SuppliesLoader.stopLoading(false);

                    }

                    @Override
                    public void onComplete() {
                        LoggerUtil.e(TAG, "onComplete:");
                        mIRequest.onRequestEnd();
                        SuppliesLoader.stopLoading(false);
                    }
                });
    }

    /**
     * Sends a JSON array body built by concatenating every List value in PARAMS, and the keys are
     * dropped. For example, {"a": [1, 2], "b": [3]} sends [1, 2, 3] or [3, 1, 2], because
     * WeakHashMap iteration order is unspecified.
     */
    private void sendPostJsonArry() {
        RxHttpJsonArrayParam param = RxHttp.postJsonArray(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        Object value = null;
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            value = entry.getValue();
            // A single non-List value stops the send after logging. Nothing is subscribed, so no
            // callback fires and onRequestEnd is not called.
            if (value instanceof List){
                param.addAll((List) value);
            } else {
                LoggerUtil.e(TAG, "post json params error");
                return;
            }
        }
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
        param.asString()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(mOwner))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoggerUtil.e(TAG, "onSubscribe:" + d);
                    }
                    @Override
                    public void onNext(String s) {
                        LoggerUtil.e(TAG, "onNext:" + s);
                        JSONObject parseObject = JSON.parseObject(s);
                        int code = parseObject.getInteger("resultCode");
                        if (code == 1){
                            mISuccess.onSuccess(s);
                        } else {
                            mIError.onError(code,parseObject);
                        }
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtil.e(TAG, "onError:" + e);
                        mIRequest.onRequestEnd();
                        mIFailure.onFailure();
                        SuppliesLoader.stopLoading(false);

                    }

                    @Override
                    public void onComplete() {
                        LoggerUtil.e(TAG, "onComplete:");
                        mIRequest.onRequestEnd();
                        SuppliesLoader.stopLoading(false);
                    }
                });
        // This log runs as soon as subscribe returns, independently of the reply handlers.
        LoggerUtil.e(TAG,param.getParam().toString());
    }

    /**
     * Every PARAMS entry is added to the bodiless GET request, so all values travel in the URL
     * query.
     */
    private final void sendGet() {
        RxHttpNoBodyParam param = RxHttp.get(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            param.add(key, value);
        }
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
        param
                .asString()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(mOwner))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoggerUtil.e(TAG, "onSubscribe:" + d);
                    }

                    @Override
                    public void onNext(String s) {
                        LoggerUtil.e(TAG, "onNext:" + s);
                        JSONObject parseObject = JSON.parseObject(s);
                        int code = parseObject.getInteger("resultCode");
                        if (code == 1){
                            mISuccess.onSuccess(s);
                        } else {
                            mIError.onError(code,parseObject);
                        }
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtil.e(TAG, "onError:" + e);
                        mIRequest.onRequestEnd();
                        mIFailure.onFailure();
                        SuppliesLoader.stopLoading(false);

                    }

                    @Override
                    public void onComplete() {
                        LoggerUtil.e(TAG, "onComplete:");
                        mIRequest.onRequestEnd();
                        SuppliesLoader.stopLoading(false);
                    }
                });
    }

    /**
     * 下载文件
     */
    private final void download(){
        // Fetches the file at BASE_URL + mUrl. PARAMS is never read here.
        RxHttpNoBodyParam param = RxHttp.get(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
        String externalStoragePath = FileUtil.getExternalStoragePath();
        // With no external storage path, the method ends the request itself with onRequestEnd, a
        // toast and stopping the loader, and mIFailure is not called.
        if (StringUtils.isEmpty(externalStoragePath)) {
            mIRequest.onRequestEnd();
            ToastTip.show("文件下载失败");
            SuppliesLoader.stopLoading(false);
            return;
        }
        // The saved file takes the last path segment of mUrl, so mUrl "files/2/manual.pdf" is
        // saved as externalStoragePath/manual.pdf.
        String fileName = StringUtils.substringAfterLast(mUrl, "/");
        param.asDownload(externalStoragePath + File.separator + fileName, new Consumer<Progress>() {
            @Override
            public void accept(Progress progress) throws Throwable {
                LoggerUtil.e(TAG,"下载进度:"+progress.getProgress());
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxLife.to(mOwner))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LoggerUtil.e(TAG, "onSubscribe:" + d);
                    }

                    @Override
                    public void onNext(String s) {
                        // The emitted string goes to mISuccess as is, with no resultCode check,
                        // unlike the other senders.
                        mISuccess.onSuccess(s);
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtil.e(TAG, "onError:" + e);
                        mIRequest.onRequestEnd();
                        // A download error shows a toast and skips mIFailure.
                        ToastTip.show("网络异常请稍后重试");
                        SuppliesLoader.stopLoading(false);
                    }

                    @Override
                    public void onComplete() {
                        LoggerUtil.e(TAG, "onComplete:");
                        mIRequest.onRequestEnd();
                        SuppliesLoader.stopLoading(false);
                    }
                });
    }

    /**
     * Sends every PARAMS entry as a form field, with no file parts.
     */
    private final void sendPost() {
        RxHttpFormParam param = RxHttp.postForm(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            param.add(key, value);
        }
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
       param.asString()
               .observeOn(AndroidSchedulers.mainThread())
               .to(RxLife.to(mOwner))
               .subscribe(new Observer<String>() {
                   @Override
                   public void onSubscribe(Disposable d) {
                       LoggerUtil.e(TAG, "onSubscribe:" + d);
                   }

                   @Override
                   public void onNext(String s) {
                       LoggerUtil.e(TAG, "onNext:" + s);
                       JSONObject parseObject = JSON.parseObject(s);
                       int code = parseObject.getInteger("resultCode");
                       if (code == 1){
                           mISuccess.onSuccess(s);
                       } else {
                           mIError.onError(code,parseObject);
                       }
                       SuppliesLoader.stopLoading(false);
                   }

                   @Override
                   public void onError(Throwable e) {
                       LoggerUtil.e(TAG, "onError:" + e);
                       mIRequest.onRequestEnd();
                       // Unlike the JSON and upload senders, an error here shows a toast instead
                       // of calling mIFailure, so POST and PAGING_POST never reach mIFailure.
                       ToastTip.show("网络异常请稍后重试");
                       SuppliesLoader.stopLoading(false);

                   }

                   @Override
                   public void onComplete() {
                       LoggerUtil.e(TAG, "onComplete:");
                       mIRequest.onRequestEnd();
                       SuppliesLoader.stopLoading(false);
                   }
               });
    }


    /**
     * Sends PARAMS as one JSON object whose top-level keys are the map keys, so {"id": 5, "name":
     * "a"} is posted as that object.
     */
    private final void sendPostJson() {
        RxHttpJsonParam param = RxHttp.postJson(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + mUrl);
        for (Map.Entry<String, Object> entry : PARAMS.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            param.add(key, value);
        }
        String loginToken = SharedPreferencesUitl.getLoginToken();
        param.addHeader("Authorization", loginToken);
        if (mOwner == null) {
            Throwable throwable = new Throwable("LifecycleOwner is null");
            return;
        }
       param.asString()
               .observeOn(AndroidSchedulers.mainThread())
               .to(RxLife.to(mOwner))
               .subscribe(new Observer<String>() {
                   @Override
                   public void onSubscribe(Disposable d) {
                       LoggerUtil.e(TAG, "onSubscribe:" + d);
                   }

                   @Override
                   public void onNext(String s) {
                       LoggerUtil.e(TAG, "onNext:" + s);
                       JSONObject parseObject = JSON.parseObject(s);
                       int code = parseObject.getInteger("resultCode");
                       if (code == 1){
                           mISuccess.onSuccess(s);
                       } else {
                           mIError.onError(code,parseObject);
                       }
                       SuppliesLoader.stopLoading(false);
                   }

                   @Override
                   public void onError(Throwable e) {
                       LoggerUtil.e(TAG, "onError:" + e);
                       mIRequest.onRequestEnd();
                       mIFailure.onFailure();
                       SuppliesLoader.stopLoading(false);

                   }

                   @Override
                   public void onComplete() {
                       LoggerUtil.e(TAG, "onComplete:");
                       mIRequest.onRequestEnd();
                       SuppliesLoader.stopLoading(false);
                   }
               });
        // As in sendPostJsonArry, this log runs right after subscribe returns, not after the
        // reply.
        LoggerUtil.e(TAG,param.getParam().toString());
    }


}
