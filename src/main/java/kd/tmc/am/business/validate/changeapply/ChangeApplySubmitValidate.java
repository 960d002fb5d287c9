/*
 * Checks change-apply bills on submit and adds an error message to each bill that breaks a rule,
 * without throwing. For each bill it first requires at least one change entry. It then walks the
 * account rows in entryentity2 to gather facts about the current accounts: their bank interfaces,
 * bank-enterprise functions and proxy inquiry settings. Next it walks the change entries to record
 * which fields change and to what. Finally it compares the two sets of flags, which are reset for
 * every bill so bills never affect each other.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 提交校验规则
 */
public class ChangeApplySubmitValidate extends AbstractTmcBizOppValidator {

    /**
     * Lists the fields the validator reads: the applicant fields, the change entries with their
     * changed-field key and base-data value, and the three other entry collections checked for
     * emptiness.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>();
        fields.add("e_accountbank");
        fields.add("applydate");
        fields.add("applyuser");
        fields.add("entryentity");
        fields.add("entryentity.e_changefield");
        fields.add("entryentity.e_basedata");
        fields.add("netbankgrantentity");
        fields.add("entrysignetentity");
        fields.add("feedetail");
        return fields;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Each bill is judged on its own; errors are attached to that bill and the loop goes on,
        // so one bill can collect several messages.
        for(ExtendedDataEntity dataEntity: dataEntities){
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection netBankGrantEntity = data.getDynamicObjectCollection("netbankgrantentity");
            DynamicObjectCollection entrySignetEntity = data.getDynamicObjectCollection("entrysignetentity");
            DynamicObjectCollection feeDetail = data.getDynamicObjectCollection("feedetail");


            // A bill with no change entries and with empty grant, signet and fee detail entries
            // has nothing to change and is rejected; a row in any one of the four lets it pass.
            if (entryEntity.size() == 0 && EmptyUtil.isEmpty(netBankGrantEntity) && EmptyUtil.isEmpty(entrySignetEntity)
                && EmptyUtil.isEmpty(feeDetail)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请至少录入一项需要变更的内容。",
                    "ChangeApplySubmitValidate_0", "tmc-am-business", new Object[0]));
            }

            //代理查询账户与代理查询币种的变更标记及取值标记
            boolean changeProxyAcct=Boolean.FALSE;
            boolean changeProxyCurrency=Boolean.FALSE;
            boolean proxyAcctHasValue = Boolean.FALSE;
            boolean proxyCurrencyHasValue = Boolean.FALSE;
            // The all-have-value and all-empty flags both start true, so with no accounts in
            // entryentity2 both hold at once and the later consistency checks pass.
            boolean allProxyAcctHasValue = Boolean.TRUE;
            boolean allProxyCurrencyHasValue = Boolean.TRUE;
            boolean allProxyAcctEmpty = Boolean.TRUE;
            boolean allProxyCurrencyEmpty = Boolean.TRUE;

            //  所有账户的银企功能是否都包含代理查询功能
            boolean containsProxyInquiry = Boolean.TRUE;

            //  变更值中也含“是否包含代理查询功能”
            boolean changeValueContainsPi = Boolean.FALSE;

            // 收集账户的银企接口，变更接口附加属性时所有账户需要属于相同的银企接口
            Set<String> bankInterFaceSet = new HashSet<>(2);
            boolean interFaceChanged = Boolean.FALSE;

            // 校验银企接口的附加属性
            boolean additionalPropertyChanged = Boolean.FALSE;



            // Account rows hold the accounts being changed; rows without a bank account are
            // skipped and add nothing to the flags.
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");

            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                if(EmptyUtil.isNoEmpty(bankAcct)) {
                    bankInterFaceSet.add(bankAcct.getString("bankinterface"));
                    // Each company change entry is checked against every account, so a referenced
                    // account blocks changing the applicant company; with several referenced
                    // accounts the same message is added once per account.
                    for (DynamicObject entryColl : entryEntity) {
                        if ("company".equals(entryColl.getString("e_changefield"))) {
                            // 更改申请公司
                            DynamicObject company = entryColl.getDynamicObject("e_basedata");
                            if(company!=null && BankAcctHelper.isRefrenced(bankAcct.getPkValue())) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户已被引用，不能更改申请公司",
                                        "ChangeApplySubmitValidate_1", "tmc-am-business", new Object[0]));
                            }
                        }
                    }

                    String beBankFunc = bankAcct.getString("bebankfunc");
                    // One account whose bank-enterprise function lacks proxyinquiry is enough to
                    // clear this flag, and it stays false for the rest of the bill.
                    if (!beBankFunc.contains("proxyinquiry") && containsProxyInquiry) {
                        containsProxyInquiry = Boolean.FALSE;
                    }

                    DynamicObject proxyCurrency = bankAcct.getDynamicObject("proxycurrency");
                    // Proxy currency and proxy inquiry account each get two flags: whether every
                    // account has a value and whether every account is empty. For example,
                    // currencies set on accounts A and B but empty on C leave both the
                    // all-have-value and the all-empty flag false.
                    if (EmptyUtil.isEmpty(proxyCurrency) && allProxyCurrencyHasValue) {
                        allProxyCurrencyHasValue = Boolean.FALSE;
                    }
                    if (EmptyUtil.isNoEmpty(proxyCurrency)) {
                        allProxyCurrencyEmpty = Boolean.FALSE;
                    }

                    String proxyInquiryAccount = bankAcct.getString("proxyinquiryaccount");
                    if (EmptyUtil.isEmpty(proxyInquiryAccount) && allProxyAcctHasValue) {
                        allProxyAcctHasValue = Boolean.FALSE;
                    }
                    if (EmptyUtil.isNoEmpty(proxyInquiryAccount)) {
                        allProxyAcctEmpty = Boolean.FALSE;
                    }
                }
            }

            //汇总变更项中代理查询、银企功能及银企接口的变更情况
            for(DynamicObject entryColl : entryEntity) {
                // Only the changed-field key picks the case, and entries for other fields fall to
                // default. If several entries change the same proxy field, any one entry with a
                // value sets its has-value flag.
                String changeField = entryColl.getString("e_changefield");
                switch (changeField) {
                    case "proxyinquiryaccount":
                        //更改代理查询账号
                        changeProxyAcct = Boolean.TRUE;
                        String afterChangeValue=entryColl.getString("e_afterchange");
                        if(EmptyUtil.isNoEmpty(afterChangeValue) ){
                            proxyAcctHasValue = Boolean.TRUE;
                        }
                        break;
                    case "proxycurrency":
                        //更改代理查询币种
                        changeProxyCurrency = Boolean.TRUE;
                        DynamicObject proxyCurrency = entryColl.getDynamicObject("e_basedata");
                        if(EmptyUtil.isNoEmpty(proxyCurrency)){
                            proxyCurrencyHasValue = Boolean.TRUE;
                        }
                        break;
                    case "bebankfunc":
                        String changeValue = entryColl.getString("e_afterchange");
                        // The new bank-enterprise function counts as adding proxy inquiry when its
                        // text contains proxyinquiry, which lets the later proxy check pass even
                        // when current accounts lack it.
                        if (changeValue.contains("proxyinquiry")) {
                            changeValueContainsPi = Boolean.TRUE;
                        }
                        break;
                    case "bankinterface":
                        interFaceChanged = Boolean.TRUE;
                        break;
                    case "additionalproperty":
                        additionalPropertyChanged = Boolean.TRUE;
                        break;
                    default:
                        break;
                }
            }

            // Changing additional properties needs all accounts on one bank interface. For
            // example, accounts on interfaces X and Y with only additionalproperty changed fail,
            // while also changing bankinterface in the same bill passes.
            if (bankInterFaceSet.size() > 1 && !interFaceChanged && additionalPropertyChanged) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("账户的银企接口相同才能变更接口的附加属性。",
                        "ChangeApplySubmitValidate_2", "tmc-am-business", new Object[0]));
            }

            // Proxy account or currency may change only if every account already has proxy inquiry
            // or the bill also changes the bank-enterprise function to include it.
            if (!containsProxyInquiry && !changeValueContainsPi && (changeProxyAcct || changeProxyCurrency)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("账户的【银企功能】含有【代理查询】时才能变更【代理查询币种】或者【代理查询账户】。",
                        "ChangeApplySubmitValidate_5", "tmc-am-business", new Object[0]));
            }
            // When both proxy fields change, the new values must agree, both set or both cleared;
            // one set and one cleared adds the message from BankAcctBizResource.
            if(changeProxyAcct && changeProxyCurrency){
                if(proxyCurrencyHasValue != proxyAcctHasValue) {
                    BankAcctBizResource resource = new BankAcctBizResource();
                    this.addErrorMessage(dataEntity, resource.getProxyAccountValidator());
                }
            }else if(changeProxyAcct){
                // When only the proxy account changes, the currency already on the accounts must
                // match the new account value. For example, a new account value with account A's
                // currency set and B's empty makes allProxyCurrencyHasValue false, so the bill
                // fails. A cleared new value instead needs every currency empty.
                if(proxyAcctHasValue ? !allProxyCurrencyHasValue : !allProxyCurrencyEmpty){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("变更【代理查询账户】时，所有需变更账号的【代理查询币种】同时有值或者为空。",
                        "ChangeApplySubmitValidate_3", "tmc-am-business", new Object[0]));
                }
            }else if (changeProxyCurrency) {
                // This mirrors the rule above: a currency change with a value needs every account
                // to already have a proxy account, and a cleared currency needs every proxy
                // account empty.
                if(proxyCurrencyHasValue ? !allProxyAcctHasValue : !allProxyAcctEmpty){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("变更【代理查询币种】时，所有需变更账号的【代理查询账户】同时有值或者为空。",
                        "ChangeApplySubmitValidate_4", "tmc-am-business", new Object[0]));
                }
            }

        }

    }

}
