// Stand-in for the platform's kd.bos API: business error shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(null, message);
    }

    public KDBizException(ErrorCode code, Object... args) {
        super(code, args);
    }
}
