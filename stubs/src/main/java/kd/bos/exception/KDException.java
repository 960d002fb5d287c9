// Stand-in for the platform's kd.bos API: unchecked platform exception; the arguments carry the message.
package kd.bos.exception;

import java.util.Arrays;
import java.util.stream.Collectors;

public class KDException extends RuntimeException {
    public KDException(ErrorCode code, Object... args) {
        super(message(code, args));
    }

    private static String message(ErrorCode code, Object[] args) {
        if (args != null && args.length == 1 && args[0] instanceof Object[]) {
            args = (Object[]) args[0];
        }
        if (args != null && args.length > 0) {
            return Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(" "));
        }
        return code == null ? null : code.getMessage();
    }
}
