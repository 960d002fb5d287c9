/*
 * Scheduled task that lifts fund restrictions once their estimated lift date arrives. It queries
 * restricted-funds bills with billstatus "C", businesstype "1" and isautolift set, whose
 * estimatedliftdate lies between two bounds DateUtils derives from the current date. From these it
 * keeps bills that are fully restricted and not yet lifted, or that still show a positive
 * unrestricted amount. The kept bill ids are passed to the "pushandsave" operation, and a failure
 * is only logged, not thrown.
 */
package kd.tmc.am.business.task.restrictedfunds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * description: 定时任务，到期自动解除资金受限
 */
public class AutoLiftRestrictedFunds extends AbstractTask {

    private static final Log logger = LogFactory.getLog(AutoLiftRestrictedFunds.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The request context and parameter map are ignored; every run uses the same fixed
        // filters.
        executeMethod();
    }

    private void executeMethod() {
        logger.info("到期自动解除资金受限开始...");
        List<QFilter> qFilterList = new ArrayList<>(0);
        qFilterList.add(new QFilter("billstatus", "=", "C"));
        qFilterList.add(new QFilter("businesstype", "=", "1"));
        qFilterList.add(new QFilter("isautolift", "=", "1"));
        Date today = new Date();
        // Together with the next filter, this bounds estimatedliftdate on both sides using two
        // formatted values of today, so only bills due on the current run's date window are
        // picked.
        qFilterList.add(new QFilter("estimatedliftdate", "<=", DateUtils.getDataFormat(today, false)));
        qFilterList.add(new QFilter("estimatedliftdate", ">=", DateUtils.getDataFormat(today, true)));
        DynamicObjectCollection bills = QueryServiceHelper.query("am_restrictedfundsmanager", "id,unrestrictedamt,isallrestricted,actualliftdate",
                qFilterList.toArray(new QFilter[0]));
        if (bills != null && bills.size() > 0) {
            List<Long> billIds = new ArrayList<>(2);
            for (DynamicObject bill : bills) {
                BigDecimal unRestrictedAmt = bill.getBigDecimal("unrestrictedamt");
                long billId = bill.getLong("id");
                boolean isAllRestricted = bill.getBoolean("isallrestricted");
                Date actualLiftDate = bill.getDate("actualliftdate");
                // 全部受限且尚未解除，或仍有未解除金额
                if (isAllRestricted && actualLiftDate == null) {
                    billIds.add(billId);
                } else if (unRestrictedAmt.compareTo(BigDecimal.ZERO) > 0) {
                    billIds.add(billId);
                }

            }
            // The operation is invoked even if no bill qualified, in which case billIds is empty.
            OperateOption option = OperateOption.create();
            OperationResult operationResult = OperationServiceHelper.executeOperate("pushandsave",
                    "am_restrictedfundsmanager", billIds.toArray(), option);
            // A failed operation only writes its message to the info log, so the scheduler sees
            // the task as finished normally.
            if (!operationResult.isSuccess()) {
                logger.info(operationResult.getMessage());
            }
        }
        logger.info("到期自动解除资金受限结束...");
    }
}
