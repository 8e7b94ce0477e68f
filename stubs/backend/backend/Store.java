// Stand-in for the app's HTTP backend (the real server cannot be had): all the server's state.
// Tables are the seed file's top-level arrays (users, positions, companies, inspections, materials,
// boxes, orders, …) as fastjson objects; an area creates its own tables (pallets, tasks, …) on first
// use through table(name). Login tokens and uploaded files live here too.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final String UPLOAD = "/upload/";

    public final JSONObject db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Path uploadDir;
    private int seq = 1000;

    private Store(JSONObject db, Path uploadDir) {
        this.db = db;
        this.uploadDir = uploadDir;
    }

    static Store load(String seedPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(seed, Feature.OrderedField), Files.createTempDirectory("backend-upload"));
    }

    /** The named table, created empty when the seed has none. */
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    public List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : table(table)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    /** First row whose key equals value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject row : rows(table)) {
            if (String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** A new id, unique over all tables (seed ids stay below 1000). */
    public int nextId() {
        return ++seq;
    }

    public String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return token;
    }

    public JSONObject userByToken(String token) {
        return find("users", "id", tokens.get(token));
    }

    /** Keeps an uploaded file and returns the path it is served at, e.g. "/upload/1003_a.jpg". */
    public String saveFile(String fileName, byte[] data) throws IOException {
        String name = nextId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploadDir.resolve(name), data);
        return UPLOAD + name;
    }

    /** The stored file behind a served path, or null. */
    Path file(String path) {
        Path p = uploadDir.resolve(path.substring(UPLOAD.length())).normalize();
        return p.startsWith(uploadDir) && Files.isRegularFile(p) ? p : null;
    }

    /** Time text "yyyy-MM-dd HH:mm:ss" as records keep it in createTime. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
