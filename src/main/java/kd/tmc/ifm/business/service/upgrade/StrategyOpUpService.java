/*
 * Upgrade step that moves check-operation settings into strategy entry rows. Strategies flagged
 * inner have their existing entry rows updated from matching setting records. All other strategies
 * get new rows in the entry, limit-entry and keep-entry tables, built from the static maps below.
 * afterExecuteSqlWithResult runs these two passes in that order; executeUpEntryData reads each
 * strategy's flags and picks the map pair it hands to genInsertSqlInfo, which fills three shared
 * parameter lists that are then written in batches. The maps are filled once when the class loads
 * and are only read after that.
 */
package kd.tmc.ifm.business.service.upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 升级服务，迁移策略分录的校验操作
 */
public class StrategyOpUpService implements IUpgradeService {
    private final static Log logger = LogFactory.getLog(StrategyOpUpService.class);
    /**
     * Each map links a bill strategy id to a pair: the left side is the localized operation names
     * that go into fcheckopname, and the right side is the comma-wrapped operation keys that go
     * into fcheckopprop. Each limit map holds 15 ids and each keep map holds 5. The All maps serve
     * strategies that check both submit and pay; the Submit and Pay maps serve strategies that
     * check only one.
     */
    private static final Map<Long, Pair<String, String>> limitAllMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> keepAllMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> limitSubmitMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> keepSubmitMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> limitPayMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> keepPayMap = new HashMap<>(16);
    /**
     * genInsertSqlInfo reads the over maps directly instead of receiving them as arguments.
     * overSubmitMap holds 7 ids and overPayMap holds 5, none of which appear in the limit or keep
     * maps.
     */
    private static final Map<Long, Pair<String, String>> overSubmitMap = new HashMap<>(16);
    private static final Map<Long, Pair<String, String>> overPayMap = new HashMap<>(16);

