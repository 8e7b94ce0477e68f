// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// QA (role 6): /qc/.... The parcels a QA institution receives are the warehouse's couriers
// (WarehouseApi's "couriers": {courierNum, qcId, sendBack, userId (the sender)}). Kept here:
// "qcReceives" {id, courierNum, courierCompany, boxCode, sendBack, senderId, courierNumberImg,
// shippingMarkImg, openBoxImg, productImg, lng, lat, userId, createTime}, "qcReports" {id, boxCode,
// sn, name, pdfPath, images, lng, lat, userId, createTime}, "qcSendBacks" {id, boxCode, sn,
// newCourierNum, courierCompany, qcId, qcName, receiveUser, functionStatus, courierNumberImg,
// productImg, lng, lat, userId, createTime}. Lists are the caller's own records, pageSize tasks a
// page (total counts the tasks), newest first.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public final class QcApi {
    private QcApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        b.on("/qc/getSendBackByCourierNum", r -> {
            JSONObject data = new JSONObject(true);
            data.put("sendBack", courier(s, r.needUser(), r.param("courierNum")).getIntValue("sendBack"));
            return Reply.ok(data);
        });

        b.on("/qc/saveReceiveCourier", r -> {
            JSONObject u = r.needUser();
            JSONObject courier = courier(s, u, r.param("courierNum"));
            if (s.find("qcReceives", "courierNum", courier.getString("courierNum")) != null) {
                return Reply.fail("该快递已接收");
            }
            List<String> files = r.files("files");
            if (files.size() != 4) {
                return Reply.fail("请上传快递面单、唛头、开箱和产品照片");
            }
            need(r, "boxCode", "courierCompany");
            JSONObject rec = record(s, r, u);
            rec.put("courierNum", courier.getString("courierNum"));
            rec.put("courierCompany", r.param("courierCompany"));
            rec.put("boxCode", r.param("boxCode"));
            rec.put("sendBack", r.intParam("sendBack", 0));
            rec.put("senderId", courier.getString("userId"));
            rec.put("courierNumberImg", files.get(0));
            rec.put("shippingMarkImg", files.get(1));
            rec.put("openBoxImg", files.get(2));
            rec.put("productImg", files.get(3));
            s.table("qcReceives").add(rec);
            return Reply.ok();
        });

        b.on("/qc/getReceiveCourierTaskList", r -> page(r, mine(s, r, "qcReceives", "courierNum", "courierCompany", "boxCode"), rec -> {
            JSONObject children = new JSONObject(true);
            children.put("courierCompany", rec.getString("courierCompany"));
            children.put("courierNum", rec.getString("courierNum"));
            children.put("boxCode", rec.getString("boxCode"));
            JSONObject sender = s.find("users", "id", rec.getString("senderId"));
            children.put("userName", sender == null ? "" : sender.getString("name"));
            JSONArray serial = new JSONArray();
            JSONObject box = s.find("boxes", "boxCode", rec.getString("boxCode"));
            if (box != null) {
                for (Object sn : box.getJSONArray("serials")) {
                    serial.add(((JSONObject) sn).getString("sn"));
                }
            }
            children.put("serial", serial);
            return row(rec, children);
        }));

        b.on("/qc/getReceiveCourierTaskDetails", r -> Reply.ok(own(s, r, "qcReceives")));

        b.on("/qc/saveQCTask", r -> {
            JSONObject u = r.needUser();
            need(r, "boxCode", "sn");
            List<String> pdf = r.files("pdfFile");
            if (pdf.isEmpty() && r.files("files").isEmpty()) {
                return Reply.fail("请上传一份质检报告或相关图片");
            }
            JSONObject rec = record(s, r, u);
            rec.put("boxCode", r.param("boxCode"));
            rec.put("sn", r.param("sn"));
            rec.put("name", productName(s, r.param("boxCode"), r.param("sn")));
            rec.put("pdfPath", pdf.isEmpty() ? "" : pdf.get(0));
            rec.put("images", r.files("files"));
            s.table("qcReports").add(rec);
            return Reply.ok();
        });

        b.on("/qc/getQCList", r -> page(r, mine(s, r, "qcReports", "boxCode", "sn", "name"), rec -> {
            JSONObject row = new JSONObject(true);
            row.put("id", rec.getString("id"));
            row.put("name", rec.getString("name"));
            row.put("sn", rec.getString("sn"));
            return row;
        }));

        b.on("/qc/getQCTaskDetails", r -> {
            JSONObject rec = (JSONObject) own(s, r, "qcReports").clone();
            JSONObject u = r.needUser();
            rec.put("userName", u.getString("name"));
            rec.put("subordinateCompany", u.getString("subordinateCompany"));
            return Reply.ok(rec);
        });

        b.on("/qc/saveSendCourier", r -> {
            JSONObject u = r.needUser();
            JSONObject qc = institution(s, u);
            if (qc == null || !qc.getString("id").equals(r.param("qcId"))) {
                return Reply.fail("检测单位与您所属的检测机构不符");
            }
            List<String> files = r.files("files");
            if (files.size() != 2) {
                return Reply.fail("请上传快递面单和产品照片");
            }
            need(r, "boxCode", "sn", "newCourierNum", "courierCompany", "receiveUser");
            JSONObject rec = record(s, r, u);
            for (String key : new String[]{"boxCode", "sn", "newCourierNum", "courierCompany", "receiveUser"}) {
                rec.put(key, r.param(key));
            }
            rec.put("qcId", qc.getIntValue("id"));
            rec.put("qcName", qc.getString("name"));
            rec.put("functionStatus", r.intParam("functionStatus", 0));
            rec.put("courierNumberImg", files.get(0));
            rec.put("productImg", files.get(1));
            s.table("qcSendBacks").add(rec);
            return Reply.ok();
        });

        b.on("/qc/getSendCourierTaskList", r -> page(r, mine(s, r, "qcSendBacks", "newCourierNum", "courierCompany", "sn", "boxCode", "receiveUser"), rec -> {
            JSONObject children = new JSONObject(true);
            for (String key : new String[]{"courierCompany", "newCourierNum", "sn", "receiveUser", "functionStatus"}) {
                children.put(key, rec.get(key));
            }
            return row(rec, children);
        }));

        b.on("/qc/getSendCourierTaskDetails", r -> Reply.ok(own(s, r, "qcSendBacks")));
    }

    /** The caller's inspection institution: the inspections row named as the user's company. */
    private static JSONObject institution(Store s, JSONObject u) {
        return s.find("inspections", "name", u.getString("subordinateCompany"));
    }

    /** A parcel sent to the caller's institution, by its waybill number. */
    private static JSONObject courier(Store s, JSONObject u, String courierNum) {
        if (CommonApi.isEmpty(courierNum)) {
            throw new Fail("请输入快递单号");
        }
        JSONObject c = s.find("couriers", "courierNum", courierNum.trim());
        if (c == null) {
            throw new Fail("未查询到该快递单号");
        }
        JSONObject qc = institution(s, u);
        if (qc == null || !qc.getString("id").equals(c.getString("qcId"))) {
            throw new Fail("当前快递不属于您所属的检测机构");
        }
        return c;
    }

    private static void need(Request r, String... keys) {
        for (String key : keys) {
            if (CommonApi.isEmpty(r.param(key))) {
                throw new Fail("缺少参数 " + key);
            }
        }
    }

    /** A new record of the caller with id, place and time. */
    private static JSONObject record(Store s, Request r, JSONObject u) {
        JSONObject rec = new JSONObject(true);
        rec.put("id", String.valueOf(s.nextId()));
        rec.put("lng", r.param("lng"));
        rec.put("lat", r.param("lat"));
        rec.put("userId", u.getString("id"));
        rec.put("createTime", Store.now());
        return rec;
    }

    /** The caller's record of the table named by the "id" parameter. */
    private static JSONObject own(Store s, Request r, String table) {
        JSONObject rec = s.find(table, "id", r.param("id"));
        if (rec == null || !rec.getString("userId").equals(r.needUser().getString("id"))) {
            throw new Fail("未找到该任务");
        }
        return rec;
    }

    /** The caller's records whose given fields contain the "query" parameter (all when it is empty). */
    private static List<JSONObject> mine(Store s, Request r, String table, String... fields) {
        String user = r.needUser().getString("id");
        String query = r.param("query") == null ? "" : r.param("query").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : s.rows(table)) {
            boolean hit = query.isEmpty();
            for (String f : fields) {
                hit |= String.valueOf(rec.get(f)).contains(query);
            }
            if (hit && user.equals(rec.getString("userId"))) {
                list.add(rec);
            }
        }
        return list;
    }

    private static JSONObject row(JSONObject rec, JSONObject children) {
        JSONObject row = new JSONObject(true);
        row.put("id", rec.getString("id"));
        row.put("children", children);
        return row;
    }

    /** Page "page" of pageSize records, newest first, as date groups; total counts the records. */
    private static JSONObject page(Request r, List<JSONObject> records, Function<JSONObject, Object> row) {
        records.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).thenComparing(o -> o.getIntValue("id")).reversed());
        int size = r.intParam("pageSize", 20);
        int from = Math.min(records.size(), (r.intParam("page", 1) - 1) * size);
        List<JSONObject> slice = new ArrayList<>(records.subList(from, Math.min(records.size(), from + size)));
        // byDate puts the later stored first among equal times, so it gets them oldest first
        Collections.reverse(slice);
        JSONObject data = new JSONObject(true);
        data.put("total", records.size());
        data.put("resultList", Reply.byDate(slice, row));
        return Reply.ok(data);
    }

    /** The material name of the serial in the box, else the box's first material, else "". */
    private static String productName(Store s, String boxCode, String sn) {
        JSONObject box = s.find("boxes", "boxCode", boxCode);
        if (box == null) {
            return "";
        }
        Object materialId = box.getJSONArray("materialIds").isEmpty() ? null : box.getJSONArray("materialIds").get(0);
        for (Object o : box.getJSONArray("serials")) {
            if (((JSONObject) o).getString("sn").equals(sn)) {
                materialId = ((JSONObject) o).get("materialId");
            }
        }
        JSONObject m = s.find("materials", "id", materialId);
        return m == null ? "" : m.getString("name");
    }
}
