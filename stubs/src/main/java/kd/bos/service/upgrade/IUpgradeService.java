// Stand-in for the platform's kd.bos API: an upgrade step run after the upgrade SQL.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
