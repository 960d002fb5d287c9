/*
 * Checks, when a bank-account management transfer is submitted, that the target management
 * organization can accept the account. getSelector names the account, target and origin
 * organization fields that validate reads. validate first loads every referenced account in one
 * batch and indexes it by primary key, then checks each transfer in turn. When a target
 * organization is set, it checks the basic-deposit-account rule for that organization and the
 * period comparison between the origin and target organizations, and records each failure as a
 * message on that transfer.
 */
package kd.tmc.am.business.validate.bankacct.management;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.BankAcctManageHelp;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户管理权转让 - 提交校验器
 */
public class BankAcctManageTransferSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Returns only the three fields the checks below read from each transfer bill; the list built
     * here is what is returned.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList();
        // 银行账户
        selector.add("accountbank");
        // 目标组织
        selector.add("targetorg");
        // 原管理组织
        selector.add("originorg");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        //批量获取银行账户信息
        Set<Object> accountIdSet = Arrays.stream(dataEntities).map(e -> e.getDataEntity()
                .getDynamicObject("accountbank").getPkValue()).collect(Collectors.toSet());
        // A set is used so an account referenced by several transfers is loaded once. The full
        // bd_accountbanks record is loaded because the transfer bill's own account reference is
        // not relied on to carry acctstyle.
        DynamicObject[] accounts = BusinessDataServiceHelper.load(accountIdSet.toArray(), MetadataServiceHelper.getDataEntityType("bd_accountbanks"));
        // Keyed by primary key so each transfer can find its loaded account; if two loaded records
        // share a key, the merge function keeps the first.
        Map<Object, DynamicObject> idAndAccountMap = Arrays.stream(accounts).collect(
                Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (a, b) -> a));
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject transferInfo = data.getDataEntity();

            DynamicObject dataAccount = transferInfo.getDynamicObject("accountbank");
            DynamicObject targetOrg = transferInfo.getDynamicObject("targetorg");
            // A transfer with no target organization skips every check, so it passes this
            // validator with no message.
            if (!EmptyUtil.isEmpty(targetOrg)) {
                // The lookup uses the account id from the transfer, which was in the id set loaded
                // above.
                DynamicObject account = idAndAccountMap.get(dataAccount.getPkValue());
                String acctStyle = account.getString("acctstyle");
                // Only a basic deposit account is subject to the one-basic-account rule; any other
                // account style goes straight to the period comparison.
                if (StringUtils.equals(acctStyle, AcctStyleEnum.BASIC.getValue())) {
                    // 业务参数是否开启校验
                    boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(targetOrg.getLong("id"), "ischeckonebasic");
                    // The rule applies only when the target organization's ischeckonebasic
                    // parameter is on. The helper gets the target organization id together with
                    // this account's id.
                    if (isCheckOneBasic && BankAcctHelper.isExistBasicAccount(targetOrg.getLong("id"), dataAccount.getLong("id"))) {
                        addErrorMessage(data, ResManager.loadKDString("目标管理权组织已存在一个基本存款账户。", "BankAcctManageTransferSubmitValidator_01", "tmc-am-business", new Object[0]));
                    }
                }
                DynamicObject originOrg = transferInfo.getDynamicObject("originorg");
                // A non-empty result is itself the error text and is added unchanged; an empty
                // result means the origin and target organizations passed the comparison.
                String msg = BankAcctManageHelp.comparePeriod(originOrg, targetOrg, dataAccount.getString("number"));
                if (EmptyUtil.isNotEmpty(msg)) {
                    addErrorMessage(data, msg);
                }
            }
        }
    }
}
