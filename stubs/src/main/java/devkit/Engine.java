// Platform stand-in runtime: the operation engine. Looks up (entity, op key) in operations.json, runs the validators,
// then in one transaction the services, the op type's own effect and beforeCommit; afterProcess after the commit.
package devkit;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;

public class Engine {
    private static JSONObject registry;
    /** the objects of the operations running now; a nested one that fails is logged, as its caller may not report it */
    private static final Deque<DynamicObject[]> RUNNING = new ArrayDeque<>();

    private static synchronized JSONObject registry() {
        if (registry == null) {
            registry = Meta.resource("/operations.json");
        }
        return registry;
    }

    public static DynamicObject[] load(String entity, Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks == null ? new Object[0] : pks) {
            DynamicObject row = Store.load(entity, pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static OperationResult run(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        RUNNING.push(objs == null ? new DynamicObject[0] : objs);
        try {
            OperationResult result = execute(opKey, entity, objs, option);
            if (!result.isSuccess() && RUNNING.size() > 1) {
                System.err.println("[INFO] " + entity + "/" + opKey + ": " + result);
            }
            return result;
        } finally {
            RUNNING.pop();
        }
    }

    /** a field the platform changes on stored records, and on the copies the running operations hold (so that their
     * own save keeps it) */
    public static void change(String entity, Collection<Long> ids, String field, Object value) {
        String table = Meta.type(entity).getTable();
        for (Long id : ids) {
            DynamicObject stored = Store.load(entity, id);
            if (stored != null) {
                stored.set(field, value);
                Store.save(stored);
            }
            for (DynamicObject[] objs : RUNNING) {
                for (DynamicObject obj : objs) {
                    if (Meta.type(obj.getDataEntityType().getName()).getTable().equals(table) && id.equals(Values.toLong(obj.getPkValue()))) {
                        obj.set(field, value);
                    }
                }
            }
        }
    }

    private static OperationResult execute(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        JSONObject ops = registry().getJSONObject(entity);
        JSONObject op = ops == null ? null : ops.getJSONObject(opKey);
        if (op == null) {
            return fail(result, "实体" + entity + "未注册操作" + opKey);
        }
        if (objs == null || objs.length == 0) {
            return fail(result, "请选择要执行的数据。");
        }
        option = option == null ? OperateOption.create() : option;
        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (DynamicObject obj : objs) {
            rows.add(new ExtendedDataEntity(obj));
        }
        List<ExtendedDataEntity> failed = new ArrayList<>();
        for (String name : strings(op, "validators")) {
            AbstractValidator validator = create(name);
            validator.initialize(rows.toArray(new ExtendedDataEntity[0]), option, opKey, entity);
            try {
                validator.validate();
            } catch (RuntimeException e) {
                for (ExtendedDataEntity row : rows) {
                    error(result, failed, row, String.valueOf(e.getMessage()));
                }
            }
            for (Object[] err : validator.getErrors()) {
                error(result, failed, (ExtendedDataEntity) err[0], (String) err[1]);
            }
        }
        rows.removeAll(failed);
        if (rows.isEmpty()) {
            result.setSuccess(false);
            return result;
        }
        DynamicObject[] data = rows.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        List<AbstractTmcBizOppService> services = new ArrayList<>();
        for (String name : strings(op, "services")) {
            AbstractTmcBizOppService service = create(name);
            service.setOperationResult(result);
            service.setOperationVariable(option.getVariables());
            services.add(service);
        }
        List<Object> pks = result.getSuccessPkIds();
        Map<String, TreeMap<Long, Map<String, Object>>> snapshot = Store.snapshot();
        try {
            before(op, entity, data);
            for (AbstractTmcBizOppService service : services) {
                service.process(data);
            }
            effect(op, opKey, entity, data);
            for (AbstractTmcBizOppService service : services) {
                service.beforeCommit(data);
            }
        } catch (RuntimeException e) {
            Store.restore(snapshot);
            for (AbstractTmcBizOppService service : services) {
                service.handlerException(data);
            }
            return fail(result, String.valueOf(e.getMessage()));
        }
        if (result.getSuccessPkIds() == pks && pks.isEmpty()) {
            for (DynamicObject obj : data) {
                pks.add(obj.getPkValue());
            }
        }
        try {
            for (AbstractTmcBizOppService service : services) {
                service.afterProcess(data);
            }
        } catch (RuntimeException e) {
            return fail(result, String.valueOf(e.getMessage()));
        }
        result.setSuccess(failed.isEmpty() && result.getAllErrorInfo().isEmpty());
        return result;
    }

    /** status ops set their field before the services run (the services see the new status) */
    private static void before(JSONObject op, String entity, DynamicObject[] data) {
        String type = op.getString("type");
        MainEntityType meta = Meta.type(entity);
        String status = meta.getProperty("billstatus") != null ? "billstatus" : meta.getProperty("status") != null ? "status" : null;
        for (DynamicObject obj : data) {
            switch (type) {
                case "submit":
                case "unsubmit":
                case "audit":
                case "unaudit":
                    if (status != null) {
                        obj.set(status, "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : "A");
                    }
                    if (meta.getProperty("auditdate") != null) {
                        obj.set("auditdate", "audit".equals(type) ? new Date() : null);
                    }
                    break;
                case "enable":
                case "disable":
                    obj.set("enable", "enable".equals(type) ? "1" : "0");
                    break;
                default:
            }
        }
    }

    /** the op type's own effect after the services: persist, delete or push */
    private static void effect(JSONObject op, String opKey, String entity, DynamicObject[] data) {
        switch (op.getString("type")) {
            case "save":
            case "submit":
            case "unsubmit":
            case "enable":
            case "disable":
                SaveServiceHelper.save(data);
                break;
            case "audit":
            case "unaudit":
                SaveServiceHelper.save(data);
                writeBack(entity, "unaudit".equals(op.getString("type")), data);
                break;
            case "delete":
                DeleteServiceHelper.delete(Meta.type(entity), data);
                break;
            case "push":
                push(op, entity, data);
                break;
            case "donothing":
                break;
            default:
                throw new IllegalStateException("unknown op type " + op.getString("type") + " of " + entity + "/" + opKey);
        }
    }

    /** the convert rule: one target bill per source that meets the rule's condition, fields from the map ("=x" is the
     * constant x), then afterConvert and the target's save */
    private static void push(JSONObject op, String entity, DynamicObject[] data) {
        MainEntityType target = Meta.type(op.getString("target"));
        JSONObject condition = op.getJSONObject("condition");
        if (condition != null) {
            data = java.util.Arrays.stream(data).filter(src -> meets(condition, src)).toArray(DynamicObject[]::new);
            if (data.length == 0) {
                return;
            }
        }
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        for (DynamicObject src : data) {
            DynamicObject bill = new DynamicObject(target);
            for (Map.Entry<String, Object> f : op.getJSONObject("map").entrySet()) {
                String from = f.getValue().toString();
                bill.set(f.getKey(), from.startsWith("=") ? from.substring(1) : src.get(from));
            }
            set.add(new ExtendedDataEntity(bill));
            targets.add(bill);
        }
        if (op.containsKey("plugin")) {
            AbstractConvertPlugIn plugin = create(op.getString("plugin"));
            plugin.setTgtMainType(target);
            plugin.afterConvert(new AfterConvertEventArgs(set));
        }
        DynamicObject[] bills = targets.toArray(new DynamicObject[0]);
        JSONObject targetOps = registry().getJSONObject(target.getName());
        if (targetOps != null && targetOps.containsKey("save")) {
            OperationResult saved = run("save", target.getName(), bills, OperateOption.create());
            if (!saved.isSuccess()) {
                StringBuilder msg = new StringBuilder();
                saved.getAllErrorInfo().forEach(e -> msg.append(e.getMessage()));
                throw new KDBizException(msg.length() > 0 ? msg.toString() : saved.getMessage());
            }
        } else {
            SaveServiceHelper.save(bills);
        }
        for (int i = 0; i < data.length; i++) {
            DynamicObject link = new DynamicObject(Meta.type("botp_link"));
            link.set("srcentity", entity);
            link.set("srcid", data[i].getPkValue());
            link.set("tgtentity", target.getName());
            link.set("tgtid", bills[i].getPkValue());
            Store.save(link);
        }
    }

    /** the convert rule's write-back, given on the target's audit op: auditing a bill that meets the condition takes
     * its amount off the source's (the source found by the link fields, target field → source field) and sets the
     * source's date to the audit day when the source's flag is on or nothing of the amount is left; unaudit undoes both */
    private static void writeBack(String entity, boolean undo, DynamicObject[] data) {
        JSONObject audit = registry().getJSONObject(entity).getJSONObject("audit");
        JSONObject rule = audit == null ? null : audit.getJSONObject("writeback");
        if (rule == null) {
            return;
        }
        String source = rule.getString("source");
        List<String> link = rule.getJSONArray("link").toJavaList(String.class);
        List<String> amount = rule.getJSONArray("subtract").toJavaList(String.class);
        for (DynamicObject bill : data) {
            if (!meets(rule.getJSONObject("condition"), bill)) {
                continue;
            }
            for (DynamicObject src : Query.load(source, new QFilter[]{new QFilter(link.get(1), "=", bill.get(link.get(0)))})) {
                BigDecimal taken = bill.getBigDecimal(amount.get(0));
                BigDecimal left = src.getBigDecimal(amount.get(1)).add(undo ? taken : taken.negate());
                src.set(amount.get(1), left);
                boolean done = !undo && (src.getBoolean(rule.getString("dateflag")) || left.signum() <= 0);
                src.set(rule.getString("date"), done ? DateUtils.getDataFormat(new Date(), true) : null);
                Store.save(src);
            }
        }
    }

    private static boolean meets(JSONObject condition, DynamicObject obj) {
        return condition == null || condition.entrySet().stream()
                .allMatch(c -> Values.compare(obj.get(c.getKey()), c.getValue()) == 0);
    }

    private static void error(OperationResult result, List<ExtendedDataEntity> failed, ExtendedDataEntity row, String message) {
        result.getAllErrorInfo().add(new OperateErrorInfo(row.getDataEntity().getPkValue(), message));
        if (!failed.contains(row)) {
            failed.add(row);
        }
    }

    private static OperationResult fail(OperationResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        result.getAllErrorInfo().add(new OperateErrorInfo(null, message));
        return result;
    }

    private static List<String> strings(JSONObject op, String key) {
        return op.containsKey(key) ? op.getJSONArray(key).toJavaList(String.class) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
