/*
 * Maps one incoming parameter map onto an "am_accountbank" object. It copies plain values, loads
 * referenced organisations, bank, purpose, currencies and strategy by id, and builds the
 * multi-currency value. It ends by rebuilding the bank-function entry rows from the interface flag
 * and the function string. transfer reads the param map it is given, while getCurrency and
 * handleBankFunction read the param and targetObj fields of the base class, so those fields must
 * hold the same objects when transfer runs. Date strings are turned into dates by the inherited
 * strToDate.
 */
package kd.tmc.am.business.service.integration;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.business.service.integration.lib.AbstractTransfer;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAccountTransfer extends AbstractTransfer {
    //银行账户默认功能
    private static final String[] bankFunc = new String[]{
            BankFuncEnum.QUERY.getValue(),
            BankFuncEnum.PAY.getValue(),
            BankFuncEnum.RECEIPT.getValue(),
            BankFuncEnum.ECD.getValue(),
            BankFuncEnum.PROXYINQUIRY.getValue()
    };

    /**
     * Names the entity type that the target object is built as.
     */
    @Override
    public String getTargetObjName() {
        return "am_accountbank";
    }

    /**
     * Throws before anything is set when "number" is empty; a missing "currency" later throws from
     * getCurrency, after the earlier fields have already been set.
     */
    @Override
    public void transfer(DynamicObject targetObj, Map<String,Object> param) {
        Object number = param.get("number");
        if (EmptyUtil.isEmpty(number)) {
            throw new KDBizException(ResManager.loadKDString("银行账号不能为空", "BankAccountTransfer_0", "tmc-am-business", new Object[0]));
        }
        targetObj.set("number",number);
        targetObj.set("name",param.get("name"));
        targetObj.set("status",param.get("status"));
        targetObj.set("enable",param.get("enable"));
        targetObj.set("createtime",strToDate((String)param.get("createtime")));
        targetObj.set("modifytime",strToDate((String)param.get("modifytime")));
        // The master id is set to the object's own primary key.
        targetObj.set("masterid",targetObj.getPkValue());

        // Organisation, purpose and currency references are loaded directly from whatever id the
        // map holds.
        DynamicObject createOrg = BusinessDataServiceHelper.loadSingle(param.get("createorg"),"bos_org");
        targetObj.set("createorg",createOrg);
        DynamicObject org = BusinessDataServiceHelper.loadSingle(param.get("org"),"bos_org");
        targetObj.set("org",org);
        targetObj.set("ctrlstrategy",param.get("ctrlstrategy"));

        Object finOrgId = param.get("bank");
        // The bank is optional; when it is given, finorgtype is copied from the type of the bank's
        // financial-organisation type.
        if (finOrgId != null) {
            DynamicObject finOrg = TmcDataServiceHelper.loadSingle(finOrgId, "bd_finorginfo");
            targetObj.set("bank",finOrg);
            targetObj.set("finorgtype",finOrg.getDynamicObject("finorgtype").get("type"));
        }

        DynamicObject acctProperty = BusinessDataServiceHelper.loadSingle(param.get("acctproperty"),"bd_acctpurpose");
        targetObj.set("acctproperty",acctProperty);

        targetObj.set("opendate",strToDate((String)param.get("opendate")));
        targetObj.set("shortnumber",param.get("shortnumber"));
        targetObj.set("acctstatus",param.get("acctstatus"));
        targetObj.set("isdefaultpay",param.get("isdefaultpay"));
        targetObj.set("issetbankinterface",param.get("issetbankinterface"));
        targetObj.set("closedate",strToDate((String)param.get("closedate")));

        DynamicObject defaultCurrency = BusinessDataServiceHelper.loadSingle(param.get("defaultcurrency"),"bd_currency");
        targetObj.set("defaultcurrency",defaultCurrency);
        // Currency is a multi-valued field, so it is built by getCurrency rather than set from a
        // single loaded object.
        targetObj.set("currency",getCurrency());
        targetObj.set("acctstyle",param.get("acctstyle"));
        targetObj.set("accttype",param.get("accttype"));
        targetObj.set("bebankfunc",param.get("bebankfunc"));
        targetObj.set("managecurrency",param.get("managecurrency"));
        targetObj.set("acctname",param.get("acctname"));
        targetObj.set("comment",param.get("comment"));
        targetObj.set("closereason",param.get("closereason"));
        targetObj.set("acctmanageamt",param.get("acctmanageamt"));

        DynamicObject company = BusinessDataServiceHelper.loadSingle(param.get("company"),"bos_org");
        targetObj.set("company",company);
        DynamicObject openOrg = BusinessDataServiceHelper.loadSingle(param.get("openorg"),"bos_org");
        targetObj.set("openorg",openOrg);
        targetObj.set("ismulcurrency",param.get("ismulcurrency"));
        targetObj.set("bankaccountnumber",param.get("bankaccountnumber"));
        targetObj.set("currencyname",param.get("currencyname"));

        Object strategy = param.get("strategy");
        // The strategy is set only when an id is supplied, so an existing value stays in place
        // otherwise.
        if (strategy != null) {
            DynamicObject strategyDo = BusinessDataServiceHelper.loadSingle(param.get("strategy"),"am_strategy");
            targetObj.set("strategy",strategyDo);
        }

        // Must run last, because it reads the issetbankinterface and bebankfunc values set above.
        handleBankFunction();
    }

    /**
     * Wraps the single loaded currency in a one-element collection for the target's "currency"
     * property.
     */
    private DynamicObjectCollection getCurrency() {
        Object currencyId = param.get("currency");
        if (currencyId == null) {
            throw new KDBizException(ResManager.loadKDString("币种不能为空", "BankAccountTransfer_1", "tmc-am-business", new Object[0]));
        }
        DynamicObject currency = TmcDataServiceHelper.loadSingle(currencyId, "bd_currency");
        return TmcDataServiceHelper.generateMultiPropValue(targetObj, "currency", new DynamicObject[]{currency});
    }

    /**
     * With the interface on and no entry rows, it adds five rows in array order, seq 1 to 5. With
     * rows present, it only recomputes e_enable on each row. With the interface off, it removes
     * all rows.
     */
    private void handleBankFunction() {
        DynamicObjectCollection entries = targetObj.getDynamicObjectCollection("entry");
        //是否有银企直联
        if (targetObj.getBoolean("issetbankinterface")){
            String bankFunction = targetObj.getString("bebankfunc");
            //初始化默认银行功能
            if (entries.isEmpty()){
                for (int i=0;i<bankFunc.length;i++){
                    DynamicObject entry = entries.addNew();
                    entry.set("e_bankfunction",bankFunc[i]);
                    entry.set("seq",i+1);
                    // Enabled is a substring test: for example, if bebankfunc contains the pay
                    // value, the pay row is enabled and the rows whose values it does not contain
                    // are disabled; a blank string disables all rows.
                    entry.set("e_enable",StringUtils.isNotBlank(bankFunction) && bankFunction.contains(bankFunc[i]));
                }
            }else {
                for (DynamicObject entry : entries) {
                    entry.set("e_enable",StringUtils.isNotBlank(bankFunction) && bankFunction.contains(entry.getString("e_bankfunction")));
                }
            }
        }else {
            entries.clear();
        }
    }


}
