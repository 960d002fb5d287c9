// Stand-in for the platform's kd.bos API: rows of a query or SQL result, re-iterable through copy().
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import devkit.Values;
import kd.bos.dataentity.entity.DynamicObject;

public interface DataSet extends Iterable<Row> {

    boolean isEmpty();

    DataSet copy();

    DataSet distinct();

    void close();

    static DataSet of(List<DynamicObject> objects) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : objects) {
            rows.add(o.rawValues());
        }
        return ofRows(rows);
    }

    static DataSet ofRows(List<Map<String, Object>> rows) {
        return new DataSet() {
            public boolean isEmpty() {
                return rows.isEmpty();
            }

            public DataSet copy() {
                return ofRows(rows);
            }

            public DataSet distinct() {
                return ofRows(new ArrayList<>(new LinkedHashSet<>(rows)));
            }

            public void close() {
                // rows are held in memory: nothing to release
            }

            // Each call starts a fresh pass over the same rows, so the set can be read again
            // without copy(), unlike the platform's DataSet, which can be iterated only once.
            public Iterator<Row> iterator() {
                Iterator<Map<String, Object>> it = rows.iterator();
                return new Iterator<Row>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Row next() {
                        Map<String, Object> r = it.next();
                        return new Row() {
                            public String getString(String c) {
                                Object v = r.get(c);
                                return v == null ? null : v.toString();
                            }

                            public Long getLong(String c) {
                                return Values.toLong(r.get(c));
                            }

                            public Date getDate(String c) {
                                return Values.toDate(r.get(c));
                            }
                        };
                    }
                };
            }
        };
    }
}
