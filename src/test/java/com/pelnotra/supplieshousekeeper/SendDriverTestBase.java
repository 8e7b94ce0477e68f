package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.ScanCodeActivity;
import com.pelnotra.supplieshousekeeper.fragment.BaseScanCodeFragment;
import com.pelnotra.supplieshousekeeper.ui.qr.MyZBarView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A tall screen, so that the lists under the scan views and QR codes show several rows.
 * What SendGoodsTest and DriverTest share: records made through the other roles' endpoints, and
 * the taps, scans and waits on the screens of both.
 */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class SendDriverTestBase extends AppTestBase {
    static final String SENDER = "13800000002";
    static final String WAREHOUSE = "13800000003";
    static final String DRIVER = "13800000004";

    /** Calls the backend stand-in as this user: a GET (query "a=b&..") when body is null, else a POST of the JSON body. */
    JSONObject call(String phone, String path, String body) {
        return send(token(phone), path, body == null ? null : json(body));
    }

    /** A pallet made by the prepare role (13800000001) through its own endpoint; returns its TP@ code. */
    String preparePallet(String... boxes) {
        StringBuilder list = new StringBuilder();
        for (String box : boxes) {
            list.append(list.length() == 0 ? "" : ",").append("{\"boxCode\":\"").append(box).append("\"}");
        }
        JSONObject reply = call("13800000001", "/stock/saveStockTask", "{\"stockUpTaskId\":\"\",\"boxes\":[" + list + "]}");
        return reply.getJSONObject("data").getString("palletCode");
    }

    /** A ship task saved by the send role (status 2) through its endpoint; returns its id. */
    String savedShipTask(String phone, String path, String order, String plate, String... boxes) {
        JSONObject body = new JSONObject();
        body.put("status", "2");
        body.put("orderCode", order);
        body.put("plateNum", plate);
        body.put("disassociate", new String[0]);
        body.put("boxs", boxes);
        JSONObject reply = call(phone, path, body.toJSONString());
        assertEquals(reply.toJSONString(), 1, reply.getIntValue("resultCode"));
        return reply.getString("data");
    }

    /** The driver takes the ship tasks over. */
    void driverTakes(String... taskIds) {
        StringBuilder list = new StringBuilder();
        for (String id : taskIds) {
            list.append(list.length() == 0 ? "" : ",").append("{\"taskId\":\"").append(id).append("\",\"lat\":\"39.9\",\"lng\":\"116.4\"}");
        }
        assertEquals(1, call(DRIVER, "/driver/createDriverTask", "[" + list + "]").getIntValue("resultCode"));
    }

    /** The home tile with this name. */
    static View tile(Activity home, String name) {
        ViewGroup tiles = home.findViewById(R.id.ll_taskcontainer);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (name.contentEquals(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_taskname)).getText())) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The shown fragment of this class, once there is one. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A code held in front of the camera long enough for the scan page to take it. */
    static void scan(BaseScanCodeFragment page, String code) {
        for (int i = 0; i < 5; i++) {
            page.mZBarView.decode(code);
        }
    }

    /** The list row (or its view with this id) that shows the text, once it is there. */
    static View row(View root, int listId, String text, int viewId) {
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView list = root.findViewById(listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    found[0] = viewId == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(viewId);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** waitUntil with the clock moving on: list rows come in with item animations, run on its frames. */
    static void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void waitForText(Activity a, String text) {
        try {
            waitTicking(() -> screenText(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + screenText(a));
        }
    }

    static void waitForToast(String text) {
        waitTicking(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Searches a finished list by a code the camera reads (ScanCodeActivity answers with it). */
    static void cameraSearch(Activity list, int cameraId, String code) {
        list.findViewById(cameraId).performClick();
        ScanCodeActivity camera = next(list, ScanCodeActivity.class);
        ((MyZBarView) camera.findViewById(R.id.zbarview)).decode(code);
        assertTrue(camera.isFinishing());
        shadowOf(list).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }
}
