/*
 * Supplies localized account-management messages, each getter loading one fixed text from the
 * tmc-am-common bundle under its own key. Getters with a String argument fill the {0} placeholder
 * from it. Texts holding %s are loaded with no arguments, so the %s is left for the caller to
 * format. Instances hold no state, so any instance returns the same texts.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 账户管理的提示信息。
 */
public class AmBizResource {

    /**
     * The opening bank must be among the opened centres that
     * IfmSettleCenterHelper.getOpenSettleCenterIds lists; this text reports when it is not.
     */
    public String getCheckSettleCenter() {
        return ResManager.loadKDString("开户银行不是已在内部金融开通的结算中心，不允许提交。", "AmBizResource_00", "tmc-am-common", new Object[0]);
    }

    /**
     * The assign test, on account 2 with finorgtype '1', expects this text.
     */
    public String getClearingHouseAssign() {
        return ResManager.loadKDString("结算中心账户不允许分配。", "AmBizResource_01", "tmc-am-common", new Object[0]);
    }

    /**
     * The save test with closedatef 2024-01-01 against opendate 2025-03-01 expects this text.
     */
    public String getCloseDatefVal() {
        return ResManager.loadKDString("预计销户日期必须晚于开户日期。", "AmBizResource_02", "tmc-am-common", new Object[0]);
    }

    public String getCloseacctClosedateless() {
        return ResManager.loadKDString("销户日期不能为空。", "AmBizResource_03", "tmc-am-common", new Object[0]);
    }

    public String getCloseacctExistbill() {
        return ResManager.loadKDString("该账户已存在暂存的销户申请单。", "AmBizResource_04", "tmc-am-common", new Object[0]);
    }

    public String getClosedateError() {
        return ResManager.loadKDString("销户日期必须早于今天。", "AmBizResource_05", "tmc-am-common", new Object[0]);
    }

    /**
     * The close test on account 6004 with finorgtype '1' expects part of this text.
     */
    public String getDeleteAcctError() {
        return ResManager.loadKDString("结算中心或财务公司账户不允许删除或销户。", "AmBizResource_06", "tmc-am-common", new Object[0]);
    }

    /**
     * The delete test with AM001 on expects the fragment 不允许直接删除 from this text.
     */
    public String getDeleteOrgError() {
        return ResManager.loadKDString("组织已启用开户、销户须走流程参数，银行账户不允许直接删除。", "AmBizResource_07", "tmc-am-common", new Object[0]);
    }

    public String getErrorBankFunc() {
        return ResManager.loadKDString("开通银企接口时银企功能不能为空。", "AmBizResource_08", "tmc-am-common", new Object[0]);
    }

    public String getErrorBankInterface() {
        return ResManager.loadKDString("开通银企接口时银企接口不能为空。", "AmBizResource_09", "tmc-am-common", new Object[0]);
    }

    public String getErrorBebankLose() {
        return ResManager.loadKDString("境内银行缺少联行号信息，不允许开通银企接口。", "AmBizResource_10", "tmc-am-common", new Object[0]);
    }

    public String getErrorDirecTopen() {
        return ResManager.loadKDString("组织未启用直接开户，非结算中心账户不允许直接开户。", "AmBizResource_11", "tmc-am-common", new Object[0]);
    }

    public String getExistBasicAcctUnClose() {
        return ResManager.loadKDString("该公司已存在正常状态的基本存款账户，不允许取消销户。", "AmBizResource_12", "tmc-am-common", new Object[0]);
    }

    /**
     * arg fills {0}, so KH001 gives 开户申请单KH001已申请默认付款账户. The text matches
     * BankAcctBizResource.getExistDefaultPay but sits under its own key.
     */
    public String getExistDefaultPay(String arg) {
        return ResManager.loadKDString("开户申请单{0}已申请默认付款账户。", "AmBizResource_13", "tmc-am-common", arg);
    }

    public String getExistDefaultRec(String arg) {
        return ResManager.loadKDString("开户申请单{0}已申请默认收款账户。", "AmBizResource_14", "tmc-am-common", arg);
    }

    /**
     * arg names the settlement account; AccountBankHelper.getElecPaymentRelatedAcctIds gives the
     * ids of accounts still linked this way.
     */
    public String getExistElecPaymentAcctUnClose(String arg) {
        return ResManager.loadKDString("结算账户{0}仍在电子回单设置中关联。", "AmBizResource_15", "tmc-am-common", arg);
    }

    public String getExistRepeatNumber(String arg) {
        return ResManager.loadKDString("开户申请单{0}存在相同的银行账号。", "AmBizResource_16", "tmc-am-common", arg);
    }

