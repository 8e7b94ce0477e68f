// Stand-in for rxhttp.wrapper.param.RxHttpJsonArrayParam of the RxHttp library (not on Maven
// Central): a POST whose body is one JSON array of the added elements, written by fastjson.
package rxhttp.wrapper.param;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RxHttpJsonArrayParam extends RxHttp {
    private final List<Object> list = new ArrayList<>();

    RxHttpJsonArrayParam(String url) {
        super(url);
    }

    public RxHttpJsonArrayParam addAll(List<?> list) {
        this.list.addAll(list);
        return this;
    }

    @Override
    RequestBody body() {
        return RequestBody.create(JSON.toJSONString(list), MediaType.get("application/json; charset=utf-8"));
    }

    /**
     * 仅用于日志：url 与请求体
     */
    public String getParam() {
        return "POST " + url + " " + JSON.toJSONString(list);
    }
}
