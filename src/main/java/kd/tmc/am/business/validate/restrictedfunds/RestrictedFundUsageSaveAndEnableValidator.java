/*
 * A validator whose validate method adds no errors. The selector still loads the usage field, and
 * a private helper reads usage numbers from enabled tda_positionaccset rows.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BaseEnableEnum;

public class RestrictedFundUsageSaveAndEnableValidator extends AbstractTmcBizOppValidator {
    /**
     * Key used to read the selected usage.number column back from each row of the data set.
     */
    private static final String USAGE_NUMBER = "usage.number";

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("usage");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
    }

    /**
     * Collects the usage numbers into a HashSet, so a number found on several enabled rows appears
     * only once. When no enabled row exists, the set is empty.
     */
    private Set<String> getUsageNumberSet() {
        DataSet positionUsageSet = QueryServiceHelper.queryDataSet("positionUsage", "tda_positionaccset", "usage.number, enable", new QFilter[]{new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue())}, null);
        Iterator<Row> it = positionUsageSet.iterator();
        Set<String> usageNumberSet = new HashSet<>();
        while (it.hasNext()) {
            Row row = it.next();
            String usageNumber = row.getString(USAGE_NUMBER);
            usageNumberSet.add(usageNumber);
        }
        return usageNumberSet;
    }
}
