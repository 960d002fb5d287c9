/*
 * Validates a bank account change application before it is saved. For each application it first
 * rejects change rows that name the same field twice. It then pairs every account row in
 * entryentity2 with every change row in entryentity and compares the requested change with the
 * account's stored flags. Turning a feature on demands its dependent fields, and changing a
 * dependent field demands that the feature is on or being turned on. Further checks cover removing
 * related settlement accounts, a bank's bebank through checkBeBank, and numeric values read
 * against the am_accountbank metadata. Problems are reported through addErrorMessage, not thrown,
 * so one application can collect many messages.
 */
package kd.tmc.am.business.validate.changeapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Declares no fields; all working state lives in locals of validate, so the outcome depends only
 * on the passed entities and what the queries return.
 */
public class ChangeApplySaveValidate extends AbstractTmcBizOppValidator{

    /**
     * Lists the properties validate reads, as dotted paths: entry fields such as
     * entryentity2.e_accountbank, and properties of the referenced account such as
     * e_accountbank.isopenbank or e_accountbank.isopenpos.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>(10);
        selector.add(String.join(".", "entryentity2", "e_accountbank"));
        selector.add(String.join(".", "e_accountbank", "issetbankinterface"));
        selector.add(String.join(".", "e_accountbank", "isopenbank"));
        selector.add(String.join(".", "e_accountbank", "isopenpos"));
        selector.add("entryentity");
        selector.add("e_changefield");
        selector.add("e_beforechange");
        selector.add("e_afterchange");
        selector.add(String.join(".", "entryentity2", "e_relatedsettleacct"));
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Each entity is checked on its own; every error is attached to that entity, and checking
        // goes on after an error so that all problems are collected.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            // Groups change rows by field name. For example, two rows that both change bankfunc
            // form one group of size 2, which gives one duplicate error, not two.
            Map<String, List<DynamicObject>> entryMap = entryEntity.stream().collect(Collectors.groupingBy(o -> o.getString("e_changefield")));

            for (Map.Entry<String, List<DynamicObject>> listEntry : entryMap.entrySet()) {
                List<DynamicObject> sameFieldList = listEntry.getValue();

                if (sameFieldList.size() > 1){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("变更的属性不能重复。", "ChangeApplySaveValidate_6",
                            "tmc-am-business", new Object[0]));
                }
            }

            // Every account row is checked against every change row. A rule broken by the change
            // rows is therefore reported once per account row: with three accounts and a missing
            // bankinterface, the same message is added three times.
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // These flags are read from the account as it is stored now, before the change,
                // and are lowercased so they can be matched against the literals true and false.
                String issetbankinterfaceDb = bankAcct.getString("issetbankinterface").toLowerCase();
                String isopenbankDb = bankAcct.getString("isopenbank").toLowerCase();
                String isOpenPos = bankAcct.getString("isopenpos").toLowerCase();
                AmBizResource amBizResource = new AmBizResource();
                for (DynamicObject entry : entryEntity) {
                    // Only the current row's field name and new value are lowercased here; the
                    // stream filters below read the other rows' values directly with getString.
                    String changefield = entry.getString("e_changefield").toLowerCase();
                    String afterchange = entry.getString("e_afterchange").toLowerCase();

                    // Turning the bank interface on for an account where it is off needs a
                    // bankinterface row and a bebankfunc row with non-empty new values, and the
                    // account's current bank must pass checkBeBank. If the stored flag is already
                    // true, this branch adds nothing.
                    if ("issetbankinterface".equals(changefield) && "true".equals(afterchange)) {
                        if ("false".equals(issetbankinterfaceDb)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bankinterface".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            // The two lookups are independent, so if both rows are missing, both
                            // messages are added.
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("“开通银企接口”由否变为是，需选择银企接口。", "ChangeApplySaveValidate_0",
                                        "tmc-am-business", new Object[0]));
                            }
                            haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bebankfunc".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("“开通银企接口”由否变为是，需选择银企功能。", "ChangeApplySaveValidate_4",
                                        "tmc-am-business", new Object[0]));
                            }
                            // Uses the account's existing bank id; a row that changes the bank is
                            // checked separately with the new bank, further down.
                            if(checkBeBank(bankAcct, bankAcct.getDynamicObject("bank").getLong("id"))) {
                                this.addErrorMessage(dataEntity, amBizResource.getErrorBebankLose());
                            }
                        }
                    }else if ("bebankfunc".equals(changefield)) {
                        if ("false".equals(issetbankinterfaceDb)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "issetbankinterface".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            // Here the only way to pass is a row in the same application that sets
                            // issetbankinterface to true.
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通银企接口”为否，无需变更银企功能。", "ChangeApplySaveValidate_1",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bebankfunc".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "issetbankinterface".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            // Both lists must be empty for the error, so a row that turns the
                            // interface off exempts an empty bebankfunc value.
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通银企接口”为是，需选择银企功能。", "ChangeApplySaveValidate_11",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }else if ("bankinterface".equals(changefield)) {
                        // Groups all account rows by the primary key of their current bank. Two
                        // accounts at different banks give two keys and the same-bank error,
                        // whatever the interface flags are.
                        Map<Object, List<DynamicObject>> bankMap = accountEntryEntities.stream().collect(Collectors.groupingBy(o -> o.getDynamicObject("e_accountbank").getDynamicObject("bank").getPkValue()));
                        if (bankMap.size() > 1){
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("批量变更银企接口时账户开户行必须同行。", "ChangeApplySaveValidate_5",
                                    "tmc-am-business", new Object[0]));
                        }

                        // From here on, the check follows the dependent-field pattern on the
                        // issetbankinterface flag.
                        if ("false".equals(issetbankinterfaceDb)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "issetbankinterface".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通银企接口”为否，无需变更银企接口。", "ChangeApplySaveValidate_2",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bankinterface".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "issetbankinterface".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通银企接口”为是，需选择银企接口。", "ChangeApplySaveValidate_12",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }else if ("bankfunc".equals(changefield)) {
                        // Follows the same pattern, keyed on the stored isopenbank flag and the
                        // bankfunc field.
                        if ("false".equals(isopenbankDb)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "isopenbank".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通网上银行”为否，无需变更网上银行功能。", "ChangeApplySaveValidate_3",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bankfunc".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "isopenbank".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通网上银行”为是，需选择网上银行功能。", "ChangeApplySaveValidate_13",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }else if ("isopenbank".equals(changefield) && "true".equals(afterchange) && "false".equals(isopenbankDb)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "bankfunc".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通网上银行”由否变为是，需选择网上银行功能。", "ChangeApplySaveValidate_10",
                                        "tmc-am-business", new Object[0]));
                            }
                    }
                    else if ("poscount".equals(changefield)) {
                        if ("false".equals(isOpenPos)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为否，无需变更POS机办理台数。", "ChangeApplySaveValidate_14",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "poscount".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为是，需选择POS机办理台数。", "ChangeApplySaveValidate_15",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }
                    else if ("multigoods".equals(changefield)) {
                        if ("false".equals(isOpenPos)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为否，无需变更POS机关联信息。", "ChangeApplySaveValidate_16",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "multigoods".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为是，需选择POS机关联信息。", "ChangeApplySaveValidate_17",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }
                    else if ("enteraccount".equals(changefield)) {
                        if ("false".equals(isOpenPos)) {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "true".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为否，无需变更入账账号。", "ChangeApplySaveValidate_18",
                                        "tmc-am-business", new Object[0]));
                            }
                        } else {
                            List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                    "enteraccount".equals(i.getString("e_changefield"))
                                            && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                            List<DynamicObject> bankChangeField = entryEntity.stream().filter(i ->
                                    "isopenpos".equals(i.getString("e_changefield"))
                                            && "false".equals(i.getString("e_afterchange"))).collect(Collectors.toList());
                            if (haveMustChangeField.isEmpty() && bankChangeField.isEmpty()) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”为是，需选择入账账号。", "ChangeApplySaveValidate_19",
                                        "tmc-am-business", new Object[0]));
                            }
                        }
                    }
                    else if ("isopenpos".equals(changefield) && "true".equals(afterchange) && "false".equals(isOpenPos)) {
                        List<DynamicObject> haveMustChangeField = entryEntity.stream().filter(i ->
                                "poscount".equals(i.getString("e_changefield"))
                                        && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                        if (haveMustChangeField.isEmpty()) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”由否变为是，需选择POS机办理台数。", "ChangeApplySaveValidate_20",
                                    "tmc-am-business", new Object[0]));
                        }
                        haveMustChangeField = entryEntity.stream().filter(i ->
                                "multigoods".equals(i.getString("e_changefield"))
                                        && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                        if (haveMustChangeField.isEmpty()) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”由否变为是，需选择POS机关联信息。", "ChangeApplySaveValidate_21",
                                    "tmc-am-business", new Object[0]));
                        }
                        haveMustChangeField = entryEntity.stream().filter(i ->
                                "enteraccount".equals(i.getString("e_changefield"))
                                        && EmptyUtil.isNoEmpty(i.getString("e_afterchange"))).collect(Collectors.toList());
                        if (haveMustChangeField.isEmpty()) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户“开通POS机”由否变为是，需选择入账账号。", "ChangeApplySaveValidate_22",
                                    "tmc-am-business", new Object[0]));
                        }
                    }
                    else if ("relatedsettleacct".equals(changefield)) {
                        // Only accounts flagged iselecpayment are checked; for other accounts, a
                        // relatedsettleacct change adds no error here.
                        boolean elecPayment = bankAcct.getBoolean("iselecpayment");
                        if (elecPayment) {
                            // Ids returned by the helper count as conflicting. Any newly chosen
                            // related account among them is reported by its account number, looked
                            // up with one query per match.
                            Set<Long> acctSet = AccountBankHelper.getElecPaymentRelatedAcctIds(bankAcct.getLong("id"));
                            // The new related accounts are read from the multi-valued base data of
                            // this change row, through the fbasedataid of each element.
                            Set<Long> relatedSettleAcct = entry.getDynamicObjectCollection("e_relatedsettleacct").stream()
                                    .map(acct -> acct.getDynamicObject("fbasedataid").getLong("id"))
                                    .collect(Collectors.toSet());
                            for (Long id : relatedSettleAcct) {
                                if(acctSet.contains(id)) {
                                    DynamicObject settleAcct = QueryServiceHelper.queryOne("am_accountbank",
                                            "bankaccountnumber", new QFilter[]{new QFilter("id", QCP.equals, id)});
                                    this.addErrorMessage(dataEntity, amBizResource.getExistElecPaymentAcctUnClose(settleAcct.getString("bankaccountnumber")));
                                }
                            }
                            // Works out which related accounts are being removed: the stored set
                            // minus the new set, once by id and once by account number. Example:
                            // stored {A,B,C} and new {B,D} leave {A,C} to be checked for pending
                            // bills.
                            Set<Long> changeRelatedSettleAcct = bankAcct.getDynamicObjectCollection("relatedsettleacct").stream()
                                    .map(acct -> acct.getDynamicObject("fbasedataid").getLong("id"))
                                    .collect(Collectors.toSet());
                            relatedSettleAcct.forEach(changeRelatedSettleAcct::remove);
                            Set<String> relatedSettleAcctNum = entry.getDynamicObjectCollection("e_relatedsettleacct").stream()
                                    .map(acct -> acct.getDynamicObject("fbasedataid").getString("bankaccountnumber"))
                                    .collect(Collectors.toSet());
                            Set<String> changeRelatedSettleAcctNum = bankAcct.getDynamicObjectCollection("relatedsettleacct").stream()
                                    .map(acct -> acct.getDynamicObject("fbasedataid").getString("bankaccountnumber"))
                                    .collect(Collectors.toSet());
                            relatedSettleAcctNum.forEach(changeRelatedSettleAcctNum::remove);
                            // Looks for a cas_paybill whose payer account id or payee account
                            // number is among the removed accounts, with settlement type code 15
                            // and a bill status outside the listed codes. Any match blocks the
                            // change.
                            boolean payBillExists = QueryServiceHelper.exists("cas_paybill",
                                    new QFilter[]{new QFilter("payeracctbank.id", QCP.in, changeRelatedSettleAcct)
                                            .or("payeebanknum", QCP.in, changeRelatedSettleAcctNum),
                                            new QFilter("settletype.settlementtype", QCP.equals, "15"),
                                            new QFilter("billstatus", QCP.not_in, Arrays.asList("D", "G", "F", "H", "I", "J"))});
                            if (payBillExists) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前银行账户变更的关联结算账户中存在在途数币存取单，请处理在途单据后再进行变更。",
                                        "ChangeApplySaveValidate_7", "tmc-am-business", new Object[0]));
                            }
                        }
                    }else if ("bank".equals(changefield)) {
                        // A bank change is checked with the new bank from e_basedata, and only
                        // when the interface is currently on. Boolean.parseBoolean accepts only
                        // true, ignoring case, so any other value skips the check.
                        DynamicObject bank = entry.getDynamicObject("e_basedata");
                        if(EmptyUtil.isNoEmpty(bank) && Boolean.parseBoolean(issetbankinterfaceDb) ) {
                            if(checkBeBank(bankAcct, bank.getLong("id"))) {
                                this.addErrorMessage(dataEntity, amBizResource.getErrorBebankLose());
                            }
                        }
                    }
                    // Runs for every change row, whichever branch above matched or none. It only
                    // acts when am_accountbank has a field with the change field's name and a
                    // non-empty new value is given.
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("am_accountbank");
                    if(dataEntityType != null && dataEntityType.getAllFields().containsKey(changefield)
                            && EmptyUtil.isNoEmpty(afterchange)){
                        DynamicProperty typeProperty = dataEntityType.getProperty(changefield);
                        // Only decimal fields are parsed. Lowercasing does no harm, because
                        // BigDecimal accepts e as the exponent marker, so 1E2 and 1e2 both parse
                        // to 100.
                        if(typeProperty instanceof DecimalProp){
                            try {
                                // only checks that the value parses as a number
                                new BigDecimal(afterchange);
                            } catch (Exception e) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("变更字段：{0} 不支持输入非数字类型的内容，请检查。", "ChangeApplySaveValidate_8",
                                        "tmc-am-business", new Object[]{typeProperty.getDisplayName()}));
                                // Moves on to the next change row, so the range check below does
                                // not parse the same invalid text again, which would throw.
                                continue;
                            }
                            // Rates must lie in the closed range 0 to 100: 0 and 100 pass, while
                            // 100.01 and -0.5 fail with error _9.
                            if("depositrate".equals(changefield) || "agreementrate".equals(changefield)){
                                BigDecimal decimal = new BigDecimal(afterchange);
                                if((decimal.compareTo(BigDecimal.ZERO) < 0 || decimal.compareTo(new BigDecimal(100)) > 0)){
                                    this.addErrorMessage(dataEntity, ResManager.loadKDString("变更字段：{0} 的值超出限定范围[0,100]，请检查。", "ChangeApplySaveValidate_9",
                                            "tmc-am-business", new Object[]{typeProperty.getDisplayName()}));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only when three things hold: the account's finorgtype is 0, ignoring case; the
     * bank loaded from bd_finorginfo has no bebank; and the bank has a country that
     * CountryHelper.isChina accepts. An account of another type, a bank with bebank set, or a bank
     * with no country or a country other than China returns false.
     */
    private boolean checkBeBank(DynamicObject bankAcct, Long bankId) {
        // Loads only the id, bebank and country of the bank, since only those are read below.
        DynamicObject bank = BusinessDataServiceHelper.loadSingle("bd_finorginfo", "id, bebank, country", new QFilter[]{new QFilter("id", "=", bankId)});
        DynamicObject beBank = bank.getDynamicObject("bebank");
        DynamicObject country = bank.getDynamicObject("country");
        String type = bankAcct.getString("finorgtype");
        // Is true when the country is missing or not China; it is negated in the return, so a
        // missing country never leads to true.
        boolean isNullOrNotChina = country == null || country != null && !CountryHelper.isChina(country);
        return "0".equalsIgnoreCase(type) && EmptyUtil.isEmpty(beBank) && !isNullOrNotChina;
    }
}
