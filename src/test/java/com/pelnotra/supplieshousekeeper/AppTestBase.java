package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.activitys.LoginActivity;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the app against the backend stand-in: the app's own screens are built as the program starts
 * them, and replies arrive on the main looper. Each test gets a fresh backend on a free port (so
 * runs side by side never meet), and BASE_URL points at it; apiBase() is that address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "123456";
    protected Backend backend;
    /**
     * BASE_URL as the Application set it from the api_host setting.
     */
    protected String appApiHost;

    @Before
    public void startBackend() {
        appApiHost = Supplies.getConfiguration(GlobalConfigKeys.BASE_URL);
        backend = Backend.start(0);
        Supplies.getConfigurator().withApiHost(apiBase());
    }

    /**
     * The address of this test's backend, e.g. for requests that set up a test's records.
     */
    public String apiBase() {
        return "http://127.0.0.1:" + backend.port();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper until the condition holds; network replies come from other threads.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds the activity that the given one started last, after checking its class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Signs in at the launcher and waits for the home screen it opens.
     */
    public static Activity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(() -> login.isFinishing());
        Intent intent = shadowOf(login).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of the shown views, in screen order, one per line.
     */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * The last shown popup view with this id.
     */
    public static View popupView(int id) {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no popup view " + id);
    }

    /**
     * Taps "确认" on the shown confirm popup.
     */
    public static void confirmPopup() {
        popupView(R.id.tv_confirm_yes).performClick();
    }

    /**
     * Signs the seeded user of this phone in over HTTP; the token for its requests.
     */
    public static String token(String phone) {
        return post(null, "/login", new FormBody.Builder().add("phone", phone).add("password", PASSWORD).build()).getJSONObject("data").getString("token");
    }

    /**
     * A POST to this test's backend (BASE_URL) with the token (none if null); checks resultCode 1
     * and returns the reply.
     */
    public static JSONObject post(String token, String path, RequestBody body) {
        JSONObject reply = send(token, path, body);
        assertEquals(reply.toJSONString(), 1, reply.getIntValue("resultCode"));
        return reply;
    }

    /**
     * A request to this test's backend with the token (none if null): a GET when body is null,
     * else a POST; the reply as it comes.
     */
    public static JSONObject send(String token, String path, RequestBody body) {
        return JSON.parseObject(new String(exchange(token, path, body), StandardCharsets.UTF_8));
    }

    /**
     * A JSON request body.
     */
    public static RequestBody json(String json) {
        return RequestBody.create(json.getBytes(StandardCharsets.UTF_8), MediaType.get("application/json"));
    }

    /**
     * What this test's backend serves at the path (pages, uploaded files).
     */
    public static byte[] fetch(String path) {
        return exchange(null, path, null);
    }

    private static byte[] exchange(String token, String path, RequestBody body) {
        Request.Builder request = new Request.Builder().url(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + path).method(body == null ? "GET" : "POST", body);
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().bytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
