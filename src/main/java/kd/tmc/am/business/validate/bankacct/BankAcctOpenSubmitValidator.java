/*
 * Checks bank accounts on submit for opening. When the company's AM001 parameter is "0", an
 * account whose financial institution type is not clearinghouse gets an error. For a clearinghouse
 * account, the chosen bank's id must be among the open settlement-center ids returned by
 * IfmSettleCenterHelper. Each record is checked independently, and errors are only collected.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.IfmSettleCenterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;

public class BankAcctOpenSubmitValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject company = dataEntity.getDynamicObject("company");
            // The record must have a company; the parameter is read per company id.
            String isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
            // 参数为"0"时，非结算中心账户不允许直接提交开户
            if ("0".equals(isOpenByProcess) && !Objects.equals(dataEntity.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                addErrorMessage(extendedDataEntity, amBizResource.getErrorDirecTopen());
            }
            // Only clearinghouse accounts go through the settlement-center membership check.
            if (Objects.equals(dataEntity.getString("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                DynamicObject bank = dataEntity.getDynamicObject("bank");
                // With no bank, only the settlement-center check is skipped for this record; an
                // error already added above stays.
                if(bank == null){
                    continue;
                }
                // The id list is fetched again for every clearinghouse record, and the cast below
                // requires the bank's primary key to be a Long.
                List<Long> settleCenterIds = IfmSettleCenterHelper.getOpenSettleCenterIds();
                Long pkValue = (Long) bank.getPkValue();
                if(!settleCenterIds.contains(pkValue)){
                    addErrorMessage(extendedDataEntity, amBizResource.getCheckSettleCenter());
                }
            }
        }
    }

}
