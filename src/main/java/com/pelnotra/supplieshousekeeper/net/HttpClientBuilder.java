/*
 * Collects the target path, owner, parameters and callbacks for an HttpClient through chained
 * setters, and build() passes them all to the HttpClient constructor. The parameter map is created
 * once per builder and handed over as is. Every client built from one builder therefore shares the
 * same map and sees any later changes to it.
 */
package com.pelnotra.supplieshousekeeper.net;

import androidx.lifecycle.LifecycleOwner;

import com.pelnotra.supplieshousekeeper.net.callback.IError;
import com.pelnotra.supplieshousekeeper.net.callback.IFailure;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;
import com.pelnotra.supplieshousekeeper.net.callback.ISuccess;

import java.util.WeakHashMap;

public class HttpClientBuilder {

    private LifecycleOwner mOwner;
    /**
     * A later put under the same key replaces the earlier value, through either params overload.
     */
    private final WeakHashMap<String, Object> PARAMS = new WeakHashMap<>();
    private String mUrl = null;
    private IRequest mIRequest = null;
    private ISuccess mISuccess = null;
    private IFailure mIFailure = null;
    private IError mIError = null;

    /**
     * 设置请求url
     */
    public final HttpClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     *  设置参数
     */
    public final HttpClientBuilder params(WeakHashMap<String,Object>params){
        PARAMS.putAll(params);
        return this;
    }

    /**
     *  设置生命周期持有者
     */
    public final HttpClientBuilder owner(LifecycleOwner owner){
        this.mOwner = owner;
        return this;
    }

    /**
     * 设置参数
     */
    public final HttpClientBuilder params(String key, Object value) {
        PARAMS.put(key, value);
        return this;
    }

    public final HttpClientBuilder request(IRequest request) {
        this.mIRequest = request;
        return this;
    }

    public final HttpClientBuilder success(ISuccess success) {
        this.mISuccess = success;
        return this;
    }

    public final HttpClientBuilder failure(IFailure failure) {
        this.mIFailure = failure;
        return this;
    }

    public final HttpClientBuilder error(IError error) {
        this.mIError = error;
        return this;
    }

    /**
     * Calling build() twice yields two clients over one shared map with the same callbacks.
     */
    public final HttpClient build(){
        return new HttpClient(mOwner,mUrl, PARAMS, mIRequest,
                mISuccess,mIFailure, mIError
        );
    }

}
