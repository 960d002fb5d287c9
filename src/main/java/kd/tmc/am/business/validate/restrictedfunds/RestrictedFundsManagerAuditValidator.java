/*
 * Checks release bills at audit. The audit fails when another unaudited release bill from the same
 * source exists, or when the source bill's unrestrictedamt is below this bill's
 * thistimeunblockamt. Failures throw KDBizException, which stops the whole batch at the first
 * failing bill instead of collecting an error for each bill.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RestrictedFundsManagerAuditValidator extends AbstractValidator {
    @Override
    public void validate() {
        QFilter[] filters;
        DynamicObject result;
        String srcBillNo;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            srcBillNo = dyObj.getString("srcbillno");
            // 判断是否存在未审核的下游解除受限单据
            filters = new QFilter[]{new QFilter("srcbillno", "=", srcBillNo),
                    new QFilter("billstatus", "<>", "C"),
                    new QFilter("businesstype", "=", "2"),
                    new QFilter("id", "not in", dyObj.getPkValue())};
            // The id exclusion keeps the bill being audited from matching itself, and any non-null
            // result is treated as a conflict.
            result = BusinessDataServiceHelper.loadSingleFromCache("am_restrictedfundsmanager", filters);
            if (null != result) {
                // 审核失败，存在下游解除受限单据正在被编辑。
                throw new KDBizException(ResManager.loadKDString("审核失败，存在下游解除受限单据正在被编辑。", "RestrictedFundsManager_4", "tmc-am-business", new Object[0]));
            }
            // The source bill is looked up by its bill number, and if no such bill is found the
            // amount check is skipped.
            filters = new QFilter[]{new QFilter("billno", "=", srcBillNo)};
            result = BusinessDataServiceHelper.loadSingle("am_restrictedfundsmanager", "unrestrictedamt", filters);
            if (result != null) {
                BigDecimal dbUnrestrictedAmt = result.getBigDecimal("unrestrictedamt");
                BigDecimal thisUnrestrictedAmt = dyObj.getBigDecimal("thistimeunblockamt");
                // Example: a source unrestrictedamt of 1000 against this bill's 1200 gives -200,
                // so the audit throws; 1000 against 1000 gives 0 and passes.
                if (dbUnrestrictedAmt.subtract(thisUnrestrictedAmt).floatValue()<0) {
                    // 审核失败，来源单据已经被编辑。
                    throw new KDBizException(ResManager.loadKDString("审核失败，来源单据已经被编辑。", "RestrictedFundsManager_3", "tmc-am-business", new Object[0]));
                }
            }

        }
    }
}
