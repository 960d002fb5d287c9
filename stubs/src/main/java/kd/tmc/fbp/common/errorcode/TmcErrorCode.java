// Stand-in for the treasury framework (kd.tmc.fbp): error codes.
package kd.tmc.fbp.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class TmcErrorCode {
    public ErrorCode BILL_MUTEX_LOCK_WITH_NUMBER(String billNo) {
        return new ErrorCode("BILL_MUTEX_LOCK_WITH_NUMBER",
                ResManager.loadKDString("单据{0}正在被其他操作锁定，请稍后再试。", "TmcErrorCode_0", "tmc-fbp-common", billNo));
    }
}
