// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// transfer and transfer admin (roles 8, 9): /transfer/.... Transfer records live in table
// "transfers", one per serial: {id, sn, materialName, installId, boxCode (of the install that holds
// the serial), lng, lat, remark, userId, createTime}.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class TransferApi {
    private TransferApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // all or nothing: every serial must be in service somewhere and not transferred yet
        b.on("/transfer/saveTransferTask", r -> {
            JSONObject u = r.needUser();
            JSONArray snList = r.json == null ? null : r.json.getJSONArray("snList");
            if (snList == null || snList.isEmpty()) {
                return Reply.fail("请至少扫描一个需要转资的物资SN号");
            }
            double lng = RepairApi.number(r.param("lng"));
            double lat = RepairApi.number(r.param("lat"));
            if (lng == 0 || lat == 0) {
                return Reply.fail("转资位置信息获取失败");
            }
            List<JSONObject> records = new ArrayList<>();
            for (Object o : snList) {
                String sn = String.valueOf(o);
                JSONObject install = SuperAdminApi.installOfSn(s, sn);
                if (install == null) {
                    return Reply.fail("SN号" + sn + "没有在用的安装记录，无法转资");
                }
                if (s.find("transfers", "sn", sn) != null) {
                    return Reply.fail("SN号" + sn + "已转资，请勿重复转资");
                }
                JSONObject t = new JSONObject(true);
                t.put("id", s.nextId());
                t.put("sn", sn);
                t.put("materialName", SuperAdminApi.material(s, sn).getString("name"));
                t.put("installId", install.getString("id"));
                t.put("boxCode", install.getString("boxCode"));
                t.put("lng", lng);
                t.put("lat", lat);
                t.put("remark", r.param("remark") == null ? "" : r.param("remark"));
                t.put("userId", u.getString("id"));
                t.put("createTime", Store.now());
                records.add(t);
            }
            s.table("transfers").addAll(records);
            JSONObject reply = Reply.ok();
            reply.put("msg", "转资成功，共" + records.size() + "个SN号");
            return reply;
        });

        // the caller's transfers by date, filtered by a part of the material name, serial or box code
        b.on("/transfer/getTransferList", r -> {
            String userId = r.needUser().getString("id");
            String query = r.param("query") == null ? "" : r.param("query").trim();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : s.rows("transfers")) {
                if (userId.equals(t.getString("userId")) && (t.getString("sn").contains(query)
                        || t.getString("materialName").contains(query) || t.getString("boxCode").contains(query))) {
                    mine.add(t);
                }
            }
            return Reply.page(r, Reply.byDate(mine, t -> {
                JSONObject row = new JSONObject(true);
                for (String key : new String[]{"materialName", "userId", "sn", "lng", "lat"}) {
                    row.put(key, t.get(key));
                }
                return row;
            }));
        });

        b.on("/transfer/getTransfer", r -> {
            r.needUser();
            JSONObject t = s.find("transfers", "id", r.param("id"));
            if (t == null) {
                return Reply.fail("转资记录不存在");
            }
            JSONObject data = new JSONObject(true);
            data.put("sn", t.getString("sn"));
            data.put("materialName", t.getString("materialName"));
            data.put("boxCode", t.getString("boxCode"));
            data.put("createTime", SuperAdminApi.utc(t.getString("createTime")));
            return Reply.ok(data);
        });

        // every transfer (sn set) and install not transferred (sn "") in the area or of a code
        b.on("/transfer/getAdminTransferList", r -> {
            r.needUser();
            JSONArray data = new JSONArray();
            for (JSONObject t : s.rows("transfers")) {
                if (SuperAdminApi.wanted(r, t.getDoubleValue("lng"), t.getDoubleValue("lat"), t.getString("sn"), t.getString("boxCode"))) {
                    JSONObject p = RepairApi.point(t, "id", t.getString("id"));
                    p.put("sn", t.getString("sn"));
                    p.put("installId", t.getString("installId"));
                    data.add(p);
                }
            }
            for (JSONObject install : notTransferred(s, r)) {
                JSONObject p = RepairApi.point(install, "id", "");
                p.put("sn", "");
                p.put("installId", install.getString("id"));
                data.add(p);
            }
            return Reply.ok(data);
        });
    }

    /** The installs none of whose serials is transferred, in the area or of a box code or serial. */
    static List<JSONObject> notTransferred(Store s, Request r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject install : s.rows("installs")) {
            List<String> codes = new ArrayList<>(install.getJSONArray("serials").toJavaList(String.class));
            codes.add(install.getString("boxCode"));
            if (s.find("transfers", "installId", install.getString("id")) == null
                    && SuperAdminApi.wanted(r, install.getDoubleValue("lng"), install.getDoubleValue("lat"), codes.toArray(new String[0]))) {
                list.add(install);
            }
        }
        return list;
    }
}
