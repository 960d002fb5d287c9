/*
 * Checks a transfer of bank account management by comparing each submitted account's company with
 * the one stored in the database. Only accounts whose company changed are passed to
 * BankAcctManageHelp.changeManegeCheck, together with the company of the first submitted account.
 * The returned map from account id to message becomes errors on the matching accounts.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.BankAcctManageHelp;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 银行账户管理权转让校验器
 */
public class BankManagePermChangeValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds company, the field compared against the stored value.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("company");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // Collects the submitted ids so the stored accounts can be loaded in one query.
        List<Object> ids = Arrays
                .stream(dataEntity)
                .map(entity -> entity.getDataEntity().get("id"))
                .collect(Collectors.toList());

        // Only the company field is loaded, serving as the baseline for detecting a change.
        DynamicObject[] bankAccountsFromDB = BusinessDataServiceHelper.load("am_accountbank",
            "company", new QFilter("id", "in", ids).toArray());

        List<DynamicObject> dynamicObjects = Arrays.stream(dataEntity)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        List<Long> changeCompanyIds = filterChangeCompany(dynamicObjects.toArray(new DynamicObject[0]),
            bankAccountsFromDB);
        Map<Long, String> returnMap = new HashMap<>(8);
        if (!CollectionUtils.isEmpty(changeCompanyIds)) {
            // The target company comes from the first entity alone, so the whole batch is checked
            // against that company.
            returnMap = BankAcctManageHelp.changeManegeCheck(changeCompanyIds, dynamicObjects.get(0).getDynamicObject("company"));
        }
        // A null or empty result means no account failed, and validation ends without errors.
        if(returnMap == null || returnMap.size() == 0)return;
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // Results are keyed by account id, and ids missing from the map pass.
            if(returnMap.containsKey(bankAcct.getLong("id"))){
                this.addErrorMessage(extendedDataEntity, returnMap.get(bankAcct.getLong("id")));
            }
        }
    }

    /**
     * 从数据库原数据中过滤出公司发生变化的数据
     * @param dynamicObjects 前台数据
     * @param bankAccountsFromDB 数据库原数据
     * @return 公司发生变化的账户ID
     */
    private List<Long> filterChangeCompany(DynamicObject[] dynamicObjects, DynamicObject[] bankAccountsFromDB) {
        List<Long> ids = new ArrayList<>();
        // Maps each stored account id to its stored company id; both primary keys are cast to
        // Long.
        Map<Long,Long> companyMap = new HashMap<>(bankAccountsFromDB.length);
        for (DynamicObject bankAccountFromDB : bankAccountsFromDB) {
            companyMap.put(
                (Long)bankAccountFromDB.getPkValue(),
                (Long)bankAccountFromDB.getDynamicObject("company").getPkValue()
            );
        }
        for (DynamicObject bankAcct : dynamicObjects) {
            Long companyId = companyMap.get(bankAcct.getPkValue());
            // An account not found in the database gives a null stored company and so counts as
            // changed. Example: stored company 10 and submitted 20 includes the id; 10 and 10 does
            // not.
            if (!Objects.equals(companyId, bankAcct.getDynamicObject("company").getPkValue())) {
                ids.add((Long)bankAcct.getPkValue());
            }
        }
        return ids;
    }
}
