// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints of
// the repairman and repair admin (roles 10, 11): /repair/.... Repair records live in table
// "repairs": {id, oldSn, oldMaterialName, sn (the spare put in), materialName, installId, code (the
// installed box), lng, lat, before, after, old (photo paths), userId, createTime}.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class RepairApi {
    private RepairApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        // type 0: a device in service; type 1: an unused spare part
        b.on("/repair/getMaterialNameBySn", r -> {
            r.needUser();
            JSONObject data = new JSONObject(true);
            data.put("name", r.intParam("type", 0) == 0 ? inService(s, r.param("sn")) : spare(s, r.param("sn")));
            return Reply.ok(data);
        });

        b.on("/repair/saveRepairTask", r -> {
            JSONObject u = r.needUser();
            String oldSn = r.param("oldSn");
            String sn = r.param("sn");
            String oldName = inService(s, oldSn);
            String name = spare(s, sn);
            if (r.files("beforeFiles").isEmpty() || r.files("beforeFiles").size() > 4) {
                return Reply.fail("请上传1至4张维修前照片");
            }
            if (r.files("afterFiles").isEmpty() || r.files("afterFiles").size() > 4) {
                return Reply.fail("请上传1至4张维修后照片");
            }
            if (r.files("oldFiles").size() > 4) {
                return Reply.fail("旧设备照片最多4张");
            }
            double lng = number(r.param("lng"));
            double lat = number(r.param("lat"));
            if (lng == 0 || lat == 0) {
                return Reply.fail("维修位置信息获取失败");
            }
            JSONObject install = SuperAdminApi.installOfSn(s, oldSn);
            JSONObject repair = new JSONObject(true);
            repair.put("id", s.nextId());
            repair.put("oldSn", oldSn);
            repair.put("oldMaterialName", oldName);
            repair.put("sn", sn);
            repair.put("materialName", name);
            repair.put("installId", install.getString("id"));
            repair.put("code", install.getString("boxCode"));
            repair.put("lng", lng);
            repair.put("lat", lat);
            repair.put("before", r.files("beforeFiles"));
            repair.put("after", r.files("afterFiles"));
            repair.put("old", r.files("oldFiles"));
            repair.put("userId", u.getString("id"));
            repair.put("createTime", Store.now());
            s.table("repairs").add(repair);
            return Reply.ok();
        });

        // the caller's repairs in the visible area, or those of a serial or box code
        b.on("/repair/getRepairList", r -> {
            String userId = r.needUser().getString("id");
            JSONArray data = new JSONArray();
            for (JSONObject repair : s.rows("repairs")) {
                if (userId.equals(repair.getString("userId")) && wanted(r, repair)) {
                    data.add(point(repair, "id", repair.getString("id")));
                }
            }
            return Reply.ok(data);
        });

        b.on("/repair/getRepair", r -> {
            r.needUser();
            JSONObject repair = repair(s, r.param("id"));
            JSONObject data = new JSONObject(true);
            data.put("materialName", repair.getString("materialName"));
            data.put("createTime", SuperAdminApi.utc(repair.getString("createTime")));
            data.put("code", repair.getString("code"));
            data.put("sn", repair.getString("sn"));
            return Reply.ok(data);
        });

        b.on("/repair/getRepairDetail", r -> {
            r.needUser();
            JSONObject repair = repair(s, r.param("id"));
            JSONObject base = new JSONObject(true);
            for (String key : new String[]{"sn", "oldSn", "materialName", "oldMaterialName"}) {
                base.put(key, repair.getString(key));
            }
            JSONObject data = new JSONObject(true);
            data.put("after", repair.get("after"));
            data.put("before", repair.get("before"));
            data.put("old", repair.get("old"));
            data.put("base", base);
            return Reply.ok(data);
        });

        // every repair (1), transfer (2) and install not transferred (3) in the area or of a code
        b.on("/repair/getAdminRepairList", r -> {
            r.needUser();
            JSONArray data = new JSONArray();
            for (JSONObject repair : s.rows("repairs")) {
                if (wanted(r, repair)) {
                    JSONObject p = point(repair, "id", repair.getString("id"));
                    p.put("status", 1);
                    data.add(p);
                }
            }
            for (JSONObject t : s.rows("transfers")) {
                if (SuperAdminApi.wanted(r, t.getDoubleValue("lng"), t.getDoubleValue("lat"), t.getString("sn"), t.getString("boxCode"))) {
                    JSONObject p = point(t, "transferId", t.getString("id"));
                    p.put("installId", t.getString("installId"));
                    p.put("status", 2);
                    data.add(p);
                }
            }
            for (JSONObject install : TransferApi.notTransferred(s, r)) {
                JSONObject p = point(install, "installId", install.getString("id"));
                p.put("status", 3);
                data.add(p);
            }
            return Reply.ok(data);
        });
    }

    /** The name of a device in service (a repair's old serial); refused otherwise. */
    private static String inService(Store s, String sn) {
        JSONObject material = known(s, sn);
        if (SuperAdminApi.installOfSn(s, sn) == null) {
            throw new Fail("该SN号没有在用的安装记录，无法维修");
        }
        return material.getString("name");
    }

    /** The name of a spare part not used yet; refused otherwise. */
    private static String spare(Store s, String sn) {
        JSONObject material = known(s, sn);
        if (!material.getBooleanValue("spare")) {
            throw new Fail("该SN号不是备件");
        }
        if (s.find("repairs", "sn", sn) != null) {
            throw new Fail("该备件已使用");
        }
        return material.getString("name");
    }

    private static JSONObject known(Store s, String sn) {
        JSONObject material = sn == null ? null : SuperAdminApi.material(s, sn);
        if (material == null) {
            throw new Fail("未找到该SN号的物资信息");
        }
        return material;
    }

    private static JSONObject repair(Store s, String id) {
        JSONObject repair = s.find("repairs", "id", id);
        if (repair == null) {
            throw new Fail("维修记录不存在");
        }
        return repair;
    }

    private static boolean wanted(Request r, JSONObject repair) {
        return SuperAdminApi.wanted(r, repair.getDoubleValue("lng"), repair.getDoubleValue("lat"),
                repair.getString("sn"), repair.getString("oldSn"), repair.getString("code"));
    }

    static JSONObject point(JSONObject record, String idKey, String id) {
        JSONObject p = new JSONObject(true);
        p.put(idKey, id);
        p.put("lng", record.getDoubleValue("lng"));
        p.put("lat", record.getDoubleValue("lat"));
        return p;
    }

    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
