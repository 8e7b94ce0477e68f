/*
 * Single-method callback that receives an integer code and a fastjson JSONObject payload.
 */
package com.pelnotra.supplieshousekeeper.net.callback;

import com.alibaba.fastjson.JSONObject;

public interface IError {
    void onError(int code, JSONObject jsonObject);
}