    static {
        // One pair instance is shared by every id that carries the same operations, so many map
        // entries point at the same value object.
        Pair<String, String> limitAllCas = Pair.of(
            ResManager.loadKDString("提交；付款；提交银企；", "StrategyOpUpService_0", "tmc-am-business", new Object[0]), ",submit,pay,commitbe,");
        limitAllMap.put(1950685696847097856L, limitAllCas);
        limitAllMap.put(1950717992719478784L, limitAllCas);
        limitAllMap.put(1950721199248109568L, limitAllCas);
        limitAllMap.put(1964465494220430336L, limitAllCas);
        limitAllMap.put(1964467687313067008L, limitAllCas);
        limitAllMap.put(1964469847513717760L, limitAllCas);
        Pair<String, String> limitAllIfm = Pair.of(
            ResManager.loadKDString("提交；自动提交银企；付款-银企互联；确认已付款；提交银企；", "StrategyOpUpService_5", "tmc-am-business", new Object[0]), ",submit,autocommitbei,barpaybei,barpayconfirm,commitbei,");
        Pair<String, String> limitAllIfm2 = Pair.of(
            ResManager.loadKDString("提交；自动提交银企；确认付款；提交银企；", "StrategyOpUpService_6", "tmc-am-business", new Object[0]), ",submit,autocommitbe,confirmpay,pay,");
        limitAllMap.put(1965352831477504000L, limitAllIfm);
        limitAllMap.put(1965353393682012160L, limitAllIfm);
        limitAllMap.put(1965354332786684928L, limitAllIfm);
        limitAllMap.put(1965343790915278848L, limitAllIfm);
        limitAllMap.put(1965344564839864320L, limitAllIfm);
        limitAllMap.put(1965345728683734016L, limitAllIfm);
        limitAllMap.put(1967547117736499200L, limitAllIfm2);
        limitAllMap.put(1967552375313214464L, limitAllIfm2);
        limitAllMap.put(1967552746031093760L, limitAllIfm2);
        // The keep pairs repeat the resource keys and operation lists of the matching limit pairs,
        // but they are built as separate objects.
        Pair<String, String> keepAllCas = Pair.of(
            ResManager.loadKDString("提交；付款；提交银企；", "StrategyOpUpService_0", "tmc-am-business", new Object[0]), ",submit,pay,commitbe,");
        keepAllMap.put(1950673774286721024L, keepAllCas);
        keepAllMap.put(1964464410571787264L, keepAllCas);
        Pair<String, String> keepAllIfm = Pair.of(
            ResManager.loadKDString("提交；自动提交银企；付款-银企互联；确认已付款；提交银企；", "StrategyOpUpService_5", "tmc-am-business", new Object[0]), ",submit,autocommitbei,barpaybei,barpayconfirm,commitbei,");
        Pair<String, String> keepAllIfm2 = Pair.of(
            ResManager.loadKDString("提交；自动提交银企；确认付款；提交银企；", "StrategyOpUpService_6", "tmc-am-business", new Object[0]), ",submit,autocommitbe,confirmpay,pay,");
        keepAllMap.put(1965347235361609728L, keepAllIfm);
        keepAllMap.put(1965342687913990144L, keepAllIfm);
        keepAllMap.put(1967553639199616000L, keepAllIfm2);
        // This single submit pair is reused by the limit, keep and over submit maps, so every
        // submit-only row gets the same name and key text.
        Pair<String, String> submit = Pair.of(
            ResManager.loadKDString("提交；", "StrategyOpUpService_1", "tmc-am-business", new Object[0]), ",submit,");
        limitSubmitMap.put(1950685696847097856L, submit);
        limitSubmitMap.put(1950717992719478784L, submit);
        limitSubmitMap.put(1950721199248109568L, submit);
        limitSubmitMap.put(1964465494220430336L, submit);
        limitSubmitMap.put(1964467687313067008L, submit);
        limitSubmitMap.put(1964469847513717760L, submit);
        limitSubmitMap.put(1965352831477504000L, submit);
        limitSubmitMap.put(1965353393682012160L, submit);
        limitSubmitMap.put(1965354332786684928L, submit);
        limitSubmitMap.put(1965343790915278848L, submit);
        limitSubmitMap.put(1965344564839864320L, submit);
        limitSubmitMap.put(1965345728683734016L, submit);
        limitSubmitMap.put(1967547117736499200L, submit);
        limitSubmitMap.put(1967552375313214464L, submit);
        limitSubmitMap.put(1967552746031093760L, submit);
        keepSubmitMap.put(1950673774286721024L, submit);
        keepSubmitMap.put(1964464410571787264L, submit);
        keepSubmitMap.put(1965347235361609728L, submit);
        keepSubmitMap.put(1965342687913990144L, submit);
        keepSubmitMap.put(1967553639199616000L, submit);
        // payCas, payIfm and payIfm2 are each shared between the limit, keep and over pay maps.
        Pair<String, String> payCas = Pair.of(
            ResManager.loadKDString("付款；提交银企；", "StrategyOpUpService_2", "tmc-am-business", new Object[0]), ",pay,commitbe,");
        limitPayMap.put(1950685696847097856L, payCas);
        limitPayMap.put(1950717992719478784L, payCas);
        limitPayMap.put(1950721199248109568L, payCas);
        limitPayMap.put(1964465494220430336L, payCas);
        limitPayMap.put(1964467687313067008L, payCas);
        limitPayMap.put(1964469847513717760L, payCas);
        Pair<String, String> payIfm = Pair.of(
            ResManager.loadKDString("自动提交银企；付款-银企互联；确认已付款；提交银企；", "StrategyOpUpService_3", "tmc-am-business", new Object[0]), ",autocommitbei,barpaybei,barpayconfirm,commitbei,");
        Pair<String, String> payIfm2 = Pair.of(
            ResManager.loadKDString("自动提交银企；确认付款；提交银企；", "StrategyOpUpService_4", "tmc-am-business", new Object[0]), ",autocommitbe,confirmpay,pay,");
        limitPayMap.put(1965352831477504000L, payIfm);
        limitPayMap.put(1965353393682012160L, payIfm);
        limitPayMap.put(1965354332786684928L, payIfm);
        limitPayMap.put(1965343790915278848L, payIfm);
        limitPayMap.put(1965344564839864320L, payIfm);
        limitPayMap.put(1965345728683734016L, payIfm);
        limitPayMap.put(1967547117736499200L, payIfm2);
        limitPayMap.put(1967552375313214464L, payIfm2);
        limitPayMap.put(1967552746031093760L, payIfm2);
        keepPayMap.put(1950673774286721024L, payCas);
        keepPayMap.put(1964464410571787264L, payCas);
        keepPayMap.put(1965347235361609728L, payIfm);
        keepPayMap.put(1965342687913990144L, payIfm);
        keepPayMap.put(1967553639199616000L, payIfm2);

        overSubmitMap.put(1940001588747936768L, submit);
        overSubmitMap.put(1964459998105132032L, submit);
        overSubmitMap.put(1962547934256434176L, submit);
        overSubmitMap.put(1960112852912136192L, submit);
        overSubmitMap.put(1959543062451480576L, submit);
        overSubmitMap.put(1960109401754919936L, submit);
        overSubmitMap.put(1960110770943547392L, submit);

        overPayMap.put(1947180470051954688L, payCas);
        overPayMap.put(1962489482712218624L, payIfm);
        overPayMap.put(1962488645109709824L, payIfm);
        overPayMap.put(1962548508725087232L, payIfm2);
        overPayMap.put(1964463652912585728L, payCas);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The result starts as successful and becomes false only when the catch below runs.
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        logger.info("start StrategyOpUpService");
        try {
            // Collects the nonzero bill strategy ids from entry rows whose parent strategy has
            // fisinnerstrategy = '1'.
            String ifmQuerySql = "select fbillstrategyid from t_am_strategy_e where fbillstrategyid != 0 " +
                "and fid in (select fid from t_am_strategy where fisinnerstrategy = '1')";
            DataSet ifmStrategyData = DB.queryDataSet("ifmQuerySql", DBRouteConst.BASE, ifmQuerySql);
            // The emptiness test and the pass each work on their own copy of the data set, so the
            // test does not touch the rows handed on.
            if (!ifmStrategyData.copy().isEmpty()) {
                executeIfmUpOpData(ifmStrategyData.copy());
            }
            // Reads the check flags of every non-inner strategy; executeUpEntryData compares each
            // one against the string "1".
            String amQuerySql = "select fid,fissubmit,fispay,fispaylimit,fisballimit,fisoverstrgy,fislimitstrgy " +
                "from t_am_strategy where fisinnerstrategy = '0'";
            DataSet amStrategyData = DB.queryDataSet("amQuerySql", DBRouteConst.BASE, amQuerySql);
            if (!amStrategyData.copy().isEmpty()) {
                executeUpEntryData(amStrategyData.copy());
            }
        } catch (Exception e) {
            result.setSuccess(false);
            logger.info(e.getMessage());
        }
        logger.info("end StrategyOpUpService");
        return result;
    }

