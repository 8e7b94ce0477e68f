package com.pelnotra.supplieshousekeeper;

import static com.pelnotra.supplieshousekeeper.AppTestBase.json;
import static com.pelnotra.supplieshousekeeper.AppTestBase.post;
import static com.pelnotra.supplieshousekeeper.AppTestBase.token;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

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
        return post(token("13800000008"), "/transfer/saveTransferTask", json(body.toJSONString()));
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
        return post(token, path, RequestBody.create(body.toString().getBytes(StandardCharsets.UTF_8), MediaType.get("multipart/form-data; boundary=XyZ")));
    }
}
