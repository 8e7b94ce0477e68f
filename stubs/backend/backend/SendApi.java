// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// send goods (role 2 /ship/..., role 3 /warehouse/ship/...). Ship tasks live in table "shipTasks"
// {taskId, orderCode, plateNum, status (1 parked, 2 saved, 3 taken by a driver), boxes, pallets,
// checkedBoxes, userId, role, createTime}; the two roles keep their own tasks but share the id space.
// Box codes must be seed "boxes"; pallet codes "TP@..." resolve through table "pallets" (PrepareApi).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class SendApi {
    private SendApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        // role 2 and role 3 reach the same handlers under their own paths
        String[][] paths = {
                {"2", "/ship/getCurrentShipTask", "/ship/delShipTask", "/ship/getBoxCodeByPallet",
                        "/ship/getShipTaskInfo", "/ship/saveShipTask", "/ship/getShipTaskList"},
                {"3", "/warehouse/ship/warehouseGetCurrentShipTask", "/warehouse/ship/delShipTask", "/warehouse/ship/getBoxCodeByPallet",
                        "/warehouse/ship/warehouseGetShipTaskInfo", "/warehouse/ship/warehouseSaveShipTask", "/warehouse/ship/warehouseGetShipTaskList"},
        };
        for (String[] p : paths) {
            String role = p[0];

            b.on(p[1], r -> {
                JSONArray list = new JSONArray();
                for (JSONObject t : own(s, r, role)) {
                    if (t.getIntValue("status") != 3) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", t.getString("taskId"));
                        item.put("shipTaskStatus", t.getIntValue("status"));
                        item.put("orderCode", t.getString("orderCode"));
                        list.add(0, item);
                    }
                }
                return Reply.ok(list);
            });

            b.on(p[2], r -> {
                List<JSONObject> tasks = new ArrayList<>();
                for (Object id : r.jsonArray == null ? new JSONArray() : r.jsonArray) {
                    JSONObject t = ownTask(s, r, role, String.valueOf(id));
                    if (t.getIntValue("status") == 3) {
                        return Reply.fail("任务已由司机接收，无法删除");
                    }
                    tasks.add(t);
                }
                if (tasks.isEmpty()) {
                    return Reply.fail("请选择一个要删除的任务");
                }
                s.table("shipTasks").removeAll(tasks);
                return Reply.ok();
            });

            b.on(p[3], r -> {
                r.needUser();
                JSONObject pallet = s.find("pallets", "palletCode", r.param("palletCode"));
                if (pallet == null) {
                    return Reply.fail("托盘码不存在");
                }
                return Reply.ok(pallet.getJSONArray("boxes"));
            });

            b.on(p[4], r -> Reply.ok(info(s, ownTask(s, r, role, r.param("taskId")))));

            b.on(p[5], r -> {
                JSONObject u = r.needUser();
                JSONObject j = r.json == null ? new JSONObject() : r.json;
                int status = j.getIntValue("status");
                LinkedHashSet<String> boxes = new LinkedHashSet<>();
                for (Object code : j.getJSONArray("boxs") == null ? new JSONArray() : j.getJSONArray("boxs")) {
                    boxes.add(String.valueOf(code));
                }
                String order = j.getString("orderCode") == null ? "" : j.getString("orderCode").trim();
                if (status != 1 && status != 2) {
                    return Reply.fail("任务状态错误");
                }
                if (boxes.isEmpty()) {
                    return Reply.fail("扫描的箱码不能为空");
                }
                for (String code : boxes) {
                    if (s.find("boxes", "boxCode", code) == null) {
                        return Reply.fail("箱码不存在：" + code);
                    }
                }
                if (status == 2 && order.isEmpty()) {
                    return Reply.fail("3".equals(role) ? "请输入申领单号" : "请输入订单号");
                }
                JSONObject t;
                if (CommonApi.isEmpty(j.getString("taskId"))) {
                    t = new JSONObject(true);
                    t.put("taskId", String.valueOf(s.nextId()));
                    t.put("userId", u.getString("id"));
                    t.put("role", role);
                    t.put("createTime", Store.now());
                    s.table("shipTasks").add(t);
                } else {
                    t = ownTask(s, r, role, j.getString("taskId"));
                    if (t.getIntValue("status") == 3) {
                        return Reply.fail("任务已由司机接收，无法修改");
                    }
                }
                LinkedHashSet<String> pallets = new LinkedHashSet<>();
                for (String code : boxes) {
                    JSONObject pallet = palletOf(s, code);
                    if (pallet != null) {
                        pallets.add(pallet.getString("palletCode"));
                    }
                }
                t.put("orderCode", order);
                t.put("plateNum", j.getString("plateNum") == null ? "" : j.getString("plateNum").trim());
                t.put("status", status);
                t.put("boxes", new JSONArray(new ArrayList<>(boxes)));
                t.put("pallets", new JSONArray(new ArrayList<>(pallets)));
                t.put("checkedBoxes", new JSONArray());
                return Reply.ok(t.getString("taskId"));
            });

            // finished shipments: the tasks a driver has taken over
            b.on(p[6], r -> {
                String q = r.param("query") == null ? "" : r.param("query").trim();
                List<JSONObject> done = new ArrayList<>();
                for (JSONObject t : own(s, r, role)) {
                    if (t.getIntValue("status") == 3 && matches(s, t, q)) {
                        done.add(t);
                    }
                }
                return Reply.page(r, Reply.byDate(done, t -> {
                    JSONObject row = new JSONObject(true);
                    row.put("orderCode", t.getString("orderCode"));
                    row.put("plateNum", t.getString("plateNum"));
                    row.put("boxCount", t.getJSONArray("boxes").size());
                    row.put("palletCount", t.getJSONArray("pallets").size());
                    JSONObject driver = s.find("users", "id", t.getString("driverId"));
                    row.put("driverName", driver == null ? "" : driver.getString("name"));
                    row.put("palletCode", palletCodes(s, t));
                    return row;
                }));
            });
        }

        // the per-box tick on the loaded-task QR page (the app calls the /ship/ path for both roles)
        b.on("/ship/editShipBoxCode", r -> {
            JSONObject u = r.needUser();
            JSONObject t = s.find("shipTasks", "taskId", r.param("taskId"));
            String code = r.param("boxCode");
            if (t == null || !u.getString("id").equals(t.getString("userId")) || !t.getJSONArray("boxes").contains(code)) {
                return Reply.fail("任务不存在");
            }
            JSONArray checked = t.getJSONArray("checkedBoxes");
            if (!checked.remove(code)) {
                checked.add(code);
            }
            return Reply.ok();
        });
    }

    /** The caller's ship tasks of this role, oldest first. */
    private static List<JSONObject> own(Store s, Request r, String role) {
        String userId = r.needUser().getString("id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : s.rows("shipTasks")) {
            if (userId.equals(t.getString("userId")) && role.equals(t.getString("role"))) {
                list.add(t);
            }
        }
        return list;
    }

    private static JSONObject ownTask(Store s, Request r, String role, String taskId) {
        for (JSONObject t : own(s, r, role)) {
            if (t.getString("taskId").equals(taskId)) {
                return t;
            }
        }
        throw new Fail("任务不存在");
    }

    /** The pallet (prepare's table) that holds this box, or null for a loose box. */
    static JSONObject palletOf(Store s, String boxCode) {
        for (JSONObject p : s.rows("pallets")) {
            if (p.getJSONArray("boxes") != null && p.getJSONArray("boxes").contains(boxCode)) {
                return p;
            }
        }
        return null;
    }

    /** {taskInfo, boxs} of a ship task; the order goes out as orderId and as orderCode. */
    static JSONObject info(Store s, JSONObject t) {
        JSONObject info = new JSONObject(true);
        info.put("id", t.getString("taskId"));
        info.put("orderId", t.getString("orderCode"));
        info.put("orderCode", t.getString("orderCode"));
        info.put("plateNum", t.getString("plateNum"));
        info.put("shipBoxCount", t.getJSONArray("boxes").size());
        info.put("shipPalletCount", t.getJSONArray("pallets").size());
        info.put("shipTaskStatus", t.getIntValue("status"));
        JSONObject sender = s.find("users", "id", t.getString("userId"));
        info.put("driverCompany", sender == null ? "" : sender.getString("subordinateCompany"));
        JSONArray boxs = new JSONArray();
        for (Object code : t.getJSONArray("boxes")) {
            JSONObject box = new JSONObject(true);
            box.put("boxCode", code);
            box.put("boxStatus", t.getJSONArray("checkedBoxes").contains(code) ? 1 : 0);
            boxs.add(box);
        }
        JSONObject data = new JSONObject(true);
        data.put("taskInfo", info);
        data.put("boxs", boxs);
        return data;
    }

    /** [{palletCode, boxCode:[...]}] per pallet of the task, then {palletCode: box} per loose box. */
    static JSONArray palletCodes(Store s, JSONObject t) {
        JSONArray list = new JSONArray();
        JSONArray loose = new JSONArray();
        for (Object p : t.getJSONArray("pallets")) {
            JSONObject item = new JSONObject(true);
            item.put("palletCode", p);
            item.put("boxCode", new JSONArray());
            list.add(item);
        }
        for (Object code : t.getJSONArray("boxes")) {
            JSONObject pallet = palletOf(s, (String) code);
            int i = pallet == null ? -1 : t.getJSONArray("pallets").indexOf(pallet.getString("palletCode"));
            if (i < 0) {
                JSONObject item = new JSONObject(true);
                item.put("palletCode", code);
                loose.add(item);
            } else {
                list.getJSONObject(i).getJSONArray("boxCode").add(code);
            }
        }
        list.addAll(loose);
        return list;
    }

    /** A search text matches a task's order, plate, box or pallet codes (empty matches all). */
    static boolean matches(Store s, JSONObject t, String q) {
        if (q.isEmpty() || t.getString("orderCode").contains(q) || t.getString("plateNum").contains(q)) {
            return true;
        }
        for (Object code : t.getJSONArray("boxes")) {
            if (((String) code).contains(q)) {
                return true;
            }
        }
        for (Object code : t.getJSONArray("pallets")) {
            if (((String) code).contains(q)) {
                return true;
            }
        }
        return false;
    }
}
