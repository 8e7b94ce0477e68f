// Stand-in for rxhttp.wrapper.param.RxHttpJsonParam of the RxHttp library (not on Maven Central):
// a POST whose body is one JSON object of the added params, written by fastjson (beans by getters).
package rxhttp.wrapper.param;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RxHttpJsonParam extends RxHttp {

    RxHttpJsonParam(String url) {
        super(url);
    }

    public RxHttpJsonParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    @Override
    RequestBody body() {
        return RequestBody.create(JSON.toJSONString(params), MediaType.get("application/json; charset=utf-8"));
    }

    /**
     * 仅用于日志：url 与请求体
     */
    public String getParam() {
        return "POST " + url + " " + JSON.toJSONString(params);
    }
}
