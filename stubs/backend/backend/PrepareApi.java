// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// prepare goods (role 1): /stock/....
// Stock-up tasks of a supplier: a pallet task in "pallets" {palletCode "TP@..", stockUpTaskId,
// boxes [boxCode...], status, userId, createTime} or a loose box task in "stockBoxes"
// {stockUpTaskId, boxCode, status, userId, createTime}; status 1 = unconfirmed, 2 = preparation
// confirmed (then also finishTime, lat, lng, province, city). Box codes must be seed "boxes", and a
// box belongs to one stock-up task at a time.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public final class PrepareApi {
    static final int UNCONFIRMED = 1;
    static final int FINISHED = 2;

    private PrepareApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // #1 the caller's unconfirmed tasks, newest first: type 1 pallet / 2 box, id = task id, code
        b.on("/stock/getUnconfirmPalletList", r -> {
            String userId = r.needUser().getString("id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : tasks(s)) {
                if (userId.equals(t.getString("userId")) && t.getIntValue("status") == UNCONFIRMED) {
                    JSONObject row = new JSONObject(true);
                    row.put("type", t.containsKey("palletCode") ? 1 : 2);
                    row.put("id", t.getString("stockUpTaskId"));
                    row.put("code", code(t));
                    rows.add(row);
                }
            }
            Collections.reverse(rows);
            JSONObject data = new JSONObject(true);
            data.put("resultList", rows);
            return Reply.ok(data);
        });

        // #2 deletes the caller's unconfirmed tasks among taskIds "a,b,..."
        b.on("/stock/delUnconfirmTasks", r -> {
            String userId = r.needUser().getString("id");
            List<JSONObject> found = new ArrayList<>();
            for (String id : String.valueOf(r.param("taskIds")).split(",")) {
                JSONObject t = unconfirmed(s, userId, id.trim());
                if (t == null) {
                    return Reply.fail("备货任务不存在或已完成");
                }
                found.add(t);
            }
            for (JSONObject t : found) {
                s.table(t.containsKey("palletCode") ? "pallets" : "stockBoxes").remove(t);
            }
            return Reply.ok();
        });

        // #3 confirms preparation of each listed task with the place it was confirmed at
        b.on("/stock/finishStock", r -> {
            String userId = r.needUser().getString("id");
            JSONArray items = r.json == null ? null : r.json.getJSONArray("palletCodes");
            if (items == null || items.isEmpty()) {
                return Reply.fail("请至少选择一个任务");
            }
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject t = unconfirmed(s, userId, item.getString("stockUpTaskId"));
                if (t == null) {
                    return Reply.fail("备货任务不存在或已完成");
                }
                if (CommonApi.isEmpty(item.getString("lat")) || CommonApi.isEmpty(item.getString("lng"))) {
                    return Reply.fail("位置信息不能为空");
                }
                found.add(t);
            }
            for (int i = 0; i < found.size(); i++) {
                JSONObject t = found.get(i);
                JSONObject item = items.getJSONObject(i);
                t.put("status", FINISHED);
                t.put("finishTime", Store.now());
                for (String key : new String[]{"lat", "lng", "province", "city"}) {
                    t.put(key, item.getString(key));
                }
            }
            return Reply.ok();
        });

        // #4 the boxes of a pallet (unconfirmed or finished)
        b.on("/stock/getPalletInfo", r -> {
            r.needUser();
            JSONObject p = s.find("pallets", "palletCode", r.param("palletCode"));
            if (p == null) {
                return Reply.fail("托盘码不存在");
            }
            return Reply.ok(palletBoxes(s, p));
        });

        // #5 a new pallet (stockUpTaskId "") or new boxes for an unconfirmed one (same pallet code)
        b.on("/stock/saveStockTask", r -> {
            JSONObject u = r.needUser();
            String taskId = r.param("stockUpTaskId");
            JSONObject p = null;
            if (!CommonApi.isEmpty(taskId)) {
                p = unconfirmed(s, u.getString("id"), taskId);
                if (p == null || !p.containsKey("palletCode")) {
                    return Reply.fail("托盘任务不存在或已完成备货");
                }
            }
            List<String> boxes = boxCodes(s, r, p);
            if (p == null) {
                p = task(s, u);
                String id = p.getString("stockUpTaskId");
                p.put("palletCode", "TP@" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
                s.table("pallets").add(p);
            }
            p.put("boxes", boxes);
            JSONObject data = new JSONObject(true);
            data.put("palletCode", p.getString("palletCode"));
            data.put("stockUpTaskId", p.getString("stockUpTaskId"));
            data.put("boxes", palletBoxes(s, p));
            return Reply.ok(data);
        });

        // #6 one loose box task per box, in scan order (the app sends the newest first)
        b.on("/stock/saveStockBoxesTask", r -> {
            JSONObject u = r.needUser();
            List<String> boxes = boxCodes(s, r, null);
            Collections.reverse(boxes);
            for (String box : boxes) {
                JSONObject t = task(s, u);
                t.put("boxCode", box);
                s.table("stockBoxes").add(t);
            }
            return Reply.ok();
        });

        // #7 the caller's finished pallets by finish date, filtered by a pallet or box code part
        b.on("/stock/getFinishPalletList", r -> finishedPage(s, r, "pallets", p -> {
            JSONObject row = new JSONObject(true);
            row.put("palletCode", p.getString("palletCode"));
            JSONArray children = new JSONArray();
            for (Object box : p.getJSONArray("boxes")) {
                JSONObject child = new JSONObject(true);
                child.put("boxCode", box);
                children.add(child);
            }
            row.put("children", children);
            return row;
        }));

        // #8 the caller's finished loose boxes by finish date, filtered by a box code part
        b.on("/stock/getFinishBoxesList", r -> finishedPage(s, r, "stockBoxes", t -> {
            JSONObject row = new JSONObject(true);
            row.put("id", t.getString("stockUpTaskId"));
            row.put("code", t.getString("boxCode"));
            return row;
        }));
    }

    private static List<JSONObject> tasks(Store s) {
        List<JSONObject> all = s.rows("pallets");
        all.addAll(s.rows("stockBoxes"));
        all.sort((a, c) -> Integer.compare(a.getIntValue("stockUpTaskId"), c.getIntValue("stockUpTaskId")));
        return all;
    }

    private static String code(JSONObject t) {
        return t.containsKey("palletCode") ? t.getString("palletCode") : t.getString("boxCode");
    }

    private static JSONObject unconfirmed(Store s, String userId, String taskId) {
        for (JSONObject t : tasks(s)) {
            if (t.getString("stockUpTaskId").equals(taskId) && userId.equals(t.getString("userId"))
                    && t.getIntValue("status") == UNCONFIRMED) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject task(Store s, JSONObject u) {
        JSONObject t = new JSONObject(true);
        t.put("stockUpTaskId", String.valueOf(s.nextId()));
        t.put("status", UNCONFIRMED);
        t.put("userId", u.getString("id"));
        t.put("createTime", Store.now());
        return t;
    }

    /** The request's box codes (key boxCode, or code), each a seed box on no other stock-up task. */
    private static List<String> boxCodes(Store s, Request r, JSONObject own) {
        JSONArray list = r.json == null ? null : r.json.getJSONArray("boxes");
        if (list == null || list.isEmpty()) {
            throw new Fail("扫描的箱码不能为空");
        }
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject box = list.getJSONObject(i);
            String code = box.getString(box.containsKey("boxCode") ? "boxCode" : "code");
            if (s.find("boxes", "boxCode", code) == null) {
                throw new Fail("箱码不存在：" + code);
            }
            if (codes.contains(code)) {
                throw new Fail("箱码重复：" + code);
            }
            for (JSONObject t : tasks(s)) {
                if (t != own && (code.equals(t.getString("boxCode"))
                        || t.containsKey("boxes") && t.getJSONArray("boxes").contains(code))) {
                    throw new Fail("箱码" + code + "已在备货任务" + code(t) + "中");
                }
            }
            codes.add(code);
        }
        return codes;
    }

    /** [{id, boxCode, palletCode, stockUpTaskId, boxStatus}]: boxStatus 1 once a ship task holds the box. */
    private static JSONArray palletBoxes(Store s, JSONObject p) {
        JSONArray list = new JSONArray();
        JSONArray boxes = p.getJSONArray("boxes");
        for (int i = 0; i < boxes.size(); i++) {
            String code = boxes.getString(i);
            int status = 0;
            for (JSONObject ship : s.rows("shipTasks")) {
                if (ship.getJSONArray("boxes") != null && ship.getJSONArray("boxes").contains(code)) {
                    status = 1;
                }
            }
            JSONObject box = new JSONObject(true);
            box.put("id", p.getString("stockUpTaskId") + "-" + (i + 1));
            box.put("boxCode", code);
            box.put("palletCode", p.getString("palletCode"));
            box.put("stockUpTaskId", p.getString("stockUpTaskId"));
            box.put("boxStatus", status);
            list.add(box);
        }
        return list;
    }

    /** One page of the finished date groups; total counts the matching tasks. */
    private static JSONObject finishedPage(Store s, Request r, String table, Function<JSONObject, Object> row) {
        String userId = r.needUser().getString("id");
        String part = r.param("boxCode") == null ? "" : r.param("boxCode").trim();
        List<JSONObject> finished = new ArrayList<>();
        for (JSONObject t : s.rows(table)) {
            List<Object> codes = new ArrayList<>(Arrays.asList(code(t)));
            if (t.containsKey("boxes")) {
                codes.addAll(t.getJSONArray("boxes"));
            }
            if (userId.equals(t.getString("userId")) && t.getIntValue("status") == FINISHED
                    && codes.stream().anyMatch(c -> String.valueOf(c).contains(part))) {
                JSONObject byFinish = new JSONObject(true);
                byFinish.putAll(t);
                byFinish.put("createTime", t.getString("finishTime"));
                finished.add(byFinish);
            }
        }
        int size = r.intParam("pageSize", 20);
        int from = (r.intParam("page", 1) - 1) * size;
        int n = 0;
        JSONArray page = new JSONArray();
        for (Object o : Reply.byDate(finished, row)) {
            JSONObject group = (JSONObject) o;
            JSONArray list = new JSONArray();
            for (Object item : group.getJSONArray("list")) {
                if (n >= from && n < from + size) {
                    list.add(item);
                }
                n++;
            }
            if (!list.isEmpty()) {
                group.put("list", list);
                page.add(group);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("total", n);
        data.put("resultList", page);
        return Reply.ok(data);
    }
}
