// Stand-in for the app's HTTP backend (the real server cannot be had): the reply shapes the app
// reads: {resultCode:1, data} on success, {resultCode:0, msg} on error, the paged list and the
// date-grouped list.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public final class Reply {
    private Reply() {
    }

    public static JSONObject ok() {
        return ok(null);
    }

    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", 1);
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", 0);
        o.put("msg", msg);
        return o;
    }

    /** Paged reply: every match on page 1 with total = their count, an empty resultList for later pages. */
    public static JSONObject page(Request r, List<?> all) {
        JSONObject data = new JSONObject(true);
        data.put("total", all.size());
        data.put("resultList", r.intParam("page", 1) > 1 ? new JSONArray() : all);
        return ok(data);
    }

    /**
     * Date groups [{date:"yyyy-MM-dd", list:[row(record)…]}], newest first, from records that carry
     * createTime "yyyy-MM-dd HH:mm:ss" (Store.now()); records of equal time keep the later stored first.
     */
    public static JSONArray byDate(List<JSONObject> records, Function<JSONObject, Object> row) {
        List<JSONObject> sorted = new ArrayList<>(records);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
        JSONArray groups = new JSONArray();
        JSONObject group = null;
        for (JSONObject record : sorted) {
            String date = record.getString("createTime").substring(0, 10);
            if (group == null || !date.equals(group.getString("date"))) {
                group = new JSONObject(true);
                group.put("date", date);
                group.put("list", new JSONArray());
                groups.add(group);
            }
            group.getJSONArray("list").add(row.apply(record));
        }
        return groups;
    }
}
