/*
 * Applies audited bank account change requests to the accounts they name. process loads each
 * listed account and keeps an unchanged clone in allBankAcctMap. It then writes every change entry
 * onto the account according to the field's property type and rebuilds the account's signet,
 * online-banking grant and virtual rows from the request. Finally it sorts each account into the
 * inner-account list or the ordinary list. afterProcess saves ordinary accounts, marks inner
 * accounts as changing and pushes the requests, then brings proxy inquiry records in line with
 * each account's bebankfunc. Because afterProcess reads the lists and map that process fills,
 * process must run first on the same instance.
 */
package kd.tmc.am.business.opservice.changeapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>银行账户变更申请审核操作业务实现
 **/
public class ChangeApplyAuditService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(ChangeApplyAuditService.class);

    /**
     * Holds accounts whose inneracct is set; they are filled by process and read by afterProcess.
     * Unlike bankAcctList, process does not recreate this list, so it keeps entries from earlier
     * calls on the same instance.
     */
    private List<DynamicObject> innerAccountList = new ArrayList<>(1);

    /**
     * Holds ordinary accounts, already set to normal status, that are waiting for the batch save
     * in afterProcess. process creates it afresh, and afterProcess reads its size without a null
     * check, so process must have run first.
     */
    List<DynamicObject> bankAcctList;
    /**
     * Maps each account's primary key to a clone taken before any change is applied. afterProcess
     * uses it to find the old proxycurrency. If two requests in one batch name the same account,
     * the later request's clone replaces the earlier one.
     */
    Map<Object, DynamicObject> allBankAcctMap = new HashMap<>(10);

    /**
     * Only the fields added below reach the caller; the parent's list is not merged in. Entry
     * fields are given as dotted paths.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>(10);
        selector.add("e_accountbank");
        selector.add("applydate");
        selector.add("applyuser");
        selector.add("entryentity");
        selector.add("entryentity2");
        // String.join builds the entry-qualified path "entryentity.e_changefield", the form used
        // for every entry field in this list.
        selector.add(String.join(".","entryentity","e_changefield"));
        selector.add(String.join(".","entryentity","e_beforechange"));
        selector.add(String.join(".","entryentity","e_afterchange"));
        selector.add(String.join(".","entryentity","e_reason"));
        selector.add(String.join(".","entryentity","e_basedatatype"));
        selector.add(String.join(".","entryentity","e_basedata"));
        selector.add(String.join(".","entryentity","e_currency"));
        selector.add(String.join(".","entryentity","e_settlementtype"));
        selector.add(String.join(".","entryentity","e_changefieldname"));
        selector.add(String.join(".","entryentity","multigoods"));
        selector.add(String.join(".","entryentity","e_relatedsettleacct"));
        selector.add("netbankgrantentity");
        selector.add(String.join(".","netbankgrantentity","netbankaccount"));
        selector.add(String.join(".","netbankgrantentity","netgrant"));
        selector.add(String.join(".","netbankgrantentity","operator"));
        selector.add(String.join(".","netbankgrantentity","goods"));
        selector.add(String.join(".","netbankgrantentity","netgrantcur"));
        selector.add(String.join(".","netbankgrantentity","approvedamount"));
        selector.add(String.join(".","netbankgrantentity","netsrcentryid"));
        selector.add("entrysignetentity");
        selector.add(String.join(".","entrysignetentity","signetbankaccount"));
        selector.add(String.join(".","entrysignetentity","signettype"));
        selector.add(String.join(".","entrysignetentity","signetname"));
        selector.add(String.join(".","entrysignetentity","signetsrcentryid"));
        selector.add(String.join(".","entrysignetentity","signetkeeper"));
        selector.add("virtualentity");
        selector.add(String.join(".","virtualentity","virtualaccount"));
        selector.add(String.join(".","virtualentity","virtualbankaccount"));
        selector.add(String.join(".","virtualentity","virtualsrcentryid"));
        selector.add(String.join(".","virtualentity","openbank"));
        selector.add(String.join(".","virtualentity","remark"));
        return selector;
    }

    /**
     * Applies each request's change entries to every account on its account entry. Any exception
     * is logged and rethrown as a KDBizException that carries only the message.
     */
    public void process(DynamicObject[] dataEntities) throws KDException {
        try {
            bankAcctList = new ArrayList<>(dataEntities.length);
            // The account's field metadata, keyed by field name. The type of the property found
            // under e_changefield decides where the new value is read from and how it is written.
            Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType("am_accountbank").getAllFields();

            for (DynamicObject data : dataEntities) {
                DynamicObjectCollection entrySignetEntity = data.getDynamicObjectCollection("entrysignetentity");
                DynamicObjectCollection netBankGrantEntity = data.getDynamicObjectCollection("netbankgrantentity");
                DynamicObjectCollection virtualEntity = data.getDynamicObjectCollection("virtualentity");
                DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
                DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
                // Collects the primary keys from the request's account rows so that the full
                // account objects can be loaded in a single call.
                Object[] bankAcctIds  = accountEntryEntities.stream().map(o -> o.getDynamicObject("e_accountbank").getPkValue()).toArray();
                DynamicObject[] bankAccounts = TmcDataServiceHelper.load(bankAcctIds, EntityMetadataCache.getDataEntityType("am_accountbank"));

                // Collectors.toMap throws IllegalStateException if two loaded objects share a
                // primary key.
                Map<Object, DynamicObject> bankAcctMap = Arrays.stream(bankAccounts).collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
                // 变更前的银行账户副本（bankAcctMap 中的对象随后会被变更）
                bankAcctMap.forEach((pk, acct) -> allBankAcctMap.put(pk, (DynamicObject) OrmUtils.clone(acct, acct.getDataEntityType(), false, true)));
                // The same set of change entries is applied to every listed account. For example,
                // two accounts and three entries give six field writes.
                for (DynamicObject accountEntryEntity : accountEntryEntities) {
                    DynamicObject bankAcct = bankAcctMap.get(accountEntryEntity.getDynamicObject("e_accountbank").getPkValue());
                    for (DynamicObject entry : entryEntity) {
                        String changeFieldName = entry.getString("e_changefield");
                        // If e_changefield names no account field, property is null, no instanceof
                        // branch below matches, and that entry is skipped without error.
                        IDataEntityProperty property = allFields.get(changeFieldName);
                        if (property instanceof BasedataProp) {
                            Object changeFieldValue = entry.get("e_basedata");
                            // For a single base-data field, the referenced object stored in
                            // e_basedata is written directly.
                            bankAcct.set(changeFieldName, changeFieldValue);
                        } else if (property instanceof MulBasedataProp) {
                            // For a multi-select field, the source collection is chosen by field
                            // name. Any other multi-select field leaves this null, and the entry
                            // is skipped.
                            DynamicObjectCollection changeFieldValue = null;
                            if ("currency".equals(changeFieldName)) {
                                changeFieldValue = entry.getDynamicObjectCollection("e_currency");
                            } else if ("settlementtype".equals(changeFieldName)) {
                                changeFieldValue = entry.getDynamicObjectCollection("e_settlementtype");
                            } else if ("multigoods".equals(changeFieldName)) {
                                changeFieldValue = entry.getDynamicObjectCollection("multigoods");
                            } else if ("relatedsettleacct".equals(changeFieldName)) {
                                changeFieldValue = entry.getDynamicObjectCollection("e_relatedsettleacct");
                            }
                            if (changeFieldValue != null) {
                                // Each source row holds its selected object under fbasedataid.
                                // These objects are turned into a new collection built for the
                                // account's own multi-select property.
                                DynamicObject[] collArray = changeFieldValue.stream().map(row -> row.getDynamicObject("fbasedataid")).toArray(DynamicObject[]::new);
                                DynamicObjectCollection collMulti = TmcDataServiceHelper.generateMultiPropValue(bankAcct, changeFieldName, collArray);
                                bankAcct.set(changeFieldName, collMulti);
                            }
                        } else if (property instanceof DateProp) {
                            Object changeFieldValue = entry.get("e_afterchange");
                            // Dates are held as text in e_afterchange and are parsed as
                            // year-month-day. A null value would fail on toString, and the catch
                            // below would turn that into a KDBizException.
                            bankAcct.set(changeFieldName, DateUtils.stringToDate(changeFieldValue.toString(), "yyyy-MM-dd"));
                        } else if (property instanceof BooleanProp) {
                            boolean changeFieldValue = entry.getBoolean("e_afterchange");
                            // Turning off the bank interface clears bebankfunc. afterProcess later
                            // reads bebankfunc to decide how proxy inquiry records are handled.
                            if ("issetbankinterface".equals(changeFieldName) && !changeFieldValue) {
                                bankAcct.set("bebankfunc", null);
                            } else if ("isopenbank".equals(changeFieldName) && !changeFieldValue) {
                                // Turning off isopenbank clears both bankfunc and netbank.
                                bankAcct.set("bankfunc", null);
                                bankAcct.set("netbank", null);
                            } else if (("isdefaultpay".equals(changeFieldName) || "isdefaultrec".equals(changeFieldName)) && changeFieldValue) {
                                // Before an account becomes the company's default payer or
                                // receiver, the current holder of that flag is looked up among the
                                // company's accounts that are not closed. Only the first match is
                                // cleared, and it is saved at once, separately from the batch save
                                // in afterProcess. For example, if account B already has
                                // isdefaultrec and A is now set to it, B's flag becomes false.
                                long orgId = bankAcct.getDynamicObject("company").getLong("id");
                                QFilter defaultFilter = new QFilter("company", "=", orgId).and("acctstatus", "!=", "closed");
                                defaultFilter.and(changeFieldName, "=", true);
                                DynamicObject[] bankAcctsFromDB = BusinessDataServiceHelper.load("bd_accountbanks",
                                        "id,company,isdefaultpay,isdefaultrec,bankaccountnumber", new QFilter[]{defaultFilter});
                                if (bankAcctsFromDB != null && bankAcctsFromDB.length > 0) {
                                    DynamicObject defaultPayOrRecAcct = bankAcctsFromDB[0];
                                    defaultPayOrRecAcct.set(changeFieldName, false);
                                    SaveServiceHelper.update(defaultPayOrRecAcct);
                                }
                            }
                            // After any side effects above, the flag itself is written for every
                            // boolean field, whether true or false.
                            bankAcct.set(changeFieldName, changeFieldValue);
                        } else if (property instanceof ComboProp || property instanceof AmountProp || property instanceof TextProp || property instanceof IntegerProp || property instanceof DecimalProp) {
                            // Combo, amount, text, integer and decimal fields take the raw
                            // e_afterchange value with no conversion.
                            Object changeFieldValue = entry.get("e_afterchange");
                            bankAcct.set(changeFieldName, changeFieldValue);
                        }
                    }
                    //数据同步
                    DynamicObjectCollection bankAcctSig = bankAcct.getDynamicObjectCollection("entrysignetentity");
                    // The account's signet rows are replaced with the request rows that belong to
                    // this account. A row with a source entry id keeps that id so that it matches
                    // an existing row; a row without one is added as new.
                    bankAcctSig.clear();
                    for (DynamicObject signetEntity : entrySignetEntity) {
                        Object changeAccountId = signetEntity.getDynamicObject("signetbankaccount").getPkValue();
                        // Request rows for every account share one table, so only rows whose
                        // signetbankaccount is this account are copied.
                        if (bankAcct.getPkValue().equals(changeAccountId)) {
                            Object srcEntryId = signetEntity.get("signetsrcentryid");
                            DynamicObject row = bankAcctSig.addNew();
                            if (EmptyUtil.isNoEmpty(srcEntryId))
                                row.set("id", srcEntryId);
                            row.set("signettype", signetEntity.get("signettype"));
                            row.set("signetname", signetEntity.get("signetname"));
                            row.set("signetkeeper", signetEntity.get("signetkeeper"));
                        }
                    }
                    //数据同步
                    DynamicObjectCollection bankAcctNet = bankAcct.getDynamicObjectCollection("netbankgrantentity");
                    // Online banking grant rows are replaced the same way as the signet rows,
                    // filtered on netbankaccount and keyed by netsrcentryid.
                    bankAcctNet.clear();
                    for (DynamicObject netBankEntity : netBankGrantEntity) {
                        Object changeAccountId = netBankEntity.getDynamicObject("netbankaccount").getPkValue();
                        if (bankAcct.getPkValue().equals(changeAccountId)) {
                            Object srcEntryId = netBankEntity.get("netsrcentryid");
                            DynamicObject row = bankAcctNet.addNew();
                            if (EmptyUtil.isNoEmpty(srcEntryId))
                                row.set("id", srcEntryId);
                            row.set("netgrant", netBankEntity.get("netgrant"));
                            row.set("operator", netBankEntity.get("operator"));
                            row.set("goods", netBankEntity.get("goods"));
                            row.set("netgrantcur", netBankEntity.get("netgrantcur"));
                            row.set("approvedamount", netBankEntity.get("approvedamount"));
                        }
                    }
                    //数据同步
                    DynamicObjectCollection bankAccountVirtual = bankAcct.getDynamicObjectCollection("virtualentity");
                    // Virtual account rows are replaced the same way, filtered on
                    // virtualbankaccount and keyed by virtualsrcentryid.
                    bankAccountVirtual.clear();
                    for (DynamicObject entity : virtualEntity) {
                        Object changeAccountId = entity.getDynamicObject("virtualbankaccount").getPkValue();
                        if (bankAcct.getPkValue().equals(changeAccountId)) {
                            Object srcEntryId = entity.get("virtualsrcentryid");
                            DynamicObject row = bankAccountVirtual.addNew();
                            if (EmptyUtil.isNoEmpty(srcEntryId))
                                row.set("id", srcEntryId);
                            row.set("virtualaccount", entity.get("virtualaccount"));
                            row.set("openbank", entity.get("openbank"));
                            row.set("remark", entity.get("remark"));
                        }
                    }
                    // Accounts linked to an inner account keep their current status and are
                    // handled in afterProcess. All other accounts are set to normal and queued for
                    // the batch save.
                    if (bankAcct.get("inneracct") != null) {
                        //内部账户
                        innerAccountList.add(bankAcct);
                    } else {

                        //收集要更新的银行账户
                        bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
                        bankAcctList.add(bankAcct);
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is passed on; the original exception is not attached to the
            // KDBizException.
            logger.error("ChangeApplyAuditService exception:" + e.getMessage());
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Runs three steps in order: save ordinary accounts, handle inner accounts, then reconcile
     * proxy inquiry records. If any step fails, every request is set to status "B" and saved, and
     * the original exception is rethrown.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        try {
            // All ordinary accounts go through one save operation. The option passes
            // isneedvalidate=false and isfromchangeapply=true to that operation, and its result is
            // stored in operationResult.
            if (bankAcctList.size() > 0) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("isneedvalidate", "false");
                option.setVariableValue("isfromchangeapply", "true");
                operationResult = TmcOperateServiceHelper.execOperate("save", "am_accountbank", bankAcctList.toArray(new DynamicObject[0]), option);
                logger.info("ChangeApplyAuditService afterProcess bankAcctList operationResult :" + operationResult.isSuccess());
            }
            // If any inner account was collected, every request in the batch is set to "H" and
            // saved, not only the requests that hold inner accounts.
            if (innerAccountList.size() > 0) {
                for (DynamicObject dataEntity : dataEntities) {
                    dataEntity.set("billstatus", "H");
                }
                SaveServiceHelper.save(dataEntities);

                OperateOption option = OperateOption.create();
                option.setVariableValue("isneedvalidate", "false");
                option.setVariableValue("isfromchangeapply", "true");
                //更新内部账户状态
                for (DynamicObject innerAccount : innerAccountList) {
                    // Each linked ifm_inneracct record is loaded, set to "changing" and saved on
                    // its own, using the same option values.
                    DynamicObject ifmInnerAccount = BusinessDataServiceHelper.loadSingle(innerAccount.getDynamicObject("inneracct").getPkValue(), "ifm_inneracct");
                    ifmInnerAccount.set("acctstatus", "changing");
                    TmcOperateServiceHelper.execOperate("save", "ifm_inneracct", new DynamicObject[]{ifmInnerAccount}, option);
                }
                // The push runs over all requests, and its result replaces the operationResult
                // stored by the earlier account save.
                operationResult = TmcOperateServiceHelper.execOperate("pushinneraccount", "am_changeapply", dataEntities, option);
                logger.info("ChangeApplyAuditService afterProcess innerAccountList ifmInnerAccount operationResult :" + operationResult.isSuccess());
            }

            // Proxy inquiry records to save and delete are collected across all requests and
            // written together after the loop.
            List<DynamicObject> saveObjs = new ArrayList<>(2);
            List<DynamicObject> deleteObjs = new ArrayList<>(2);
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObjectCollection accountEntryEntities = dataEntity.getDynamicObjectCollection("entryentity2");
                Object[] bankAcctIds  = accountEntryEntities.stream().map(o -> o.getDynamicObject("e_accountbank").getPkValue()).toArray();
                // The accounts are loaded again by key rather than taken from bankAcctList, so
                // inner accounts are included here as well.
                DynamicObject[] bankAccounts = TmcDataServiceHelper.load( bankAcctIds, EntityMetadataCache.getDataEntityType("am_accountbank"));
                if(EmptyUtil.isNoEmpty(bankAccounts)){
                    List<Object> acctIds = Arrays.stream(bankAccounts).map(o->o.getPkValue()).collect(Collectors.toList());
                    // A single query fetches the proxy inquiry records of all this request's
                    // accounts. Each account then filters them by its own key.
                    DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount", "org,bankacct,currency,proxyinquiryaccount,status,enable,issync,syndate", new QFilter[]{
                            new QFilter("bankacct", "in",acctIds)
                    });

                    for (DynamicObject bankAcct : bankAccounts) {
                        List<DynamicObject> proxyAccts = Arrays.stream(proxyAcctDc).filter(o -> bankAcct.getPkValue().equals(o.getDynamicObject("bankacct").getPkValue())).collect(Collectors.toList());
                        String beBankFunc = bankAcct.getString("bebankfunc");
                        // When bebankfunc does not contain "proxyinquiry", every record for the
                        // account is set to status "A" with enable "0", and none are deleted.
                        if(!beBankFunc.contains("proxyinquiry")){
                            if(proxyAccts != null && proxyAccts.size()>0){
                                for (DynamicObject proxyAcct : proxyAccts) {
                                    proxyAcct.set("status","A");
                                    proxyAcct.set("enable","0");
                                }
                                saveObjs.addAll(proxyAccts);
                            }
                        }else {
                            DynamicObject proxyCurrency = bankAcct.getDynamicObject("proxycurrency");
                            String proxyInquiryAccount = bankAcct.getString("proxyinquiryaccount");
                            // With proxy inquiry on and both a currency and a proxy account number
                            // present, the record for this account and currency gets the new
                            // number. If no such record exists, a new one is built.
                            if(EmptyUtil.isNoEmpty(proxyCurrency) && EmptyUtil.isNoEmpty(proxyInquiryAccount)){
                                DynamicObject proxyAcct = Arrays.stream(proxyAcctDc).filter(o -> bankAcct.getPkValue().equals(o.getDynamicObject("bankacct").getPkValue())
                                        && proxyCurrency.getPkValue().equals(o.getDynamicObject("currency").getPkValue())).findFirst().orElse(null);
                                if(EmptyUtil.isNoEmpty(proxyAcct)){
                                    proxyAcct.set("proxyinquiryaccount",proxyInquiryAccount);
                                    saveObjs.add(proxyAcct);
                                }else {
                                    // newProxyAcctDy returns null only when proxyinquiryaccount is
                                    // empty, and the check above excludes that case, so a record
                                    // is always added here.
                                    saveObjs.add(newProxyAcctDy(bankAcct));
                                }
                            }else {
                                //删除旧银行账户委托查询币种对应的代理查询账户
                                DynamicObject oldBankAcct = allBankAcctMap.get(bankAcct.getPkValue());
                                // A clone exists only for accounts that process handled. The
                                // record matched is the one for the account's old proxycurrency.
                                // For example, if USD was set and the currency is now cleared, the
                                // USD record is deleted.
                                if(EmptyUtil.isNoEmpty(oldBankAcct)){
                                    DynamicObject oldProxyCurrency = oldBankAcct.getDynamicObject("proxycurrency");
                                    DynamicObject proxyAcct = Arrays.stream(proxyAcctDc).filter(o -> oldBankAcct.getPkValue().equals(o.getDynamicObject("bankacct").getPkValue())
                                            && oldProxyCurrency.getPkValue().equals(o.getDynamicObject("currency").getPkValue())).findFirst().orElse(null);
                                    if(EmptyUtil.isNoEmpty(proxyAcct)){
                                        deleteObjs.add(proxyAcct);
                                    }

                                }
                            }

                        }
                    }
                }
            }
            if(saveObjs.size()>0){
                SaveServiceHelper.save(saveObjs.toArray(new DynamicObject[0]));
            }
            if(deleteObjs.size()>0){
                // The type of the first record is used for the whole delete. Every record here
                // comes from the am_proxyinquiryaccount query.
                DeleteServiceHelper.delete(deleteObjs.get(0).getDynamicObjectType(),deleteObjs.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("ChangeApplyAuditService afterProcess exception:" + e.getMessage());
            // The requests are set back to "B" and saved before the original exception is rethrown
            // unchanged.
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("billstatus", "B");
            }
            SaveServiceHelper.save(dataEntities);
            throw e;
        }
    }
    /**
     * Builds an unsaved am_proxyinquiryaccount record with status "C" and enable "1". Its
     * references are set through their _id keys from the account's company, bank, proxycurrency
     * and creator. It returns null when the account has no proxy inquiry account number.
     */
    private DynamicObject newProxyAcctDy(DynamicObject dataEntity){
        String proxyInquiryAccount = dataEntity.getString("proxyinquiryaccount");
        if(EmptyUtil.isNoEmpty(proxyInquiryAccount)){
            DynamicObject proxyInquiryAcct = BusinessDataServiceHelper.newDynamicObject("am_proxyinquiryaccount");
            proxyInquiryAcct.set("status","C");
            proxyInquiryAcct.set("enable","1");
            proxyInquiryAcct.set("bankacct_id",dataEntity.getPkValue());
            proxyInquiryAcct.set("org_id",dataEntity.getDynamicObject("company").getPkValue());
            proxyInquiryAcct.set("bank_id",dataEntity.getDynamicObject("bank").getPkValue());
            proxyInquiryAcct.set("proxyinquiryaccount",dataEntity.getString("proxyinquiryaccount"));
            proxyInquiryAcct.set("currency_id",dataEntity.getDynamicObject("proxycurrency").getPkValue());
            proxyInquiryAcct.set("creator_id",dataEntity.getDynamicObject("creator").getPkValue());
            return proxyInquiryAcct;
        }
        return null;
    }
}
