/*
 * Validates bank account opening applications on save. getSelector adds the fields that validate
 * and checkProxyAccount read, and validate then checks each bill in turn. Errors are appended
 * rather than thrown, so one bill can collect several messages. Most checks apply at any status:
 * close date, the open-by-process parameter, cash pool level, virtual bank, basic account,
 * currencies and proxy inquiry. One block runs only in the handle status; it requires the core
 * fields and queries existing accounts and other applications for duplicates. verifyFinOrg returns
 * a pass/fail pair with a message about a bank's province and city.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.enums.OpenAcctBillStatusEnum;
import kd.tmc.am.common.helper.AmHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 开户申请单保存服务端校验
 *
 */
public class BankAcctOpenSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Records the bill status and the account name read during validation, to help trace which
     * checks a save reached.
     */
    private static final Log logger = LogFactory.getLog(BankAcctOpenSaveValidator.class);

    /**
     * Extends the parent's field list with the properties read below, so the data entity carries
     * them when validate runs; a newly checked property belongs in this list too.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bank");
        selector.add("issetbankinterface"); // 是否配置银企接口
        selector.add("bankaccountnumber");
        selector.add("acctname");
        selector.add("opendate");
        selector.add("manager");
        selector.add("managecurrency");
        selector.add("company");
        selector.add("isdefaultpay");
        selector.add("isdefaultrec");
        selector.add("acctstyle");
        selector.add("finorgtype");
        selector.add("closedatef");
        selector.add("isvirtual");
        selector.add("defaultcurrency"); //  默认币种
        selector.add("muiticurrency");
        selector.add("bebankfunc"); //  开户行接口功能
        selector.add("proxycurrency");
        selector.add("proxyinquiryaccount");
        selector.add("bebankfunc"); // 开户行接口功能
        selector.add("bankinterface"); // 银行接口
        selector.add("ismoneypool"); // 是否资金池账户
        selector.add("level"); // 账户层级
        selector.add("masteraccount");  // 归集母账户
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // The resource holders supply localized message texts; they are created once per call and
        // shared by every bill in the loop.
        AmBizResource amBizResource = new AmBizResource();
        BankAcctBizResource resource = new BankAcctBizResource();
        Date currentDate = new Date();
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bankAcctOpenBill = data.getDataEntity();
            DynamicObject company = bankAcctOpenBill.getDynamicObject("company");
            Date openDate = bankAcctOpenBill.getDate("opendate");
            Date closeDatef = bankAcctOpenBill.getDate("closedatef");
            // The close date must be strictly after the open date, so equal dates also fail: open
            // and close on the same day give compareTo 0 and an error. The check is skipped when
            // either date is missing.
            if (openDate != null && closeDatef != null && closeDatef.compareTo(openDate) <= 0) {
                this.addErrorMessage(data, amBizResource.getCloseDatefVal());
            }
            // 参数设置：是否通过流程开户
            String isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
            // 参数为"0"且金融机构类型不是清算所时，不允许
            if ("0".equals(isOpenByProcess) && !Objects.equals(bankAcctOpenBill.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue() )) {
                // Objects.equals makes a null finorgtype count as not clearing-house, so such a
                // bill is rejected too when the parameter is "0".
                this.addErrorMessage(data, amBizResource.getErrorDirecTopen());
            }
            boolean isMoneyPool = bankAcctOpenBill.getBoolean("ismoneypool");
            // A cash pool account needs a level; only level "s" also requires a master account,
            // and any other non-empty level passes.
            if (isMoneyPool) {
                //账户层级
                String bankAcctLevel = bankAcctOpenBill.getString("level");
                //归集母账户
                DynamicObject masterAccount = bankAcctOpenBill.getDynamicObject("masteraccount");
                if (EmptyUtil.isEmpty(bankAcctLevel)) {
                    this.addErrorMessage(data, ResManager.loadKDString("“是否资金池账户”为“是”时，账户层级必填。", "BankAccountSaveValidator_11", "tmc-am-business"));
                } else if ("s".equals(bankAcctLevel) && masterAccount == null) {
                    this.addErrorMessage(data, ResManager.loadKDString("“账户层级”=“子户”时，归集母账户必填。", "BankAccountSaveValidator_12", "tmc-am-business"));
                }
            }
            logger.info("BankAcctOpenSaveValidator AccountBankProp.HEAD_STATUS:{} ", bankAcctOpenBill.get("billstatus"));
            // Everything up to the bank lookup runs only for bills in BillStatusEnum.HANDLE; in
            // other statuses no required-field or duplicate check below is made.
            if (bankAcctOpenBill.get("billstatus").equals(BillStatusEnum.HANDLE.getValue())) {
                Object bankaccount = bankAcctOpenBill.get("bankaccountnumber");
                if (EmptyUtil.isEmpty(bankaccount)) {
                    this.addErrorMessage(data, amBizResource.getOpenacctAcctnumless());
                } else {
                    //银行账号唯一
                    QFilter qFilter = new QFilter("bankaccountnumber", "=", bankaccount);
                    // The account number must not already exist on any bd_accountbanks record; a
                    // null result means no match.
                    DynamicObject existAcct = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id", qFilter.toArray());
                    if (null != existAcct) {
                        this.addErrorMessage(data, amBizResource.getOpenacctRepeatacct());
                    }
                    //校验是否存在相同账号的其他开户申请单
                    QFilter statusFilter = new QFilter("billstatus", "in", new String[]{OpenAcctBillStatusEnum.A.getValue(), OpenAcctBillStatusEnum.B.getValue(), OpenAcctBillStatusEnum.H.getValue(), OpenAcctBillStatusEnum.R.getValue()});
                    // Excluding the bill's own id stops a re-save from matching itself; only
                    // applications in statuses A, B, H or R count as conflicts.
                    QFilter notSelfFilter = new QFilter("id", "!=", bankAcctOpenBill.getPkValue());
                    DynamicObject[] openApplys = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{statusFilter, qFilter, notSelfFilter});
                    if (openApplys.length > 0) {
                        // Only the first conflicting bill number is reported, even when several
                        // applications match.
                        String billNo = openApplys[0].getString("billno");
                        this.addErrorMessage(data, amBizResource.getExistRepeatNumber(billNo));
                    }
                }

                // With a bank interface configured, both bebankfunc and bankinterface are
                // required, and each missing one adds its own error.
                boolean isSetBankInterface = bankAcctOpenBill.getBoolean("issetbankinterface");
                if (isSetBankInterface) {
                    String beBankFunc = bankAcctOpenBill.getString("bebankfunc");
                    String bankInterface = bankAcctOpenBill.getString("bankinterface");
                    if (EmptyUtil.isEmpty(beBankFunc)) {
                        this.addErrorMessage(data, amBizResource.getErrorBankFunc());
                    }
                    if (EmptyUtil.isEmpty(bankInterface)) {
                        this.addErrorMessage(data, amBizResource.getErrorBankInterface());
                    }
                }

                String name = bankAcctOpenBill.getString("acctname");
                logger.info("BankAcctOpenSaveValidator AccountBankProp.ACCTNAME:{} ", name);
                if (EmptyUtil.isEmpty(name)) {
                    this.addErrorMessage(data, amBizResource.getOpenacctNameless());
                }

                // The result of DateUtils.getDataFormat is written back to currentDate, so later
                // bills in the same loop reuse the already formatted value.
                currentDate = DateUtils.getDataFormat(currentDate, true);
                if (null == openDate) {
                    this.addErrorMessage(data, amBizResource.getOpenacctOpendateless());
                } else {
                    //开户日期与当前日期校验，开户日期不能晚于当前日期
                    if (currentDate.before(openDate)) {
                        // before() is strict, so an open date equal to currentDate passes, while
                        // any later open date fails.
                        this.addErrorMessage(data, amBizResource.getOpendateError());
                    }
                }
                // The manager and the managing currency are only tested against null.
                Object manager = bankAcctOpenBill.get("manager");
                if (null == manager) {
                    this.addErrorMessage(data, amBizResource.getOpenacctManagerless());
                }

                Object managecurrency = bankAcctOpenBill.get("managecurrency");
                if (null == managecurrency) {
                    this.addErrorMessage(data, amBizResource.getOpenacctManagecurrless());
                }

                // Closed accounts are ignored when looking for an existing default account of the
                // company.
                QFilter cloFilter = new QFilter("acctstatus", "!=", "closed");
                DynamicObject capitalOrg = bankAcctOpenBill.getDynamicObject("company");
                // The default pay and receipt uniqueness checks are scoped to the bill's company
                // and are skipped when no company is set.
                if (null != capitalOrg) {
                    QFilter orgFilter = new QFilter("company", "=", bankAcctOpenBill.getDynamicObject("company").getPkValue());
                    boolean isdefaultpayment = bankAcctOpenBill.getBoolean("isdefaultpay");
                    if (isdefaultpayment) {
                        // The flag is matched against "1", so only accounts already marked as
                        // default pay conflict.
                        QFilter payFilter = new QFilter("isdefaultpay", "=", "1");
                        DynamicObject defaultPayAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber", new QFilter[]{orgFilter, cloFilter, payFilter});
                        if (defaultPayAcct != null) {
                            // The message template is filled with the conflicting account's number
                            // through String.format.
                            this.addErrorMessage(data, String.format(amBizResource.getMultioutacctError(), defaultPayAcct.get("bankaccountnumber")));
                        }
                        //默认付款账户时，校验是否存在重复的申请单
                        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{OpenAcctBillStatusEnum.A.getValue(), OpenAcctBillStatusEnum.B.getValue(), OpenAcctBillStatusEnum.H.getValue(), OpenAcctBillStatusEnum.R.getValue()});
                        QFilter notSelfFilter = new QFilter("id", "!=", bankAcctOpenBill.getPkValue());
                        // This combines the company, status, default-pay and self-exclusion
                        // filters; as with the number check, only the first matching bill number
                        // is reported.
                        DynamicObject[] openApplies = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, statusFilter, payFilter, notSelfFilter});
                        if (openApplies.length > 0) {
                            String billNo = openApplies[0].getString("billno");
                            this.addErrorMessage(data, amBizResource.getExistDefaultPay(billNo));
                        }
                    }
                    boolean isdefaultreceipt = bankAcctOpenBill.getBoolean("isdefaultrec");
                    // The receipt side mirrors the pay side, using the isdefaultrec flag and its
                    // own messages.
                    if (isdefaultreceipt) {
                        QFilter recFilter = new QFilter("isdefaultrec", "=", "1");
                        DynamicObject defaultRecAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber", new QFilter[]{orgFilter, cloFilter, recFilter});
                        if (null != defaultRecAcct) {
                            this.addErrorMessage(data, String.format(amBizResource.getMultiinacctError(), defaultRecAcct.get("bankaccountnumber")));
                        }
                        //默认收款账户时，校验是否存在重复的申请单
                        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{OpenAcctBillStatusEnum.A.getValue(), OpenAcctBillStatusEnum.B.getValue(), OpenAcctBillStatusEnum.H.getValue(), OpenAcctBillStatusEnum.R.getValue()});
                        QFilter notSelfFilter = new QFilter("id", "!=", bankAcctOpenBill.getPkValue());
                        DynamicObject[] openApplies = TmcDataServiceHelper.load("am_accopenbill", "id,billno", new QFilter[]{orgFilter, statusFilter, recFilter, notSelfFilter});
                        if (openApplies.length > 0) {
                            String billNo = openApplies[0].getString("billno");
                            this.addErrorMessage(data, amBizResource.getExistDefaultRec(billNo));
                        }
                    }
                }
            }

            // Loads the full bd_finorginfo record for the bill's bank by primary key so that
            // bank_cate, bebank and country can be read; this runs whatever the bill status.
            DynamicObject bank = TmcDataServiceHelper.loadSingle(bankAcctOpenBill.getDynamicObject("bank").getPkValue(), "bd_finorginfo");
            if (bank != null) {
                DynamicObject bankCate = bank.getDynamicObject("bank_cate");
                if (AmHelper.isNotEmpty(bankCate)) {
                    Long id = (Long) bankCate.getPkValue();
                    boolean isVirtual = bankAcctOpenBill.getBoolean("isvirtual");
                    if (AmHelper.isNotEmpty(id)) {
                        // When VisibleVirtualAcctHelper reports the bank category as virtual, the
                        // bill must have isvirtual on; Boolean.TRUE.equals treats a null result as
                        // not virtual.
                        if (Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id))) {
                            if (!isVirtual) {
                                this.addErrorMessage(data, ResManager.loadKDString("开户行为虚拟银行，是否为虚拟账户必须打开。", "BankAccountSaveValidator_9", "tmc-am-business"));
                            }
                        }
                    }
                }

                boolean isSetBankInterface = bankAcctOpenBill.getBoolean("issetbankinterface");
                if (isSetBankInterface) {
                    DynamicObject beBank = bank.getDynamicObject("bebank");
                    DynamicObject country = bank.getDynamicObject("country");
                    String type = bankAcctOpenBill.getString("finorgtype");
                    // isNullOrNotChina is true when the country is missing or CountryHelper does
                    // not report it as China. Example: finorgtype "0", empty bebank and country
                    // China gives an error; the same bill with no country gives none.
                    boolean isNullOrNotChina = country == null || (country != null && !CountryHelper.isChina(country));
                    if ("0".equalsIgnoreCase(type) && EmptyUtil.isEmpty(beBank) && !isNullOrNotChina) {
                        this.addErrorMessage(data, amBizResource.getErrorBebankLose());
                    }
                }
            }
            // 账户性质
            String acctStyle = bankAcctOpenBill.getString("acctstyle");
            // 该公司是否已存在基本户
            boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(company.getLong("id"), bankAcctOpenBill.getLong("id"));
            // A "basic" account style conflicts with an existing basic account only when the
            // company's ischeckonebasic parameter is on; BankAcctHelper also receives the bill's
            // own id.
            boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(company.getLong("id"),"ischeckonebasic");
            if (isCheckOneBasic&&"basic".equals(acctStyle) && isExistBasicAccount) {
                this.addErrorMessage(data, resource.getExistBasicAccount());
            }

            DynamicObjectCollection currencys = bankAcctOpenBill.getDynamicObjectCollection("muiticurrency");
            DynamicObject defCurrency = bankAcctOpenBill.getDynamicObject("defaultcurrency");
            if (null == currencys) {
                this.addErrorMessage(data, resource.getCurrencyError());
            }
            if (null == defCurrency) {
                this.addErrorMessage(data, resource.getDefCurrError());
            }
            //默认币种校验
            Set<Long> currencyIDs = new HashSet<>();
            // Collects the primary keys of the fbasedataid entries in muiticurrency; the default
            // currency and the proxy currency must both be among these ids.
            for (DynamicObject prop : currencys
            ) {
                currencyIDs.add((Long) ((DataEntityBase) prop.get("fbasedataid")).getPkValue());
            }
            // Example: currencies {1, 2} with default 3 gives an error. A null default skips this
            // check because its missing-currency error was already added.
            if (defCurrency != null && !currencyIDs.contains(defCurrency.getLong("id"))) {
                this.addErrorMessage(data, ResManager.loadKDString("“默认币种”不在币种范围内。", "BankAccountSaveValidator_4", "tmc-am-business"));
            }
            //代理账户币种校验
            boolean check = this.checkProxyAccount(bankAcctOpenBill);
            if (!check) {
                this.addErrorMessage(data, resource.getProxyAccountValidator());
            } else {
                DynamicObject proxyCurrency = bankAcctOpenBill.getDynamicObject("proxycurrency");
                if (proxyCurrency != null) {
                    if (proxyCurrency != null && !currencyIDs.contains(proxyCurrency.getLong("id"))) {
                        this.addErrorMessage(data, ResManager.loadKDString("“代理查询币种”不在币种范围内。", "BankAccountSaveValidator_8", "tmc-am-business"));
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the bank interface is on, bebankfunc contains "proxyinquiry", and
     * exactly one of proxycurrency and proxyinquiryaccount is filled. Example: a currency set with
     * an empty account gives false, while both filled or both empty gives true. A null bill
     * returns true.
     */
    private boolean checkProxyAccount(DynamicObject bankAccount) {
        if (bankAccount != null) {
            boolean isSetBankInterface = bankAccount.getBoolean("issetbankinterface");
            if (isSetBankInterface) {
                String beBankFunc = bankAccount.getString("bebankfunc");
                if (beBankFunc != null && beBankFunc.contains("proxyinquiry")) {
                    DynamicObject proxyCurrency = bankAccount.getDynamicObject("proxycurrency");
                    String proxyInquiryAccount = bankAccount.getString("proxyinquiryaccount");
                    if ((EmptyUtil.isEmpty(proxyCurrency) && EmptyUtil.isNoEmpty(proxyInquiryAccount))
                            || (EmptyUtil.isNoEmpty(proxyCurrency) && EmptyUtil.isEmpty(proxyInquiryAccount))
                    ) {
                        return Boolean.FALSE;
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Starts from (TRUE, "") and fails only for a bank whose country is missing or China and that
     * lacks a province or a city. The failure message is the finorg error template filled with the
     * bank's name, and a null bank passes.
     */
    private Pair<Boolean, String> verifyFinOrg(DynamicObject bank) {
        Pair<Boolean, String> pair = Pair.of(Boolean.TRUE, "");
        if (bank != null) {
            DynamicObject country = bank.getDynamicObject("country");
            if (country == null || (country != null && CountryHelper.isChina(country))) {
                DynamicObject province = bank.getDynamicObject("province");
                DynamicObject city = bank.getDynamicObject("city");
                if (null == province || null == city) {
                    String msg = String.format(new AmBizResource().getFinOrgError(), bank.getString("name"));
                    pair = Pair.of(Boolean.FALSE, msg);
                }
            }
        }
        return pair;
    }

}
