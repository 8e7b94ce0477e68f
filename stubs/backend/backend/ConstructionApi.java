// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the builder/installer (role 5): /construction/install/..., and the install details every role
// opens (/superAdmin/install/getFinishInstallTaskDetail). Install records live in table "installs":
// {id, boxCode, lng, lat, province, city, userId, createTime, status, remarks, oldSn,
// beforeInstallImages, installImages, oldImages, materials:[name], serials:[installed sn],
// items:[{name, serial}]}; error feedbacks before an install in "installFeedbacks".
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public final class ConstructionApi {
    private ConstructionApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // a box with serials answers msg "true" and its serials; one without answers its code only
        b.on("/construction/install/getInstallBoxSnInfo", r -> {
            r.needUser();
            JSONObject box = box(s, r.param("boxCode"));
            JSONObject reply = Reply.ok();
            if (box.getJSONArray("serials").isEmpty()) {
                JSONObject data = new JSONObject(true);
                data.put("boxCode", box.getString("boxCode"));
                reply.put("msg", "false");
                reply.put("data", data);
                return reply;
            }
            JSONArray data = new JSONArray();
            for (Object o : box.getJSONArray("serials")) {
                JSONObject row = new JSONObject(true);
                row.put("name", ((JSONObject) o).getString("sn"));
                row.put("boxCode", box.getString("boxCode"));
                data.add(row);
            }
            reply.put("msg", "true");
            reply.put("data", data);
            return reply;
        });

        b.on("/construction/install/saveInstallErrorFeedback", r -> {
            JSONObject u = r.needUser();
            JSONObject box = box(s, r.param("boxCode"));
            if (CommonApi.isEmpty(r.param("message"))) {
                return Reply.fail("问题描述不能为空");
            }
            JSONObject f = new JSONObject(true);
            f.put("id", s.nextId());
            f.put("boxCode", box.getString("boxCode"));
            f.put("message", r.param("message"));
            f.put("userId", u.getString("id"));
            f.put("createTime", Store.now());
            s.table("installFeedbacks").add(f);
            return Reply.ok();
        });

        b.on("/construction/install/getInstallBoxMaterial", r -> {
            r.needUser();
            JSONArray data = new JSONArray();
            for (JSONObject m : materials(s, box(s, r.param("boxCode")))) {
                JSONObject row = new JSONObject(true);
                row.put("name", m.getString("name"));
                data.add(row);
            }
            return Reply.ok(data);
        });

        b.on("/construction/install/getInstallBoxMaterielInfo", r -> {
            r.needUser();
            JSONArray data = new JSONArray();
            for (JSONObject m : materials(s, box(s, r.param("boxCode")))) {
                JSONObject row = new JSONObject(true);
                row.put("id", m.getInteger("id"));
                row.put("name", m.getString("name"));
                data.add(row);
            }
            return Reply.ok(data);
        });

        // two shapes: chosen products (productIds + files) or the install form (three photo groups)
        b.on("/construction/install/saveInstallTask", r -> {
            JSONObject u = r.needUser();
            JSONObject box = box(s, r.param("boxCode"));
            Double lng = number(r.param("lng"));
            Double lat = number(r.param("lat"));
            if (lng == null || lat == null || lng == 0 || lat == 0) {
                return Reply.fail("安装位置信息获取失败");
            }
            List<JSONObject> chosen = materials(s, box);
            List<String> missing = new ArrayList<>();
            JSONObject install = new JSONObject(true);
            install.put("id", s.nextId());
            if (r.param("productIds") != null) {
                List<String> ids = Arrays.asList(r.param("productIds").split(","));
                chosen.removeIf(m -> !ids.contains(m.getString("id")));
                if (chosen.size() != ids.size()) {
                    return Reply.fail("所选产品不在该箱中");
                }
                if (r.files("files").isEmpty() || r.files("files").size() > 4) {
                    return Reply.fail("请上传1至4张安装照片");
                }
                install.put("status", 1);
                install.put("remarks", "");
                install.put("oldSn", "");
                install.put("beforeInstallImages", new JSONArray());
                install.put("installImages", r.files("files"));
                install.put("oldImages", new JSONArray());
            } else {
                if (r.files("beforeInstallFiles").isEmpty() || r.files("beforeInstallFiles").size() > 4) {
                    return Reply.fail("请上传1至4张安装前照片");
                }
                if (r.files("installFiles").isEmpty() || r.files("installFiles").size() > 4) {
                    return Reply.fail("请上传1至4张安装后照片");
                }
                if (r.files("oldFiles").size() > 4) {
                    return Reply.fail("旧设备照片最多4张");
                }
                int status = r.intParam("status", 1);
                // after a feedback, the serials it reports as not found are not installed
                if (status == 0) {
                    for (JSONObject f : s.rows("installFeedbacks")) {
                        if (f.getString("boxCode").equals(box.getString("boxCode"))) {
                            for (Object o : box.getJSONArray("serials")) {
                                String sn = ((JSONObject) o).getString("sn");
                                if (f.getString("message").contains(sn)) {
                                    missing.add(sn);
                                }
                            }
                        }
                    }
                }
                install.put("status", status);
                install.put("remarks", r.param("remarks") == null ? "" : r.param("remarks"));
                install.put("oldSn", r.param("oldSn") == null ? "" : r.param("oldSn"));
                install.put("beforeInstallImages", r.files("beforeInstallFiles"));
                install.put("installImages", r.files("installFiles"));
                install.put("oldImages", r.files("oldFiles"));
            }
            JSONArray names = new JSONArray();
            JSONArray serials = new JSONArray();
            JSONArray items = new JSONArray();
            for (JSONObject m : chosen) {
                names.add(m.getString("name"));
                boolean hasSerials = false;
                for (Object o : box.getJSONArray("serials")) {
                    JSONObject serial = (JSONObject) o;
                    if (serial.getString("materialId").equals(m.getString("id"))) {
                        hasSerials = true;
                        if (!missing.contains(serial.getString("sn"))) {
                            serials.add(serial.getString("sn"));
                            items.add(item(m, serial.getString("sn")));
                        }
                    }
                }
                if (!hasSerials) {
                    items.add(item(m, ""));
                }
            }
            install.put("boxCode", box.getString("boxCode"));
            install.put("lng", lng);
            install.put("lat", lat);
            install.put("province", r.param("province"));
            install.put("city", r.param("city"));
            install.put("userId", u.getString("id"));
            install.put("createTime", Store.now());
            install.put("materials", names);
            install.put("serials", serials);
            install.put("items", items);
            s.table("installs").add(install);
            return Reply.ok();
        });

        // the caller's installs in the visible area, or those of a box code / serial
        b.on("/construction/install/getFinishInstallTaskList", r -> Reply.ok(points(s, r, r.needUser().getString("id"))));

        b.on("/construction/install/getFinishInstallTask", r -> {
            r.needUser();
            JSONObject install = install(s, r.param("id"));
            JSONArray data = new JSONArray();
            for (Object o : install.getJSONArray("items")) {
                JSONObject row = new JSONObject(true);
                row.put("name", ((JSONObject) o).getString("name"));
                row.put("createTime", utc(install.getString("createTime")));
                row.put("boxCode", install.getString("boxCode"));
                row.put("serial", ((JSONObject) o).getString("serial"));
                data.add(row);
            }
            return Reply.ok(data);
        });

        b.on("/superAdmin/install/getFinishInstallTaskDetail", r -> {
            r.needUser();
            JSONObject install = install(s, r.param("id"));
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"installImages", "beforeInstallImages", "oldImages", "materials", "remarks", "oldSn", "boxCode"}) {
                data.put(key, install.get(key));
            }
            return Reply.ok(data);
        });
    }

    /**
     * Install points [{id, lng, lat}] of one user (all users when userId is null): those inside
     * bounds "leftLng,topLat,rightLng,bottomLat", else those whose box code or an installed serial
     * is the query (all for an empty or missing query).
     */
    static JSONArray points(Store s, Request r, String userId) {
        String bounds = r.param("bounds");
        String query = r.param("query") == null ? "" : r.param("query").trim();
        double[] box = null;
        if (bounds != null) {
            String[] parts = bounds.split(",");
            box = new double[4];
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(parts[i].trim());
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject install : s.rows("installs")) {
            double lng = install.getDoubleValue("lng");
            double lat = install.getDoubleValue("lat");
            boolean match = box != null
                    ? lng >= Math.min(box[0], box[2]) && lng <= Math.max(box[0], box[2])
                    && lat >= Math.min(box[1], box[3]) && lat <= Math.max(box[1], box[3])
                    : query.isEmpty() || query.equals(install.getString("boxCode")) || install.getJSONArray("serials").contains(query);
            if (match && (userId == null || userId.equals(install.getString("userId")))) {
                JSONObject row = new JSONObject(true);
                row.put("id", install.getInteger("id"));
                row.put("lng", lng);
                row.put("lat", lat);
                data.add(row);
            }
        }
        return data;
    }

    /** The seeded box of this code; refused when unknown or already installed. */
    private static JSONObject box(Store s, String boxCode) {
        JSONObject box = s.find("boxes", "boxCode", boxCode);
        if (box == null) {
            throw new Fail("箱码不存在");
        }
        if (s.find("installs", "boxCode", boxCode) != null) {
            throw new Fail("该箱已安装，请勿重复安装");
        }
        return box;
    }

    private static JSONObject install(Store s, String id) {
        JSONObject install = s.find("installs", "id", id);
        if (install == null) {
            throw new Fail("安装记录不存在");
        }
        return install;
    }

    private static List<JSONObject> materials(Store s, JSONObject box) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : box.getJSONArray("materialIds")) {
            list.add(s.find("materials", "id", id));
        }
        return list;
    }

    private static JSONObject item(JSONObject material, String serial) {
        JSONObject item = new JSONObject(true);
        item.put("name", material.getString("name"));
        item.put("serial", serial);
        return item;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A record time (local "yyyy-MM-dd HH:mm:ss") as the UTC text the app converts back. */
    private static String utc(String local) throws ParseException {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(local));
    }
}
