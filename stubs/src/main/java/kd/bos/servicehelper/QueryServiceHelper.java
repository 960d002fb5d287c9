// Stand-in for the platform's kd.bos API: flat query rows named by the selected paths.
package kd.bos.servicehelper;

import devkit.Query;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * orderBy is ignored here, unlike the platform, which sorts the rows by it; queryDataSet also
 * ignores algoKey and orderBy.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Query.query(entity, selectFields, filters);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Query.query(entity, selectFields, filters);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Query.find(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return DataSet.of(Query.query(entity, selectFields, filters));
    }
}
