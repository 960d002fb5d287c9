/*
 * Guards saving of restricted-funds bills. For every bill it throws if the source increase bill
 * (businesstype 1) is still outside status C, or if another release bill (businesstype 2) from the
 * same source is outside status C. For an increase bill it then looks for other increase bills on
 * the same bank account that overlap this bill's restricted date. A fully restricted one always
 * blocks, and any one blocks when this bill is itself fully restricted. Each failure throws
 * KDBizException, which ends validation of the batch.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class RestrictedFundsManagerSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        QFilter[] filters;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String srcBillNo = dyObj.getString("srcbillno");
            String businessType = dyObj.getString("businesstype");

            // 判断上游增加受限单据是否仍处于未审核状态
            boolean exists = Boolean.FALSE;
            // Matches the bill named in srcbillno only if it is an increase bill whose status is
            // not C.
            filters = new QFilter[]{new QFilter("billno", "=", srcBillNo),
                    new QFilter("billstatus", "<>", "C"),
                    new QFilter("businesstype", "=", "1")};// 类型为增加
            exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
            if (exists) {
                // 保存失败，上游资金受限单据正在被编辑。
                throw new KDBizException(ResManager.loadKDString("保存失败，上游资金受限单据正在被编辑。", "RestrictedFundsManager_5", "tmc-am-business", new Object[0]));
            }

            // 判断是否存在其他未审核的下游解除受限单据
            filters = new QFilter[]{new QFilter("srcbillno", "=", srcBillNo),
                    new QFilter("billstatus", "<>", "C"),
                    new QFilter("businesstype", "=", "2"),
                    new QFilter("id", "not in", dyObj.getPkValue())};// 类型为解除
            // Excluding this bill's id lets an existing release bill be saved again without
            // conflicting with itself.
            exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
            if (exists) {
                // 保存失败，存在下游解除受限单据正在被编辑。
                throw new KDBizException(ResManager.loadKDString("保存失败，存在下游解除受限单据正在被编辑。", "RestrictedFundsManager_2", "tmc-am-business", new Object[0]));
            }


            if (businessType.equalsIgnoreCase("1")) {
                DynamicObject bankAcctDo = dyObj.getDynamicObject("bankacct");
                Date restrictedDate = dyObj.getDate("restricteddate");
                restrictedDate = DateUtils.getDataFormat(restrictedDate, false);
                Long bankAcctId = Long.parseLong(bankAcctDo.getPkValue().toString());
                QFilter dateFilter = new QFilter("actualliftdate", "is null", null);
                // An existing bill overlaps when it has no actual lift date or was lifted after
                // this bill's normalized restricted date. Example: with a restricted date on the
                // 10th, a bill lifted on the 5th is ignored, while one lifted on the 15th or not
                // lifted at all counts.
                dateFilter.or("actualliftdate", ">", restrictedDate);
                // These overlap checks do not filter on billstatus, so overlapping bills count
                // whatever their status.
                filters = new QFilter[]{
                        new QFilter("businesstype", "=", "1"),
                        new QFilter("isallrestricted", "=", "1"),
                        new QFilter("bankacct", "=", bankAcctId),
                        dateFilter,
                        new QFilter("id", "not in", dyObj.getPkValue())};
                exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
                if (exists) {
                    // 保存失败，当前银行账户已经存在【是否全部受限 = 是】的增加受限单据。
                    throw new KDBizException(ResManager.loadKDString("保存失败，当前银行账户已经存在【是否全部受限 = 是】的增加受限单据。", "RestrictedFundsManager_6", "tmc-am-business", new Object[0]));
                }
                boolean thisIsAllRestricted = dyObj.getBoolean("isallrestricted");

                // This query drops the isallrestricted condition, so any overlapping increase bill
                // on the account blocks a new fully restricted one.
                if (thisIsAllRestricted) {
                    filters = new QFilter[]{
                            dateFilter,
                            new QFilter("businesstype", "=", "1"),
                            new QFilter("bankacct", "=", bankAcctId),
                            new QFilter("id", "not in", dyObj.getPkValue())};
                    exists = QueryServiceHelper.exists("am_restrictedfundsmanager", filters);
                    if (exists) {
                        // 保存失败，当前银行账户已经存在增加受限单据，不能再新增全部受限单据。
                        throw new KDBizException(ResManager.loadKDString("保存失败，当前银行账户已经存在增加受限单据，不能再新增全部受限单据。", "RestrictedFundsManager_7", "tmc-am-business", new Object[0]));
                    }
                }
            }

        }
    }
}
