// Stand-in for the platform's kd.bos API: a filter condition, evaluated for real on the store's records.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import devkit.Store;
import devkit.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class QFilter {
    private final String property;
    private final String operator;
    private final Object value;
    /** conditions joined later: {"and"|"or", QFilter}, applied left to right */
    private final List<Object[]> joins = new ArrayList<>();

    public QFilter(String property, String operator, Object value) {
        this.property = property.trim();
        this.operator = operator.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String operator, Object value) {
        return and(new QFilter(property, operator, value));
    }

    public QFilter and(QFilter other) {
        joins.add(new Object[]{"and", other});
        return this;
    }

    public QFilter or(String property, String operator, Object value) {
        return or(new QFilter(property, operator, value));
    }

    public QFilter or(QFilter other) {
        joins.add(new Object[]{"or", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObjectType type, Map<String, Object> raw, Map<String, Map<String, Object>> bindings) {
        boolean result = matches(Store.resolve(type, raw, property, bindings));
        for (Object[] join : joins) {
            boolean next = ((QFilter) join[1]).test(type, raw, bindings);
            result = "and".equals(join[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObjectType type, Map<String, Object> raw,
                                  Map<String, Map<String, Object>> bindings) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(type, raw, bindings)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matches(List<Object> values) {
        if (values.isEmpty()) {
            values = Collections.singletonList(null);
        }
        for (Object v : values) {
            if (matchOne(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchOne(Object v) {
        switch (operator) {
            case "=":
                return Values.compare(v, value) == 0;
            case "!=":
            case "<>":
                return Values.compare(v, value) != 0;
            case ">":
                return v != null && Values.compare(v, value) > 0;
            case ">=":
                return v != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && Values.compare(v, value) <= 0;
            case "in":
                return inList(v);
            case "not in":
                return !inList(v);
            case "like":
                // Only % works as a wildcard here, and the whole text must match; an underscore is
                // taken literally, unlike SQL LIKE, where it stands for any one character.
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q");
                return v != null && Pattern.matches(regex, v.toString());
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("不支持的过滤符：" + operator);
        }
    }

    private boolean inList(Object v) {
        Collection<?> list;
        if (value instanceof Collection) {
            list = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            list = Arrays.asList((Object[]) value);
        } else {
            list = Collections.singletonList(value);
        }
        for (Object x : list) {
            if (Values.compare(v, x) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return property + " " + operator + " " + value + (joins.isEmpty() ? "" : " " + joins.size() + " more");
    }
}
