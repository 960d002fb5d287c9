/*
 * Rejects saving a proxy inquiry account when another enabled record already uses the same bank
 * account and currency. The error message names the account number and the currency name. Records
 * with no bank account are not checked.
 */
package kd.tmc.am.business.validate.proxyaccount;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;

public class ProxyAccountSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject proxyAccount = dataEntity.getDataEntity();
            DynamicObject bankAcctObj = proxyAccount.getDynamicObject("bankacct");
            if (bankAcctObj != null) {
                long bankAcctId = (Long) bankAcctObj.getPkValue();
                String bankAcctNumber = bankAcctObj.getString("bankaccountnumber");
                DynamicObject currencyObj = proxyAccount.getDynamicObject("currency");
                // This branch requires a currency, because its key and name are read without a
                // null check.
                long currencyId = (Long) currencyObj.getPkValue();
                String currencyName = currencyObj.getString("name");
                // 判断该账号+币种相同下是否存在有效的代理查询账号，若存在提示保存失败并给出提示
                QFilter qFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
                qFilter.and("bankacct", "=", bankAcctId);
                qFilter.and("currency", "=", currencyId);
                // Excluding this record's own id lets an existing record be saved again without
                // matching itself.
                qFilter.and("id", "!=", proxyAccount.getPkValue());
                DynamicObjectCollection resultDt = QueryServiceHelper.query(
                    "am_proxyinquiryaccount",
                    "id",
                    qFilter.toArray(),
                    null);
                // A match adds one error for this record, and the loop continues with the
                // remaining records.
                if (resultDt.size() > 0) {
                    addErrorMessage(dataEntity,
                        String.format(
                            ResManager.loadKDString("%1$s + %2$s 已存在可用代理查询账号，请勿重复维护。",
                                "ProxyAccountSaveValidator_0",
                                "tmc-am-business",
                                new Object[0]),
                            bankAcctNumber,
                            currencyName));
                }
            }
        }
    }
}
