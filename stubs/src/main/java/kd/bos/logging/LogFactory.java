// Stand-in for the platform's kd.bos API: loggers writing to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void error(Throwable t) {
                // This stub prints no stack trace, unlike the platform logger.
                write("ERROR", String.valueOf(t));
            }

            private void write(String level, String msg, Object... args) {
                for (Object arg : args) {
                    msg = arg instanceof Throwable ? msg + " " + arg : msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println("[" + level + "] " + type.getSimpleName() + ": " + msg);
            }
        };
    }
}
