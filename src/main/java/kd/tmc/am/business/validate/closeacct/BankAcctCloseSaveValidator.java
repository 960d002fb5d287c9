/*
 * Checks a close-account application on save with three tests per bill: a bill in the handle state
 * must carry a close date, a bill in the save state may only target an account with normal status,
 * and no other saved application may exist for the same account. Errors are added to the bill
 * rather than thrown, so all three tests run and one bill can gather several messages.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 申请关户单保存校验
 */
public class BankAcctCloseSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Declares the bill fields and the account status that validate reads.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>();
        fields.add("accountbank");
        fields.add("billstatus");
        fields.add("closedate");
        fields.add("acctstatus");
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcctCloseBill = data.getDataEntity();
            String billStatus = bankAcctCloseBill.getString("billstatus");
            DynamicObject bankAcct = (DynamicObject)bankAcctCloseBill.get("accountbank");
            //关闭日期 校验
            if(billStatus.equals(BillStatusEnum.HANDLE.getValue())){
                Object closeDate = bankAcctCloseBill.get("closedate");
                if(null == closeDate)
                    addErrorMessage(data, amBizResource.getCloseacctClosedateless());
            }
            //只有正常状态的银行账户才可以申请关户
            String acctStatus = bankAcct.getString("acctstatus");
            // The account status name is inserted into the resource text through String.format, so
            // that text must hold a placeholder for it.
            if(billStatus.equals(BillStatusEnum.SAVE.getValue())&&!acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())){
                addErrorMessage(data, String.format(amBizResource.getUncloseacctStatuserror(), BankAcctStatusEnum.getName(acctStatus)));
            }
            // Looks for another application in the save state on the same account; the id filter
            // excludes the bill being saved, so saving it again does not match itself.
            QFilter [] filters = {
                    new QFilter("accountbank","=",bankAcct.getPkValue()),
                    new QFilter("billstatus","=",BillStatusEnum.SAVE.getValue()),
            		new QFilter("id","not in",bankAcctCloseBill.getPkValue())
            };
            DynamicObject closeBill = BusinessDataServiceHelper.loadSingleFromCache("am_acctclosebill", filters);
            if(null != closeBill)
                addErrorMessage(data, amBizResource.getCloseacctExistbill());
        }
    }
}
