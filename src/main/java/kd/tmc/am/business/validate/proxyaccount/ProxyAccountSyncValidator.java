/*
 * Refuses synchronization for any record whose bank account's bebankfunc text lacks the substring
 * proxyinquiry, and names the account number in the error.
 */
package kd.tmc.am.business.validate.proxyaccount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class ProxyAccountSyncValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds bankacct, issync, syndate and proxyinquiryaccount to the inherited selector, but
        // validate reads only bankacct.
        List<String> selector = super.getSelector();
        selector.add("bankacct");
        selector.add("issync");
        selector.add("syndate");
        selector.add("proxyinquiryaccount");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // bankacct is dereferenced without a null check, so each record must have a bank
            // account.
            String beBankFunc =
                dynamicObject.getDynamicObject("bankacct").getString("bebankfunc");
            // contains is a plain substring test, so a null or empty value fails and any text
            // holding proxyinquiry passes.
            if (beBankFunc == null || !beBankFunc.contains("proxyinquiry")) {
                addErrorMessage(dataEntity, String.format(
                    ResManager.loadKDString("%1$s：账号未开通代理查询功能，不支持同步",
                        "ProxyAccountSyncValidator_0",
                        "tmc-am-business",
                        new Object[0]), dynamicObject.getDynamicObject("bankacct").getString("bankaccountnumber")));
            }
        }
    }


}
