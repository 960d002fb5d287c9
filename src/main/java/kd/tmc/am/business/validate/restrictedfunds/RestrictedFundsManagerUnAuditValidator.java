/*
 * Guards unaudit of restricted-funds bills. An increase bill (businesstype 1) with a bill number
 * gets an error if any release bill (businesstype 2) names it as source. A release bill gets an
 * error if a release bill from the same source was audited later. It also throws if an increase
 * bill other than its source, on the same bank account, overlaps its restricted date and is fully
 * restricted, or overlaps at all when this bill is fully restricted. The first two checks add an
 * error per bill, while the overlap checks throw KDBizException and end the batch.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class RestrictedFundsManagerUnAuditValidator extends AbstractValidator {
    @Override
    public void validate() {
        String srcBillNo;
        String billNo;
        String businessType;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();

            // 根据单据编号查找是否被下游引用了
            billNo = dyObj.getString("billno");
            srcBillNo = dyObj.getString("srcbillno");// 来源单据编号
            businessType = dyObj.getString("businesstype");
            // The release-bill lookup has no status filter, so a release bill in any status blocks
            // unaudit of its source. An increase bill with an empty bill number gets no check,
            // because the else branch handles only businesstype 2.
            if (!(billNo.isEmpty()) && businessType.equalsIgnoreCase("1")) {
                QFilter qFilter = new QFilter("srcbillno", "=", billNo);
                qFilter.and("businesstype", "=", "2");
                DynamicObjectCollection resultDt = QueryServiceHelper.query("am_restrictedfundsmanager", "id", qFilter.toArray(), null);
                if (resultDt.size() > 0) {
                    // 该受限资金已经发生解除受限业务，不能反审核
                    addErrorMessage(dataEntity, ResManager.loadKDString("该受限资金已经发生解除受限业务，不能反审核。", "RestrictedFundsManager_0", "tmc-am-business", new Object[0]));
                }

            } else if (businessType.equalsIgnoreCase("2")) {
                // 如果是解除受限单据，判断是否存在审核时间更晚的解除受限单据
                QFilter qFilter = new QFilter("srcbillno", "=", srcBillNo);
                qFilter.and("businesstype", "=", "2");
                // The comparison is strict, so release bills audited at the same time as this one
                // do not block it.
                qFilter.and("auditdate", ">", dyObj.getDate("auditdate"));
                DynamicObjectCollection resultDt = QueryServiceHelper.query("am_restrictedfundsmanager", "id", qFilter.toArray(), null);
                if (resultDt.size() > 0) {
                    // 只有最后解除受限的单据才能反审核
                    addErrorMessage(dataEntity, ResManager.loadKDString("只有最后解除受限的单据才能反审核。", "RestrictedFundsManager_1", "tmc-am-business", new Object[0]));
                }

                DynamicObject bankAcctDo = dyObj.getDynamicObject("bankacct");
                Long bankAcctId = Long.parseLong(bankAcctDo.getPkValue().toString());
                // The overlap window uses this release bill's own restricteddate, normalized the
                // same way as in the save check.
                Date restrictedDate = dyObj.getDate("restricteddate");
                restrictedDate = DateUtils.getDataFormat(restrictedDate, false);
                QFilter dateFilter = new QFilter("actualliftdate", "is null", null);
                dateFilter.or("actualliftdate", ">", restrictedDate);
                // Excluding srcBillNo keeps this bill's own source increase bill out of the
                // overlap check.
                QFilter[] filters = new QFilter[]{
                        new QFilter("businesstype", "=", "1"),
                        new QFilter("isallrestricted", "=", "1"),
                        new QFilter("bankacct", "=", bankAcctId),
                        dateFilter,
                        new QFilter("billno", "not in", srcBillNo)
                };
                boolean exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
                if (exists) {
                    // 该账户已经存在受限，不能反审核。
                    throw new KDBizException(ResManager.loadKDString("该账户已经存在受限，不能反审核。", "RestrictedFundsManager_8", "tmc-am-business", new Object[0]));
                }
                boolean thisIsAllRestricted = dyObj.getBoolean("isallrestricted");
                // As in save, a fully restricted bill is also blocked by overlapping increase
                // bills that are not fully restricted.
                if (thisIsAllRestricted) {
                    filters = new QFilter[]{
                            dateFilter,
                            new QFilter("businesstype", "=", "1"),
                            new QFilter("bankacct", "=", bankAcctId),
                            new QFilter("billno", "not in", srcBillNo)
                    };
                    exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
                    if (exists) {
                        // 该账户已经存在受限，不能反审核。
                        throw new KDBizException(ResManager.loadKDString("该账户已经存在受限，不能反审核。", "RestrictedFundsManager_8", "tmc-am-business", new Object[0]));
                    }
                }
            }
        }
    }
}
