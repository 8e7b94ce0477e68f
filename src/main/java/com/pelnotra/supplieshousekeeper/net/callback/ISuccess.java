/*
 * Single-method callback that receives the response as one raw String for the caller to parse.
 */
package com.pelnotra.supplieshousekeeper.net.callback;

public interface ISuccess {
    void onSuccess(String response);
}
