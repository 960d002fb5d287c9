/*
 * Runs as an upgrade step after SQL execution. It copies every row of t_ifm_strategysetting, read
 * through the TMC route, into t_am_inacctstrasetting, written through the BASE route, with the
 * same ids and column values. Target rows with those ids are deleted first, so running the step
 * again replaces rows instead of duplicating them. Any exception is logged and reported as an
 * unsuccessful result, not thrown.
 */
package kd.tmc.ifm.business.service.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class InnerStrategySetUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(InnerStrategySetUpgradeService.class);
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The result starts as successful and becomes a failure only when the migration throws.
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        logger.info("start upgrade strategysetting");
        try {
            metaDataRemoveUpgrade();
        } catch(Exception e) {
            result.setSuccess(false);
            logger.error(e);
        }
        logger.info("end upgrade strategysetting");
        return result;
    }

    private void metaDataRemoveUpgrade() {
        String querySql = "select fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fdisablerid,fenablerid,fenabledate,fdisabledate,fbizbillid,fcheckfieldname,fcheckfieldval,fcheckop,finneracctpropval,finneracctpropname,fcheckopname from t_ifm_strategysetting";
        DataSet strategyData = DB.queryDataSet("InnerStrategySetUpgradeService",DBRouteConst.TMC,querySql);
        // With an empty source table, nothing is deleted or inserted and the step still reports
        // success.
        if(strategyData.isEmpty()){
            return;
        }
        String insertSql = "insert into t_am_inacctstrasetting(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fdisablerid,fenablerid,fenabledate,fdisabledate,fbizbillid,fcheckfieldname,fcheckfieldval,fcheckop,finneracctpropval,finneracctpropname,fcheckopname) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        List<String> upgradeIds =  new ArrayList<>();
        List<Object[]> upgradeDatas =  new ArrayList<>();
        // Each pass iterates a copy of the data set, so it can be read once for the ids and again
        // for the values.
        for(Row ifmStrategySet : strategyData.copy()){
            upgradeIds.add(ifmStrategySet.getString("fid"));
        }
        // remove target rows with the same ids before inserting
        deleteData(upgradeIds);
        for(Row ifmStrategySet : strategyData.copy()){
            // The order of the parameters must match the column list of insertSql, one for each of
            // the 21 placeholders.
            Object[] params = new Object[]{ifmStrategySet.getLong("fid"), ifmStrategySet.getString("fnumber"),
                    ifmStrategySet.getString("fname") , ifmStrategySet.getString("fstatus"),
                    ifmStrategySet.getLong("fcreatorid"), ifmStrategySet.getLong("fmodifierid"), ifmStrategySet.getString("fenable"),
                    ifmStrategySet.getDate("fcreatetime"),ifmStrategySet.getDate("fmodifytime"), ifmStrategySet.getLong("fmasterid"),
                    ifmStrategySet.getLong("fdisablerid"), ifmStrategySet.getLong("fenablerid"),
                    ifmStrategySet.getDate("fenabledate"), ifmStrategySet.getDate("fdisabledate"),
                    ifmStrategySet.getString("fbizbillid"), ifmStrategySet.getString("fcheckfieldname"),
                    ifmStrategySet.getString("fcheckfieldval"),ifmStrategySet.getString("fcheckop"),
                    ifmStrategySet.getString("finneracctpropval"), ifmStrategySet.getString("finneracctpropname"),
                    ifmStrategySet.getString("fcheckopname")};
            upgradeDatas.add(params);
            // Rows are sent in batches of 5000. For example, 12000 rows go as 5000 and 5000 here,
            // and the remaining 2000 go in the final batch below.
            if (upgradeDatas.size() % 5000 == 0) {
                DB.executeBatch(DBRouteConst.BASE, insertSql, upgradeDatas);
                upgradeDatas.clear();
            }
        }
        // Sends the rows left over after the last full batch.
        DB.executeBatch(DBRouteConst.BASE, insertSql, upgradeDatas);
        logger.info("upgrade upgradeIds:{}", String.join(",",upgradeIds));
    }
    /**
     * Deletes target rows one id at a time in a single batch. The ids are read as strings and
     * parsed back to long to match fid.
     */
    private void deleteData(List<String> upgradeIds) {
        // An empty id list returns early without running a batch.
        if(upgradeIds.size() == 0){
            return;
        }
        List<Object[]> batchParam = new ArrayList(16);
        String sql = "delete from t_am_inacctstrasetting where fid = ?";
        for(String upgradeId : upgradeIds){
            batchParam.add(new Object[]{Long.valueOf(upgradeId)});
        }
        DB.executeBatch(DBRouteConst.BASE,sql, batchParam);
    }
}
