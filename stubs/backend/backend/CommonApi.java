// Stand-in for the app's HTTP backend (the real server cannot be had): the endpoints every role
// shares — login, registration, feedback, the courier-company and inspection-institution lists.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class CommonApi {
    private CommonApi() {
    }

    public static void register(Backend b) {
        Store s = b.store;

        b.on("/login", r -> {
            JSONObject u = s.find("users", "phone", r.param("phone"));
            if (u == null || !u.getString("password").equals(r.param("password"))) {
                return Reply.fail("账号或密码错误");
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"name", "phone", "idCard", "serviceCompany", "subordinateCompany", "position", "plateNum"}) {
                info.put(key, u.getString(key) == null ? "" : u.getString(key));
            }
            JSONObject data = new JSONObject(true);
            data.put("token", s.newToken(u));
            data.put("userId", u.getString("id"));
            data.put("role", u.getString("role"));
            data.put("userInfo", info);
            return Reply.ok(data);
        });

        b.on("/register/getRegisterPage", r -> {
            JSONObject data = new JSONObject(true);
            data.put("position", s.table("positions"));
            data.put("serviceCompany", s.table("serviceCompanies"));
            return Reply.ok(data);
        });

        // the companies a new user of this position type may belong to; QA (6) belongs to an inspection institution
        b.on("/register/getSubordinateCompany", r -> {
            int type = r.intParam("type", -1);
            if (type == 6) {
                return Reply.ok(s.table("inspections"));
            }
            JSONArray list = new JSONArray();
            for (JSONObject c : s.rows("companies")) {
                if (c.getJSONArray("types").contains(type)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", c.getInteger("id"));
                    item.put("name", c.getString("name"));
                    list.add(item);
                }
            }
            return Reply.ok(list);
        });

        b.on("/register/registerUser", r -> {
            String phone = r.param("phone");
            if (isEmpty(r.param("name")) || isEmpty(phone) || isEmpty(r.param("idCard"))) {
                return Reply.fail("姓名、身份证号和手机号不能为空");
            }
            if (s.find("users", "phone", phone) != null) {
                return Reply.fail("该手机号已注册");
            }
            JSONObject position = s.find("positions", "id", r.param("positionId"));
            if (position == null) {
                return Reply.fail("请选择角色");
            }
            JSONObject company = position.getIntValue("type") == 6
                    ? s.find("inspections", "id", r.param("subordinateCompanyId"))
                    : s.find("companies", "id", r.param("subordinateCompanyId"));
            if (company == null) {
                return Reply.fail("所属公司不存在");
            }
            JSONObject service = s.find("serviceCompanies", "id", r.param("serviceCompanyId"));
            if (service == null) {
                return Reply.fail("服务公司不存在");
            }
            JSONObject u = new JSONObject(true);
            u.put("id", String.valueOf(s.nextId()));
            u.put("phone", phone);
            u.put("password", s.db.getString("defaultPassword"));
            u.put("role", String.valueOf(position.getInteger("role")));
            u.put("name", r.param("name"));
            u.put("idCard", r.param("idCard"));
            u.put("serviceCompany", service.getString("name"));
            u.put("subordinateCompany", company.getString("name"));
            u.put("position", position.getString("name"));
            u.put("plateNum", isEmpty(r.param("plateNum")) ? "" : r.param("plateNum"));
            u.put("createTime", Store.now());
            s.table("users").add(u);
            return Reply.ok();
        });

        b.on("/feedback", r -> {
            JSONObject u = r.needUser();
            if (isEmpty(r.param("content"))) {
                return Reply.fail("反馈内容不能为空");
            }
            JSONObject f = new JSONObject(true);
            f.put("id", s.nextId());
            f.put("userId", u.getString("id"));
            f.put("content", r.param("content"));
            f.put("contact", r.param("contact"));
            f.put("createTime", Store.now());
            s.table("feedbacks").add(f);
            return Reply.ok();
        });

        b.on("/common/getExpressList", r -> Reply.ok(s.table("expressCompanies")));

        b.on("/common/getInspectionList", r -> Reply.ok(s.table("inspections")));
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
