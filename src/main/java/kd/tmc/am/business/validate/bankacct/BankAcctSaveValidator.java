/*
 * Checks each bank account on save. The virtual flag may not differ from the stored value. Virtual
 * accounts may not enable the bank-enterprise interface or online banking. An account with the
 * interface enabled needs a union number for Chinese banks of type "0", and needs either an inner
 * account or a bankinterface value. The close date must fall after the open date. verifyFinOrg
 * supplies the union-number rule as a pair of a pass flag and a message, which validate turns into
 * an error.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 银行账户保存校验
 */
public class BankAcctSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds these five fields to the parent's selector list so they are loaded for validate.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector =super.getSelector();
        selector.add("bankinterface");//银企接口
        selector.add("currency");//币种
        selector.add("opendate");//开户日期
        selector.add("issetbankinterface");//开通银企接口
        selector.add("closedatef");//销户日期
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            boolean isVirtual = bankAcct.getBoolean("isvirtual");
            // True when the entity was loaded from storage, meaning an edit; new records skip the
            // comparison with the stored virtual flag.
            boolean isFromDB = bankAcct.getDataEntityState().getFromDatabase();
            //判断当前操作是否为修改操作
            if (isFromDB) {
                //则查询数据库中虚拟户状态和当前的页面的虚拟户状态是否一致。
                DynamicObject originalBankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank", "isvirtual");
                //查询的结果为null，则可能当前操作为复制单据。
                if (originalBankAcct != null) {
                    // Reloads only isvirtual from am_accountbank so the stored value is compared,
                    // not the edited one.
                    boolean originalVirtual = originalBankAcct.getBoolean("isvirtual");
                    //若不一致，则报错提示
                    if (isVirtual != originalVirtual) {
                        addErrorMessage(data, ResManager.loadKDString("当前账户的虚拟账户状态不能变更。", "BankAccountSaveValidator_10",
                                "tmc-am-business"));
                    }
                }
            }
            //判断虚拟账户下的是否中途设置过开通银企接口
            boolean isSetInterface = bankAcct.getBoolean("issetbankinterface");
            boolean isOpenBank = bankAcct.getBoolean("isopenbank");
            if (isVirtual) {
                // Either flag alone triggers the error, and both together still give a single
                // message.
                if (isSetInterface || isOpenBank) {
                    addErrorMessage(data, ResManager.loadKDString("虚拟账户不能开通银企以及网上银行。", "BankAccountSaveValidator_7",
                            "tmc-am-business"));
                }
            }
           /*
           需要判断当前的单据是否开通银企中的选项，若开通，则判断银行是否维护联行号，没维护，不允许保存。
           */
            if (isSetInterface) {
                // Returns (true, "") when the check passes, so the right-hand message is only used
                // on failure.
                Pair<Boolean, String> verifyFinOrg = verifyFinOrg(bankAcct);
                if (!verifyFinOrg.getLeft()) {
                    addErrorMessage(data, verifyFinOrg.getRight());
                }
                String bankinterface = bankAcct.getString("bankinterface");
                // An interface value is needed only when no inner account is linked; having either
                // one is enough.
                if (bankAcct.get("inneracct") == null && EmptyUtil.isEmpty(bankinterface)) {
                    addErrorMessage(data,amBizResource.getErrorBankInterface());
                }
            }
            //开户日期需早于销户日期
            Date openDate = bankAcct.getDate("opendate");
            Date closeDatef = bankAcct.getDate("closedatef");
            if (openDate != null && closeDatef != null) {
                // Equal dates also fail: compareTo returns 0 when open and close fall on the same
                // day, and that is rejected.
                if (closeDatef.compareTo(openDate) <= 0) {
                    addErrorMessage(data,amBizResource.getCloseDatefVal());
                }
            }
        }
    }

    /**
     * Loads the bank's full bd_finorginfo record; the account must have a bank. The check fails
     * only when all three hold: the country is set and CountryHelper reports China, union_number
     * is empty, and finorgtype equals "0". A missing or non-Chinese country always passes.
     */
    private Pair<Boolean, String> verifyFinOrg(DynamicObject bankAcct) {
        Pair<Boolean, String> pair = Pair.of(Boolean.TRUE, "");
        DynamicObject bank = TmcDataServiceHelper.loadSingle(bankAcct.getDynamicObject("bank").getPkValue(), "bd_finorginfo");
        DynamicObject country = bank.getDynamicObject("country");
        String unionNumber = bank.getString("union_number");
        String type = bankAcct.getString("finorgtype");
        // True when the bank has no country or its country is not China, which exempts it from the
        // union-number requirement.
        boolean isNullOrNotChina = country == null || (country != null && !CountryHelper.isChina(country));
        if (!isNullOrNotChina && StringUtils.isEmpty(unionNumber) && "0".equalsIgnoreCase(type)) {
            String msg = ResManager.loadKDString("合作金融机构的联行号未填写，请先维护基础资料。", "BankAcctSaveValidator_0",
                    "tmc-am-business");
            pair = Pair.of(Boolean.FALSE, msg);
            return pair;
        }
        return pair;
    }
}
