// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the driver (role 4): /driver/.... A driver takes over saved ship tasks (status 2 → 3); each
// becomes one row of table "driverTasks" {taskId (= the ship task's id), shipTaskIds, driverId,
// status (1 ongoing, 2 received — set by the receiving roles with receiveCreateTime), lat, lng,
// province, city, createTime}.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class DriverApi {
    private DriverApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // a ship task by its id: scanned from the send role's QR, or the id of an ongoing driver task
        b.on("/driver/getShipTaskInfo", r -> {
            r.needUser();
            JSONObject t = s.find("shipTasks", "taskId", r.param("taskId"));
            if (t == null || t.getIntValue("status") == 1) {
                return Reply.fail("发货任务不存在");
            }
            return Reply.ok(SendApi.info(s, t));
        });

        b.on("/driver/createDriverTask", r -> {
            JSONObject u = r.needUser();
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : r.jsonArray == null ? new JSONArray() : r.jsonArray) {
                JSONObject transport = (JSONObject) o;
                JSONObject t = s.find("shipTasks", "taskId", transport.getString("taskId"));
                if (t == null || t.getIntValue("status") != 2) {
                    return Reply.fail("发货任务不存在或已被接收");
                }
                JSONObject d = new JSONObject(true);
                d.put("taskId", t.getString("taskId"));
                d.put("shipTaskIds", new JSONArray(List.of(t.getString("taskId"))));
                d.put("driverId", u.getString("id"));
                d.put("status", 1);
                for (String key : new String[]{"lat", "lng", "province", "city"}) {
                    d.put(key, transport.getString(key));
                }
                d.put("createTime", Store.now());
                rows.add(d);
            }
            if (rows.isEmpty()) {
                return Reply.fail("请至少扫描一个发货任务");
            }
            for (JSONObject d : rows) {
                JSONObject t = s.find("shipTasks", "taskId", d.getString("taskId"));
                t.put("status", 3);
                t.put("driverId", u.getString("id"));
                s.table("driverTasks").add(d);
            }
            return Reply.ok();
        });

        b.on("/driver/getDriverOngoingTaskList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject d : own(s, r, 1)) {
                JSONObject item = new JSONObject(true);
                item.put("id", d.getString("taskId"));
                item.put("orderId", ship(s, d).getString("orderCode"));
                list.add(0, item);
            }
            return Reply.page(r, list);
        });

        // finished: received by the warehouse, a builder or a repairman
        b.on("/driver/getDriverTaskList", r -> {
            String name = r.needUser().getString("name");
            return Reply.page(r, Reply.byDate(own(s, r, 2), d -> {
                JSONObject t = ship(s, d);
                JSONObject row = new JSONObject(true);
                row.put("id", d.getString("taskId"));
                row.put("orderCode", t.getString("orderCode"));
                row.put("boxCount", t.getJSONArray("boxes").size());
                row.put("driverName", name);
                row.put("driverCreateTime", gmt(d.getString("createTime")));
                row.put("receiveCreateTime", gmt(d.getString("receiveCreateTime")));
                row.put("palletCode", SendApi.palletCodes(s, t));
                return row;
            }));
        });
    }

    /** The caller's driver tasks of this status whose ship task matches the "query" text, oldest first. */
    private static List<JSONObject> own(Store s, Request r, int status) {
        String userId = r.needUser().getString("id");
        String q = r.param("query") == null ? "" : r.param("query").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : s.rows("driverTasks")) {
            if (userId.equals(d.getString("driverId")) && d.getIntValue("status") == status
                    && (d.getString("taskId").equals(q) || SendApi.matches(s, ship(s, d), q))) {
                list.add(d);
            }
        }
        return list;
    }

    private static JSONObject ship(Store s, JSONObject d) {
        return s.find("shipTasks", "taskId", d.getString("taskId"));
    }

    /** A stored local time "yyyy-MM-dd HH:mm:ss" as the GMT ISO time the app converts back. */
    private static String gmt(String local) {
        if (local == null) {
            return "";
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return iso.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(local));
        } catch (ParseException e) {
            return local;
        }
    }
}