    /**
     * 现金运营中心策略迁移
     */
    public void executeIfmUpOpData(DataSet strategyData) {
        // The set removes duplicates, because several entry rows can reference the same bill
        // strategy id.
        Set<Long> strategyIds = new HashSet<>(10);
        for (Row set : strategyData) {
            strategyIds.add(set.getLong("fbillstrategyid"));
        }
        // Turns the deduplicated ids into an IN list, then loads the stored check operation and
        // its name for each setting record.
        String querySetting = "select fcheckop,fcheckopname,fid from t_am_inacctstrasetting where fid in (" +
            TmcBusinessBaseHelper.idListToString(new ArrayList<>(strategyIds)) + ") ";
        DataSet settingData = DB.queryDataSet("querySetting", DBRouteConst.BASE, querySetting);
        // Because the WHERE clause filters only on fbillstrategyid, each update changes every
        // entry row that carries the setting's fid, not just one row.
        String updateSql = "update t_am_strategy_e set fcheckopprop = ?, fcheckopname = ? where fbillstrategyid = ? ";
        for (Row data : settingData) {
            // Parameter order must match the placeholders: operation keys, operation names, then
            // the setting fid used as the bill strategy id.
            Object[] params = {data.getString("fcheckop"), data.getString("fcheckopname"), data.getLong("fid")};
            DB.execute(DBRouteConst.BASE, updateSql, params);
        }
        settingData.close();
    }

