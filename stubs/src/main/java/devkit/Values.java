// Platform stand-in runtime: converts values to a field's kind and compares them as the platform's filters do.
package devkit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * convert coerces a value to a property's kind: blanks become "", false, 0 or BigDecimal.ZERO, and
 * ids become Ref objects unless they are zero or null. Dates are parsed from text by length, with
 * more than ten characters read as date and time. compare reduces records and Refs to their ids.
 * When either side is null, a blank value on the other side (null, "" or numeric zero) counts as
 * equal and anything else as greater. Otherwise values compare as booleans, then dates, then
 * numbers when either side is a Number and both parse, and otherwise as text.
 */
public class Values {

    public static Object convert(DynamicProperty p, Object v) {
        return convert(p, v, p.getRefEntity());
    }

    public static Object convert(DynamicProperty p, Object v, String refEntity) {
        if (v instanceof Store.Ref && ("ref".equals(p.getKind()))) {
            return v;
        }
        switch (p.getKind()) {
            case "text":
            case "combo":
                return v == null ? "" : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue())
                        : v instanceof Date ? format((Date) v) : v.toString();
            case "bool":
                return toBoolean(v);
            case "int":
                return v == null || "".equals(v) ? 0 : toLong(v).intValue();
            case "long":
                return v == null || "".equals(v) ? 0L : toLong(v);
            case "decimal":
            case "amount":
                return v == null || "".equals(v) ? BigDecimal.ZERO : toDecimal(v);
            case "date":
                return toDate(v);
            case "ref":
                if (v == null || v instanceof DynamicObject) {
                    return v;
                }
                Long id = toLong(v);
                return id == null || id == 0 ? null : new Store.Ref(refEntity, id);
            default:
                return v;
        }
    }

    public static Long toLong(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Store.Ref) {
            return ((Store.Ref) v).id;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null) {
            return null;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s);
        }
    }

    public static String format(Date d) {
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
    }

    /** compares a stored value with a filter value: null, booleans, numbers, dates, text */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            boolean ea = isBlank(a), eb = isBlank(b);
            return ea && eb ? 0 : ea ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        BigDecimal na = number(a), nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isBlank(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Store.Ref) {
            return ((Store.Ref) v).id;
        }
        return v instanceof Character ? v.toString() : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
