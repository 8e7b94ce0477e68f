// Stand-in for the app's HTTP backend (the real server cannot be had): one parsed request.
// Fields come from the query string, a form-urlencoded or multipart body (file parts are stored and
// listed by part name as their served paths), or a JSON object / JSON array body. The caller is the
// user behind the raw Authorization header token.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final String token;
    public final Map<String, String> params = new HashMap<>();
    /** part name → served paths of the files sent under it, in order */
    public final Map<String, List<String>> files = new HashMap<>();
    public JSONObject json;
    public JSONArray jsonArray;
    private final Store store;

    Request(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        token = ex.getRequestHeaders().getFirst("Authorization");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"), this, store);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        } else if (text.startsWith("[")) {
            jsonArray = JSON.parseArray(text);
        } else if (text.startsWith("{")) {
            json = JSON.parseObject(text, Feature.OrderedField);
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A field from the query, form or multipart body, else a top-level value of a JSON object body. */
    public String param(String name) {
        String v = params.get(name);
        return v == null && json != null ? json.getString(name) : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Served paths of the files sent under this part name (empty when none). */
    public List<String> files(String name) {
        return files.getOrDefault(name, new ArrayList<>());
    }

    /** The logged-in caller, or null. */
    public JSONObject user() {
        return token == null ? null : store.userByToken(token);
    }

    /** The logged-in caller; replies "请先登录" when there is none. */
    public JSONObject needUser() {
        JSONObject u = user();
        if (u == null) {
            throw new Fail("请先登录");
        }
        return u;
    }
}
