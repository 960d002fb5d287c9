/*
 * Loads the accounts matching the filters and inserts one t_am_bankfunclist row per enabled
 * bank-function entry. Each row gets a freshly generated id, and all rows are inserted in one
 * batch on the base route.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class BankFunctionHelper {

    /** 由账户的银企功能分录重建 t_am_bankfunclist（只取启用的功能） */
    public static void upgrade(List<QFilter> filters) {
        List<Object[]> rows = new ArrayList<>();
        // Only id and entry are loaded, which is all the insert needs.
        for (DynamicObject acct : BusinessDataServiceHelper.load("am_accountbank", "id,entry", filters.toArray(new QFilter[0]))) {
            for (DynamicObject entry : acct.getDynamicObjectCollection("entry")) {
                // Disabled entries are skipped, so an account with three entries, two of them
                // enabled, yields two rows.
                if (entry.getBoolean("e_enable")) {
                    rows.add(new Object[]{DB.genLongId("t_am_bankfunclist"), acct.getPkValue(),
                            entry.getString("e_bankfunction"), entry.getDate("e_predictopendate")});
                }
            }
        }
        // Column order matches the array built above: generated id, account id, function code,
        // predicted open date. This method only inserts and deletes nothing.
        DB.executeBatch(DBRouteConst.BASE, "insert into t_am_bankfunclist(fid, faccountbankid, fbankfunction, fpredictopendate) values (?, ?, ?, ?)", rows);
    }
}