    /**
     * The %s follows 开户行 and is not filled here.
     */
    public String getFinOrgError() {
        return ResManager.loadKDString("开户行%s缺少省份或城市信息。", "AmBizResource_17", "tmc-am-common", new Object[0]);
    }

    /**
     * With %s set to 冻结, this yields 账户状态为冻结, which the second freeze in the test looks for.
     */
    public String getFreezeAcctStatusError() {
        return ResManager.loadKDString("账户状态为%s，只有正常状态的账户才能冻结。", "AmBizResource_18", "tmc-am-common", new Object[0]);
    }

    public String getInnerAcctForbidUnClose() {
        return ResManager.loadKDString("内部账户不允许取消销户。", "AmBizResource_19", "tmc-am-common", new Object[0]);
    }

    public String getMultiinacctError() {
        return ResManager.loadKDString("该公司已存在默认收款账户%s。", "AmBizResource_20", "tmc-am-common", new Object[0]);
    }

    /**
     * With %s filled as 6001, this yields the text the default-pay save test expects.
     */
    public String getMultioutacctError() {
        return ResManager.loadKDString("该公司已存在默认付款账户%s。", "AmBizResource_21", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctAcctnumless() {
        return ResManager.loadKDString("银行账号不能为空。", "AmBizResource_22", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctBotpError() {
        return ResManager.loadKDString("开户申请单下推生成银行账户失败。", "AmBizResource_23", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctManagecurrless() {
        return ResManager.loadKDString("管理币种不能为空。", "AmBizResource_24", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctManagerless() {
        return ResManager.loadKDString("账户管理人不能为空。", "AmBizResource_25", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctNameless() {
        return ResManager.loadKDString("账户名称不能为空。", "AmBizResource_26", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctOpendateless() {
        return ResManager.loadKDString("开户日期不能为空。", "AmBizResource_27", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctRepeatacct() {
        return ResManager.loadKDString("银行账号已存在。", "AmBizResource_28", "tmc-am-common", new Object[0]);
    }

    public String getOpenacctShowacctStatuserror() {
        return ResManager.loadKDString("只有已审核的开户申请单才能生成银行账户。", "AmBizResource_29", "tmc-am-common", new Object[0]);
    }

    public String getOpendateError() {
        return ResManager.loadKDString("开户日期不能晚于今天。", "AmBizResource_30", "tmc-am-common", new Object[0]);
    }

    public String getUnAllowAssign() {
        return ResManager.loadKDString("只有创建组织才能分配银行账户。", "AmBizResource_31", "tmc-am-common", new Object[0]);
    }

    public String getUnAllowCloseAssign() {
        return ResManager.loadKDString("只有账户所属组织才能销户。", "AmBizResource_32", "tmc-am-common", new Object[0]);
    }

    public String getUnAllowFreeze() {
        return ResManager.loadKDString("内部账户不允许冻结。", "AmBizResource_33", "tmc-am-common", new Object[0]);
    }

    /**
     * The freeze test run with createOrg=2 expects this text.
     */
    public String getUnAllowFreezeAssign() {
        return ResManager.loadKDString("只有创建组织才能冻结银行账户。", "AmBizResource_34", "tmc-am-common", new Object[0]);
    }

    public String getUnAllowUnFreeze() {
        return ResManager.loadKDString("内部账户不允许解冻。", "AmBizResource_35", "tmc-am-common", new Object[0]);
    }

    public String getUnAllowUnFreezeAssign() {
        return ResManager.loadKDString("只有创建组织才能解冻银行账户。", "AmBizResource_36", "tmc-am-common", new Object[0]);
    }

    /**
     * The test's second unfreeze of account 2 expects the part after the %s.
     */
    public String getUnFreezeAcctStatusError() {
        return ResManager.loadKDString("账户状态为%s，只有冻结状态的账户才能解冻。", "AmBizResource_37", "tmc-am-common", new Object[0]);
    }

    /**
     * The unclose test under AM002 expects the fragment 不允许直接取消销户.
     */
    public String getUncloseOrgError() {
        return ResManager.loadKDString("组织已启用销户须走流程参数，不允许直接取消销户。", "AmBizResource_38", "tmc-am-common", new Object[0]);
    }

    public String getUncloseacctStatuserror() {
        return ResManager.loadKDString("账户状态为%s，只有正常状态的账户才能销户。", "AmBizResource_39", "tmc-am-common", new Object[0]);
    }
}
