/*
 * Moves the management right of a bank account when its company was changed. process reads each
 * account's stored company from am_accountbank and compares it with the company on the submitted
 * entity. For each account whose new company is nonzero and different from the stored one, it logs
 * the move and asks the base-data service to hand that single account to the new company.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 描述：管理权转让
 */
public class BankManagePermChangeService extends AbstractTmcBizOppService {
    private static final Log logger = LogFactory.getLog(BankManagePermChangeService.class);

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        // 查询转让前的组织，判断是否需要进行转让
        List<Object> ids = Arrays.stream(dynamicObjects)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // The query reads the stored company, so the comparison is against persisted values rather
        // than the submitted entities.
        DynamicObjectCollection bankAccountsFromDB = QueryServiceHelper.query("am_accountbank",
                "id,company",
                new QFilter("id", "in", ids).toArray());
        // If none of the ids has a stored row, the transfer is skipped entirely.
        if (bankAccountsFromDB.size() > 0) {
            //数据库中查出来的组织：id -> company_id
            Map<Long, Long> idToCompanyIdMapFromDb = bankAccountsFromDB.stream()
                    .collect(Collectors.toMap(v -> v.getLong("id"), v -> v.getLong("company")));
            //用户选择的银行账号：id -> 账户对象
            Map<Long, DynamicObject> idToAcctBankMap = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
            // The loop runs over the stored rows, so a submitted account with no stored row is
            // never transferred.
            for (Map.Entry<Long, Long> idToCompanyIdFromDb: idToCompanyIdMapFromDb.entrySet()) {
                Long acctBankId = idToCompanyIdFromDb.getKey();
                Long companyIdFromDb = idToCompanyIdFromDb.getValue();
                DynamicObject bankAcct = idToAcctBankMap.get(acctBankId);
                Long companyIdNew = bankAcct.getLong("company.id");
                // Example: stored 100 and new 200 triggers a transfer, while a new value of 100 or
                // 0 does not.
                if (companyIdNew != 0 && !Objects.equals(companyIdFromDb, companyIdNew)) {
                    // Each account is transferred by its own call with a one-element id list.
                    List<Long> acctBankIds = new ArrayList<>(2);
                    acctBankIds.add(acctBankId);
                    logger.info("管理权转让，银行账号:{},账号ID:{}, 原组织ID:{}, 目标组织ID:{}, 目标组织名称:{}",
                            bankAcct.getString("bankaccountnumber"),
                            acctBankIds, companyIdFromDb, companyIdNew, bankAcct.getString("company.name"));
                    BaseDataServiceHelper.managePermChange("am_accountbank", acctBankIds, companyIdNew);
                }
            }
        }
    }
}
