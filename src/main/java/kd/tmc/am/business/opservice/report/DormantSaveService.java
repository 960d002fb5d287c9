/*
 * Saves the dormant-account report settings by writing the trade count and date range of the first
 * submitted entity into the T_AM_DORMANTSET table. The update runs in its own new transaction,
 * which is rolled back if the statement fails.
 */
package kd.tmc.am.business.opservice.report;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class DormantSaveService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Only the first entity is read; any others in the array are ignored.
        DynamicObject dataEntity = dataEntities[0];
        int tradeCount = dataEntity.getInt("tradecount");
        String datarange = dataEntity.getString("datarange");
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        if (RptDateRangeEnum.CUSTOM.getValue().equals(datarange)) {
            // A custom range carries its bounds as epoch milliseconds joined by '&', giving
            // "<custom value>&<start ms>&<end ms>", so both start and end dates must be present in
            // this case.
            datarange = datarange.concat("&").concat(String.valueOf(startDate.getTime()).concat("&").concat(String.valueOf(endDate.getTime())));
        }
        // With no WHERE clause, every row of the table gets the same two values.
        String updateStr = "UPDATE T_AM_DORMANTSET SET FTRADECOUNT =?,FDATARANGE=?";
        try (TXHandle tx = TX.requiresNew()) {
            try {
                TmcDataServiceHelper.execute(DBRouteConst.SYS, updateStr, new Object[]{tradeCount, datarange});
            } catch (Exception e) {
                // Marking rollback before rethrowing keeps the requiresNew transaction from
                // committing when the handle is closed.
                tx.markRollback();
                throw e;
            }
        }
    }
}
