// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the warehouse admin (role 3): express out to a QA institution (/warehouse/courier/...). Parcels
// are kept in "couriers" {id, courierNum, boxCode, courierCompany, qcId, qcName, sendBack (1/0),
// courierNumberImg, shippingMarkImg, openBoxImg, productImg, lng, lat, userId (the sender),
// createTime}; QcApi reads them when the institution receives the parcel. Its list is the caller's
// own parcels, date-grouped, all on page 1. (The receive and open-check lists are ReceiveCheckApi's.)
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers three courier endpoints that read and write the store's couriers table. saveCourier
 * checks the form, the inspection institution, a unique trimmed courier number and exactly four
 * uploaded files before adding one record. getQCList keeps the caller's parcels whose number, box,
 * institution or company contains the query, groups them by date and adds each box's serials.
 * getQCTaskDetails returns one of the caller's own records whole.
 */
public final class WarehouseApi {
    private WarehouseApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        b.on("/warehouse/courier/saveCourier", r -> {
            JSONObject u = r.needUser();
            String courierNum = r.param("courierNum");
            if (CommonApi.isEmpty(courierNum) || CommonApi.isEmpty(r.param("boxCode")) || CommonApi.isEmpty(r.param("courierCompany"))) {
                return Reply.fail("请填写快递单号、包装箱号和快递公司");
            }
            JSONObject qc = s.find("inspections", "id", r.param("qcId"));
            if (qc == null) {
                return Reply.fail("质检机构不存在");
            }
            if (s.find("couriers", "courierNum", courierNum.trim()) != null) {
                return Reply.fail("该快递单号已寄出");
            }
            List<String> files = r.files("files");
            if (files.size() != 4) {
                return Reply.fail("请上传快递面单、唛头、开箱和产品照片");
            }
            JSONObject rec = new JSONObject(true);
            rec.put("id", String.valueOf(s.nextId()));
            rec.put("courierNum", courierNum.trim());
            rec.put("boxCode", r.param("boxCode").trim());
            rec.put("courierCompany", r.param("courierCompany"));
            rec.put("qcId", qc.getInteger("id"));
            rec.put("qcName", qc.getString("name"));
            rec.put("sendBack", r.intParam("sendBack", 0));
            rec.put("courierNumberImg", files.get(0));
            rec.put("shippingMarkImg", files.get(1));
            rec.put("openBoxImg", files.get(2));
            rec.put("productImg", files.get(3));
            rec.put("lng", r.param("lng"));
            rec.put("lat", r.param("lat"));
            rec.put("userId", u.getString("id"));
            rec.put("createTime", Store.now());
            s.table("couriers").add(rec);
            return Reply.ok();
        });

        b.on("/warehouse/courier/getQCList", r -> {
            String user = r.needUser().getString("id");
            String query = r.param("query") == null ? "" : r.param("query").trim();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject rec : s.rows("couriers")) {
                String text = rec.getString("courierNum") + " " + rec.getString("boxCode") + " " + rec.getString("qcName") + " " + rec.getString("courierCompany");
                if (user.equals(rec.getString("userId")) && text.contains(query)) {
                    list.add(rec);
                }
            }
            return Reply.page(r, Reply.byDate(list, rec -> {
                JSONObject children = new JSONObject(true);
                children.put("courierNum", rec.getString("courierNum"));
                children.put("courierCompany", rec.getString("courierCompany"));
                children.put("qcName", rec.getString("qcName"));
                children.put("boxCode", rec.getString("boxCode"));
                JSONArray serial = new JSONArray();
                JSONObject box = s.find("boxes", "boxCode", rec.getString("boxCode"));
                for (Object sn : box == null ? new JSONArray() : box.getJSONArray("serials")) {
                    serial.add(((JSONObject) sn).getString("sn"));
                }
                children.put("serial", serial);
                JSONObject row = new JSONObject(true);
                row.put("id", rec.getString("id"));
                row.put("children", children);
                return row;
            }));
        });

        b.on("/warehouse/courier/getQCTaskDetails", r -> {
            JSONObject rec = s.find("couriers", "id", r.param("id"));
            if (rec == null || !rec.getString("userId").equals(r.needUser().getString("id"))) {
                return Reply.fail("未找到该任务");
            }
            return Reply.ok(rec);
        });
    }
}
