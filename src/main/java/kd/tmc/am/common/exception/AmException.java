/*
 * Raises an ErrorCode as a business exception that carries only the code's message text, not the
 * code object.
 */
package kd.tmc.am.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 账户管理的业务异常。
 */
public class AmException extends KDBizException {
    public AmException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}
