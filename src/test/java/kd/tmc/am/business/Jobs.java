/*
 * Test helper that builds the data for each test and runs real operations on it. load parses the
 * base resource, merges each JSON part into it by record id and hands the result to
 * DataFile.loadJson. Call load first, then use op, start, get and all. op turns comma-separated
 * ids and "k=v" strings into a pk list and an OperateOption, then runs the operation on DataFile's
 * objects. start sends the same loaded data through Start's command line. get and all read back
 * what operations stored through Store, and ok and errors turn an OperationResult into assertions
 * or readable text.
 */
package kd.tmc.am.business;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import devkit.DataFile;
import devkit.Start;
import devkit.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Test helper: loads base.json plus a test's own records the way the start loads a data file, and runs jobs. */
public final class Jobs {

    private Jobs() {
    }

    /** base.json with the given JSON parts merged in (records of the same id replaced, others added) */
    public static void load(String... parts) {
        // The base is parsed again on every call, so the JSON handed to DataFile holds only
        // base.json plus this call's parts, never parts from an earlier load.
        JSONObject data = JSON.parseObject(resource("/base.json"));
        for (String part : parts) {
            // Single quotes become double quotes so tests can write JSON inside Java strings,
            // which also means a value can never contain a literal apostrophe.
            merge(data, JSON.parseObject(part.replace('\'', '"')));
        }
        DataFile.loadJson(data.toJSONString());
    }

    private static void merge(JSONObject data, JSONObject add) {
        for (Map.Entry<String, Object> e : add.entrySet()) {
            // Only when both sides hold arrays under the same key, other than "sql", are rows
            // merged by id. Any other key, including an object such as "input", replaces or adds
            // the whole value. Example: base [{id:1},{id:2}] plus part [{id:2,x},{id:3}] gives
            // [{id:1},{id:2,x},{id:3}], with the replaced row moved to the end.
            if (e.getValue() instanceof JSONArray && data.get(e.getKey()) instanceof JSONArray && !"sql".equals(e.getKey())) {
                JSONArray rows = data.getJSONArray(e.getKey());
                for (Object row : (JSONArray) e.getValue()) {
                    // Every element of a merged array must be a JSON object, or this cast throws
                    // ClassCastException.
                    Object id = ((JSONObject) row).get("id");
                    // A row without an id never matches, so it is simply appended. This is how
                    // id-less "parameters" rows are added next to the base ones.
                    rows.removeIf(r -> id != null && id.equals(((JSONObject) r).get("id")));
                    rows.add(row);
                }
            } else {
                data.put(e.getKey(), e.getValue());
            }
        }
    }

    /** runs an operation on the records (edited copies from "input" where given), variables as "k=v" */
    public static OperationResult op(String entity, String opKey, String ids, String... variables) {
        List<Long> pks = new ArrayList<>();
        // Ids must be plain digits separated by bare commas. A space or an empty id makes
        // Long.valueOf throw NumberFormatException.
        for (String id : ids.split(",")) {
            pks.add(Long.valueOf(id));
        }
        OperateOption option = OperateOption.create();
        for (String v : variables) {
            // The limit of 2 keeps any later '=' inside the value. A variable with no '=' at all
            // throws ArrayIndexOutOfBoundsException at kv[1].
            String[] kv = v.split("=", 2);
            option.setVariableValue(kv[0], kv[1]);
        }
        return OperationServiceHelper.executeOperate(opKey, entity, DataFile.objects(entity, pks), option);
    }

    /** the start's report of one action on the loaded data */
    public static String start(String... action) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(action));
        // The word "data" goes in front of the caller's words. For example, start("op", "x",
        // "save", "1") runs Start with data op x save 1.
        args.add(0, "data");
        return Start.run(args.toArray(new String[0]));
    }

    public static DynamicObject get(String entity, long id) {
        return Store.load(entity, id);
    }

    public static List<DynamicObject> all(String entity) {
        // The result follows the iteration order of the entity's table, and some tests pick a
        // record by its position in that order.
        return Store.loadAll(entity, Store.table(entity).values());
    }

    /** the operation succeeded (the failure message lists its errors) */
    public static OperationResult ok(OperationResult result) {
        // The message supplier is only evaluated when the assertion fails.
        org.junit.jupiter.api.Assertions.assertTrue(result.isSuccess(), () -> errors(result));
        return result;
    }

    public static String errors(OperationResult result) {
        StringBuilder s = new StringBuilder();
        // Each error message goes on its own line, and a result with no errors gives an empty
        // string.
        for (OperateErrorInfo e : result.getAllErrorInfo()) {
            s.append(e.getMessage()).append('\n');
        }
        return s.toString();
    }

    static String resource(String name) {
        // The leading slash looks the resource up from the classpath root.
        try (InputStream in = Jobs.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException is wrapped so that load needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
