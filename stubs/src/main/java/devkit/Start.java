// Platform stand-in runtime: the start. Loads a data file, does one action (or several joined by "then") and prints
// what each did:
//   <data.json> op <entity> <opKey> <id,id...> [variable=value ...]
//   <data.json> task <class> | upgrade <class> | service <method> <param.json>
package devkit;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * main loads the data file once, then splits the remaining arguments at each "then" and runs each
 * action in turn on the same store, so later actions see earlier changes. run snapshots the store
 * and dispatches on the action word. It then reports created, changed and deleted records by
 * comparing the snapshot with the current tables, followed by rows of touched DB tables, recorded
 * outside calls and rule sets. It clears calls and touched tables after each report but not rule
 * sets, so those print again after every later action. changes compares records through show,
 * which drops null, empty, false, zero and empty-list fields, so a field going from null to ""
 * shows no change.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: <data.json> op <entity> <opKey> <id,id...> [variable=value ...]"
                    + " | task <class> | upgrade <class> | service <method> <param.json>");
            return;
        }
        DataFile.load(args[0]);
        List<String> action = new ArrayList<>();
        action.add(args[0]);
        for (int i = 1; i <= args.length; i++) {
            if (i == args.length || "then".equals(args[i])) {
                System.out.println("== " + String.join(" ", action.subList(1, action.size())));
                System.out.println(run(action.toArray(new String[0])));
                action.subList(1, action.size()).clear();
            } else {
                action.add(args[i]);
            }
        }
    }

    /** does the action on the loaded data and returns the report */
    public static String run(String... args) throws Exception {
        Map<String, TreeMap<Long, Map<String, Object>>> before = Store.snapshot();
        StringBuilder out = new StringBuilder();
        switch (args[1]) {
            case "op":
                List<Long> ids = new ArrayList<>();
                for (String id : args[4].split(",")) {
                    ids.add(Long.valueOf(id.trim()));
                }
                OperateOption option = OperateOption.create();
                for (int i = 5; i < args.length; i++) {
                    String[] kv = args[i].split("=", 2);
                    option.setVariableValue(kv[0], kv.length > 1 ? kv[1] : "");
                }
                out.append("result: ").append(OperationServiceHelper.executeOperate(args[3], args[2],
                        DataFile.objects(args[2], ids), option)).append('\n');
                break;
            case "task":
                AbstractTask task = (AbstractTask) Class.forName(args[2]).getDeclaredConstructor().newInstance();
                task.execute(RequestContext.get(), new HashMap<>());
                out.append("task done: ").append(args[2]).append('\n');
                break;
            case "upgrade":
                Object upgrade = Class.forName(args[2]).getDeclaredConstructor().newInstance();
                if (upgrade instanceof IUpgradeService) {
                    out.append("result: success=").append(((IUpgradeService) upgrade)
                            .afterExecuteSqlWithResult(null, null, null, null).isSuccess()).append('\n');
                } else {
                    Method m = upgrade.getClass().getMethod("upgrade");
                    out.append("result: ").append(m.invoke(upgrade)).append('\n');
                }
                break;
            case "service":
                Map<?, ?> param = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8), Map.class);
                out.append("result: ").append(JSON.toJSONString(DispatchServiceHelper.invokeBizService("tmc", "am", "AmService",
                        args[2], param))).append('\n');
                break;
            default:
                throw new IllegalArgumentException("unknown action " + args[1]);
        }
        changes(before, Store.tables(), out);
        for (String table : DB.touched()) {
            out.append("table ").append(table).append(":\n");
            for (Map<String, Object> row : DB.query("select * from " + table)) {
                out.append("  ").append(row).append('\n');
            }
        }
        for (String call : Outside.calls()) {
            out.append("outside call: ").append(call).append('\n');
        }
        Outside.ruleSets().forEach((k, v) -> out.append("rule set ").append(k).append(": ").append(v).append('\n'));
        Outside.calls().clear();
        DB.touched().clear();
        return out.toString();
    }

    private static void changes(Map<String, TreeMap<Long, Map<String, Object>>> before,
                                Map<String, TreeMap<Long, Map<String, Object>>> after, StringBuilder out) {
        TreeSet<String> tables = new TreeSet<>(before.keySet());
        tables.addAll(after.keySet());
        for (String table : tables) {
            Map<Long, Map<String, Object>> old = before.getOrDefault(table, new TreeMap<>());
            Map<Long, Map<String, Object>> now = after.getOrDefault(table, new TreeMap<>());
            for (Map.Entry<Long, Map<String, Object>> e : now.entrySet()) {
                Map<String, Object> was = old.get(e.getKey());
                if (was == null) {
                    out.append("created ").append(table).append('#').append(e.getKey()).append(' ').append(show(e.getValue())).append('\n');
                } else if (!show(was).equals(show(e.getValue()))) {
                    out.append("changed ").append(table).append('#').append(e.getKey()).append(':');
                    for (String field : e.getValue().keySet()) {
                        if (!Objects.equals(show(was.get(field)), show(e.getValue().get(field)))) {
                            out.append(' ').append(field).append(": ").append(show(was.get(field))).append(" -> ")
                                    .append(show(e.getValue().get(field))).append(';');
                        }
                    }
                    out.append('\n');
                }
            }
            for (Long id : old.keySet()) {
                if (!now.containsKey(id)) {
                    out.append("deleted ").append(table).append('#').append(id).append('\n');
                }
            }
        }
    }

    /** a value as printed: dates formatted, empty values left out of records */
    @SuppressWarnings("unchecked")
    private static String show(Object v) {
        if (v instanceof Date) {
            return Values.format((Date) v);
        }
        if (v instanceof Map) {
            Map<String, String> m = new TreeMap<>();
            ((Map<String, Object>) v).forEach((k, x) -> {
                String s = show(x);
                if (x != null && !"".equals(x) && !Boolean.FALSE.equals(x) && !"0".equals(s) && !"[]".equals(s)) {
                    m.put(k, s);
                }
            });
            return m.toString();
        }
        if (v instanceof List) {
            List<String> l = new ArrayList<>();
            ((List<Object>) v).forEach(x -> l.add(show(x)));
            return l.toString();
        }
        return String.valueOf(v);
    }
}
