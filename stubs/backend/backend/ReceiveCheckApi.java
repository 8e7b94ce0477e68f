// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// receiving goods and the open-box check (roles 3, 5, 10): .../receive/..., .../open/..., under
// /warehouse (role 3) and /construction (roles 5, 10). A receiver scans a driver task ("driverTasks"
// of DriverApi) and receives the boxes and pallets of its ship tasks ("shipTasks", "pallets"). A
// receipt or a discrepancy feedback sets the task's status 2 and receiveCreateTime and is kept in
// "receives" {id, scope, taskId, orderCode, plateNum, boxs (received), missing, receiveStatus
// (1 all received, 0 not), palletCode (the list tree), userId, createTime}. Open-box results are kept
// in "openChecks" {id, scope, boxCode, status, message, lng, lat, userId, createTime}. Lists are the
// caller's own records, date-grouped, all on page 1.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ReceiveCheckApi {
    private ReceiveCheckApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        for (String scope : new String[]{"warehouse", "construction"}) {
            String prefix = "/" + scope;

            b.on(prefix + "/receive/getDriverTaskInfo", r -> {
                caller(r, scope);
                JSONObject task = openTask(s, r.param("taskId"));
                List<JSONObject> ships = ships(s, task);
                List<String> boxes = boxes(s, task);
                // the suppliers of the goods: the companies of the boxes' orders
                Set<String> suppliers = new LinkedHashSet<>();
                for (String code : boxes) {
                    JSONObject order = s.find("orders", "orderCode", s.find("boxes", "boxCode", code).getString("orderCode"));
                    if (order != null) {
                        suppliers.add(order.getString("company"));
                    }
                }
                int pallets = 0;
                for (JSONObject ship : ships) {
                    pallets += ship.getJSONArray("pallets").size();
                }
                JSONObject driver = s.find("users", "id", task.getString("driverId"));
                JSONObject info = new JSONObject(true);
                info.put("id", task.getString("taskId"));
                info.put("orderId", joined(ships, "orderCode"));
                info.put("driverName", driver == null ? "" : driver.getString("name"));
                info.put("plateNum", plate(s, task));
                info.put("shipBoxCount", boxes.size());
                info.put("shipPalletCount", pallets);
                JSONArray boxs = new JSONArray();
                for (String box : boxes) {
                    JSONObject row = new JSONObject(true);
                    row.put("boxCode", box);
                    boxs.add(row);
                }
                JSONObject data = new JSONObject(true);
                data.put("taskInfo", info);
                data.put("boxs", boxs);
                data.put("supplierComp", suppliers);
                return Reply.ok(data);
            });

            b.on(prefix + "/receive/saveReceiveTask", r -> receive(s, r, scope));

            b.on(prefix + "/receive/receiveErrorFeedback", r -> receive(s, r, scope));

            b.on(prefix + "/receive/getReceiveTaskList", r -> {
                String query = r.param("query") == null ? "" : r.param("query").trim();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject rec : mine(s, r, scope, "receives")) {
                    if (rec.getString("orderCode").contains(query) || rec.getString("plateNum").contains(query)
                            || rec.getJSONArray("palletCode").toJSONString().contains(query)) {
                        list.add(rec);
                    }
                }
                return Reply.page(r, Reply.byDate(list, rec -> {
                    JSONObject row = new JSONObject(true);
                    row.put("orderCode", rec.getString("orderCode"));
                    row.put("plateNum", rec.getString("plateNum"));
                    row.put("boxCount", rec.getJSONArray("boxs").size());
                    row.put("receiveStatus", rec.getIntValue("receiveStatus"));
                    row.put("palletCode", rec.getJSONArray("palletCode"));
                    return row;
                }));
            });

            b.on(prefix + "/open/getBoxMaterielInfo", r -> {
                caller(r, scope);
                return Reply.ok(materials(s, box(s, r.param("boxCode"))));
            });

            b.on(prefix + "/open/saveOpenBoxResult", r -> {
                JSONObject u = caller(r, scope);
                JSONObject box = box(s, r.param("boxCode"));
                int status = r.intParam("status", -1);
                if (status != 0 && status != 1) {
                    return Reply.fail("校验结果错误");
                }
                if (status == 0 && CommonApi.isEmpty(r.param("message"))) {
                    return Reply.fail("请填写问题描述");
                }
                JSONObject rec = new JSONObject(true);
                rec.put("id", String.valueOf(s.nextId()));
                rec.put("scope", scope);
                rec.put("boxCode", box.getString("boxCode"));
                rec.put("status", status);
                rec.put("message", r.param("message"));
                rec.put("lng", r.param("lng"));
                rec.put("lat", r.param("lat"));
                rec.put("userId", u.getString("id"));
                rec.put("createTime", Store.now());
                s.table("openChecks").add(rec);
                return Reply.ok();
            });

            b.on(prefix + "/open/getInspectTaskList", r -> {
                String query = r.param("boxCode") == null ? "" : r.param("boxCode").trim();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject rec : mine(s, r, scope, "openChecks")) {
                    if (rec.getString("boxCode").contains(query)) {
                        list.add(rec);
                    }
                }
                return Reply.page(r, Reply.byDate(list, rec -> {
                    JSONObject row = new JSONObject(true);
                    row.put("boxCode", rec.getString("boxCode"));
                    row.put("status", rec.getIntValue("status"));
                    row.put("children", materials(s, s.find("boxes", "boxCode", rec.getString("boxCode"))));
                    return row;
                }));
            });
        }

        // every receiving role expands pallets here
        b.on("/warehouse/receive/getBoxCodeByPallet", r -> {
            r.needUser();
            String code = r.param("palletCode");
            JSONObject pallet = s.find("pallets", "palletCode", code);
            if (pallet == null) {
                return Reply.fail("托盘码不存在");
            }
            return Reply.ok(pallet.getJSONArray("boxes"));
        });

        // every checking role reads the order and supplier of a box here
        b.on("/warehouse/open/getOrderAndSupCompany", r -> {
            r.needUser();
            JSONObject order = s.find("orders", "orderCode", box(s, r.param("boxCode")).getString("orderCode"));
            JSONObject data = new JSONObject(true);
            data.put("orderNum", order == null ? "" : order.getString("orderCode"));
            data.put("orderCode", order == null ? "" : order.getString("orderCode"));
            data.put("company", order == null ? "" : order.getString("company"));
            return Reply.ok(data);
        });
    }

    /** The caller, whose role must fit the scope: warehouse = role 3, construction = roles 5 and 10. */
    private static JSONObject caller(Request r, String scope) {
        JSONObject u = r.needUser();
        if ("warehouse".equals(scope) != "3".equals(u.getString("role"))) {
            throw new Fail("当前角色无权操作");
        }
        return u;
    }

    /** The not yet received driver task of a scanned code (the driver's QR). */
    private static JSONObject openTask(Store s, String code) {
        JSONObject task = s.find("driverTasks", "taskId", code);
        if (task == null) {
            throw new Fail("未查询到该运输任务");
        }
        if (task.getIntValue("status") == 2) {
            throw new Fail("该运输任务已收货");
        }
        return task;
    }

    private static List<JSONObject> ships(Store s, JSONObject task) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : task.getJSONArray("shipTaskIds")) {
            list.add(s.find("shipTasks", "taskId", id));
        }
        return list;
    }

    private static List<String> boxes(Store s, JSONObject task) {
        Set<String> boxes = new LinkedHashSet<>();
        for (JSONObject ship : ships(s, task)) {
            for (Object box : ship.getJSONArray("boxes")) {
                boxes.add(String.valueOf(box));
            }
        }
        return new ArrayList<>(boxes);
    }

    /** The distinct values of a field over the ship tasks, joined by ",". */
    private static String joined(List<JSONObject> ships, String key) {
        Set<String> values = new LinkedHashSet<>();
        for (JSONObject ship : ships) {
            if (!CommonApi.isEmpty(ship.getString(key))) {
                values.add(ship.getString(key));
            }
        }
        return String.join(",", values);
    }

    /** The plate of the task's ship tasks, else the driver's own. */
    private static String plate(Store s, JSONObject task) {
        String plate = joined(ships(s, task), "plateNum");
        JSONObject driver = s.find("users", "id", task.getString("driverId"));
        return plate.isEmpty() && driver != null ? driver.getString("plateNum") : plate;
    }

    /** A receipt ({taskId, boxs:[scanned box codes]}): all boxes, or a feedback with some missing. */
    private static JSONObject receive(Store s, Request r, String scope) {
        JSONObject u = caller(r, scope);
        JSONObject task = openTask(s, r.param("taskId"));
        List<String> all = boxes(s, task);
        JSONArray boxs = r.json == null || r.json.getJSONArray("boxs") == null ? new JSONArray() : r.json.getJSONArray("boxs");
        for (Object box : boxs) {
            if (!all.contains(String.valueOf(box))) {
                return Reply.fail("箱码" + box + "不属于该运输任务");
            }
        }
        List<String> missing = new ArrayList<>(all);
        missing.removeAll(boxs);
        // the list tree: each pallet with its received boxes, then the loose received boxes
        JSONArray tree = new JSONArray();
        Set<Object> loose = new LinkedHashSet<>(boxs);
        for (JSONObject ship : ships(s, task)) {
            for (Object code : ship.getJSONArray("pallets")) {
                JSONObject pallet = s.find("pallets", "palletCode", code);
                JSONArray in = new JSONArray();
                for (Object box : pallet == null ? new JSONArray() : pallet.getJSONArray("boxes")) {
                    if (loose.remove(box)) {
                        in.add(box);
                    }
                }
                if (!in.isEmpty()) {
                    JSONObject node = new JSONObject(true);
                    node.put("palletCode", code);
                    node.put("boxCode", in);
                    tree.add(node);
                }
            }
        }
        for (Object box : loose) {
            JSONObject node = new JSONObject(true);
            node.put("palletCode", box);
            tree.add(node);
        }
        JSONObject rec = new JSONObject(true);
        rec.put("id", String.valueOf(s.nextId()));
        rec.put("scope", scope);
        rec.put("taskId", task.getString("taskId"));
        rec.put("orderCode", joined(ships(s, task), "orderCode"));
        rec.put("plateNum", plate(s, task));
        rec.put("boxs", boxs);
        rec.put("missing", missing);
        rec.put("receiveStatus", missing.isEmpty() ? 1 : 0);
        rec.put("palletCode", tree);
        rec.put("userId", u.getString("id"));
        rec.put("createTime", Store.now());
        s.table("receives").add(rec);
        task.put("status", 2);
        task.put("receiveCreateTime", rec.getString("createTime"));
        return Reply.ok();
    }

    private static List<JSONObject> mine(Store s, Request r, String scope, String table) {
        String user = caller(r, scope).getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : s.rows(table)) {
            if (scope.equals(rec.getString("scope")) && user.equals(rec.getString("userId"))) {
                list.add(rec);
            }
        }
        return list;
    }

    private static JSONObject box(Store s, String boxCode) {
        JSONObject box = s.find("boxes", "boxCode", boxCode == null ? null : boxCode.trim());
        if (box == null) {
            throw new Fail("箱码不存在");
        }
        return box;
    }

    /** The box's material tree [{name, children:[{name}]}]. */
    private static JSONArray materials(Store s, JSONObject box) {
        JSONArray tree = new JSONArray();
        for (Object id : box == null ? new JSONArray() : box.getJSONArray("materialIds")) {
            JSONObject m = s.find("materials", "id", id);
            JSONObject node = new JSONObject(true);
            node.put("name", m.getString("name"));
            node.put("children", m.getJSONArray("children"));
            tree.add(node);
        }
        return tree;
    }
}
