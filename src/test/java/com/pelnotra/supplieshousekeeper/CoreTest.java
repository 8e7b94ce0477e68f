/*
 * Checks the shared networking and location code that the screens rely on. send builds an
 * HttpClient request owned by a live FeedBackActivity, records whatever reaches the success, error
 * or failure callback in a list, and blocks until something arrives. The network tests use this to
 * show three outcomes: a GET reaching the configured local host, a refused POST reaching the error
 * callback with the server's msg, and a stopped backend reaching the failure callback. The backend
 * is then restarted for later tests. The location test works on static state held by BaseActivity,
 * so it resets that state first.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.BaseActivity;
import com.pelnotra.supplieshousekeeper.activitys.FeedBackActivity;
import com.pelnotra.supplieshousekeeper.activitys.builder.BuilderMainActivity;
import com.pelnotra.supplieshousekeeper.net.HttpClient;
import com.pelnotra.supplieshousekeeper.net.HttpMethod;
import com.pelnotra.supplieshousekeeper.net.callback.IRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class CoreTest extends AppTestBase {

    /**
     * Sends a request the way the screens do and returns what reached the callbacks.
     */
    private List<Object> send(String url, HttpMethod method) {
        // Each callback adds one element: the parsed JSONObject on success, the reply's msg string
        // on an error, or the literal "failure". Callers read element 0, so the first callback to
        // fire decides the result.
        List<Object> got = new ArrayList<>();
        // The client needs an owning BaseActivity, and setup() takes that activity through its
        // creation lifecycle before the request uses it.
        BaseActivity owner = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        HttpClient.builder()
                .url(url)
                .owner(owner)
                .request(new IRequest() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestEnd() {
                    }
                })
                .success(response -> got.add(JSON.parseObject(response)))
                .error((code, json) -> got.add(json.getString("msg")))
                .failure(() -> got.add("failure"))
                .build()
                .send(method);
        // The reply comes back asynchronously, so this blocks until a callback has added
        // something. Without it, get(0) would find an empty list.
        waitUntil(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void requestsReachTheBackendOfTheSetting() {
        // Confirms that the inherited appApiHost points at the local backend, so the request below
        // goes to the test server.
        assertEquals("http://127.0.0.1:28080", appApiHost);
        JSONObject reply = (JSONObject) send("/common/getExpressList", HttpMethod.GET).get(0);
        // A resultCode of 1 together with a non-empty data array is what the success callback
        // should hand over for this endpoint.
        assertEquals(1, reply.getIntValue("resultCode"));
        assertTrue(reply.getJSONArray("data").size() > 0);
    }

    @Test
    public void errorRepliesAndFailuresReachTheirCallbacks() {
        // no login token: the backend refuses with its message
        assertEquals("请先登录", send("/feedback", HttpMethod.POST).get(0));
        // With the backend stopped, the connection itself fails, which goes to the failure
        // callback rather than the error one.
        backend.stop();
        assertEquals("failure", send("/common/getExpressList", HttpMethod.GET).get(0));
        // A new backend is assigned to the shared field, so tests that run after this one still
        // find a server.
        backend = Backend.start(0);
    }

    @Test
    public void getLocationCountsTriesUntilAFixArrives() {
        BaseActivity home = Robolectric.buildActivity(BuilderMainActivity.class).setup().get();
        // Location is static state on BaseActivity, so it is cleared first. A fix left over from
        // an earlier test would otherwise make getLocation return true at once.
        BaseActivity.resetLocation();
        assertFalse(home.getLocation());
        assertFalse(home.getLocation());
        // Each call that finds no fix adds one to the shared counter, so two failed calls give 2.
        assertEquals(2, BaseActivity.getGetLocationNum());
        BaseActivity.resetLocationNum();
        assertEquals(0, BaseActivity.getGetLocationNum());
        // Polls getLocation until it returns true. After that the counter is expected to read 0
        // again, even though the polling went through failed tries.
        waitUntil(home::getLocation);
        assertEquals(0, BaseActivity.getGetLocationNum());
        // The latitude must equal the baidu.location.lat system property, or 39.915119 when that
        // property is unset, within 1e-9.
        assertEquals(Double.parseDouble(System.getProperty("baidu.location.lat", "39.915119")), BaseActivity.latitude, 1e-9);
    }
}