    private void executeUpEntryData(DataSet strategyData) {
        // These lists are filled across all strategies by genInsertSqlInfo and then written by one
        // batch per table.
        List<Object[]> overList = new ArrayList<>(10);
        List<Object[]> limitList = new ArrayList<>(10);
        List<Object[]> keepList = new ArrayList<>(10);
        for (Row set : strategyData) {
            String isOverStrgy = set.getString("fisoverstrgy");
            String isLimitStrgy = set.getString("fislimitstrgy");
            String isSubmit = set.getString("fissubmit");
            String isPay = set.getString("fispay");
            String isPayLimit = set.getString("fispaylimit");
            String isBalLimit = set.getString("fisballimit");
            Long fid = set.getLong("fid");
            // When both submit and pay are "1", one call uses the combined All maps. Otherwise
            // submit-only uses the Submit maps and pay-only uses the Pay maps. A strategy with
            // neither flag adds nothing.
            if ("1".equals(isSubmit) && "1".equals(isPay)) {
                genInsertSqlInfo(overList, limitList, keepList, fid, isOverStrgy, isLimitStrgy, isPayLimit, isBalLimit, limitAllMap, keepAllMap, isSubmit, isPay);
            } else {
                if ("1".equals(isSubmit)) {
                    genInsertSqlInfo(overList, limitList, keepList, fid, isOverStrgy, isLimitStrgy, isPayLimit, isBalLimit, limitSubmitMap, keepSubmitMap, isSubmit, isPay);
                }
                if ("1".equals(isPay)) {
                    genInsertSqlInfo(overList, limitList, keepList, fid, isOverStrgy, isLimitStrgy, isPayLimit, isBalLimit, limitPayMap, keepPayMap, isSubmit, isPay);
                }
            }
        }
        // Each batch runs only when its list has rows, so a table that received no rows gets no
        // statement.
        if (overList.size() > 0) {
            String insertOverSql = "insert into t_am_strategy_e(fid, fentryid, fseq, fbillstrategyid, fcheckopname, fcheckopprop)" +
                " values (?, ?, ?, ?, ?, ?)";
            // Row layout in all three lists: strategy fid, new entry id, sequence, bill strategy
            // id, operation names, operation keys.
            DB.executeBatch(DBRouteConst.BASE, insertOverSql, overList);
        }
        if (limitList.size() > 0) {
            String insertLimitSql = "insert into t_am_strategy_limitentry(fid, fentryid, fseq, fbillstrategyid, fcheckopname, fcheckopprop) " +
                "values (?, ?, ?, ?, ?, ?)";
            DB.executeBatch(DBRouteConst.BASE, insertLimitSql, limitList);
        }
        if (keepList.size() > 0) {
            String insertKeepSql = "insert into t_am_strategy_keepentry(fid, fentryid, fseq, fbillstrategyid, fcheckopname, fcheckopprop) " +
                "values (?, ?, ?, ?, ?, ?)";
            DB.executeBatch(DBRouteConst.BASE, insertKeepSql, keepList);
        }
    }

