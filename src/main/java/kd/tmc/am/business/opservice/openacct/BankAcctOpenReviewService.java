/*
 * Runs after an open-account application is reviewed. It first executes pushandsave on the whole
 * batch of am_accopenbill bills. Only if that succeeds does it look up each bill's bank account in
 * bd_accountbanks and sync the accounts that are set up for a bank interface through
 * BankServiceHelper. A failed pushandsave aborts with a business exception, and no account is
 * synced. getSelector extends the inherited field list so the bill's account fields are loaded
 * with it.
 */
package kd.tmc.am.business.opservice.openacct;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 开户申请审核后一步操作
 */
public class BankAcctOpenReviewService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Extends the inherited selector list rather than replacing it, so the parent's fields
        // stay loaded.
        List<String> selector = super.getSelector();
        selector.add("company");//公司
        selector.add("openorg");//开户机构
        selector.add("bank");//银行名称
        selector.add("bankaccountnumber");//银行账号
        selector.add("acctname");//账户名称
        selector.add("englishname");//英文名称
        selector.add("currency");//币别
        selector.add("acctstyle");//账户用途
        selector.add("accttype");//账户类型
        selector.add("acctproperty");//账户性质
        selector.add("opendate");//开户日期
        selector.add("shortnumber");//银行短号
        selector.add("acctstatus");//账户状态
        selector.add("isdefaultrec");//默认收款账户
        selector.add("isdefaultpay");//默认付款账户
        selector.add("maxpayamount");//最大付款限额
        selector.add("acctmanageamt");//账户管理费
        selector.add("manager");//经办人
        selector.add("strategy");//授权策略
        selector.add("issetbankinterface");//对接银企
        selector.add("bebankfunc");//银企功能
        selector.add("isopenbank");//已经开立
        selector.add("bankfunc");//银企功能
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //更新生成账户状态，反写银行账号状态
        OperationResult operationResult = TmcOperateServiceHelper.execOperate("pushandsave", "am_accopenbill",dataEntities, OperateOption.create());
        // The batch is handled as one unit: if pushandsave is not successful for it, no account in
        // the batch is synced.
        if (operationResult.isSuccess()){
            for (DynamicObject data : dataEntities) {
                Object bankAcctNumber = data.get("bankaccountnumber");
                QFilter[] filters = new QFilter[1];
                filters[0] = new QFilter("bankaccountnumber", "=", bankAcctNumber);
                // Matches on the account number alone, reads through the cache and takes a single
                // record.
                DynamicObject bankAcct = BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", filters);
                if (bankAcct.getBoolean("issetbankinterface")){
                    BankServiceHelper.syncAccount(bankAcct, false);
                }
            }
        }else {
            throw new KDBizException(new AmBizResource().getOpenacctBotpError());
        }
    }
}
