package com.pelnotra.supplieshousekeeper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnotra.supplieshousekeeper.configuration.GlobalConfigKeys;
import com.pelnotra.supplieshousekeeper.configuration.Supplies;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Records of other roles made as those roles make them: signed in, through the HTTP API of this
 * test's backend (BASE_URL), with requests shaped as the app sends them.
 */
final class Records {
    private Records() {
    }

    /** An install of the box at (lng, lat) by the seeded builder (role 5), with one photo per group. */
    static JSONObject install(String boxCode, double lng, double lat) {
        return send(token("13800000005"), "/construction/install/saveInstallTask",
                Map.of("boxCode", boxCode, "lng", String.valueOf(lng), "lat", String.valueOf(lat),
                        "province", "北京市", "city", "北京市", "status", "1", "remarks", "", "oldSn", ""),
                "beforeInstallFiles", "installFiles");
    }

    /** A repair at (lng, lat) by the seeded repairman (role 10): old serial out, spare in. */
    static JSONObject repair(String oldSn, String sn, double lng, double lat) {
        return send(token("13800000010"), "/repair/saveRepairTask",
                Map.of("oldSn", oldSn, "sn", sn, "lng", String.valueOf(lng), "lat", String.valueOf(lat)),
                "beforeFiles", "afterFiles");
    }

    /** A transfer of these serials at (lng, lat) by the seeded transfer user (role 8). */
    static JSONObject transfer(double lng, double lat, String... sns) {
        JSONObject body = new JSONObject();
        body.put("lng", lng);
        body.put("lat", lat);
        body.put("snList", sns);
        body.put("remark", "");
        body.put("location", "");
        return post(token("13800000008"), "/transfer/saveTransferTask", "application/json", body.toJSONString());
    }

    private static String token(String phone) {
        return send(null, "/login", Map.of("phone", phone, "password", AppTestBase.PASSWORD)).getJSONObject("data").getString("token");
    }

    private static JSONObject send(String token, String path, Map<String, String> fields, String... fileParts) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        for (String part : fileParts) {
            body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(part).append("\"; filename=\"p.jpg\"\r\n\r\nphoto\r\n");
        }
        body.append("--XyZ--\r\n");
        return post(token, path, "multipart/form-data; boundary=XyZ", body.toString());
    }

    private static JSONObject post(String token, String path, String type, String body) {
        Request.Builder request = new Request.Builder().url(Supplies.getConfiguration(GlobalConfigKeys.BASE_URL) + path).post(RequestBody.create(body.getBytes(StandardCharsets.UTF_8), MediaType.get(type)));
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JSONObject reply = JSON.parseObject(response.body().string());
            if (reply.getIntValue("resultCode") != 1) {
                throw new AssertionError(path + ": " + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
