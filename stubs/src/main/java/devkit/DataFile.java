// Platform stand-in runtime: loads a JSON data file into the store (records by entity, "input" copies for operations,
// "parameters", "context", "sql").
package devkit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class DataFile {
    private static JSONObject input = new JSONObject();

    public static void load(String path) {
        try {
            loadJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + path, e);
        }
    }

    public static void loadJson(String text) {
        JSONObject data = JSON.parseObject(text);
        Store.clear();
        DB.reset();
        Outside.clear();
        TmcParameterHelper.clear();
        JSONObject context = data.containsKey("context") ? data.getJSONObject("context") : new JSONObject();
        RequestContext ctx = new RequestContext();
        ctx.setUserId(context.getLongValue("user"));
        ctx.setOrgId(context.getLongValue("org"));
        ctx.setTenantId(context.getString("tenant") == null ? "" : context.getString("tenant"));
        ctx.setAccountId(context.getString("account") == null ? "" : context.getString("account"));
        RequestContext.set(ctx);
        TmcOrgDataHelper.setAuthorizedOrgIds(context.containsKey("authorizedorgs")
                ? context.getJSONArray("authorizedorgs").toJavaList(Long.class) : null);
        input = data.containsKey("input") ? data.getJSONObject("input") : new JSONObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            switch (entry.getKey()) {
                case "context":
                case "input":
                case "sql":
                    break;
                case "parameters":
                    for (Object p : (JSONArray) entry.getValue()) {
                        JSONObject param = (JSONObject) p;
                        TmcParameterHelper.setAppParameter(param.getString("app"), param.getLongValue("org"),
                                param.getString("key"), param.get("value"));
                    }
                    break;
                default:
                    for (Object record : (JSONArray) entry.getValue()) {
                        Store.save(toObject(entry.getKey(), (JSONObject) record));
                    }
            }
        }
        if (data.containsKey("sql")) {
            for (Object sql : data.getJSONArray("sql")) {
                DB.execute(null, sql.toString());
            }
            DB.touched().clear();
        }
    }

    /** the objects an operation runs on: the edited copy from "input" where there is one, else the stored record */
    public static DynamicObject[] objects(String entity, List<Long> ids) {
        List<DynamicObject> objects = new ArrayList<>();
        JSONArray edited = input.getJSONArray(entity);
        for (Long id : ids) {
            DynamicObject obj = null;
            for (int i = 0; edited != null && i < edited.size(); i++) {
                if (id.equals(edited.getJSONObject(i).getLong("id"))) {
                    obj = toObject(entity, edited.getJSONObject(i));
                    obj.setFromDatabase(Store.table(entity).containsKey(id));
                }
            }
            obj = obj != null ? obj : Store.load(entity, id);
            if (obj != null) {
                objects.add(obj);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject toObject(String entity, JSONObject record) {
        DynamicObject obj = new DynamicObject(Meta.type(entity));
        fill(obj, record);
        return obj;
    }

    private static void fill(DynamicObject obj, JSONObject record) {
        DynamicObjectType type = obj.getDataEntityType();
        for (Map.Entry<String, Object> f : record.entrySet()) {
            DynamicProperty p = type.getProperty(f.getKey());
            String kind = p == null ? "" : p.getKind();
            if ("entry".equals(kind)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object row : (JSONArray) f.getValue()) {
                    DynamicObject entryRow = rows.addNew();
                    entryRow.set("seq", rows.size());
                    fill(entryRow, (JSONObject) row);
                }
            } else if ("mref".equals(kind)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object id : (JSONArray) f.getValue()) {
                    rows.addNew().set("fbasedataid", id);
                }
            } else {
                obj.set(f.getKey(), f.getValue());
            }
        }
    }
}
