// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the super admin (role 0): /superAdmin/..., and what the repair, transfer and admin modules share:
// where a serial is in service, its catalogue name, the visible-area and code filters.
// A box's logistics history is gathered from the records every step left (types: 1 prepared in a
// confirmed pallet or loose, 2 shipped, 3 taken by a driver, 4 received, 5 missing at receipt,
// 11 opened, 12 opened with faults, 13 installed, 14 repaired, 15 transferred).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public final class SuperAdminApi {
    private SuperAdminApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // every user's installs in the visible area, or those of a code (all for an empty one)
        b.on("/superAdmin/install/getFinishInstallTaskList", r -> {
            r.needUser();
            return Reply.ok(ConstructionApi.points(s, r, null));
        });

        b.on("/superAdmin/logisticsTrackInfo", r -> {
            r.needUser();
            String boxCode = r.param("boxCode");
            JSONObject box = s.find("boxes", "boxCode", boxCode);
            if (box == null) {
                return Reply.fail("箱码不存在");
            }
            JSONObject order = s.find("orders", "orderCode", box.getString("orderCode"));
            JSONObject install = null;
            List<JSONObject> list = new ArrayList<>();
            List<String> pallets = new ArrayList<>();
            for (JSONObject p : s.rows("pallets")) {
                if (has(p, "boxes", boxCode)) {
                    pallets.add(p.getString("palletCode"));
                }
                if (has(p, "boxes", boxCode) && p.getIntValue("status") == 2) {
                    list.add(row(s, "【备货】已备货", p.getString("userId"), "", "托盘码：" + p.getString("palletCode"), p.getString("createTime"), 1));
                }
            }
            for (JSONObject p : s.rows("stockBoxes")) {
                if (boxCode.equals(p.getString("boxCode")) && p.getIntValue("status") == 2) {
                    list.add(row(s, "【备货】已备货", p.getString("userId"), "", "散箱备货", p.getString("createTime"), 1));
                }
            }
            List<String> ships = new ArrayList<>();
            for (JSONObject t : s.rows("shipTasks")) {
                boolean inPallet = false;
                for (String palletCode : pallets) {
                    inPallet |= has(t, "pallets", palletCode);
                }
                if (t.getIntValue("status") != 1 && (has(t, "boxes", boxCode) || inPallet)) {
                    ships.add(t.getString("taskId"));
                    list.add(row(s, "【发货】已发货", t.getString("userId"), t.getString("plateNum"), "车牌号：" + t.getString("plateNum"), t.getString("createTime"), 2));
                }
            }
            for (JSONObject t : s.rows("driverTasks")) {
                for (String taskId : ships) {
                    if (has(t, "shipTaskIds", taskId)) {
                        list.add(row(s, "【运输】司机已接货", t.getString("driverId"), "", "运输中", t.getString("createTime"), 3));
                        break;
                    }
                }
            }
            for (JSONObject rec : s.rows("receives")) {
                boolean got = has(rec, "boxs", boxCode);
                if (got || has(rec, "missing", boxCode)) {
                    list.add(row(s, got ? "【收货】已收货" : "【收货】收货异常", rec.getString("userId"), rec.getString("plateNum"), got ? "收货正常" : "未收到该箱", rec.getString("createTime"), got ? 4 : 5));
                }
            }
            for (JSONObject rec : s.rows("openChecks")) {
                if (boxCode.equals(rec.getString("boxCode"))) {
                    boolean normal = rec.getIntValue("status") == 1;
                    list.add(row(s, normal ? "【开箱】校验正常" : "【开箱】校验异常", rec.getString("userId"), "", normal ? "开箱校验正常" : rec.getString("message"), rec.getString("createTime"), normal ? 11 : 12));
                }
            }
            for (JSONObject i : s.rows("installs")) {
                if (boxCode.equals(i.getString("boxCode"))) {
                    install = i;
                    list.add(row(s, "【安装】已安装", i.getString("userId"), "", text(i.getString("province")) + text(i.getString("city")), i.getString("createTime"), 13));
                }
            }
            for (JSONObject rep : s.rows("repairs")) {
                if (boxCode.equals(rep.getString("code"))) {
                    list.add(row(s, "【维修】已维修", rep.getString("userId"), "", "旧SN：" + rep.getString("oldSn") + " 新SN：" + rep.getString("sn"), rep.getString("createTime"), 14));
                }
            }
            for (JSONObject t : s.rows("transfers")) {
                if (boxCode.equals(t.getString("boxCode"))) {
                    list.add(row(s, "【转资】已转资", t.getString("userId"), "", "SN：" + t.getString("sn"), t.getString("createTime"), 15));
                }
            }
            // oldest first (the app shows them reversed); a stable sort keeps the steps of one moment in order
            list.sort(Comparator.comparing((JSONObject o) -> o.getString("datetime")));
            JSONArray sn = new JSONArray();
            for (Object o : box.getJSONArray("serials")) {
                sn.add(((JSONObject) o).getString("sn"));
            }
            JSONArray packing = new JSONArray();
            for (Object id : box.getJSONArray("materialIds")) {
                packing.add(s.find("materials", "id", id).getString("name"));
            }
            JSONObject baseInfo = new JSONObject(true);
            baseInfo.put("boxCode", boxCode);
            baseInfo.put("installId", install == null ? "" : install.getString("id"));
            baseInfo.put("orderCode", box.getString("orderCode"));
            baseInfo.put("date", order == null ? "" : order.getString("date"));
            baseInfo.put("SN", sn);
            baseInfo.put("install", packing);
            JSONObject data = new JSONObject(true);
            data.put("baseInfo", baseInfo);
            data.put("list", list);
            return Reply.ok(data);
        });
    }

    private static boolean has(JSONObject record, String key, String value) {
        JSONArray values = record.getJSONArray(key);
        return values != null && values.contains(value);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static JSONObject row(Store s, String title, String userId, String plateCode, String msg, String datetime, int type) {
        JSONObject u = s.find("users", "id", userId);
        JSONObject row = new JSONObject(true);
        row.put("title", title);
        row.put("userInfo", u == null ? "" : u.getString("name") + " " + u.getString("phone"));
        row.put("plateCode", text(plateCode));
        row.put("msg", msg);
        row.put("datetime", datetime);
        row.put("type", type);
        return row;
    }

    /**
     * The install where this serial is in service: installed with its box and not replaced since,
     * or put in by a repair there; null when it is in service nowhere.
     */
    static JSONObject installOfSn(Store s, String sn) {
        JSONObject at = null;
        for (JSONObject install : s.rows("installs")) {
            if (has(install, "serials", sn)) {
                at = install;
            }
        }
        for (JSONObject repair : s.rows("repairs")) {
            if (sn.equals(repair.getString("oldSn"))) {
                at = null;
            } else if (sn.equals(repair.getString("sn"))) {
                at = s.find("installs", "id", repair.getString("installId"));
            }
        }
        return at;
    }

    /** The catalogue material of a serial of the seeded boxes, or null. */
    static JSONObject material(Store s, String sn) {
        for (JSONObject box : s.rows("boxes")) {
            for (Object o : box.getJSONArray("serials")) {
                if (((JSONObject) o).getString("sn").equals(sn)) {
                    return s.find("materials", "id", ((JSONObject) o).getString("materialId"));
                }
            }
        }
        return null;
    }

    /**
     * Whether a point belongs to the request: inside bounds "leftLng,topLat,rightLng,bottomLat",
     * else one of codes equals the query (every point without either).
     */
    static boolean wanted(Request r, double lng, double lat, String... codes) {
        String bounds = r.param("bounds");
        if (bounds != null && bounds.split(",").length == 4) {
            double[] v = new double[4];
            for (int i = 0; i < 4; i++) {
                v[i] = Double.parseDouble(bounds.split(",")[i].trim());
            }
            return lng >= Math.min(v[0], v[2]) && lng <= Math.max(v[0], v[2]) && lat >= Math.min(v[1], v[3]) && lat <= Math.max(v[1], v[3]);
        }
        String query = r.param("query") == null ? "" : r.param("query").trim();
        if (query.isEmpty()) {
            return true;
        }
        for (String code : codes) {
            if (query.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /** A record time (local "yyyy-MM-dd HH:mm:ss") as the UTC text the app converts back. */
    static String utc(String local) throws ParseException {
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(local));
    }
}
