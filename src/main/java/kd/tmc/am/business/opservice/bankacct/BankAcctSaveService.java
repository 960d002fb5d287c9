/*
 * Prepares bank accounts for save and keeps the bank sync service in step. For each account,
 * process copies company into org and createorg, copies the account number into number and derives
 * the multi-currency flag. It then decides whether to upload or delete the account's sync record
 * by comparing the interface flag and status with the stored copy. It also clears the default
 * receipt and payment flags on the company's other open accounts. Deletions are sent before
 * uploads, in two batch calls. afterProcess clears the company's base data cache and notifies the
 * cdm ticket sync service with "save".
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class BankAcctSaveService extends AbstractTmcBizOppService {

     private static Log logger = LogFactory.getLog(BankAcctSaveService.class);

     /**
      * Per-account decision flags, set inside the loop and reset at the end of each iteration, so
      * one account's outcome never carries into the next.
      */
     private boolean isSyncUp = false;

     private boolean isAcctNoChange = false;

     private boolean isSyncDel = false;

     /**
      * Stored copy of the account being edited. It is read only when isAcctNoChange is true, and
      * that flag is set in the same iteration that loads it.
      */
     private DynamicObject oldInfo = null;

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("company");
        selector.add("opendate");
        selector.add("finorgtype");
        selector.add("bank");
        selector.add("currency");
        selector.add("defaultcurrency");
        selector.add("org");
        selector.add("bankaccountnumber");
        selector.add("ismulcurrency");
        selector.add("creator");
        selector.add("acctstyle");
        selector.add("acctname");
        selector.add("bebankfunc");
        selector.add("bankinterface");
        selector.add("issetbankinterface");
        selector.add("acctstatus");
        selector.add("additionalproperty");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // 集合保存数据同步
        List<DynamicObject> syncUpLs = new ArrayList<>();
        List<DynamicObject> syncDelLs = new ArrayList<>();
        for (DynamicObject bankAcct : dataEntities){
            bankAcct.set("org", bankAcct.get("company"));
            bankAcct.set("createorg", bankAcct.get("company"));
            bankAcct.set("number", bankAcct.get("bankaccountnumber"));

            DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
            // An empty list or a single currency gives "0"; e.g. two currencies give "1".
            if(!EmptyUtil.isEmpty(currencys) && currencys.size() != 1){
                bankAcct.set("ismulcurrency", "1");
            }else{
                bankAcct.set("ismulcurrency", "0");
            }

            Object pkValue = bankAcct.getPkValue();
            boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
            // 1.先判断新增的账号是否启用了银企联
            if (null == pkValue) {
                if (isSetBankInterface) {
                    // 适合从无到有
                    isSyncUp = true;
                }
            } else {
                // 再判断修改账号的时候是否设置银企联
                boolean isExist = TmcDataServiceHelper.exists(Long.valueOf(pkValue.toString()), "bd_accountbanks");
                if (isExist) {
                    oldInfo = BusinessDataServiceHelper.loadSingle(pkValue,"bd_accountbanks");
                    // 之前没启用银企联的数据，现在启用了，那么此时是新增
                    if (!oldInfo.getBoolean("issetbankinterface")) {
                        if (isSetBankInterface) {
                            isSyncUp = true;
                        }
                    } else {
                        // 之前启用了银企联
                        if (isSetBankInterface) {
                            // 之前启用银账号状态正常，修改的时候变成关闭，则是需要同步删除
                            if (BankAcctStatusEnum.NORMAL.getValue().equals(oldInfo.getString("acctstatus"))
                                    && BankAcctStatusEnum.CLOSED.getValue().equals(bankAcct.getString("acctstatus"))) {
                                isSyncDel = true;
                            } else {
                                // 之前账号状态是关闭，修改后变成正常，则需要同步新增
                                if (BankAcctStatusEnum.CLOSED.getValue().equals(oldInfo.getString("acctstatus"))
                                        && BankAcctStatusEnum.NORMAL.getValue().equals(bankAcct.getString("acctstatus"))) {
                                    isSyncUp = true;
                                } else {
                                    // 适合修改数据
                                    isSyncUp = true;
                                }
                            }
                            // 启用了银企联且之前启用了银企联
                            // 是否修改了账号，如果修改了则需要删除之前的数据再重新同步
                            if (!oldInfo.getString("bankaccountnumber")
                                    .equals(bankAcct.getString("bankaccountnumber"))) {
                                isAcctNoChange = true;
                            }
                        } else {
                            // 停用了银企联，那么之前启用的数据就要删除
                            isSyncDel = true;
                            // 设置银行函数和银行接口为空
                            bankAcct.set("bebankfunc", "");
                            bankAcct.set("bankinterface", "");
                        }
                    }
                } else {
                    if (isSetBankInterface) {
                        isSyncUp = true;
                    }
                }
            }

            // 有同企业下，基本户唯一(基本账户还分收款和付款)
            if (bankAcct.getBoolean("isdefaultrec")) {
                DynamicObject[] bankAcctRecs = BusinessDataServiceHelper.load("bd_accountbanks",
                        "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                        new QFilter[]{
                                new QFilter("id", "!=", bankAcct.getPkValue()),
                                new QFilter("company", "=", bankAcct.getDynamicObject("company").getPkValue()),
                                new QFilter("isdefaultrec", "=", Boolean.TRUE),
                                new QFilter("acctstatus", "!=", "closed")
                        });
                if (!ArrayUtils.isEmpty(bankAcctRecs)) {
                    Arrays.stream(bankAcctRecs).forEach(bankAcctPay -> bankAcctPay.set("isdefaultrec", Boolean.FALSE));
                    SaveServiceHelper.save(bankAcctRecs);
                }
            }
            // Applies the same rule to the default payment flag.
            if (bankAcct.getBoolean("isdefaultpay")) {
                DynamicObject[] bankAcctPays = BusinessDataServiceHelper.load("bd_accountbanks",
                        "company,isdefaultpay,isdefaultrec,bankaccountnumber",
                        new QFilter[]{
                                new QFilter("id", "!=", bankAcct.getPkValue()),
                                new QFilter("company", "=", bankAcct.getDynamicObject("company").getPkValue()),
                                new QFilter("isdefaultpay", "=", Boolean.TRUE),
                                new QFilter("acctstatus", "!=", "closed")
                        });
                if (!ArrayUtils.isEmpty(bankAcctPays)) {
                    Arrays.stream(bankAcctPays).forEach(bankAcctPay -> bankAcctPay.set("isdefaultpay", Boolean.FALSE));
                    SaveServiceHelper.save(bankAcctPays);
                }
            }

            // Accounts linked to an inner account are not synced here, whatever the flags say.
            if (bankAcct.getDynamicObject("inneracct") == null) {
                if (isSyncUp) {
                    // For a changed number, the old copy goes in the delete list and the current
                    // account goes in the upload list.
                    if (isAcctNoChange) {
                        syncDelLs.add(oldInfo);
                    }
                    syncUpLs.add(bankAcct);
                } else if (isSyncDel) {
                    syncDelLs.add(bankAcct);
                }
            }
            isSyncUp = false;
            isAcctNoChange = false;
            isSyncDel = false;
        }
        // Deletes run first, so a renumbered account's old record is removed before the new one is
        // uploaded.
        if(syncDelLs.size() > 0){
            syncAccountBank(syncDelLs, true);
        }
        if(syncUpLs.size() > 0){
            syncAccountBank(syncUpLs, false);
        }
    }

    /**
     * Any failure is logged and rethrown as KDBizException carrying the original message.
     */
    private void syncAccountBank(List<DynamicObject> bankAcct, Boolean isDelete) {
        try {
            BankServiceHelper.syncAccount(bankAcct, isDelete);
        } catch (Exception e) {
            logger.error("BankAcctSaveService syncAccountBank exception:" + e.getMessage());
            throw new KDBizException("BankAcctSaveService syncAccountBank exception:" + e.getMessage());
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        for (DynamicObject bankAcct : dataEntities){
            // 清除更改过company的基础资料缓存
            final String key = "bd_accountbanks" + bankAcct.getDynamicObject("company").getLong("id");
            final String type =  BaseDataCtrlCacheMrg.getType4BaseDataFilter();
            BaseDataCtrlCacheMrg.clearCache(type, key);
        }
        // Runs after the per-company caches are cleared, passing all saved accounts with the
        // "save" action.
        DispatchServiceHelper.invokeBizService("tmc", "cdm", "EleTicDirConSetSyncService", "eleTicDirConSetSync",
                new Object[]{dataEntities, "save"});
    }
}
