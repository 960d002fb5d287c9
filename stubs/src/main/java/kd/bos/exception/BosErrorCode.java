// Stand-in for the platform's kd.bos API: generic error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "{0}");
}
