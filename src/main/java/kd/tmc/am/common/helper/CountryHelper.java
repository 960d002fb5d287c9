/*
 * Identifies China by the country number CN, both for a loaded country object, where null gives
 * false, and as a query filter.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CountryHelper {
    private static final String CHINA = "CN";

    public static boolean isChina(DynamicObject country) {
        return country != null && CHINA.equals(country.getString("number"));
    }

    public static QFilter getChinaFilter() {
        return new QFilter("number", "=", CHINA);
    }
}
