/*
 * Validates bank account records before they are saved, adding an error message to a record for
 * each rule it breaks and then going on to the remaining checks. preparePropertys names the fields
 * the checks read. validate first makes batch loads that every record in the loop reads from: the
 * other unclosed accounts of the same companies, grouped by company, and the stored copies of the
 * accounts being saved, keyed by id. It then runs each record through electronic payment,
 * basic-account, date, import-interface, change-process, currency, company, bank-type,
 * default-account and proxy-inquiry checks. checkOpenApply, checkProxyAccount, isCurrencyChange
 * and isCompanyChange are per-record helpers that validate calls.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.OpenAcctBillStatusEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 银行账户保存校验
 */
public class BankAccountSaveValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(BankAccountSaveValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Starts from the base selection and adds the fields the checks below read, so the
        // entities handed to validate carry them.
        Set<String> selector = super.preparePropertys();
        selector.add("company");
        selector.add("opendate"); // 开户日期
        selector.add("finorgtype");
        selector.add("bank");
        selector.add("currency");
        selector.add("defaultcurrency");
        selector.add("org");
        selector.add("bankaccountnumber");
        selector.add("ismulcurrency");
        selector.add("createorg");
        selector.add("acctstyle");
        selector.add("isdefaultpay");
        selector.add("isdefaultrec");
        selector.add("acctstatus");
        selector.add("closedatef");
        selector.add("issetbankinterface");
        selector.add("bebankfunc");
        selector.add("proxycurrency");
        selector.add("proxyinquiryaccount");
        selector.add("iselecpayment");
        selector.add("relatedsettleacct");
        return selector;
    }

    public void validate() {
        AmBizResource amBizResource = new AmBizResource();
        BankAcctBizResource resource = new BankAcctBizResource();
        Date currentDate = null;

        // Each entity must carry a company here, because the groupings that follow read its
        // primary key. companyBasicMap holds only the accounts in this batch and is later used to
        // count unclosed basic accounts per company within the same save.
        ExtendedDataEntity[] bankAcctEntities = this.getDataEntities();
        // 按照公司分组本次处理的银行账户数据
        Map<Object, List<DynamicObject>> companyBasicMap = Arrays.stream(bankAcctEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.groupingBy(o -> o.getDynamicObject("company").getPkValue()));
        // 本次批量处理的银行账户id
        List<Object> bankAcctIdList = Arrays.stream(bankAcctEntities).map(v -> v.getDataEntity().getPkValue()).collect(Collectors.toList());
        // 本次处理数据的公司id
        List<Object> orgIdList = Arrays.stream(bankAcctEntities).map(v -> v.getDataEntity().getDynamicObject("company").getPkValue()).collect(Collectors.toList());
        // 需要查询的账户id不在 本次处理的账户id内，组织id在本次处理的组织id内，且账户状态不为关闭（不是本次处理的数据）
        // 用于校验同一公司下默认付款账户、默认收款账户的唯一性
        DynamicObject[] bankAcctsFromDB = BusinessDataServiceHelper.load("bd_accountbanks", "company,isdefaultpay,isdefaultrec,bankaccountnumber", new QFilter[]{new QFilter("id", "not in", bankAcctIdList), new QFilter("company", "in", orgIdList), new QFilter("acctstatus", "!=", "closed")});
        // 根据当前的公司id分组，方便查询组织对应的账户
        Map<Object, List<DynamicObject>> orgAcctMap = new HashMap(16);
        // When no other account exists, orgAcctMap stays an empty map, so the later getOrDefault
        // returns null and the default and basic checks are skipped instead of failing.
        if (bankAcctsFromDB.length > 0) {
            // Groups the stored accounts of the same companies that are outside this batch and not
            // closed, keyed by company primary key.
            orgAcctMap = Arrays.stream(bankAcctsFromDB).collect(Collectors.groupingBy(v -> v.getDynamicObject("company").getPkValue()));
        }
        // 原始银行账户信息
        DynamicObject[] bankAccts = BusinessDataServiceHelper.load(bankAcctIdList.toArray(), EntityMetadataCache.getDataEntityType("bd_accountbanks"));
        // Indexes the stored copies by id, keeping the first on a duplicate key. Accounts not yet
        // stored are absent, so the currency and company change checks are skipped for them.
        HashMap<Object, DynamicObject> bankAcctFromDBMap = Arrays.stream(bankAccts).collect(Collectors.toMap(v -> v.getPkValue(), p -> p, (o1, o2) -> o1, HashMap::new));
        // 获得操作标识
        String operateKey = super.getOperateKey();
        // Every record gets its own errors, and one record failing does not stop the checks on the
        // others.
        for (ExtendedDataEntity dataEntity : bankAcctEntities) {
            DynamicObject bankAccount = dataEntity.getDataEntity();
            Object bankAcctId = bankAccount.getPkValue();
            Date openDate = bankAccount.getDate("opendate");
            Date closeDatef = bankAccount.getDate("closedatef");
            DynamicObject company = bankAccount.getDynamicObject("company");
            // A record without a company gets none of the checks below.
            if(company != null){
                //校验是否被电子回单下载设置关联使用
                boolean elecPayment = bankAccount.getBoolean("iselecpayment");
                if (elecPayment) {
                    // The helper returns a set of account ids. Each id from relatedsettleacct that
                    // is found in that set yields one error, which names that account's number,
                    // looked up by id in am_accountbank.
                    Set<Long> acctSet = AccountBankHelper.getElecPaymentRelatedAcctIds(bankAccount.getLong("id"));
                    Set<Long> relatedSettleAcct = bankAccount.getDynamicObjectCollection("relatedsettleacct").stream()
                            .map(acct -> acct.getDynamicObject("fbasedataid").getLong("id"))
                            .collect(Collectors.toSet());
                    for (Long id: relatedSettleAcct) {
                        if (acctSet.contains(id)) {
                            DynamicObject settleAcct = QueryServiceHelper.queryOne("am_accountbank", "bankaccountnumber", new QFilter[]{new QFilter("id", "=", id)});
                            addErrorMessage(dataEntity, amBizResource.getExistElecPaymentAcctUnClose(settleAcct.getString("bankaccountnumber")));
                        }
                    }
                }
                // 校验账户使用方式：账户性质为基本户，且账户状态不为关闭
                // 本次处理的同一单位下，不能有多个非关闭的基本户，
                // 此处校验需要有前提条件ischeckonebasic：检查同一单位下只能有一个开立的基本户==true
                boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "ischeckonebasic");
                // Keeps the unclosed accounts of the same company in this batch, including the
                // current one. Example: two unclosed basic accounts for one company in one save
                // give a basic list of size 2, so both records get the error when ischeckonebasic
                // is on.
                List<DynamicObject> objectListEntry = companyBasicMap.get(bankAccount.getDynamicObject("company").getPkValue()).stream()
                        .filter(sameCompanyAcct -> {
                            String acctstatus = sameCompanyAcct.getString("acctstatus");
                            return !"closed".equals(acctstatus);
                        }).collect(Collectors.toList());
                Map<String, List<DynamicObject>> basicMap = objectListEntry.stream().filter(o -> "basic".equals(o.getString("acctstyle")))
                        .collect(Collectors.groupingBy(o -> o.getString("acctstyle")));

                String status = bankAccount.getString("acctstatus");
                if (isCheckOneBasic && !"closed".equals(status) && "basic".equals(bankAccount.getString("acctstyle"))
                        && basicMap.get("basic") != null
                        && basicMap.get("basic").size() > 1) {
                    addErrorMessage(dataEntity, resource.getExistBasicAccount2());
                }
                // 关闭日期须大于开户日期
                if (openDate != null && closeDatef != null && closeDatef.compareTo(openDate) <= 0) {
                    addErrorMessage(dataEntity, amBizResource.getCloseDatefVal());
                }
                // 若是导入数据操作，添加 校验 银行接口
                if ("importdata".equals(operateKey)) {
                    try {
                        String bankinterface = bankAccount.getString("bankinterface");
                        // 若启用银企直连，且录入了接口内容，则判断该接口是否在可选接口中
                        if (bankAccount.getBoolean("issetbankinterface") && StringUtils.isNotEmpty(bankinterface)) {
                            // The keys of the returned map are the interface values allowed for
                            // this account, and the entered value must be one of them.
                            Map<String, String> bankVersionMap = BankServiceHelper.getBankLoginId(bankAccount);
                            if (!bankVersionMap.containsKey(bankinterface)) {
                                // "银企接口"匹配不到下拉选项
                                addErrorMessage(dataEntity, ResManager.loadKDString("“银企接口”匹配不到下拉选项", "BankAccountSaveValidator_6", "tmc-am-business"));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while fetching the interface options is logged, and its
                        // message becomes the record's error. The remaining checks still run.
                        logger.info("初始化银行接口下拉列表异常。", e);
                        addErrorMessage(dataEntity, e.getMessage());
                    }
                }
                // 判断是否为新增数据，即是否为第一次保存
                QFilter isNewDataQFilter = new QFilter("id", "=", bankAcctId);
                // Existence in bd_accountbanks decides whether this is an edit of a stored
                // account. For a new account, bankAccountDb stays the incoming entity and the
                // change-process check is skipped.
                boolean isExistData = QueryServiceHelper.exists("bd_accountbanks", new QFilter[]{isNewDataQFilter});
                DynamicObject bankAccountDb = bankAccount;
                if (isExistData) {
                    // 是否开启变更流程变更【银行账户必须通过变更流程变更】参数
                    bankAccountDb = BusinessDataServiceHelper.loadSingle(bankAcctId, "bd_accountbanks", "createorg,finorgtype");
                    // 校验：银行账号账号修改时，若开启变更流程变更【银行账户必须通过变更流程变更】参数，则不走变更的账户信息不允许再做修改。
                    // 此处校验需要有前提条件ischangeapply：开启变更流程变更【银行账户必须通过变更流程变更】参数 = true
                }
                // 若已经开启参数且申请来源标识位为false(不走变更流程)
                if (isExistData) {
                    // The parameter is read for the create org of the stored account, not the
                    // incoming one. A direct edit is rejected when the parameter is on, the
                    // account is not a clearing house, and the option variable isfromchangeapply
                    // is not "true".
                    boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAccountDb.getDynamicObject("createorg").getLong("id"), TmcParamEnum.AM003.getValue());
                    String isFromChangeApply = getOption().getVariableValue("isfromchangeapply", "false");
                    String finOrgType = bankAccountDb.getString("finorgtype");
                    if (isChangeApply && !FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType) && !"true".equals(isFromChangeApply)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("当前账户所属资金组织开启【银行账户必须通过变更流程变更】参数，银行账户信息都必须通过变更流程变更，不允许直接修改。", "BankAccountSaveValidator_1", "tmc-am-business"));
                    }
                }

                // 校验2：修改后的币种集合 包括 原币种集合中的币种，则币种可以修改，否则已被引用的账户不可以修改
                // 获取原始银行账户信息，需要校验币种、 申请单位不允许被修改
                DynamicObject bankAcctFromDB = bankAcctFromDBMap.getOrDefault(bankAcctId, null);
                // Only the removal of a stored currency counts as a change, and adding currencies
                // passes. The error applies only when BankAcctHelper reports the account as
                // referenced.
                if (bankAcctFromDB != null && isCurrencyChange(bankAccount, bankAcctFromDB) && BankAcctHelper.isRefrenced(bankAccount.getPkValue())) {
                    addErrorMessage(dataEntity, resource.getCurrencyChangeError());
                }
                // 校验1：验证申请组织是否可编辑
                if (bankAcctFromDB != null && isCompanyChange(bankAccount, bankAcctFromDB) && BankAcctHelper.isRefrenced(bankAccount.getPkValue())) {
                    // Raised when the stored company id differs from the incoming one and the
                    // account is referenced.
                    addErrorMessage(dataEntity, ResManager.loadKDString("保存失败。当前银行账户已被引用，不能更改申请公司。", "BankAcctBizResource_09", "tmc-am-common"));
                }
                /** 开户日期大于当前日期，则提示：开户日期不能大于当前日期。 */
                currentDate = new Date();
                // The open date is compared with the moment of validation to the millisecond.
                // Example: an open date of midnight today passes, and tomorrow's date fails.
                if (null != openDate && currentDate.before(openDate)) {
                    addErrorMessage(dataEntity, resource.getOpendateError());
                }
                /** 校验币种与默认币种 */
                DynamicObjectCollection currencys = bankAccount.getDynamicObjectCollection("currency");
                DynamicObject defCurrency = bankAccount.getDynamicObject("defaultcurrency");
                // 币种为空
                if (null == currencys) {
                    addErrorMessage(dataEntity, resource.getCurrencyError());
                }
                // 默认币种为空
                if (null == defCurrency) {
                    addErrorMessage(dataEntity, resource.getDefCurrError());
                }
                // 校验默认币种在币种范围内
                Set<Long> currencyIDs = new HashSet<>();
                // Collects the ids of the currency entries. The default currency check and the
                // proxy currency check both test against this set.
                for (DynamicObject prop : currencys) {
                    currencyIDs.add((Long) ((DataEntityBase) prop.get("fbasedataid")).getPkValue());
                }
                if (defCurrency != null && !currencyIDs.contains(defCurrency.getLong("id"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("“默认币种”不在币种范围内。", "BankAccountSaveValidator_4", "tmc-am-business"));
                }
                //校验开户行所属金融机构类别与账户金融机构类别
                String finOrgType = bankAccount.getString("finorgtype");
                DynamicObject bank = bankAccount.getDynamicObject("bank");
                // The bank is reloaded in full so its institution type can be read. The type,
                // open-application, default-account and proxy checks below run only when both the
                // bank and its institution type are set.
                if (bank != null) {
                    // An account's finorgtype must equal the type field of its bank's institution
                    // type, and the comparison is null-safe.
                    DynamicObject bankObj = BusinessDataServiceHelper.loadSingle(bank.getPkValue(), bank.getDynamicObjectType().getName());
                    DynamicObject finorgtypeObj = bankObj.getDynamicObject("finorgtype");
                    if (finorgtypeObj != null) {
                        String bankFinOrgType = finorgtypeObj.getString("type");
                        if (!StringUtils.equals(finOrgType, bankFinOrgType)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("“开户行”所属金融机构类别与账户金融机构类别不匹配。", "BankAccountSaveValidator_5", "tmc-am-business"));
                        }
                        // 校验开户申请 银行账号不能相同,流程状态不为已暂存的申请任务存在，则不允许保存账户信息(以便保持两套数据一致性)
                        checkOpenApply(dataEntity, resource);
                        DynamicObject capitalOrg = bankAccount.getDynamicObject("company");
                        if (null != capitalOrg) {
                            // 查出此资金组织下其它账户数据
                            List<DynamicObject> bankAcctFromDBs = orgAcctMap.getOrDefault(capitalOrg.getPkValue(), null);
                            if (!CollectionUtils.isEmpty(bankAcctFromDBs)) {
                                // 缺省支付账户
                                boolean isdefaultpayment = bankAccount.getBoolean("isdefaultpay");
                                List<DynamicObject> defltPayAccts = bankAcctFromDBs.stream().filter(v -> v.getBoolean("isdefaultpay")).collect(Collectors.toList());
                                // A company allows at most one default payment account. If this
                                // account is flagged and any other stored account is too, the
                                // first stored match's number goes into the message.
                                if (isdefaultpayment && !CollectionUtils.isEmpty(defltPayAccts)) {
                                    addErrorMessage(dataEntity, String.format(resource.getMultioutacctError(), defltPayAccts.get(0).getString("bankaccountnumber")));
                                }
                                // 缺省收款账户
                                boolean isdefaultreceipt = bankAccount.getBoolean("isdefaultrec");
                                List<DynamicObject> defltRecAccts = bankAcctFromDBs.stream().filter(v -> v.getBoolean("isdefaultrec")).collect(Collectors.toList());
                                // Applies the same one-per-company rule to default receipt
                                // accounts, checked independently of payment.
                                if (isdefaultreceipt && !CollectionUtils.isEmpty(defltRecAccts)) {
                                    addErrorMessage(dataEntity, String.format(resource.getMultiinacctError(), defltRecAccts.get(0).getString("bankaccountnumber")));
                                }

                                String acctStyle = bankAccount.getString("acctstyle");
                                // The helper is asked with this account's own id, unlike the
                                // earlier basic check, which counts only within the batch.
                                boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(capitalOrg.getLong("id"), bankAccount.getLong("id"));
                                if (isCheckOneBasic && !"closed".equals(bankAccount.getString("acctstatus")) && "basic".equals(acctStyle) && isExistBasicAccount) {
                                    addErrorMessage(dataEntity, resource.getExistBasicAccount());
                                }
                            }
                            // 校验代理查询账户与代理查询币种
                            boolean isCheck = checkProxyAccount(bankAccount);
                            // When exactly one of proxy currency and proxy account is filled, that
                            // error is raised and the currency range check is skipped.
                            if (!isCheck) {
                                addErrorMessage(dataEntity, resource.getProxyAccountValidator());
                            } else {
                                DynamicObject proxyCurrency = bankAccount.getDynamicObject("proxycurrency");
                                // A proxy currency must be one of the account's currencies.
                                if (proxyCurrency != null && !currencyIDs.contains(proxyCurrency.getLong("id"))) {
                                    addErrorMessage(dataEntity, ResManager.loadKDString("“代理查询币种”不在币种范围内。", "BankAccountSaveValidator_8", "tmc-am-business"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false only when a bank interface is set, bebankfunc contains proxyinquiry, and
     * exactly one of proxy currency and proxy inquiry account is filled. Both filled or both empty
     * pass, and a null entity returns true.
     */
    private boolean checkProxyAccount(DynamicObject bankAccount) {
        if (bankAccount != null) {
            boolean isSetBankInterface = bankAccount.getBoolean("issetbankinterface");
            if (isSetBankInterface) {
                String beBankFunc = bankAccount.getString("bebankfunc");
                // 包含代理查询
                if (beBankFunc.contains("proxyinquiry")) {
                    DynamicObject proxyCurrency = bankAccount.getDynamicObject("proxycurrency");
                    String proxyInquiryAccount = bankAccount.getString("proxyinquiryaccount");
                    if (EmptyUtil.isEmpty(proxyCurrency) && EmptyUtil.isNoEmpty(proxyInquiryAccount) ||
                            (EmptyUtil.isNoEmpty(proxyCurrency) && EmptyUtil.isEmpty(proxyInquiryAccount))) {
                        return Boolean.FALSE;
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    // 校验开户申请 银行账号不能相同,流程状态不为已暂存的申请任务存在，则不允许保存账户信息(以便保持两套数据一致性)
    // 当该银行账号在开户申请中已存在 流程状态不为已暂存,
    // 则无法确定到时候将谁的流程状态修改为开户成功，所以不允许 该银行账号 在账户和开户申请中同时存在
    // 除了提交时存在的开户申请，不然会影响提交
    private void checkOpenApply(ExtendedDataEntity dataEntity, BankAcctBizResource resource) {
        // 银行账户信息
        DynamicObject bankAccount = dataEntity.getDataEntity();
        // Matches open-account applications with the same account number and the R status from
        // OpenAcctBillStatusEnum.
        QFilter qFilter = new QFilter("bankaccountnumber", "=", bankAccount.get("bankaccountnumber"));
        QFilter openAcctStatusFilter = new QFilter("billstatus", "=", OpenAcctBillStatusEnum.R.getValue());
        long sourceBillId = bankAccount.getLong("sourcebillid");
        // When the account came from an application (sourcebillid > 0), that application is
        // excluded so the account does not match its own source. Example: sourcebillid 1001 adds
        // id != 1001.
        if (sourceBillId > 0) {
            logger.info("来自开户申请。sourceBillId = {}", sourceBillId);
            // 排除来源的开户申请
            QFilter pkFilter = new QFilter("id", "!=", sourceBillId);
            openAcctStatusFilter.and(pkFilter);
        } else {
            logger.info("非开户申请下推。");
        }
        // 若该银行账号在开户申请里已存在，则提示已存在开户申请
        DynamicObject[] openAppliesByNumber = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{qFilter, openAcctStatusFilter});
        // Only the bill number of the first matching application is reported.
        if (openAppliesByNumber.length > 0) {
            String billNo = openAppliesByNumber[0].getString("billno");
            addErrorMessage(dataEntity, resource.getExistRepeatNumber(billNo));
        }
        // 该申请组织
        QFilter orgFilter = new QFilter("company", "=", bankAccount.getDynamicObject("company").getPkValue());
        // 若默认付款账户是，检验该申请组织是否已存在一个（默认付款账户=是 的开户申请单）
        if (bankAccount.getBoolean("isdefaultpay")) {
            // 默认付款账户=是
            QFilter payFilter = new QFilter("isdefaultpay", "=", "1");
            // Rejects a default payment account when the same company has an application in that
            // status that is also flagged as default payment.
            DynamicObject[] openAppliesByPay = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, openAcctStatusFilter, payFilter});
            if (openAppliesByPay.length > 0) {
                String billNo = openAppliesByPay[0].getString("billno");
                addErrorMessage(dataEntity, resource.getExistDefaultPay(billNo));
            }
        }
        // 默认收款账户是，检验该申请组织是否已存在一个（默认收款账户=是 的开户申请单）
        if (bankAccount.getBoolean("isdefaultrec")) {
            // 默认收款账户=是
            QFilter recFilter = new QFilter("isdefaultrec", "=", "1");
            // Runs the same check for default receipt, and a record flagged for both can get both
            // errors.
            DynamicObject[] openApplies = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, openAcctStatusFilter, recFilter});
            if (openApplies.length > 0) {
                String billNo = openApplies[0].getString("billno");
                addErrorMessage(dataEntity, resource.getExistDefaultRec(billNo));
            }
        }
    }

    /**
     * Returns true when any stored currency id is missing from the incoming list. Example: stored
     * {1, 2} with incoming {1} gives true, while incoming {1, 2, 3} gives false.
     */
    private Boolean isCurrencyChange(DynamicObject bankAcct, DynamicObject bankAcctFromDB) {
        // 所有原来的币种 必须 在 更改后的币种中存在
        DynamicObjectCollection currency = bankAcct.getDynamicObjectCollection("currency");
        DynamicObjectCollection currencysFromDB = bankAcctFromDB.getDynamicObjectCollection("currency");
        List<Object> currencyList = currency.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        // 原币种中存在不在当前币种中的，即为币种变更
        for (DynamicObject currencyFromDB : currencysFromDB) {
            if (!currencyList.contains(currencyFromDB.getDynamicObject("fbasedataid").getPkValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the company ids of the incoming and stored records, so both must have a company.
     * Any difference returns true.
     */
    private Boolean isCompanyChange(DynamicObject bankAcct, DynamicObject bankAcctFromDB) {
        DynamicObject company = bankAcct.getDynamicObject("company");
        DynamicObject companyFromDB = bankAcctFromDB.getDynamicObject("company");
        Long companyID = company.getLong("id");
        Long companyFromDBID = companyFromDB.getLong("id");
        if (companyID.compareTo(companyFromDBID) != 0) {
            return true;
        }
        return false;
    }


}