    private void genInsertSqlInfo(List<Object[]> overList, List<Object[]> limitList, List<Object[]> keepList, Long fid, String isOverStrgy,
                                  String isLimitStrgy, String isPayLimit, String isBalLimit, Map<Long, Pair<String, String>> limitMap,
                                  Map<Long, Pair<String, String>> keepMap, String isSubmit, String isPay) {
        // This section depends only on isOverStrgy, isSubmit and isPay, and it always uses the
        // over maps, whichever limit and keep maps were passed in.
        if ("1".equals(isOverStrgy)) {
            List<Long> strategyIdsList = new ArrayList<>(16);
            // The existence check covers both the over submit ids and the over pay ids. If the
            // strategy already has an entry row for any of them, no over rows are added, so
            // running the upgrade again does not duplicate them.
            strategyIdsList.addAll(new ArrayList<>(overSubmitMap.keySet()));
            strategyIdsList.addAll(new ArrayList<>(overPayMap.keySet()));
            String existSql = "select fid from t_am_strategy_e where fid = " + fid + " " +
                "and fbillstrategyid in (" + TmcBusinessBaseHelper.idListToString(strategyIdsList) + ") ";
            DataSet existData = DB.queryDataSet("existSql", DBRouteConst.BASE, existSql);
            if (existData.isEmpty()) {
                // The sequence keeps counting across the submit and pay loops. With both flags "1"
                // it runs 1 to 7 for the seven submit ids, then 8 to 12 for the five pay ids.
                int seq = 0;
                if ("1".equals(isSubmit)) {
                    // HashMap iteration order is unspecified, so which id gets which sequence
                    // number follows hash order, not the order of the put calls.
                    for (Map.Entry<Long, Pair<String, String>> entry : overSubmitMap.entrySet()) {
                        seq++;
                        // Each row takes a fresh id from DB.genLongId for its own table, so ids
                        // never depend on sequence or position.
                        long overEntryid = DB.genLongId("t_am_strategy_e");
                        Pair<String, String> pair = entry.getValue();
                        Object[] overObject = {fid, overEntryid, seq, entry.getKey(), pair.getLeft(), pair.getRight()};
                        overList.add(overObject);
                    }
                }
                if ("1".equals(isPay)) {
                    for (Map.Entry<Long, Pair<String, String>> entry : overPayMap.entrySet()) {
                        seq++;
                        long overEntryid = DB.genLongId("t_am_strategy_e");
                        Pair<String, String> pair = entry.getValue();
                        Object[] overObject = {fid, overEntryid, seq, entry.getKey(), pair.getLeft(), pair.getRight()};
                        overList.add(overObject);
                    }
                }
            }
            // The data set is closed whether or not rows were added.
            existData.close();
        }
        // Limit rows are added only when the strategy has both the limit flag and the pay-limit
        // flag set to "1". The existence check looks only at the ids of the limitMap passed in.
        if ("1".equals(isLimitStrgy) && "1".equals(isPayLimit)) {
            String existSql = "select fid from t_am_strategy_limitentry where fid = " + fid +
                " and fbillstrategyid in (" + TmcBusinessBaseHelper.idListToString(new ArrayList<>(limitMap.keySet())) + ") ";
            DataSet existData = DB.queryDataSet("existSql", DBRouteConst.BASE, existSql);
            if (existData.isEmpty()) {
                // The sequence restarts at 1 in each section. A submit-only strategy with limit
                // and pay-limit set gets 15 limit rows numbered 1 to 15.
                int seq = 0;
                for (Map.Entry<Long, Pair<String, String>> entry : limitMap.entrySet()) {
                    seq++;
                    long limitEntryid = DB.genLongId("t_am_strategy_limitentry");
                    Pair<String, String> pair = entry.getValue();
                    Object[] limitObject = {fid, limitEntryid, seq, entry.getKey(), pair.getLeft(), pair.getRight()};
                    limitList.add(limitObject);
                }
            }
            existData.close();
        }
        // Keep rows need the limit flag plus the balance-limit flag. They come from the keepMap
        // passed in, which holds 5 ids, so the sequence runs 1 to 5.
        if ("1".equals(isLimitStrgy) && "1".equals(isBalLimit)) {
            String existSql = "select fid from t_am_strategy_keepentry where fid = " + fid +
                " and fbillstrategyid in (" + TmcBusinessBaseHelper.idListToString(new ArrayList<>(keepMap.keySet())) + ") ";
            // A strategy that already has a keep entry for any of these ids gets no new keep rows
            // on this run.
            DataSet existData = DB.queryDataSet("existSql", DBRouteConst.BASE, existSql);
            if (existData.isEmpty()) {
                int seq = 0;
                for (Map.Entry<Long, Pair<String, String>> entry : keepMap.entrySet()) {
                    seq++;
                    long keepEntryid = DB.genLongId("t_am_strategy_keepentry");
                    Pair<String, String> pair = entry.getValue();
                    Object[] keepObject = {fid, keepEntryid, seq, entry.getKey(), pair.getLeft(), pair.getRight()};
                    keepList.add(keepObject);
                }
            }
            existData.close();
        }
    }
}
